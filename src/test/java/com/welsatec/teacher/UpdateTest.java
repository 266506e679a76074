/*
 * Covers the update prompt: Home's automatic check while Variable.isCheckUpdate is false, the now,
 * later and exit buttons of AppUpdateActivity, and the rule that a postponement stored under
 * "updateTime" less than two days old skips the check. Times are read and written in the same
 * "yyyy-MM-dd HH:mm:ss" text the app stores, so a test can plant a postponement of a chosen age.
 * Each test sets the static isCheckUpdate flag itself, because Home consults it before checking.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.welsatec.teacher.activity.AppUpdateActivity;
import com.welsatec.teacher.activity.HomeActivity;
import com.welsatec.teacher.fusion.Variable;
import com.welsatec.teacher.util.SharePreferencesSettings;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

public class UpdateTest extends AppTestBase {
	private static final String DOWN_URL = "http://wap.school-app.example/download/teacher.apk";
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = nextStarted(activity);
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Opens Home on a fresh run (no automatic check done yet) and returns the update screen it starts. */
	private Intent homesAutomaticCheck() throws Exception {
		// Cleared so that Home performs its check on this start.
		Variable.isCheckUpdate = false;
		loggedIn(MOBILE);
		Intent update = waitForStarted(start(HomeActivity.class, new Intent()));
		assertEquals(AppUpdateActivity.class.getName(), update.getComponent().getClassName());
		return update;
	}

	private String hoursAgo(int hours) {
		// The long multiplier keeps the product in long arithmetic; 47 hours is 169,200,000 ms
		// back from now.
		return format.format(new Date(new Date().getTime() - hours * 3600000L));
	}

	@Test
	public void homesCheckOpensTheUpdateScreenAndLaterRecordsTheTime() throws Exception {
		// The seeded answer shows version "1.1" with its notes; button2 reads "later" here,
		// whereas the hand-built intent with isCompatible true shows "exit" on it.
		AppUpdateActivity update = start(AppUpdateActivity.class, homesAutomaticCheck());
		assertEquals("1.1", ((TextView) update.findViewById(R.id.app_version)).getText().toString());
		assertEquals("修复已知问题，优化相册浏览。", ((TextView) update.findViewById(R.id.app_version_content)).getText().toString());
		Button later = (Button) update.findViewById(R.id.button2);
		assertEquals(app.getString(R.string.update_later), later.getText().toString());

		// Cut to whole seconds because the stored text has no milliseconds: at 12:00:00.700 this
		// gives 12:00:00.000, so a stored "12:00:00" still passes the lower bound.
		long before = new Date().getTime() / 1000 * 1000;
		assertTrue(later.performClick());
		assertTrue(update.isFinishing());
		// Later starts nothing; it only finishes and stores the current time.
		assertNull(nextStarted(update));
		String stored = SharePreferencesSettings.getStringValue(app, "updateTime");
		assertTrue(stored, stored.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		long time = format.parse(stored).getTime();
		assertTrue(stored, time >= before && time <= new Date().getTime());
	}

	@Test
	public void nowOpensTheDownloadAddressAndCloses() throws Exception {
		AppUpdateActivity update = start(AppUpdateActivity.class, homesAutomaticCheck());
		click(update, R.id.button1);
		Intent browser = nextStarted(update);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(DOWN_URL), browser.getData());
		assertTrue(update.isFinishing());
		assertNull(SharePreferencesSettings.getStringValue(app, "updateTime"));
	}

	@Test
	public void exitClosesEveryScreen() throws Exception {
		loggedIn(MOBILE);
		HomeActivity home = start(HomeActivity.class, new Intent());
		// Built by hand with isCompatible true, which turns button2 into the exit button.
		Intent intent = new Intent(app, AppUpdateActivity.class).putExtra("newUrl", DOWN_URL)
				.putExtra("versionName", "1.1").putExtra("des", "x").putExtra("isCompatible", true);
		AppUpdateActivity update = start(AppUpdateActivity.class, intent);
		Button exit = (Button) update.findViewById(R.id.button2);
		assertEquals(app.getString(R.string.update_exit), exit.getText().toString());

		assertTrue(exit.performClick());
		assertTrue(update.isFinishing());
		// Exit finishes Home as well as the update screen.
		assertTrue(home.isFinishing());
		assertNull(SharePreferencesSettings.getStringValue(app, "updateTime"));
	}

	@Test
	public void aPostponementUnderTwoDaysOldSkipsTheAutomaticCheck() throws Exception {
		loggedIn(MOBILE);
		Variable.isCheckUpdate = false;
		// 47 hours is under the 48-hour limit, so Home starts no update screen and the flag stays
		// false.
		SharePreferencesSettings.setStringValue(app, "updateTime", hoursAgo(47));
		HomeActivity home = start(HomeActivity.class, new Intent());
		// A stored "schoolList" shows Home's startup requests have answered; the sleep and idle
		// then let any late check run before asserting that none started.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharePreferencesSettings.getStringValue(app, "schoolList") != null;
			}
		});
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextStarted(home));
		assertFalse(Variable.isCheckUpdate);

		// 49 hours is past the limit; the flag is still false, so a fresh Home checks and opens
		// the update screen.
		SharePreferencesSettings.setStringValue(app, "updateTime", hoursAgo(49));
		Intent update = waitForStarted(start(HomeActivity.class, new Intent()));
		assertEquals(AppUpdateActivity.class.getName(), update.getComponent().getClassName());
		assertNotNull(update.getStringExtra("newUrl"));
	}
}

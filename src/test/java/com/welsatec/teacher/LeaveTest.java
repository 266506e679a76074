/*
 * Covers leaving the app with the back key and what the launcher opens. A press on Login or Home
 * first shows a toast; a second press soon after sends one broadcast with the finish action, and
 * from Login also stops the location client. Presses are counted per screen, and an open drawer on
 * Home takes the first press. Coordinates for the location service are fed through system
 * properties, which are cleared after each test.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.location.LocationClient;
import com.welsatec.teacher.activity.HomeActivity;
import com.welsatec.teacher.activity.Main;
import com.welsatec.teacher.activity.login.LoginActivity;
import com.welsatec.teacher.fusion.Variable;
import com.welsatec.teacher.widget.SlidingDrawer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class LeaveTest extends AppTestBase {

	@After
	public void clearLocation() {
		// System properties are JVM-wide, so they are cleared after each test so later tests start
		// with no coordinates.
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	@Test
	public void theLauncherIsTheLoginScreenAndMainTheApplication() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(1, found.size());
		assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);
		assertEquals(Main.class, app.getClass());
		assertEquals(Main.class.getName(), app.getApplicationInfo().className);
	}

	private void back(Activity activity) {
		// Only an ACTION_UP event is sent, then the main looper is idled so any toast or broadcast
		// has been handled before the checks.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int finishBroadcasts() {
		int n = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Counts every finish broadcast sent so far, so each check sees the total for the
			// test.
			if ("gsmcc_finish".equals(intent.getAction())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void twoBackPressesOnLoginLeaveAndStopTheLocationService() throws Exception {
		// Zeroing the shared fields first shows that the values checked next were written by
		// starting the service.
		Variable.lat = 0;
		Variable.lng = 0;
		System.setProperty("location.latitude", "31.2304");
		System.setProperty("location.longitude", "121.4737");
		Main main = (Main) app;
		main.startLocationService();
		assertEquals(31.2304, Variable.lat, 1e-9);
		assertEquals(121.4737, Variable.lng, 1e-9);
		LocationClient client = main.mLocationClient;
		assertTrue(client.isStarted());

		LoginActivity login = start(LoginActivity.class, new Intent());
		back(login);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertEquals(0, finishBroadcasts());
		assertTrue(client.isStarted());

		back(login);
		// The second press adds no toast, so the count stays at 1.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(1, finishBroadcasts());
		assertFalse(client.isStarted());
		// Leaving stops the client and also clears the application's reference to it.
		assertNull(main.mLocationClient);
	}

	@Test
	public void onHomeBackClosesAnOpenDrawerFirstThenTwoPressesLeave() throws Exception {
		loggedIn(MOBILE);
		HomeActivity home = start(HomeActivity.class, new Intent());
		SlidingDrawer drawer = (SlidingDrawer) home.findViewById(R.id.slidingDrawer);
		assertTrue(home.findViewById(R.id.handle).performClick());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.isOpened());

		// With the drawer open the first press only closes it; no toast and no broadcast follow.
		back(home);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(drawer.isOpened());
		assertEquals(View.GONE, home.findViewById(R.id.empty_view).getVisibility());
		assertFalse(ShadowToast.showedToast("再按一次退出程序"));
		assertEquals(0, finishBroadcasts());

		back(home);
		assertTrue(ShadowToast.showedToast("再按一次退出程序"));
		assertEquals(0, finishBroadcasts());
		back(home);
		assertEquals(1, finishBroadcasts());
	}

	@Test
	public void aSecondPressAfterThreeSecondsOnlyToastsAgain() throws Exception {
		loggedIn(MOBILE);
		HomeActivity home = start(HomeActivity.class, new Intent());
		LoginActivity login = start(LoginActivity.class, new Intent());
		// Clearing the toasts first means every counted toast comes from the back presses below.
		ShadowToast.reset(); // Home's start may toast about an empty class list
		back(home);
		// Each screen keeps its own first press: a press on Login right after one on Home toasts
		// again instead of leaving.
		back(login);
		// Waiting 3.1 seconds puts the next presses outside the three-second window, so each one
		// counts as a first press again.
		Thread.sleep(3100);
		back(home);
		back(login);
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(0, finishBroadcasts());
		back(home);
		back(login);
		// Two quick presses per screen leave both, giving two finish broadcasts.
		assertEquals(2, finishBroadcasts());
	}
}

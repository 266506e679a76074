/*
 * Checks SettingActivity's manual update check, its feedback link and the agreement screen against
 * the base class's server. The update test changes the server's "version" map between two clicks,
 * so one activity shows both outcomes: a toast when nothing is newer, and AppUpdateActivity with
 * the download details as extras when it is. waitForStarted polls because the check answers on
 * another thread.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.welsatec.teacher.activity.AgreementActivity;
import com.welsatec.teacher.activity.AppUpdateActivity;
import com.welsatec.teacher.activity.SettingActivity;
import com.welsatec.teacher.activity.WebViewActivity;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

public class SettingTest extends AppTestBase {

	/**
	 * nextStarted consumes each recorded intent, so the one-element array hands the intent the
	 * callable found back to the caller.
	 */
	private Intent waitForStarted(final SettingActivity settings) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = nextStarted(settings);
				return started[0] != null;
			}
		});
		return started[0];
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theManualCheckSaysUpToDateOrOpensTheUpdateScreen() throws Exception {
		loggedIn(MOBILE);
		SettingActivity settings = start(SettingActivity.class, new Intent());
		Map<String, Object> version = (Map<String, Object>) server.data().get("version");

		version.put("version", 1); // the app's own versionCode: nothing newer
		click(settings, R.id.update_ll);
		waitForToast(app.getString(R.string.no_new_version_str));

		// 3 is above the app's versionCode of 1, so this click opens the update screen.
		version.put("version", 3);
		version.put("displayVersion", "1.2");
		click(settings, R.id.update_ll);
		Intent update = waitForStarted(settings);
		assertEquals(AppUpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("http://wap.school-app.example/download/teacher.apk", update.getStringExtra("newUrl"));
		assertEquals("1.2", update.getStringExtra("versionName"));
		assertEquals("修复已知问题，优化相册浏览。", update.getStringExtra("des"));
		// The default passed is true, so this passes only if the extra is present and false.
		assertFalse(update.getBooleanExtra("isCompatible", true));
	}

	@Test
	public void feedbackCarriesTheUserAndTheAgreementOpensAndCloses() throws Exception {
		// The second seeded user: the feedback URL carrying uid 2 ties the link to whoever is
		// logged in.
		loggedIn("13800000002");
		SettingActivity settings = start(SettingActivity.class, new Intent());

		click(settings, R.id.feedback_ll);
		Intent feedback = nextStarted(settings);
		assertEquals(WebViewActivity.class.getName(), feedback.getComponent().getClassName());
		String url = feedback.getStringExtra("url");
		assertTrue(url, url.contains("/uid/2/"));
		WebViewActivity page = start(WebViewActivity.class, feedback);
		// WebViewActivity loads exactly the URL it was given in its "url" extra.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		click(settings, R.id.agreement_rl);
		Intent agreementIntent = nextStarted(settings);
		assertEquals(AgreementActivity.class.getName(), agreementIntent.getComponent().getClassName());
		AgreementActivity agreement = start(AgreementActivity.class, agreementIntent);
		assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.top_title)).getText().toString());
		assertFalse(agreement.isFinishing());
		// Back finishes the agreement alone; the settings screen underneath keeps running.
		click(agreement, R.id.btn_back);
		assertTrue(agreement.isFinishing());
		assertFalse(settings.isFinishing());
	}
}

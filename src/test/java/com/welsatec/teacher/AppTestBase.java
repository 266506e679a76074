package com.welsatec.teacher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welsatec.teacher.fusion.Variable;
import com.welsatec.teacher.logic.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/**
 * Starts a fresh server replacement for each test, resets the app's shared state, and waits for
 * answers that arrive on worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String MOBILE = "13800000001";
	protected SchoolServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = SchoolServer.start(80);
		app = RuntimeEnvironment.getApplication();
		Variable.isCheckUpdate = true;
		Variable.currentClassMap = null;
		Variable.currentSchoolMap = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Stores the seeded teacher as the logged-in user, as LoginActivity does. */
	@SuppressWarnings("unchecked")
	protected void loggedIn(String mobile) {
		for (Map<String, Object> teacher : (java.util.List<Map<String, Object>>) server.data().get("teachers")) {
			if (mobile.equals(String.valueOf(teacher.get("mobile")))) {
				LoginManager loginManager = new LoginManager(app);
				loginManager.setUid(String.valueOf(teacher.get("teacherId")));
				loginManager.setName(String.valueOf(teacher.get("name")));
				loginManager.setMobile(mobile);
			}
		}
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}
}

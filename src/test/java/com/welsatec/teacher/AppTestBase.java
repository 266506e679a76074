/*
 * Base for the app's Robolectric tests. Before each test it starts a SchoolServer on port 80, sets
 * the app's static Variable fields to known values and registers DeviceMediaStore as the media
 * store provider; after each test it stops the server. Tests drive screens through start, click
 * and nextStarted. waitFor idles the main looper until work done on other threads has posted its
 * result. loggedIn copies a teacher from the server's seed data into LoginManager, so screens act
 * as that user.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
		// stopServer stops whichever instance this field holds at the end, so a test that starts a
		// new server must assign it here.
		server = SchoolServer.start(80);
		app = RuntimeEnvironment.getApplication();
		Variable.isCheckUpdate = true;
		Variable.currentClassMap = null;
		Variable.currentSchoolMap = null;
		// Registering under MediaStore.AUTHORITY makes media store queries and inserts, from both
		// the app and the tests, reach DeviceMediaStore.
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the callbacks that worker threads posted to the main looper, so their
			// results reach the UI before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Fails the test with this message once ten seconds pass without the condition
			// holding.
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

	/** Waits until no request thread is still inside one of the app's upload answers. */
	protected void waitForUploadAnswersToReturn() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Searches every live thread's stack for a sendResponseMessage frame in the
				// activity package; while one exists, an answer is still being handled.
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement frame : stack) {
						if (frame.getClassName().startsWith("com.welsatec.teacher.activity")
								&& frame.getMethodName().equals("sendResponseMessage")) {
							return false;
						}
					}
				}
				return true;
			}
		});
	}

	/** Stores the seeded teacher as the logged-in user, as LoginActivity does. */
	@SuppressWarnings("unchecked")
	protected void loggedIn(String mobile) {
		for (Map<String, Object> teacher : (java.util.List<Map<String, Object>>) server.data().get("teachers")) {
			// A mobile number with no seeded teacher stores nothing.
			if (mobile.equals(String.valueOf(teacher.get("mobile")))) {
				LoginManager loginManager = new LoginManager(app);
				loginManager.setUid(String.valueOf(teacher.get("teacherId")));
				loginManager.setName(String.valueOf(teacher.get("name")));
				loginManager.setMobile(mobile);
			}
		}
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist and are
		// showing.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when the view has no click listener, which fails the test.
		assertTrue(view.performClick());
	}

	/**
	 * The device's media store as this app sees it: image rows (_id, _data, bucket_display_name),
	 * and the scan that Android (for an app targeting below 30) asks for when a camera Intent
	 * carries a file:// EXTRA_OUTPUT. The scan answers with the file's own Uri, so the camera gets
	 * the file Uri, as on the Android versions the app was written for.
	 */
	public static class DeviceMediaStore extends ContentProvider {
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues(values);
			// Ids count from 1 in insertion order: the first row gets "1" and its returned Uri
			// ends in /1.
			row.put(MediaStore.Images.Media._ID, String.valueOf(rows.size() + 1));
			rows.add(row);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				// The collection Uri returns every row, and an item Uri returns the row whose _id
				// equals its last path segment. Columns that were not stored come back null.
				if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
						|| uri.getLastPathSegment().equals(row.getAsString(MediaStore.Images.Media._ID))) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						values[i] = row.get(projection[i]);
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Whatever the method, the answer is a file Uri for the path given as arg.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

/*
 * Runs the app once so a person can see its first screen: the school server is started for the
 * length of the launch, the launcher activity is looked up through the package manager rather than
 * named in code, and print walks the decor view tree depth first, writing each visible text view
 * as a field, a button or plain text.
 */
package com.welsatec.teacher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import schoolserver.SchoolServer;

/**
 * The start command (see README): starts the server's replacement in-process, launches the
 * manifest's LAUNCHER activity under Robolectric as its host, and prints what the screen shows.
 * Its name keeps it out of the test run; it runs with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Bound to port 80 and stopped in finally, even when the launch throws.
		SchoolServer server = SchoolServer.start(80);
		try {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(main, 0);
			// Takes the first match; if the manifest declares no launcher activity, get(0) throws.
			String name = found.get(0).activityInfo.name;
			Activity activity = Robolectric.buildActivity(
					Class.forName(name).asSubclass(Activity.class), main).setup().get();
			System.out.println("Application: " + activity.getApplication().getClass().getName());
			System.out.println("Screen: " + name);
			print(activity.getWindow().getDecorView(), "  ");
		} finally {
			server.stop();
		}
	}

	private static void print(View view, String indent) {
		// An invisible view hides everything under it, so returning here also skips its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// EditText is tested first because it is also a TextView; any other clickable text
			// view is reported as a button.
			String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
			// Empty text falls back to the hint in parentheses, or to an empty string when there
			// is no hint.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			System.out.println(indent + kind + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children keep the same indent, so the printout is flat rather than nested.
				print(group.getChildAt(i), indent);
			}
		}
	}
}

/*
 * Two small checks under Robolectric without the shared base class: the project's own List type,
 * which shadows java.util.List here, and ApplicationUtil.isApplicationRunning.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.welsatec.teacher.activity.login.LoginActivity;
import com.welsatec.teacher.util.ApplicationUtil;
import com.welsatec.teacher.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void theListsNextItemWithNoCursorIsTheFirst() {
		// With no cursor, getNext gives the first item, "b". After insertAtFront("a") and a failed
		// indexOf, getNext starts again from the front: "a", then "b", then null at the end.
		List<String> list = new List<String>();
		list.insertAtFront("b");
		assertEquals("b", list.getNext());
		list.insertAtFront("a");
		assertEquals(-1, list.indexOf("c"));
		assertEquals("a", list.getNext());
		assertEquals("b", list.getNext());
		assertNull(list.getNext());
	}

	@Test
	public void theAppRunsWhileATaskHoldsOneOfItsScreens() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// A fake running task whose top and base activity are this app's LoginActivity; with it
		// installed, isApplicationRunning reports true.
		task.topActivity = task.baseActivity = new ComponentName(app, LoginActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		assertTrue(ApplicationUtil.isApplicationRunning(app));
	}
}

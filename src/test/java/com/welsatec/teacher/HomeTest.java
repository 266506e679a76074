/*
 * Exercises the home screen of the seeded teacher. Its expandable list shows notices in group 0
 * and paged diaries in group 1 inside a pull-to-refresh wrapper. A sliding drawer lists schools
 * and their classes, and choosing one reloads both groups. Pulls at the list's end are imitated
 * with raw touch events, and the main looper is idled for a second so animations finish. The class
 * picture flow is traced through the pick, capture and crop activities by replaying their results
 * onto Home, then checking what is shown and whether the server's picUrl changed.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatec.teacher.activity.HomeActivity;
import com.welsatec.teacher.fusion.FusionCode;
import com.welsatec.teacher.widget.SlidingDrawer;
import com.welsatec.teacher.widget.pulltorefresh.PullToRefreshExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

public class HomeTest extends AppTestBase {

	/**
	 * Set by openHome, which every test calls first, so the helpers that read it must not run
	 * before.
	 */
	private HomeActivity home;

	/** Home for the seeded teacher, once the first class's notices and first page of diaries are in. */
	private void openHome() throws Exception {
		loggedIn(MOBILE);
		home = start(HomeActivity.class, new Intent());
		// Ten children in group 1 is the first page of diaries; the first class's name and a
		// loaded notice show the other requests are done too.
		waitFor(() -> "大一班".equals(text(R.id.class_txt)) && entries().getChildrenCount(1) == 10
				&& entries().getChild(0, 0) != null);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private ExpandableListAdapter entries() {
		return list().getRefreshableView().getExpandableListAdapter();
	}

	private PullToRefreshExpandableListView list() {
		return (PullToRefreshExpandableListView) home.findViewById(R.id.home_lv);
	}

	@SuppressWarnings("unchecked")
	private String title(int group, int child) {
		// Titles come from the adapter's map for the given group and child, so a missing child
		// gives the text null.
		return String.valueOf(((Map<String, Object>) entries().getChild(group, child)).get("title"));
	}

	/** Lets animations and layout run. */
	private void settle() {
		// Advances the main looper's clock by one second so posted animation steps and layout
		// passes run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private SlidingDrawer drawer() {
		return (SlidingDrawer) home.findViewById(R.id.slidingDrawer);
	}

	private void toggleDrawer() {
		// Tapping the handle toggles the drawer; settling lets its animation end before isOpened
		// is read.
		assertTrue(home.findViewById(R.id.handle).performClick());
		settle();
	}

	@Test
	public void theDrawerListsSchoolsAndClassesAndAChosenClassShowsItsNoticesAndDiaries() throws Exception {
		openHome();
		waitFor(() -> home.findViewById(R.id.messagebox_redpoint).getVisibility() == View.VISIBLE);
		assertEquals("阳光幼儿园", text(R.id.school_txt));
		assertEquals("体检安排", title(0, 0));
		// The first class has three notices, and its newest diary heads group 1.
		assertEquals(3, entries().getChildrenCount(0));
		assertEquals("生日会", title(1, 0));

		ExpandableListView classes = (ExpandableListView) home.findViewById(R.id.class_lv);
		ExpandableListAdapter schools = classes.getExpandableListAdapter();
		// The drawer groups classes by school: two schools, the second named, and two classes
		// under the first.
		assertEquals(2, schools.getGroupCount());
		assertEquals("星星幼儿园", ((Map<?, ?>) schools.getGroup(1)).get("schoolName"));
		assertEquals(2, schools.getChildrenCount(0));

		View dim = home.findViewById(R.id.empty_view);
		assertFalse(drawer().isOpened());
		toggleDrawer();
		assertTrue(drawer().isOpened());
		assertEquals(View.VISIBLE, dim.getVisibility());
		// While the drawer is open the dim overlay is visible, and tapping it must close the
		// drawer and hide the overlay.
		assertTrue(dim.performClick());
		settle();
		assertFalse(drawer().isOpened());
		assertEquals(View.GONE, dim.getVisibility());

		toggleDrawer();
		View row = null;
		// Only the visible rows of the class list are scanned; the class must be on screen when
		// the drawer is open.
		for (int i = 0; i < classes.getChildCount(); i++) {
			TextView name = (TextView) classes.getChildAt(i).findViewById(R.id.class_name_txt);
			if (name != null && "小一班".equals(name.getText().toString())) {
				row = classes.getChildAt(i);
			}
		}
		int position = classes.getPositionForView(row);
		// performItemClick needs the flat position and id of the row, as a real tap passes them.
		classes.performItemClick(row, position, classes.getItemIdAtPosition(position));
		settle();
		assertFalse(drawer().isOpened());
		assertEquals(View.GONE, dim.getVisibility());
		// Choosing a class closes the drawer and switches both the class and school labels.
		assertEquals("小一班", text(R.id.class_txt));
		assertEquals("星星幼儿园", text(R.id.school_txt));
		waitFor(() -> entries().getChild(0, 0) != null && "放假通知".equals(title(0, 0))
				&& entries().getChild(1, 0) != null && "第一天入园".equals(title(1, 0)));
		// The chosen class has one notice and one diary, so the old entries were replaced and not
		// appended.
		assertEquals(1, entries().getChildrenCount(0));
		assertEquals(1, entries().getChildrenCount(1));
	}

	private void drag(int action, float y) {
		// All events land at x 100, so only the y values passed by the tests matter.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
		list().dispatchTouchEvent(event);
		event.recycle();
	}

	/** The footer's spinner: shown only while the next page loads. */
	private boolean loading() {
		// Child 1 of the pull-to-refresh layout is taken as the footer; its progress view is
		// checked directly.
		return list().getChildAt(1).findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.VISIBLE;
	}

	private void scrollToEnd() {
		ExpandableListView inner = list().getRefreshableView();
		// Selecting the last flat position scrolls the inner list to its end, which a pull-up
		// needs before it loads anything.
		inner.setSelection(inner.getCount() - 1);
		settle();
	}

	@Test
	public void pullingUpPastTheLastDiaryShowsTheLoadingViewAndLoadsTheNextPage() throws Exception {
		openHome();
		scrollToEnd();
		View footer = list().getChildAt(1);
		TextView label = (TextView) footer.findViewById(R.id.pull_to_refresh_text);
		// The footer's label is already set before any pull.
		assertEquals("上拉刷新班级相册", label.getText().toString());

		drag(MotionEvent.ACTION_DOWN, 300);
		drag(MotionEvent.ACTION_MOVE, 200);
		// Moving from 300 to -100 drags 400 pixels upward, far enough to pull the whole footer
		// into view.
		drag(MotionEvent.ACTION_MOVE, -100);
		assertTrue(list().getScrollY() >= footer.getHeight());
		// The label stays the same while the finger is still down; only the release starts a load.
		assertEquals("上拉刷新班级相册", label.getText().toString());
		drag(MotionEvent.ACTION_UP, -100);
		assertTrue(loading());
		assertEquals("正在刷新班级相册", label.getText().toString());
		// During the load the list is held scrolled by exactly the footer's height.
		assertEquals(footer.getHeight(), list().getScrollY());

		// The next page brings three more diaries, 13 in all.
		waitFor(() -> entries().getChildrenCount(1) == 13);
		// The first and last titles show the new page is appended after the old rows.
		assertEquals("生日会", title(1, 0));
		assertEquals("晨间活动", title(1, 12));
		assertFalse(loading());
		// Once loading ends, the scroll snaps back and the label resets.
		assertEquals(0, list().getScrollY());
		assertEquals("上拉刷新班级相册", label.getText().toString());
	}

	@Test
	public void aPullBeforeTheEndOrAShortPullLoadsNothing() throws Exception {
		openHome();
		// Before the list is at its end a 200 pixel pull does nothing and leaves scroll at 0.
		drag(MotionEvent.ACTION_DOWN, 300);
		drag(MotionEvent.ACTION_MOVE, 200);
		drag(MotionEvent.ACTION_MOVE, 100);
		drag(MotionEvent.ACTION_UP, 100);
		assertFalse(loading());
		assertEquals(0, list().getScrollY());

		scrollToEnd();
		drag(MotionEvent.ACTION_DOWN, 300);
		drag(MotionEvent.ACTION_MOVE, 250);
		// At the end a 50 pixel pull does move the list, but releasing there snaps it back without
		// loading.
		assertTrue(list().getScrollY() > 0);
		drag(MotionEvent.ACTION_UP, 250);
		assertFalse(loading());
		assertEquals(0, list().getScrollY());
	}

	@SuppressWarnings("unchecked")
	private String classPicUrl(int classId) {
		for (Map<String, Object> c : (List<Map<String, Object>>) server.data().get("classes")) {
			// Class ids are compared as text, so the stored type does not matter; null means no
			// such class.
			if (String.valueOf(classId).equals(String.valueOf(c.get("classId")))) {
				return String.valueOf(c.get("picUrl"));
			}
		}
		return null;
	}

	private Bitmap shown(int id) {
		Drawable drawable = ((ImageView) home.findViewById(id)).getDrawable();
		// Returns null when the image shows no bitmap drawable.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	private IntentForResult choose(int button) {
		// Tapping the class picture opens a chooser dialog; the tapped button must close it and
		// start an activity for a result.
		click(home, R.id.class_img);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(button).performClick());
		assertFalse(dialog.isShowing());
		return shadowOf(home).getNextStartedActivityForResult();
	}

	@Test
	public void aCroppedGalleryPictureShowsAsTheClassPictureAndIsUploaded() throws Exception {
		openHome();
		String before = classPicUrl(1);
		ShadowActivity screen = shadowOf(home);
		IntentForResult pick = choose(R.id.second_btn);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Picking from the gallery uses request code 1, the camera 2 and the crop 3.
		assertEquals(1, pick.requestCode);

		Uri picked = Uri.parse("content://media/external/images/media/7");
		screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = screen.getNextStartedActivityForResult();
		// The picked image is handed to a crop with the picked URI as its data.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		assertEquals(3, crop.requestCode);

		Bitmap photo = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
		screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The cropped bitmap is shown as is on the class picture only, not on the teacher's head
		// picture.
		assertSame(photo, shown(R.id.class_img));
		assertNotSame(photo, shown(R.id.head_img));
		waitForToast("修改成功");
		waitForUploadAnswersToReturn();
		// The upload answer must have changed the class's picUrl on the server.
		assertNotEquals(before, classPicUrl(1));
	}

	@Test
	public void theCameraPhotoIsCroppedAndACancelledStepChangesNothing() throws Exception {
		openHome();
		ShadowActivity screen = shadowOf(home);
		IntentForResult capture = choose(R.id.first_btn);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(2, capture.requestCode);
		Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to write into the app's temp folder under a fixed file name, which
		// the crop then reads.
		assertEquals(new File(FusionCode.TEMPFILE_PATH, "class_head.jpg").getPath(), out.getPath());

		screen.receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		// A cancelled capture starts no crop.
		assertNull(screen.getNextStartedActivityForResult());
		// A capture result with no data still leads to a crop of the output file, since the
		// picture is in that file.
		screen.receiveResult(capture.intent, Activity.RESULT_OK, null);
		IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals(out, crop.intent.getData());
		assertEquals(3, crop.requestCode);

		Bitmap photo = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
		// A cancelled crop keeps the old class picture and starts no upload, so no progress dialog
		// is shown.
		screen.receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent().putExtra("data", photo));
		assertNotSame(photo, shown(R.id.class_img));
		assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
	}
}

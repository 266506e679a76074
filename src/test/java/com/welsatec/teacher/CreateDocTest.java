/*
 * Robolectric tests of writing a class diary on CreateDocActivity against the SchoolServer. They
 * cover choosing children, adding pictures from the camera and the gallery pickers, viewing them
 * zoomed and posting, then check the archives the server stored and, in one test, the home list.
 * Each test starts logged in as MOBILE with the server's first class as the current class.
 * openDiary waits for that class's three children to load, all of them selected. Helpers tap rows
 * and dialog buttons, write blank JPEGs whose sizes later identify the pictures, and add those
 * pictures to DeviceMediaStore.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatec.teacher.activity.HomeActivity;
import com.welsatec.teacher.activity.doc.CreateDocActivity;
import com.welsatec.teacher.activity.doc.ImageBucketChooseActivity;
import com.welsatec.teacher.activity.doc.ImageChooseActivity;
import com.welsatec.teacher.activity.doc.ImageZoomActivity;
import com.welsatec.teacher.activity.doc.SelectChildActivity;
import com.welsatec.teacher.activity.doc.album.ImageItem;
import com.welsatec.teacher.fusion.Variable;
import com.welsatec.teacher.widget.pulltorefresh.PullToRefreshExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

public class CreateDocTest extends AppTestBase {

	@Before
	@SuppressWarnings("unchecked")
	public void openClassOne() {
		// The pickers' lists are static and outlive a screen that the test never destroys.
		CreateDocActivity.mDataList.clear();
		CreateDocActivity.childList = new ArrayList<Map<String, Object>>();
		CreateDocActivity.selectChildId = new ArrayList<String>();
		loggedIn(MOBILE);
		// A shallow copy of the first seeded class, so that replacing entries in the app's current
		// class map leaves the server's list untouched.
		Variable.currentClassMap = new HashMap<String, Object>(
				((List<Map<String, Object>>) server.data().get("classes")).get(0));
	}

	private CreateDocActivity openDiary() throws Exception {
		final CreateDocActivity doc = start(CreateDocActivity.class, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count label reads "(3)" once the class's children have arrived from the
				// server; the tests rely on all three being selected by then.
				return "(3)".equals(text(doc, R.id.child_count_txt));
			}
		});
		return doc;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The child picker: taps "select all" the given times, then the given rows, then 完成. */
	private void chooseChildren(CreateDocActivity doc, int selectAllTaps, int... rows) {
		click(doc, R.id.select_child_ll);
		// The picker is started by hand with the Intent the diary asked to start, because
		// Robolectric records started activities without launching them.
		SelectChildActivity select = start(SelectChildActivity.class, nextStarted(doc));
		for (int i = 0; i < selectAllTaps; i++) {
			click(select, R.id.select_all_ll);
		}
		ListView list = (ListView) select.findViewById(R.id.child_lv);
		for (int row : rows) {
			// getChildAt indexes the rows currently laid out, so each row tapped here must be on
			// screen.
			assertTrue(list.getChildAt(row).performClick());
		}
		click(select, R.id.top_right_btn);
		assertTrue(select.isFinishing());
	}

	private static void tap(AdapterView<?> view, int position) {
		// performItemClick returns true only when an item click listener is set, so the assert
		// also checks that one exists.
		assertTrue(view.performItemClick(null, position, position));
	}

	private static void dialogButton(int id) {
		assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> archivesTitled(String title) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : (List<Map<String, Object>>) server.data().get("archives")) {
			if (title.equals(a.get("title"))) {
				found.add(a);
			}
		}
		return found;
	}

	private static void jpeg(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A blank bitmap of the given size; only its width and height matter, because shownPage
		// reads them back to tell the pictures apart.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** A picture on the device: the JPEG file and its row in the media store. */
	private void addToGallery(String bucket, String name, int width, int height) throws IOException {
		// The file goes under DCIM/<bucket> on external storage, and its row carries the path and
		// the bucket name that the gallery folders are grouped by.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket + "/" + name);
		jpeg(file, width, height);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Test
	public void aDiaryWithoutPicturesGoesToTheChosenChildrenAndHomeListsItFirst() throws Exception {
		CreateDocActivity doc = openDiary();
		// All three children start selected.
		assertEquals(3, CreateDocActivity.selectChildId.size());
		// all on, all off, then rows 1, 2 and 3 on and row 2 off again
		chooseChildren(doc, 2, 0, 1, 2, 1);
		// Rows 0 and 2 end up selected; these are the children with ids 1 and 3. The TreeSet sorts
		// the ids, so the order of selection does not matter.
		assertEquals("[1, 3]", new TreeSet<String>(CreateDocActivity.selectChildId).toString());

		((EditText) doc.findViewById(R.id.title_edt)).setText("春游");
		((EditText) doc.findViewById(R.id.content_edt)).setText("去公园");
		click(doc, R.id.submit_btn);
		waitForToast("发布成功");
		assertTrue(doc.isFinishing());
		assertEquals("com.welsatec.teacher.refresh_doc",
				shadowOf(app).getBroadcastIntents().get(0).getAction());

		List<Map<String, Object>> posted = archivesTitled("春游");
		// One archive per selected child, all sharing one batchNo, each with the content text and
		// no pictures.
		assertEquals(2, posted.size());
		TreeSet<String> children = new TreeSet<String>();
		for (Map<String, Object> archive : posted) {
			children.add(archive.get("childId").toString());
			assertEquals(posted.get(0).get("batchNo"), archive.get("batchNo"));
			assertEquals("去公园", archive.get("archiveDesc"));
			assertTrue(((List<?>) archive.get("albums")).isEmpty());
		}
		assertEquals("[1, 3]", children.toString());

		HomeActivity home = start(HomeActivity.class, new Intent());
		final ExpandableListView list = ((PullToRefreshExpandableListView) home.findViewById(R.id.home_lv))
				.getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the home screen's own fetch to fill the list before reading the entry
				// at group 1, child 0.
				return list.getExpandableListAdapter().getChild(1, 0) != null;
			}
		});
		assertEquals("春游", ((Map<?, ?>) list.getExpandableListAdapter().getChild(1, 0)).get("title"));
	}

	@Test
	public void cameraAndGalleryPicturesAreZoomedAndPosted() throws Exception {
		addToGallery("Camera", "g1.jpg", 200, 400);
		addToGallery("Saved", "p1.jpg", 200, 400);
		addToGallery("Camera", "g2.jpg", 200, 400);
		CreateDocActivity doc = openDiary();
		AdapterView<?> grid = (AdapterView<?>) doc.findViewById(R.id.gridview);

		// the camera: the add tile, 拍照, a photo written where the app asked
		tap(grid, 0);
		dialogButton(R.id.first_btn);
		Intent camera = shadowOf(doc).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a 300x200 photo at the path from EXTRA_OUTPUT, as a camera would, before
		// answering RESULT_OK with no data Intent.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 200);
		shadowOf(doc).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, CreateDocActivity.mDataList.size());

		// the gallery: folders with counts, then the two pictures of Camera
		tap(grid, 1);
		// After one camera picture the add tile is at position 1; second_btn opens the gallery
		// folders.
		dialogButton(R.id.second_btn);
		Intent folders = nextStarted(doc);
		// With one picture already chosen, the folder picker is told that 8 more may be added.
		assertEquals(8, folders.getIntExtra("can_add_image_size", 0));
		ImageBucketChooseActivity buckets = start(ImageBucketChooseActivity.class, folders);
		ListView bucketList = (ListView) buckets.findViewById(R.id.listview);
		// Three pictures give two folders: Camera with two and Saved with one, in that order.
		assertEquals(2, bucketList.getAdapter().getCount());
		View row = bucketList.getAdapter().getView(0, null, bucketList);
		assertEquals("Camera", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("(2)", ((TextView) row.findViewById(R.id.count)).getText().toString());
		row = bucketList.getAdapter().getView(1, null, bucketList);
		assertEquals("Saved(1)", ((TextView) row.findViewById(R.id.title)).getText().toString()
				+ ((TextView) row.findViewById(R.id.count)).getText());
		tap(bucketList, 0);
		ImageChooseActivity choose = start(ImageChooseActivity.class, nextStarted(buckets));
		AdapterView<?> images = (AdapterView<?>) choose.findViewById(R.id.gridview);
		assertEquals(2, images.getAdapter().getCount());
		tap(images, 0);
		tap(images, 1);
		click(choose, R.id.finish_btn);
		assertTrue(choose.isFinishing());
		// Finishing the image picker also closes the folder list, returning to the diary.
		assertTrue(buckets.isFinishing());
		// The camera picture plus the two from the Camera folder.
		assertEquals(3, CreateDocActivity.mDataList.size());

		// a tap on the second picture opens the zoom there; swiping shows the camera's
		tap(grid, 1);
		Intent zoomIntent = nextStarted(doc);
		assertEquals(ImageZoomActivity.class.getName(), zoomIntent.getComponent().getClassName());
		// The zoom opens at grid position 1, the first gallery picture, which is 200x400; page 0
		// is the camera's 300x200 photo.
		assertEquals(1, zoomIntent.getIntExtra("current_img_position", -1));
		ImageZoomActivity zoom = start(ImageZoomActivity.class, zoomIntent);
		ViewPager pager = (ViewPager) zoom.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("200x400", shownPage(pager));
		pager.setCurrentItem(0, false);
		assertEquals("300x200", shownPage(pager));

		((EditText) doc.findViewById(R.id.title_edt)).setText("画画课");
		click(doc, R.id.submit_btn);
		waitForToast("发布成功");
		// Also waits until no upload answer is still being handled before counting the archives.
		waitForUploadAnswersToReturn();
		List<Map<String, Object>> posted = archivesTitled("画画课");
		// All three children are still selected, so there are three archives, each holding all
		// three pictures.
		assertEquals(3, posted.size());
		for (Map<String, Object> archive : posted) {
			assertEquals(3, ((List<?>) archive.get("albums")).size());
		}
	}

	/** The size of the picture on the page the pager shows now. */
	private String shownPage(ViewPager pager) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page whose left edge equals the pager's scroll is the one in view.
			if (page.getLeft() == pager.getScrollX()) {
				Bitmap bitmap = ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap();
				return bitmap.getWidth() + "x" + bitmap.getHeight();
			}
		}
		// Returned instead of failing, so the assertion message shows the scroll position.
		return "no page at " + pager.getScrollX();
	}

	@Test
	public void aFailedUploadKeepsTheDiaryAndASecondSubmitPostsIt() throws Exception {
		CreateDocActivity doc = openDiary();
		tap((AdapterView<?>) doc.findViewById(R.id.gridview), 0);
		dialogButton(R.id.first_btn);
		Intent camera = shadowOf(doc).getNextStartedActivityForResult().intent;
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 200);
		shadowOf(doc).receiveResult(camera, Activity.RESULT_OK, null);
		((EditText) doc.findViewById(R.id.title_edt)).setText("郊游");

		// Stopping the server makes the upload fail.
		server.stop();
		click(doc, R.id.submit_btn);
		waitForToast("网络错误");
		assertTrue(!doc.isFinishing());
		// The picture stays in the list, so the second submit can send it.
		assertEquals(1, CreateDocActivity.mDataList.size());

		// Assigning the new server to the field lets stopServer stop it after the test.
		server = SchoolServer.start(80);
		click(doc, R.id.submit_btn);
		waitForToast("发布成功");
		// Three children are selected, each archive with the one picture.
		assertEquals(3, archivesTitled("郊游").size());
		assertEquals(1, ((List<?>) archivesTitled("郊游").get(0).get("albums")).size());
	}

	@Test
	public void aSecondChildFetchWhileTheFirstIsPendingSelectsEachChildOnce() throws Exception {
		final CreateDocActivity doc;
		synchronized (server.data()) { // holds the server's answers until both fetches are asked
			doc = start(CreateDocActivity.class, new Intent());
			click(doc, R.id.select_child_ll);
		}
		// Both answers arrive after the lock is released, and the count must still show three.
		waitFor(() -> "(3)".equals(text(doc, R.id.child_count_txt)));
		// The pause and a further idle let a late second answer land before checking that no child
		// was selected twice.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("(3)", text(doc, R.id.child_count_txt));
		assertEquals(3, CreateDocActivity.selectChildId.size());
	}

	@Test
	public void anEmptyTitleOrNoChildIsRefused() throws Exception {
		CreateDocActivity doc = openDiary();
		EditText title = (EditText) doc.findViewById(R.id.title_edt);
		// A title of spaces alone counts as empty.
		title.setText("  ");
		click(doc, R.id.submit_btn);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

		title.setText("春游");
		// Tapping select all twice leaves no child selected.
		chooseChildren(doc, 2);
		click(doc, R.id.submit_btn);
		assertEquals("请至少选择一个孩子", ShadowToast.getTextOfLatestToast());
		// Neither refusal reaches the server.
		assertTrue(archivesTitled("春游").isEmpty());
		assertTrue(!doc.isFinishing());
	}

	@Test
	public void theGalleryPickerStopsAtItsCap() throws Exception {
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		for (int i = 1; i <= 3; i++) {
			ImageItem item = new ImageItem();
			item.imageId = String.valueOf(i);
			// The paths need not exist; this test only counts selections.
			item.sourcePath = "/nowhere/" + i + ".jpg";
			items.add(item);
		}
		ImageChooseActivity choose = start(ImageChooseActivity.class,
				new Intent().putExtra("image_list", items).putExtra("can_add_image_size", 2));
		AdapterView<?> images = (AdapterView<?>) choose.findViewById(R.id.gridview);
		tap(images, 0);
		tap(images, 1);
		tap(images, 2);
		// The third tap is refused at the cap of 2, and the counter stays at 2/2.
		assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(2/2)", text(choose, R.id.finish_btn));
		tap(images, 0);
		// Unselecting item 0 frees a place, so item 2 can now be taken.
		tap(images, 2);
		assertEquals("完成(2/2)", text(choose, R.id.finish_btn));
		assertTrue(!((ImageItem) images.getAdapter().getItem(0)).isSelected);
		assertTrue(((ImageItem) images.getAdapter().getItem(2)).isSelected);
	}
}

/*
 * Tests the full-screen picture gallery that a diary's picture grid opens. Archives are copied
 * from the server's data through a JSON round trip, so the gallery receives plain maps and lists
 * much as the app would. It covers the picture index opened, deleting the shown picture, and
 * saving it to external storage root through either the menu or a long press. Saved files are
 * compared byte for byte with what the server serves.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.welsatec.teacher.activity.doc.DocDetailActivity;
import com.welsatec.teacher.activity.doc.DocGalleryActivity;
import com.welsatec.teacher.fusion.Variable;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class GalleryTest extends AppTestBase {

	/** A copy of the server's archive of this batch, as the app receives it. */
	@SuppressWarnings("unchecked")
	private HashMap<String, Object> archive(int batchNo) throws Exception {
		// Returns null when no archive has this batch number, in which case the callers here fail
		// on the null.
		for (Map<String, Object> a : (List<Map<String, Object>>) server.data().get("archives")) {
			if (a.get("batchNo").equals(batchNo)) {
				ObjectMapper mapper = new ObjectMapper();
				// Serialising and parsing back gives a separate HashMap, so the intent extras
				// never alias the server's live maps and nested lists arrive as ArrayList.
				return mapper.readValue(mapper.writeValueAsString(a), HashMap.class);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private List<Object> albumIds(int batchNo) throws Exception {
		List<Object> ids = new ArrayList<Object>();
		// Reads the archive again on each call, so the result reflects deletions the app has made
		// since.
		for (Map<String, Object> album : (List<Map<String, Object>>) archive(batchNo).get("albums")) {
			ids.add(album.get("teacherArchiveAlbumId"));
		}
		return ids;
	}

	private DocGalleryActivity gallery(Object albums, int index) {
		Intent intent = new Intent();
		// The extra is put as an ArrayList so it goes in as a Serializable list; callers pass the
		// albums list of a copied archive or one built by hand.
		intent.putExtra("data", (ArrayList<?>) albums);
		intent.putExtra("index", index);
		return start(DocGalleryActivity.class, intent);
	}

	private static void confirm() {
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick());
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// InputStream.read returns -1 at end of stream, which ends the loop; the buffer is never
		// empty, so 0 is not returned mid-stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Uploads a PNG the way the app's web pages do, and gives back the address it is served at. */
	private static String uploadPng() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4 by 4 black RGB image keeps the upload small while still being a valid PNG.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpURLConnection c = (HttpURLConnection) new URL(Variable.SERVER_SOFT_URL + "/mess/ajax/file_upload.html?uid=1")
				.openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// The image goes as a data URL in the form body with its MIME type named twice; the MIME
		// encoder inserts line breaks every 76 characters.
		out.write(("type=image/png&base64=data:image/png;base64," + Base64.getMimeEncoder().encodeToString(png.toByteArray()))
				.getBytes("UTF-8"));
		out.close();
		// The JSON answer's thumb field becomes the picture address used as both picUrl and
		// smallPicUrl.
		return String.valueOf(new ObjectMapper().readValue(c.getInputStream(), Map.class).get("thumb"));
	}

	private static HashMap<String, Object> album(int id, String url) {
		HashMap<String, Object> album = new HashMap<String, Object>();
		album.put("teacherArchiveAlbumId", id);
		album.put("picUrl", url);
		album.put("smallPicUrl", url);
		return album;
	}

	@Test
	public void opensAtTheTappedPictureFollowsSwipesAndDeletesTheShownOne() throws Exception {
		loggedIn(MOBILE);
		Intent intent = new Intent();
		intent.putExtra("data", archive(104));
		DocDetailActivity detail = start(DocDetailActivity.class, intent);
		GridView grid = (GridView) detail.findViewById(R.id.gridview);
		// Tapping the image of the second grid cell must open the gallery at index 1.
		assertTrue(grid.getAdapter().getView(1, null, grid).findViewById(R.id.img).performClick());
		Intent open = nextStarted(detail);
		assertEquals(DocGalleryActivity.class.getName(), open.getComponent().getClassName());

		DocGalleryActivity gallery = start(DocGalleryActivity.class, open);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager);
		// Batch 104 has three pictures, so the pager holds three pages.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		pager.setCurrentItem(2);
		click(gallery, R.id.photo_bt_del);
		confirm();
		waitForToast("删除成功");
		// After deleting the third page the server keeps ids 4 and 5 in their old order.
		assertEquals(Arrays.asList((Object) 4, 5), albumIds(104));
		assertEquals(2, pager.getAdapter().getCount());
		// With only two pages left the pager shows the last one remaining, index 1.
		assertEquals(1, pager.getCurrentItem());
		assertFalse(gallery.isFinishing());
		// The gallery stays open while the detail it came from is finished.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void deletingTheOnlyPictureClosesTheGallery() throws Exception {
		// Batch 106 holds a single picture; no login is set up before starting the gallery.
		DocGalleryActivity gallery = gallery(archive(106).get("albums"), 0);
		click(gallery, R.id.photo_bt_del);
		confirm();
		waitForToast("删除成功");
		assertTrue(gallery.isFinishing());
		assertTrue(albumIds(106).isEmpty());
	}

	@Test
	public void theMenuSavesTheShownPictureToTheCardRoot() throws Exception {
		DocGalleryActivity gallery = gallery(archive(104).get("albums"), 2);
		click(gallery, R.id.more_img);
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// Choosing the save item in the popup must close it before the confirm dialog is answered.
		assertTrue(menu.getContentView().findViewById(R.id.transfer_ll).performClick());
		assertFalse(menu.isShowing());
		confirm();
		waitForToast("图片已保存至sd卡根目录下");
		// The saved file takes the last path segment of the picture address as its name.
		File saved = new File(Environment.getExternalStorageDirectory(), "a6.jpg");
		assertArrayEquals(fetch(Variable.SERVER_SOFT_URL + "/pic/a6.jpg"), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aLongPressSavesTheShownPngOrJpeg() throws Exception {
		String png = uploadPng();
		ArrayList<Object> albums = new ArrayList<Object>();
		albums.add(album(90, png));
		albums.add(album(4, Variable.SERVER_SOFT_URL + "/pic/a4.jpg"));
		DocGalleryActivity gallery = gallery(albums, 0);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager);

		pager.performLongClick();
		confirm();
		waitForToast("保存成功");
		// The PNG is saved under the name at the end of its upload address.
		File saved = new File(Environment.getExternalStorageDirectory(), png.substring(png.lastIndexOf('/') + 1));
		assertArrayEquals(fetch(png), Files.readAllBytes(saved.toPath()));

		pager.setCurrentItem(1);
		pager.performLongClick();
		confirm();
		// Both saves show the same toast text, so waiting for a second toast instead of the text
		// is what proves the JPEG save has finished.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(fetch(Variable.SERVER_SOFT_URL + "/pic/a4.jpg"),
				Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "a4.jpg").toPath()));
	}
}

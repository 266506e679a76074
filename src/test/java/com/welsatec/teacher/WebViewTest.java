/*
 * Checks WebViewActivity and the links Home opens in it: URLs carrying the user, class and school
 * ids, the javascript bridge's picture chooser that uploads a picked image and hands its address
 * back to the page, and the switch to the local exception page after a load error or a 30-second
 * stall. The WebView is a Robolectric shadow, so the tests call its WebViewClient callbacks by
 * hand and read getLastLoadedUrl to see what the activity loaded. Work posted from other threads
 * only runs when a test idles the main looper.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welsatec.teacher.activity.HomeActivity;
import com.welsatec.teacher.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

public class WebViewTest extends AppTestBase {
	private static final String PAGE = "http://wap.school-portal.example/Mess/Teacher/index.html?uid=1";
	private static final String EXCEPTION_PAGE = "file:///android_asset/exception.html";

	private WebViewActivity openPage() {
		return start(WebViewActivity.class, new Intent().putExtra("url", PAGE));
	}

	private ShadowWebView webOf(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview));
	}

	/**
	 * Clicks the entry, checks that it starts WebViewActivity, and returns that screen's "url"
	 * extra.
	 */
	private String urlOpenedBy(HomeActivity home, int id) {
		click(home, id);
		Intent intent = nextStarted(home);
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("url");
	}

	@Test
	public void homesLinksCarryTheUserAndTheChosenClass() throws Exception {
		loggedIn(MOBILE);
		final HomeActivity home = start(HomeActivity.class, new Intent());
		final TextView classTxt = (TextView) home.findViewById(R.id.class_txt);
		// The class name appears once the class list has answered, which is when the drawer's rows
		// exist.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return classTxt.getText().length() > 0;
			}
		});
		// the drawer lists 阳光幼儿园 {大一班, 中二班}, 星星幼儿园 {小一班}: choose 小一班 (class 3 of school 2)
		ExpandableListView classes = (ExpandableListView) home.findViewById(R.id.class_lv);
		// Flat row 4 counts the group rows too: 阳光幼儿园 is 0, 大一班 1, 中二班 2, 星星幼儿园 3 and 小一班 4.
		classes.performItemClick(null, 4, 0);
		assertEquals("小一班", classTxt.getText().toString());

		// Every class-scoped link ends with these three ids in this order.
		String ids = "uid=1&classid=3&schoolid=2";
		assertTrue(urlOpenedBy(home, R.id.bottom_class_rl).endsWith("/Education/Index/index.html?" + ids));
		assertTrue(urlOpenedBy(home, R.id.bottom_note_rl).endsWith("/Education/Comment/index.html?" + ids));
		final View point = home.findViewById(R.id.messagebox_redpoint);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return point.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(urlOpenedBy(home, R.id.messagebox_rl).endsWith("/Mess/Teacher/index.html?" + ids));
		assertEquals(View.GONE, point.getVisibility());
		// The points-shop link puts only the uid in its path, with no class or school.
		assertTrue(urlOpenedBy(home, R.id.integral_rl).endsWith("/Shop/Index/index/uid/1.html"));
	}

	@Test
	public void aPictureChosenForThePageIsUploadedAndHandedBack() throws Exception {
		// the gallery holds one picture: a media-store row and its file
		File picture = new File(app.getFilesDir(), "gallery.png");
		// A real PNG file, because the upload reads the picture from the path stored in the media
		// row's DATA column.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, picture.getPath());
		// The returned content Uri is what the gallery pick hands back below.
		Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		WebViewActivity page = openPage();
		// the page's script calls in on the bridge's own thread
		final WebViewActivity bridge = (WebViewActivity) webOf(page).getJavascriptInterface("javatojs");
		// The script's call runs off the main thread; after the join, idling the main looper runs
		// whatever it posted, which brings up the chooser dialog.
		Thread script = new Thread(() -> bridge.openPicChooser(5, 1, 2, "1", "mess"));
		script.start();
		script.join();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog chooser = ShadowDialog.getLatestDialog();
		// second_btn is the gallery choice; the dialog closes once it is pressed.
		assertTrue(chooser.findViewById(R.id.second_btn).performClick());
		assertFalse(chooser.isShowing());
		IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Code 2 on this screen, whereas the user centre's gallery pick uses 1.
		assertEquals(2, pick.requestCode);

		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
		final ShadowWebView web = webOf(page);
		// The upload answers on another thread, so this waits until the activity loads its
		// javascript callback into the page.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return web.getLastLoadedUrl().startsWith("javascript:imageChoseBack(");
			}
		});
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().matches(
				"javascript:imageChoseBack\\(\"http://wap\\.school-app\\.example/pic/f[^\"]+\\.png\"\\)"));
		// Keeps the text between the two quotes, which is the uploaded picture's address.
		String thumb = web.getLastLoadedUrl().replaceAll(".*\"(.*)\".*", "$1");
		BufferedImage stored = ImageIO.read(new URL(thumb));
		// the server holds the chosen 640 x 480 picture, scaled to fit 200 x 200
		assertEquals(200, stored.getWidth());
		// 640x480 scaled by 200/640, which is 0.3125, gives 200 by 150, keeping the 4:3 shape.
		assertEquals(150, stored.getHeight());
	}

	@Test
	public void aLoadErrorShowsTheExceptionPageAndClosesTheWaitDialog() throws Exception {
		WebViewActivity page = openPage();
		WebView view = (WebView) page.findViewById(R.id.webview);
		ShadowWebView web = webOf(page);
		assertEquals(PAGE, web.getLastLoadedUrl());
		WebViewClient client = web.getWebViewClient();

		// Page start shows the wait dialog with the network-request message.
		client.onPageStarted(view, PAGE, null);
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals(page.getString(R.string.net_work_request_str), shadowOf(wait).getMessage().toString());

		// A load error replaces the page with the asset exception page and dismisses the wait
		// dialog.
		client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", PAGE);
		assertEquals(EXCEPTION_PAGE, web.getLastLoadedUrl());
		assertFalse(wait.isShowing());

		client.onPageFinished(view, EXCEPTION_PAGE); // stops the page's 30-second timer
	}

	@Test
	public void aPageStillLoadingAfterThirtySecondsTurnsToTheExceptionPageOnTheMainThread() throws Exception {
		WebViewActivity page = openPage();
		ShadowWebView web = webOf(page);
		web.getWebViewClient().onPageStarted((WebView) page.findViewById(R.id.webview), PAGE, null);
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Sleeps past the 30-second limit; the timer only posts its switch to the main thread, so
		// the URL is unchanged until the looper is idled.
		Thread.sleep(31000);
		assertEquals(PAGE, web.getLastLoadedUrl()); // the timer's thread touched no view
		// Idling runs the posted switch, which loads the exception page and dismisses the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EXCEPTION_PAGE, web.getLastLoadedUrl());
		assertFalse(wait.isShowing());
	}
}

/*
 * Checks the user centre: the seeded teacher's profile, the avatar flow from camera or gallery
 * through the system crop to the upload, and logout. Robolectric records each
 * startActivityForResult; the tests read the recorded intent, check its request code and extras,
 * then feed a result back with receiveResult so the activity's onActivityResult takes the next
 * step. The request codes seen are 1 for the gallery pick, 2 for the camera and 3 for the crop.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.welsatec.teacher.activity.HomeActivity;
import com.welsatec.teacher.activity.UserCenterActivity;
import com.welsatec.teacher.activity.login.LoginActivity;
import com.welsatec.teacher.logic.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class UserCenterTest extends AppTestBase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void showsTheProfileAndUploadsACameraAvatarAfterTheCrop() throws Exception {
		loggedIn(MOBILE);
		UserCenterActivity center = start(UserCenterActivity.class, new Intent());
		assertEquals("王老师", text(center, R.id.name_txt));
		assertEquals(MOBILE, text(center, R.id.mobile_txt));
		assertEquals("1", text(center, R.id.id_txt));

		click(center, R.id.head_img);
		// first_btn in the chooser dialog is the camera choice.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.first_btn).performClick());
		ShadowActivity.IntentForResult camera = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(2, camera.requestCode);
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is told to write into user_head.jpg; its result below carries no data, so the
		// activity must take the photo from that file's Uri.
		assertTrue(photo.getPath().endsWith("/user_head.jpg"));
		shadowOf(center).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// the system crop of that photo, square, 360 by 360, handing the picture back as "data"
		ShadowActivity.IntentForResult crop = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is handed the same Uri the camera wrote to.
		assertEquals(photo, crop.intent.getData());
		assertEquals("true", crop.intent.getStringExtra("crop"));
		assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
		assertEquals(360, crop.intent.getIntExtra("outputX", 0));
		assertEquals(360, crop.intent.getIntExtra("outputY", 0));
		assertTrue(crop.intent.getBooleanExtra("return-data", false));

		Bitmap cropped = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
		// The cropped bitmap comes back under "data", matching the return-data flag the crop
		// request set.
		shadowOf(center).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("修改头像成功");
		waitForUploadAnswersToReturn();
		Map<String, Object> teacher = ((List<Map<String, Object>>) server.data().get("teachers")).get(0);
		// The server's headPicUrl has moved off the seeded address, and the local login record
		// holds the same new URL.
		assertNotEquals("http://wap.school-app.example/pic/t1.jpg", teacher.get("headPicUrl"));
		assertEquals(teacher.get("headPicUrl"), new LoginManager(app).getHeadUrl());
	}

	@Test
	public void aGalleryPickIsCroppedBeforeAnythingIsUploaded() throws Exception {
		loggedIn(MOBILE);
		UserCenterActivity center = start(UserCenterActivity.class, new Intent());
		click(center, R.id.head_img);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.second_btn).performClick());
		ShadowActivity.IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(1, pick.requestCode);

		// The crop receives this Uri directly, with no copy in between.
		Uri picked = Uri.parse("content://media/external/images/media/3");
		shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadowOf(center).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		assertEquals(3, crop.requestCode);
		// The pause and idle give any upload time to finish; no toast and an empty head URL show
		// nothing is sent before the crop answers.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("", new LoginManager(app).getHeadUrl());
	}

	@Test
	public void logoutClearsTheUserAndReturnsToLogin() throws Exception {
		loggedIn(MOBILE);
		HomeActivity home = start(HomeActivity.class, new Intent());
		UserCenterActivity center = start(UserCenterActivity.class, new Intent());
		// Logout opens login, finishes Home too, and leaves uid, name and mobile as empty strings.
		click(center, R.id.logout_btn);
		assertEquals(LoginActivity.class.getName(), nextStarted(center).getComponent().getClassName());
		assertTrue(center.isFinishing());
		assertTrue(home.isFinishing());
		LoginManager user = new LoginManager(app);
		assertEquals("", user.getUid());
		assertEquals("", user.getName());
		assertEquals("", user.getMobile());
	}
}

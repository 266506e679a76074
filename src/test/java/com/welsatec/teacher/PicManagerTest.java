package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.welsatec.teacher.logic.PicManager;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** PicManager's rules that the diary, avatar and web-page picture flows rest on. */
public class PicManagerTest extends AppTestBase {

	@Test
	public void turnsAnExifRotatedPhotoUprightFitsItAndFindsMediaPaths() throws Exception {
		PicManager pics = new PicManager();
		File photo = new File(app.getFilesDir(), "shot.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		// 1200x800 lying on its side: halved to fit 600x600, then stood up
		Bitmap upright = pics.resetCamareImageDegree(photo.getPath(), 600, 600);
		assertEquals(400, upright.getWidth());
		assertEquals(600, upright.getHeight());

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, photo.getPath());
		Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		assertEquals(photo.getPath(), pics.getPath(app, picked));
		assertEquals(photo.getPath(), pics.getPath(app, Uri.fromFile(photo)));
		assertNull(pics.getPath(app, Uri.parse("http://wap.school-app.example/pic/a1.jpg")));
	}
}

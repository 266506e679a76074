/*
 * Writes a 1200x800 JPEG tagged as rotated a quarter turn and checks that resetCamareImageDegree
 * both scales it to fit 600x600 and turns it upright.
 */
package com.welsatec.teacher;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.welsatec.teacher.logic.PicManager;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** PicManager's rules that the diary, avatar and web-page picture flows rest on. */
public class PicManagerTest extends AppTestBase {

	@Test
	public void turnsAnExifRotatedPhotoUprightAndFitsIt() throws Exception {
		PicManager pics = new PicManager();
		File photo = new File(app.getFilesDir(), "shot.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		// Rewrites the file's EXIF block so the method under test reads the rotation from disk.
		exif.saveAttributes();

		// 1200x800 lying on its side: halved to fit 600x600, then stood up
		Bitmap upright = pics.resetCamareImageDegree(photo.getPath(), 600, 600);
		// Halving gives 600x400; the quarter turn swaps the sides to 400 wide by 600 high.
		assertEquals(400, upright.getWidth());
		assertEquals(600, upright.getHeight());
	}
}

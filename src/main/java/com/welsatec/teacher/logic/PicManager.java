/*
 * Stateless bitmap helpers for camera and gallery images. They cover scaled decoding with EXIF
 * rotation, JPEG saving, launching a crop screen and mapping a Uri to a file path.
 * resetCamareImageDegree reads the file three times: bounds first, then pixels, then the EXIF tag.
 */
package com.welsatec.teacher.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class PicManager {

	/**
	 * 按w x h缩放读取图片，并按EXIF方向转正。读不出图片时返回null。
	 */
	public Bitmap resetCamareImageDegree(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// w and h must be positive, since the sample size divides by them; unreadable bounds give
		// a sample size of 1, and the decode then returns null.
		BitmapFactory.decodeFile(path, opts);
		// The sample size keeps the decoded image at least as large as the box on one side; the
		// scaling below brings it inside.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / w, opts.outHeight / h));
		opts.inJustDecodeBounds = false;
		// For a 4000x3000 file and an 800x800 box, the sample size min(5,3)=3 gives about
		// 1333x1000, and the scale below, min(0.6,0.8)=0.6, brings it to about 800x600.
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}

		Matrix matrix = new Matrix();
		// Only shrinks; an image already inside the box keeps its decoded size.
		if (bitmap.getWidth() > w || bitmap.getHeight() > h) {
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			matrix.postScale(scale, scale);
		}
		// Rotation is added after scaling, and the box check uses the unrotated size, so with 90
		// degrees the 800x600 result above comes out as 600x800.
		int degree = readPictureDegree(path);
		if (degree != 0) {
			matrix.postRotate(degree);
		}
		// With no scale and no rotation the decoded bitmap is returned as is, avoiding a copy.
		if (matrix.isIdentity()) {
			return bitmap;
		}
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the same object, and recycling it then would destroy the result.
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * 读取图片EXIF中的旋转角度
	 */
	private int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Mirrored and transposed orientations fall to the default and count as 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 以JPEG保存图片到dir + name，dir不存在时创建
	 */
	public void saveBitmap(Bitmap bitmap, String name, String dir) {
		File folder = new File(dir);
		// The mkdirs result is ignored; if the folder cannot be made, opening the stream fails and
		// is caught below.
		folder.mkdirs();
		try {
			// A file with the same name is overwritten; dir need not end with a slash, because the
			// child is resolved against the folder.
			FileOutputStream fos = new FileOutputStream(new File(folder, name));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用系统裁剪，裁剪结果以"data"返回给requestCode
	 */
	public void startPhotoZoom(Activity activity, Uri uri, int aspectX, int aspectY, int outX, int outY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outX);
		intent.putExtra("outputY", outY);
		intent.putExtra("return-data", true);
		// The crop result comes back to the activity's onActivityResult under this requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * content或file类型Uri对应的文件路径，其它返回null
	 */
	public String getPath(Context context, Uri uri) {
		// A null scheme matches neither branch, so such a Uri yields null.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String path = null;
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				// A query that finds no row leaves the path null.
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				cursor.close();
			}
			return path;
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}
}

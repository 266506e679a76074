/*
 * Single shared helper that turns a local file path into a downsampled Bitmap and sets it on an
 * ImageView. displayBmp tries the thumbnail, then the source, then an error drawable, so the view
 * always receives something.
 */
package com.welsatec.teacher.activity.doc.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welsatec.teacher.R;

/**
 * 本地图片显示，在调用线程上解码
 */
public class ImageDisplayer {
	/** 解码后的最小边约为此值 */
	private static final int THUMB_SIZE = 200;

	private static ImageDisplayer instance;

	/**
	 * context is not kept; the decoding needs none.
	 */
	public static ImageDisplayer getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDisplayer();
		}
		return instance;
	}

	/**
	 * 优先显示缩略图，缩略图为空或读不出时显示原图
	 */
	public void displayBmp(ImageView iv, String thumbnailPath, String sourcePath) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(thumbnailPath)) {
			bitmap = decode(thumbnailPath);
		}
		if (bitmap == null && !TextUtils.isEmpty(sourcePath)) {
			bitmap = decode(sourcePath);
		}
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageResource(R.drawable.ic_error);
		}
	}

	/**
	 * 按约THUMB_SIZE缩小读取，读不出时返回null
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// For an unreadable file the bounds stay unset, the loop below does not run, and the final
		// decode returns null.
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = 1;
		// Doubles the sample size while the next halving would keep both sides at least
		// THUMB_SIZE; a 1000x800 image goes 1, 2, 4 (250x200) and stops, since 1000/8 is 125.
		while (opts.outWidth / (sampleSize * 2) >= THUMB_SIZE && opts.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}
}

/*
 * Clips the normal ImageView drawing to a circle centered in the padded content area.
 */
package com.welsatec.teacher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：把图片裁成一个圆来画（头像用），对setImageBitmap和各种drawable都有效。
 * 图片按CENTER_CROP铺满控件，圆的直径取内容区宽高中较小的一边。
 */
public class CircularImage extends ImageView {

	private final Path mClipPath = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// 只在圆内画原来的图片
		mClipPath.reset();
		// A 120x100 view with 10 padding on every side gives w=100 and h=80, a center at (60,50)
		// and a radius of 40.
		mClipPath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f,
				Math.min(w, h) / 2f, Path.Direction.CW);
		// Restoring the save count removes the clip, so drawing after this view is not limited to
		// the circle.
		int count = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(count);
	}
}

/*
 * Measures every cell under a huge AT_MOST height, so the grid reports the full height of all its
 * rows.
 */
package com.welsatec.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表项里的GridView：不自己滚动，按全部内容的高度测量，由外层负责滚动。
 */
public class GridViewForListView extends GridView {

	public GridViewForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给一个足够大的上限，让它把所有项都量进去
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The shift keeps the size clear of the MeasureSpec mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

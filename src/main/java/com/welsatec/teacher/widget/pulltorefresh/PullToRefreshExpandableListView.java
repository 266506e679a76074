/*
 * Supplies an ExpandableListView built from the wrapper's own layout attributes. It tells
 * PullToRefreshBase that a pull may start when the list is empty or its last row is fully on
 * screen.
 */
package com.welsatec.teacher.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListView;

import com.welsatec.teacher.widget.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * 可上拉刷新的ExpandableListView
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// 列表沿用布局里的属性（分隔线等），但id只留给外层
		ExpandableListView lv = new InternalExpandableListView(context, attrs);
		lv.setId(View.NO_ID);
		return lv;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ExpandableListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		// No adapter, or no rows, counts as being at the end, so an empty list can still be
		// pulled.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// 最后一项完整可见
		int lastPosition = lv.getLastVisiblePosition();
		// Children are indexed from the first visible position: first 5 and last 12 give child 7.
		// With 13 rows, the list is ready when that child's bottom is within the list's height.
		View last = lv.getChildAt(lastPosition - lv.getFirstVisiblePosition());
		return lastPosition >= adapter.getCount() - 1 && last != null
				&& last.getBottom() <= lv.getHeight();
	}

	/**
	 * 内部列表，空白视图直接交给ExpandableListView处理
	 */
	private static class InternalExpandableListView extends ExpandableListView implements
			EmptyViewMethodAccessor {

		public InternalExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View view) {
			super.setEmptyView(view);
		}
	}
}

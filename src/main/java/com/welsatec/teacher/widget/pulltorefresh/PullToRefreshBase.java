/*
 * Stacks the subclass's refreshable view above a footer LoadingLayout and hides the footer with
 * negative bottom padding. While the child is at its end and the finger moves up, checkForDrag
 * takes the gesture and onTouchEvent passes each move to pullEvent. pullEvent scrolls the
 * container to reveal the footer and switches between PULL_TO_REFRESH and RELEASE_TO_REFRESH. On
 * release, setState either enters REFRESHING and calls the listener or scrolls back. The caller
 * must call onRefreshComplete to leave REFRESHING.
 */
package com.welsatec.teacher.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.welsatec.teacher.widget.pulltorefresh.internal.LoadingLayout;

/**
 * 可上拉刷新的容器：竖排放可刷新的视图（子类创建）和底部加载视图，底部用负的内边距藏在外面。
 * 可刷新视图滚到尾后继续往上拖时，整个容器跟着滚动露出加载视图；拖过加载视图的高度后松手
 * 即进入刷新状态并通知监听者，直到onRefreshComplete才收回。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private static final float FRICTION = 2.0f; // 手指移动距离与露出距离之比
	private static final int LOADING_VIEW_HEIGHT_DP = 60;

	/**
	 * 允许的拉动方向
	 */
	public static enum Mode {
		PULL_UP_TO_REFRESH
	}

	private static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/**
	 * 刷新监听
	 */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LoadingLayout mFooterLayout;
	private final int mLoadingViewHeight;
	private final int mTouchSlop;

	private Mode mMode = Mode.PULL_UP_TO_REFRESH;
	private State mState = State.RESET;
	private boolean mIsBeingDragged = false;
	private float mInitialY, mLastX, mLastY;
	private OnRefreshListener<T> mOnRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// At density 2.0 this is 120 px, which is also how far the footer must show before a
		// release starts a refresh.
		mLoadingViewHeight = Math.round(LOADING_VIEW_HEIGHT_DP
				* context.getResources().getDisplayMetrics().density);

		mRefreshableView = createRefreshableView(context, attrs);
		mFooterLayout = new LoadingLayout(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingViewHeight));
		// 底部放在可见区域之外
		setPadding(0, 0, 0, -mLoadingViewHeight);
	}

	/**
	 * 创建可刷新的视图（列表等）
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新视图是否已到底，可以上拉
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 底部加载视图的文字、图标
	 */
	public final ILoadingLayout getLoadingLayoutProxy() {
		return mFooterLayout;
	}

	/**
	 * 刷新结束：收回加载视图，回到初始状态
	 */
	public final void onRefreshComplete() {
		if (mState == State.REFRESHING) {
			setState(State.RESET);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, every touch goes to the child, so the list can still scroll.
		if (mState == State.REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = mLastY = event.getY();
			mLastX = event.getX();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkForDrag(event);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mIsBeingDragged = false;
			break;
		}
		// Once this returns true the rest of the gesture is taken from the child, which receives a
		// cancel, and the moves arrive at onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 子视图没接住的按下：到头或到尾时自己接住
			if (mState != State.REFRESHING && isReadyForPullEnd()) {
				// Claiming the down event here is what makes the following moves arrive at
				// onTouchEvent.
				mInitialY = mLastY = event.getY();
				mLastX = event.getX();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged) {
				mLastY = event.getY();
				pullEvent();
			} else if (mState != State.REFRESHING) {
				checkForDrag(event);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (!mIsBeingDragged) {
				return false;
			}
			mIsBeingDragged = false;
			mLastY = event.getY();
			// The final finger position decides the state checked below.
			pullEvent();
			// Without a listener the pull never enters REFRESHING and simply springs back.
			if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
				setState(State.REFRESHING);
				mOnRefreshListener.onRefresh(this);
			} else {
				setState(State.RESET);
			}
			return true;
		}
		return false;
	}

	/**
	 * 视图已到尾且向上移动超过阈值时开始拉动；没到尾时起点跟着手指走，
	 * 这样列表滚到尾之后再拖才开始计算拉出的距离
	 */
	private void checkForDrag(MotionEvent event) {
		float dy = event.getY() - mLastY;
		float dx = event.getX() - mLastX;
		if (dy >= 0 || !isReadyForPullEnd()) {
			mInitialY = mLastY = event.getY();
			mLastX = event.getX();
		} else if (-dy > mTouchSlop && -dy > Math.abs(dx)) {
			mIsBeingDragged = true;
			mLastY = event.getY();
			pullEvent();
		}
	}

	/**
	 * 按手指移动的距离露出加载视图，并切换拉动/释放两种状态
	 */
	private void pullEvent() {
		// With FRICTION 2, a finger 240 px above mInitialY scrolls 120 px; a finger below the
		// start clamps to 0.
		int value = Math.round(Math.max(mInitialY - mLastY, 0) / FRICTION);
		scrollTo(0, value);
		// With a 120 px footer, 119 stays in PULL_TO_REFRESH and 120 switches to
		// RELEASE_TO_REFRESH. The guards call the footer only when the state really changes.
		if (value < mLoadingViewHeight) {
			if (mState != State.PULL_TO_REFRESH) {
				setState(State.PULL_TO_REFRESH);
			}
		} else if (mState != State.RELEASE_TO_REFRESH) {
			setState(State.RELEASE_TO_REFRESH);
		}
	}

	private void setState(State state) {
		mState = state;
		switch (state) {
		case RESET:
			// Scrolling back to 0 hides the footer below the padding again.
			scrollTo(0, 0);
			mFooterLayout.reset();
			break;
		case PULL_TO_REFRESH:
			mFooterLayout.pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			mFooterLayout.releaseToRefresh();
			break;
		case REFRESHING:
			// 正好露出整个加载视图
			scrollTo(0, mLoadingViewHeight);
			mFooterLayout.refreshing();
			break;
		}
	}
}

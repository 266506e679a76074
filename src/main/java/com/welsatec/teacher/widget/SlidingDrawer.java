/*
 * Lays out the content so its right edge sits at mOffset, with the handle just right of it, and
 * slides both by changing mOffset frame by frame on a Handler. A click on the handle calls
 * animateToggle, which posts mAnimationStep. Each run of that step moves the drawer, lays it out
 * and posts itself again until it reaches the target, then records the new open state and notifies
 * a listener. When no slide is running, onLayout snaps mOffset to the open or closed position.
 */
package com.welsatec.teacher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welsatec.teacher.R;

/**
 * 从左边滑出的抽屉：两个子控件由app:handle和app:content指定。内容面板的右边缘贴着把手，
 * 关闭时内容藏在左边屏幕外、把手留在左边缘；点把手打开/关闭，内容盖在屏幕上滑进滑出。
 * 抽屉本身只接住落在把手和打开的内容上的触摸，其余交给下面的控件。
 */
public class SlidingDrawer extends ViewGroup {

	private static final int ANIMATION_DURATION = 250; // 动画时长（毫秒）
	private static final int ANIMATION_FRAME = 16; // 每帧间隔（毫秒）

	private final int mHandleId;
	private final int mContentId;
	private View mHandle;
	private View mContent;

	private int mOffset = 0; // 内容右边缘的位置：0关闭，内容宽度打开
	private boolean mOpened = false;
	private boolean mAnimating = false;
	/**
	 * Holds where the current slide is heading; it differs from mOpened only while a slide is
	 * under way.
	 */
	private boolean mTargetOpened = false;
	private final Handler mHandler = new Handler();

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	public SlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingDrawer, defStyle, 0);
		mHandleId = a.getResourceId(R.styleable.SlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.SlidingDrawer_content, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		mContent.setVisibility(View.GONE);
		mHandle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				animateToggle();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Passing the handle's width as padding to getChildMeasureSpec takes it off the space a
		// match_parent content may fill: a parent of 720 with a handle of 80 gives content 640.
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		// 内容高度铺满，宽度按它自己的layout_width（match_parent时留出把手的宽度）
		mContent.measure(getChildMeasureSpec(widthMeasureSpec, mHandle.getMeasuredWidth(),
				mContent.getLayoutParams().width),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!mAnimating) {
			mOffset = mOpened ? mContent.getMeasuredWidth() : 0;
		}
		layoutChildren();
	}

	private void layoutChildren() {
		// With content width 640 and mOffset 200, the content spans -440 to 200 and the handle
		// starts at 200.
		mContent.layout(mOffset - mContent.getMeasuredWidth(), 0, mOffset, mContent.getMeasuredHeight());
		mHandle.layout(mOffset, 0, mOffset + mHandle.getMeasuredWidth(), mHandle.getMeasuredHeight());
		invalidate();
	}

	/**
	 * Children get touches first, so this sees only what they did not take. Returning false when
	 * the drawer is closed, or when the touch is right of the content, lets it reach the views
	 * beneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 没被子控件接住的触摸：落在打开的内容上就吃掉，否则交给下面的控件
		return mOpened && event.getX() < mOffset;
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void animateClose() {
		animateTo(false);
	}

	public void animateToggle() {
		// During a slide, a toggle reverses the current target rather than the settled state, so a
		// second quick tap sends the drawer back.
		animateTo(mAnimating ? !mTargetOpened : !mOpened);
	}

	private void animateTo(boolean open) {
		mTargetOpened = open;
		mAnimating = true;
		mContent.setVisibility(View.VISIBLE);
		// Dropping any pending step keeps a single chain of steps running, so repeated calls do
		// not speed up the slide.
		mHandler.removeCallbacks(mAnimationStep);
		mHandler.post(mAnimationStep);
	}

	/** 每帧把内容移动一步，到位后更新状态并通知监听者 */
	private final Runnable mAnimationStep = new Runnable() {

		@Override
		public void run() {
			int target = mTargetOpened ? mContent.getMeasuredWidth() : 0;
			// With content width 640, each frame moves 640*16/250 = 40 px, so a full slide takes
			// 16 frames; max(1, ...) keeps very narrow content moving.
			int step = Math.max(1, mContent.getMeasuredWidth() * ANIMATION_FRAME / ANIMATION_DURATION);
			// Once within one step of the target, the final frame lands exactly on it instead of
			// overshooting.
			if (Math.abs(target - mOffset) > step) {
				mOffset += target > mOffset ? step : -step;
				layoutChildren();
				mHandler.postDelayed(this, ANIMATION_FRAME);
				return;
			}
			mOffset = target;
			layoutChildren();
			mAnimating = false;
			if (!mTargetOpened) {
				mContent.setVisibility(View.GONE);
			}
			// A reversed slide that ends where it started leaves mOpened unchanged and notifies no
			// listener.
			if (mTargetOpened != mOpened) {
				mOpened = mTargetOpened;
				if (mOpened && mOnDrawerOpenListener != null) {
					mOnDrawerOpenListener.onDrawerOpened();
				} else if (!mOpened && mOnDrawerCloseListener != null) {
					mOnDrawerCloseListener.onDrawerClosed();
				}
			}
		}
	};

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOnDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mOnDrawerCloseListener = listener;
	}

	/**
	 * 抽屉打开时的回调
	 */
	public interface OnDrawerOpenListener {
		public void onDrawerOpened();
	}

	/**
	 * 抽屉关闭时的回调
	 */
	public interface OnDrawerCloseListener {
		public void onDrawerClosed();
	}
}

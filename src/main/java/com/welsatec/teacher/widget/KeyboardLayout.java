/*
 * Tracks the largest height seen and treats a drop of more than a quarter below it as the soft
 * keyboard showing. Each change of that state is reported to the listener once.
 */
package com.welsatec.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能感知软键盘显示/隐藏的根布局（窗口需为adjustResize）：高度比见过的最大高度明显变小时
 * 认为软键盘弹出，回到原高度时认为软键盘收起，并通知监听者。
 */
public class KeyboardLayout extends RelativeLayout {

	/** 软键盘显示 */
	public static final int KEYBOARD_STATE_SHOW = -3;
	/** 软键盘隐藏 */
	public static final int KEYBOARD_STATE_HIDE = -2;

	private int mMaxHeight = 0; // 见过的最大高度
	private boolean mKeyboardShown = false;
	private onKybdsChangeListener mListener;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > mMaxHeight) {
			mMaxHeight = h;
		}
		// 少了四分之一以上的高度才算软键盘弹出
		boolean shown = mMaxHeight - h > mMaxHeight / 4;
		if (shown != mKeyboardShown) {
			mKeyboardShown = shown;
			if (mListener != null) {
				mListener.onKeyBoardStateChange(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
			}
		}
	}

	/**
	 * 软键盘状态监听
	 */
	public interface onKybdsChangeListener {
		public void onKeyBoardStateChange(int state);
	}
}

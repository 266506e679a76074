/*
 * Footer view driven by PullToRefreshBase. reset, pullToRefresh, releaseToRefresh and refreshing
 * each pick one of three labels through showLabel, and reset and refreshing also swap the arrow
 * image for the progress spinner. mShown remembers which label is on screen, so the ILoadingLayout
 * label setters can store a new text and redraw the current one.
 */
package com.welsatec.teacher.widget.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsatec.teacher.R;
import com.welsatec.teacher.widget.pulltorefresh.ILoadingLayout;

/**
 * 上拉加载的底部视图（布局pull_to_refresh_header_vertical）：按状态显示
 * 拉动、释放、刷新中三种文字，刷新中显示进度圈，副标题显示上次更新时间。
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final TextView mHeaderText;
	private final TextView mSubHeaderText;
	private final ImageView mHeaderImage;
	private final ProgressBar mHeaderProgress;

	private static final int SHOW_PULL = 0;
	private static final int SHOW_RELEASE = 1;
	private static final int SHOW_REFRESHING = 2;
	/**
	 * Lets a label setter re-apply the current text. A new pull label set while the release label
	 * shows appears only on the next switch to pulling.
	 */
	private int mShown = SHOW_PULL; // 当前显示哪种文字

	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	public LoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
		mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
		mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
		// Starts in the pull state, with the image shown and the spinner hidden.
		reset();
	}

	/** 回到初始状态 */
	public void reset() {
		showLabel(SHOW_PULL);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	/** 拉动中，还没到释放的距离 */
	public void pullToRefresh() {
		// Changes only the text; the image and spinner stay as the last reset or refreshing left
		// them.
		showLabel(SHOW_PULL);
	}

	/** 已拉过释放的距离 */
	public void releaseToRefresh() {
		showLabel(SHOW_RELEASE);
	}

	/** 刷新中 */
	public void refreshing() {
		showLabel(SHOW_REFRESHING);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	private void showLabel(int shown) {
		mShown = shown;
		// Any value other than the two named ones falls back to the pull label.
		mHeaderText.setText(shown == SHOW_REFRESHING ? mRefreshingLabel
				: shown == SHOW_RELEASE ? mReleaseLabel : mPullLabel);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		// A null or empty label hides the subtitle so it takes no space.
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		mHeaderImage.setImageDrawable(imageDrawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		showLabel(mShown);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		showLabel(mShown);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
		showLabel(mShown);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
		mSubHeaderText.setTypeface(tf);
	}
}

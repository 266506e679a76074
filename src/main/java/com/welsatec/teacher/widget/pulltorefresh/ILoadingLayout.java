package com.welsatec.teacher.widget.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Customisation points for a pull-to-refresh loading view: one label per state (pull, release,
 * refreshing), plus last-updated text, icon and typeface.
 */
public interface ILoadingLayout {
    /**
     * @param label
     *            以添加到标题
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * 以修改加载图像
     * 
     * @param imageDrawable
     */
    public void setLoadingDrawable(Drawable imageDrawable);

    /**
     * @param pullLabel
     *            以拉动标题
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * @param refreshingLabel
     *            以刷新标题
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * @param releaseLabel
     *            以释放标题
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * 指定字体
     * 
     * @param tf
     */
    public void setTextTypeface(Typeface tf);
}

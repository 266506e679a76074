package com.welsatec.teacher.widget.pulltorefresh.internal;

import android.view.View;

/**
 * An interface designed to call certain methods in ListView/GridView so the
 * 'Empty View' functionality can be handled correctly.
 */
public interface EmptyViewMethodAccessor {

    /**
     *通过listview设置空白
     * 
     * @param view - the View to be set as Empty View
     */
    public void setEmptyViewInternal(View view);

    /**
     * 设置空白视图
     * 
     * @param view - the view to be used as Empty View
     */
    public void setEmptyView(View view);

}

/*
 * Lets code reach the swipe-back layout of a host activity.
 */
package eltelor.android.view.activities;

import eltelor.android.view.h5.widget.SwipeBackLayout;

/**
 * 滑动页面功能的宿主类
 */
public interface SwipeBackHost {
    public SwipeBackLayout getSwipeBackLayout();
}

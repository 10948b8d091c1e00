/*
 * Activity base class that adds swipe-to-close through ActivityHelper. onCreate builds the swipe
 * layout after the base class has set up, and onPostCreate attaches it once the content view
 * exists. View lookups fall back to the swipe layout.
 */
package eltelor.android.view.activities;

import android.os.Bundle;
import android.view.View;

import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.widget.SwipeBackLayout;

/**
 * 滑动关闭页面功能的Activity
 */
public class SwipeBackActivity extends BaseFragmentActivityForMW implements SwipeBackHost {
    private ActivityHelper delegate;

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return delegate.getSwipeBackLayout();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // delegate is still null before onCreate runs, so lookups made then search only the normal
        // view hierarchy.
        if (v == null && delegate != null)
            return delegate.findViewInSwipeBack(id);
        return v;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new ActivityHelper(this);
        delegate.setupSwipeBack();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        delegate.attachSwipeBack();
    }
}

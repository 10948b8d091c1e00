/*
 * Sets up swipe-to-close for one activity. setupSwipeBack clears the window and decor backgrounds,
 * inflates a SwipeBackLayout and makes the activity translucent when an edge touch starts.
 * attachSwipeBack then hands the layout to the activity. The calls must come in that order,
 * because attachSwipeBack uses the layout that only setupSwipeBack creates.
 */
package eltelor.android.view.activities;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import eltelor.android.view.R;
import eltelor.android.view.h5.widget.ActivityUtil;
import eltelor.android.view.h5.widget.SwipeBackLayout;

/**
 * activity滑动控制辅助类
 */
public class ActivityHelper {
    private Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null until setupSwipeBack has inflated the layout, so callers can use this as a
     * fallback lookup.
     */
    public View findViewInSwipeBack(int id) {
        if (swipeBackLayout != null)
            return swipeBackLayout.findViewById(id);
        return null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public void setupSwipeBack() {
        //因为要使用activity透明所以清除原背景
        this.activity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.activity.getWindow().getDecorView().setBackgroundDrawable(null);
        // Inflated with no parent; it joins the activity only in attachSwipeBack.
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity).inflate(R.layout.swipeback_layout, null);
        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onEdgeTouch(int state) {
                ActivityUtil.makeTranslucent(activity);
            }

            @Override
            public void onScrollStateChange(int state, float scrollPercent) {

            }

            @Override
            public void onScrollOverThreshold() {

            }
        });
    }

    public void attachSwipeBack() {
        swipeBackLayout.attachToActivity(activity);
    }
}

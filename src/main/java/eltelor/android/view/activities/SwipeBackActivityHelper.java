/*
 * Prepares an activity for swipe-to-go-back. setupSwipeBack clears the window backgrounds,
 * inflates the SwipeBackLayout and registers a listener on it. attachToActivity then hands the
 * activity to that layout, so it must run after setupSwipeBack. Before setup, findSwipeViewById
 * and getSwipeBackLayout return null.
 */
package eltelor.android.view.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import eltelor.android.view.R;
import eltelor.android.view.h5.widget.SwipeBackLayout;
import eltelor.android.view.h5.widget.ActivityUtil;

public class SwipeBackActivityHelper {
    private Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void setupSwipeBack() {
        // The window and decor backgrounds are cleared so that whatever lies beneath can show
        // through while this activity is dragged aside.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View decor = activity.getWindow().getDecorView();
        decor.setBackgroundDrawable(null);

        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity)
                .inflate(R.layout.swipeback_layout, null);
        swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
            @Override
            public void onScrollStateChange(int state, float scrollPercent) {}
            @Override
            public void onEdgeTouch(int edgeFlag) {
                ActivityUtil.makeTranslucent(activity);
            }
            @Override
            public void onScrollOverThreshold() { }
        });
    }

    public void attachToActivity() {
        // Throws NullPointerException if setupSwipeBack has not run first, because swipeBackLayout
        // is still null.
        swipeBackLayout.attachToActivity(activity);
    }

    public View findSwipeViewById(int id) {
        if (swipeBackLayout != null) {
            return swipeBackLayout.findViewById(id);
        }
        return null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}

/*
 * Treats a tap on the ad's second image as closing the ad: it marks the banner as already shown,
 * records a close event, hides the ad images and asks the main activity to hide its activity
 * image.
 */
package eltelor.android.view.home;

import android.view.View;

import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.h5.activity.MainActivity;

class MainPageClickListener implements View.OnClickListener {

    final AdShowRunnable runnable;

    MainPageClickListener(AdShowRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        HomeViewController.bannerShown = true;
        EventTracker.trackClose(runnable.activity, runnable.model.pageId);
        HomeViewController.hideAdImages();
        ((MainActivity) runnable.activity).hideActivityImage();
    }
}

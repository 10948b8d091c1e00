/*
 * Handles a tap on the ad close icon: it marks the banner as shown so that showAdBanner skips it
 * afterwards, records a close event, and hides the activity's and the home controller's ad images.
 */
package eltelor.android.view.h5.activity;

import android.view.View;

import eltelor.android.view.home.HomeViewController;
import eltelor.android.view.analytics.EventTracker;

class AdCloseClickListener implements View.OnClickListener {
    final AdShowRunnable runnable;

    AdCloseClickListener(AdShowRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        HomeViewController.bannerShown = true;
        EventTracker.trackClose(runnable.activity, runnable.model.pageId);
        runnable.activity.hideActivityImage();
        HomeViewController.hideAdImages();
    }
}

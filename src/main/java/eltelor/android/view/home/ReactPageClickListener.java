/*
 * Handles a tap on the ad image by recording the click with two trackers. It then opens the ad's
 * absolute URL in a React page started from the application's main activity, not from the
 * runnable's activity.
 */
package eltelor.android.view.home;

import android.view.View;

import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.reactnative.activities.ReactActivity;

class ReactPageClickListener implements View.OnClickListener {

    final AdShowRunnable runnable;

    ReactPageClickListener(AdShowRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        EventTracker.trackClick(runnable.activity, runnable.model.pageId);
        SensorsTracker.trackHomeAdClick(runnable.model);
        ReactActivity.launch(BaseApplication.getInstance().getMainActivity(), runnable.model.absoluteUrl, null, null);
    }
}

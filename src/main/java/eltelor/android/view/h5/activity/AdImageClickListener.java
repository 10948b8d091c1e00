/*
 * Handles a tap on the banner ad image by recording the click with both analytics trackers and
 * opening the banner's absolute URL in a React screen.
 */
package eltelor.android.view.h5.activity;

import android.view.View;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.SensorsTracker;

class AdImageClickListener implements View.OnClickListener {
    final AdShowRunnable runnable;

    AdImageClickListener(AdShowRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        EventTracker.trackClick(runnable.activity, runnable.model.pageId);
        SensorsTracker.trackHomeAdClick(runnable.model);
        // The React screen is launched from the application's current activity, not from the
        // MainActivity held by the runnable.
        ReactActivity.launch(BaseApplication.getInstance().getCurrentActivity(), runnable.model.absoluteUrl, null, null);
    }
}

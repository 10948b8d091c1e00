/*
 * Shows a home banner ad on the UI thread: it makes the image and close icon visible, loads the
 * image URL with Glide, records a show event, and attaches the click and close listeners, which
 * read the activity and model back from this runnable.
 */
package eltelor.android.view.h5.activity;

import android.view.View;

import com.bumptech.glide.Glide;

import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.analytics.EventTracker;

class AdShowRunnable implements Runnable {
    final MainActivity activity;
    final HomeCommonModel model;

    AdShowRunnable(MainActivity activity, HomeCommonModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void run() {
        if (activity.activityImage != null) {
            activity.activityImage.setVisibility(View.VISIBLE);
            activity.closeIcon.setVisibility(View.VISIBLE);

            Glide.with(activity).load(model.iphoneImgUrl).into(activity.activityImage);
            EventTracker.trackShow(activity, model.pageId);

            activity.activityImage.setOnClickListener(new AdImageClickListener(this));
        }

        // The close listener is attached even when the image view is null.
        if (activity.closeIcon != null) {
            activity.closeIcon.setOnClickListener(new AdCloseClickListener(this));
        }
    }
}

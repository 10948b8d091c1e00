/*
 * Shows a home-screen ad if its activity is still alive. Both image views become visible, Glide
 * loads the model's image URL into the first, a show event is recorded and two click listeners are
 * attached. The listeners read this runnable's fields, so it acts as their shared state. Tapping
 * the first image opens the ad page, and tapping the second closes the ad.
 */
package eltelor.android.view.home;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.model.HomeCommonModel;

class AdShowRunnable implements Runnable {

  final HomeViewController homeController;
  final Activity activity;
  final ImageView imageView;
  final HomeCommonModel model;
  final ImageView secondImageView;

  AdShowRunnable(HomeViewController homeController,
      Activity activity,
      ImageView imageView,
      HomeCommonModel model,
      ImageView secondImageView) {
    this.homeController = homeController;
    this.activity = activity;
    this.imageView = imageView;
    this.model = model;
    this.secondImageView = secondImageView;
  }

  @Override
  public void run() {
    // The runnable may run after the activity has gone; returning here keeps Glide and the views
    // away from a dead activity.
    if (activity.isDestroyed() || activity.isFinishing()) {
      return;
    }
    if (imageView != null) {
      Logger.logError("ad_address" + model.iphoneImgUrl);
      imageView.setVisibility(View.VISIBLE);
      secondImageView.setVisibility(View.VISIBLE);
      Glide.with(activity)
          .load(model.iphoneImgUrl)
          .into(imageView);

      EventTracker.trackShow(activity, model.pageId);

      imageView.setOnClickListener(new ReactPageClickListener(this));
    }

    if (secondImageView != null) {
      secondImageView.setOnClickListener(new MainPageClickListener(this));
    }
  }
}

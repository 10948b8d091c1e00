/*
 * Binds VideoPlayerActivity's view fields and click handling: the constructor looks up each view
 * by id in the source view, casts it into the matching activity field, and attaches a debouncing
 * click listener on five clickable views that forwards to onViewClicked. The clickable views are
 * also kept here so that unbind can detach their listeners, null the activity's fields and drop
 * the target; a second unbind throws.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer.new_video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eltelor.android.view.R;

public class VideoPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private VideoPlayerActivity target;

  /**
   * Kept only so unbind can remove this view's listener.
   */
  private View playIconView;

  private View albumLayoutView;

  private View shareVideoView;

  private View goToBaoYangView;

  private View backView;

  @UiThread
  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target) {
    // With no explicit source, views are looked up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPlayerActivity_ViewBinding(final VideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is not found, with a message naming the field.
    target.albumImage = Utils.findRequiredViewAsType(source, R.id.albumImage, "field 'albumImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.playIcon, "field 'playIcon' and method 'onViewClicked'");
    target.playIcon = Utils.castView(view, R.id.playIcon, "field 'playIcon'", ImageView.class);
    playIconView = view;
    // The debouncing listener suppresses rapid repeat clicks before forwarding the view to
    // onViewClicked, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.album_layout, "field 'albumLayout' and method 'onViewClicked'");
    target.albumLayout = Utils.castView(view, R.id.album_layout, "field 'albumLayout'", RelativeLayout.class);
    albumLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layoutContainer, "field 'layoutContainer'", FrameLayout.class);
    target.videoContainer = Utils.findRequiredViewAsType(source, R.id.videoContainer, "field 'videoContainer'", RelativeLayout.class);
    target.rlVideoBar = Utils.findRequiredViewAsType(source, R.id.rlVideoBar, "field 'rlVideoBar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.shareVideo, "field 'shareVideo' and method 'onViewClicked'");
    target.shareVideo = Utils.castView(view, R.id.shareVideo, "field 'shareVideo'", ImageView.class);
    shareVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.goToBaoYang, "field 'goToBaoYang' and method 'onViewClicked'");
    target.goToBaoYang = Utils.castView(view, R.id.goToBaoYang, "field 'goToBaoYang'", ImageView.class);
    goToBaoYangView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // back_view gets only a listener; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.back_view, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerActivity target = this.target;
    // Calling unbind twice throws IllegalStateException here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its view references; using them after unbind
    // fails.
    target.albumImage = null;
    target.playIcon = null;
    target.albumLayout = null;
    target.layoutContainer = null;
    target.videoContainer = null;
    target.rlVideoBar = null;
    target.shareVideo = null;
    target.goToBaoYang = null;

    // Each listener is cleared before its reference is dropped so the views no longer call back
    // into the activity.
    playIconView.setOnClickListener(null);
    playIconView = null;
    albumLayoutView.setOnClickListener(null);
    albumLayoutView = null;
    shareVideoView.setOnClickListener(null);
    shareVideoView = null;
    goToBaoYangView.setOnClickListener(null);
    goToBaoYangView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

/*
 * Connects MainActivity's annotated view fields to the views of a layout: the constructor looks up
 * each id in the source view (the one-argument form uses the activity window's decor view) and
 * stores it, and unbind sets the same fields back to null.
 */
package eltelor.android.view.h5.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import eltelor.android.view.R;
import eltelor.android.view.widget.LCBHomeTabLayout;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.layout_ad = null;
    target.activityImage = null;
    target.closeIcon = null;
    target.panelLockView = null;
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the layout or the view has another
    // type, so a layout change shows up at bind time.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", LCBHomeTabLayout.class);
    target.layout_ad = Utils.findRequiredViewAsType(source, R.id.layout_ad, "field 'layout_ad'", LinearLayout.class);
    target.activityImage = Utils.findRequiredViewAsType(source, R.id.activityImage, "field 'activityImage'", ImageView.class);
    target.closeIcon = Utils.findRequiredViewAsType(source, R.id.closeIcon, "field 'closeIcon'", ImageView.class);
    target.panelLockView = Utils.findRequiredView(source, R.id.panel_lock, "field 'panelLockView'");
  }
}

/*
 * Binds a CloseCover to the views under source: the constructor looks up the required close icon,
 * stores it in the target's mCloseIcon, and sends its clicks through a debouncing listener to the
 * target's onViewClick. Call unbind once afterwards to clear that field and detach the listener.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer.cover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eltelor.android.view.R;

public class CloseCover_ViewBinding implements Unbinder {
  private CloseCover target;

  /**
   * Keeps the clicked view so unbind can remove its listener after the target field is nulled.
   */
  private View closeIconView;

  @UiThread
  public CloseCover_ViewBinding(CloseCover target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'mCloseIcon' and method 'onViewClick'");
    target.mCloseIcon = Utils.castView(view, R.id.iv_close, "field 'mCloseIcon'", ImageView.class);
    closeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CloseCover target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseIcon = null;

    closeIconView.setOnClickListener(null);
    closeIconView = null;
  }
}

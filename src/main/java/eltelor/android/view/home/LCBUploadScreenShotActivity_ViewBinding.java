/*
 * Binds the views of the screenshot upload activity's layout to the activity's fields through
 * ButterKnife and routes clicks to the activity's onClick. The constructor looks up each view by
 * id under a root view and assigns it to the target. The back view, delete icon, upload button and
 * score button also get a debouncing click listener. The binding keeps its own references to those
 * four views so that unbind can clear their listeners after it has nulled the target's fields.
 */
package eltelor.android.view.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import eltelor.android.view.R;

public class LCBUploadScreenShotActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; null afterwards, which marks the bindings as cleared.
   */
  private LCBUploadScreenShotActivity target;

  /**
   * Copy of a clickable view, kept so unbind can remove its listener.
   */
  private View viewBackView;

  private View viewDeleteIcon;

  private View viewUploadBtn;

  private View viewScoreBtn;

  @UiThread
  public LCBUploadScreenShotActivity_ViewBinding(LCBUploadScreenShotActivity target) {
    // Searches from the window's decor view, so the whole activity layout is covered.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LCBUploadScreenShotActivity_ViewBinding(final LCBUploadScreenShotActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent; the quoted text names the field and method for that error.
    view = Utils.findRequiredView(source, R.id.common_titleview_btn_left, "field 'backView' and method 'onClick'");
    target.backView = view;
    viewBackView = view;
    // Each clickable view passes itself to the activity's single onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // closeView is bound without a click listener.
    target.closeView = Utils.findRequiredView(source, R.id.common_titleview_btn_close, "field 'closeView'");
    target.titleText = Utils.findRequiredViewAsType(source, R.id.common_titleview_text, "field 'titleText'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.deleteIcon, "field 'deleteIcon' and method 'onClick'");
    // The view found above is type-checked and cast, so the field and the listener share one
    // instance.
    target.deleteIcon = Utils.castView(view, R.id.deleteIcon, "field 'deleteIcon'", ImageView.class);
    viewDeleteIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.uploadBtn, "field 'uploadBtn' and method 'onClick'");
    target.uploadBtn = Utils.castView(view, R.id.uploadBtn, "field 'uploadBtn'", TextView.class);
    viewUploadBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.scoreBtn, "field 'scoreBtn' and method 'onClick'");
    target.scoreBtn = Utils.castView(view, R.id.scoreBtn, "field 'scoreBtn'", TextView.class);
    viewScoreBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tipText = Utils.findRequiredViewAsType(source, R.id.tipText, "field 'tipText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LCBUploadScreenShotActivity target = this.target;
    // A second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backView = null;
    target.closeView = null;
    target.titleText = null;
    target.imageView = null;
    target.deleteIcon = null;
    target.uploadBtn = null;
    target.scoreBtn = null;
    target.tipText = null;

    // Uses the binding's own view copies, because the target's fields were already nulled.
    viewBackView.setOnClickListener(null);
    viewBackView = null;
    viewDeleteIcon.setOnClickListener(null);
    viewDeleteIcon = null;
    viewUploadBtn.setOnClickListener(null);
    viewUploadBtn = null;
    viewScoreBtn.setOnClickListener(null);
    viewScoreBtn = null;
  }
}

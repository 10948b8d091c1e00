/*
 * Shows a pay-cancel dialog with two buttons and fades it in over 300 ms. Both buttons dismiss the
 * dialog first. The left one also runs the listener set through setLeftClickListener and reports a
 * close event. The right one only reports a click event, with the same page id.
 */
package eltelor.android.view.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseDialogFragment;
import eltelor.android.view.event.PageEvent;

/**
 * 支付取消
 */
public class PayCancelDialogFragment extends BaseDialogFragment {
    private static final String PAGE_ID = "[show|click|close]_checkout";

    /**
     * Optional; when it is never set, the left button just dismisses the dialog and reports.
     */
    private View.OnClickListener leftClickListener;

    public void setLeftClickListener(View.OnClickListener clickListener) {
        this.leftClickListener = clickListener;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View layout = inflater.inflate(R.layout.dialog_pay_cancel, null);
        layout.findViewById(R.id.lef_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (leftClickListener != null) {
                    // The listener receives null rather than the clicked view, so it must not rely
                    // on its argument.
                    leftClickListener.onClick(null);
                }
                PageEvent.reportClose(activity, PAGE_ID);
            }
        });
        layout.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                PageEvent.reportClick(activity, PAGE_ID);
            }
        });
        return layout;
    }

    @Override
    protected void trackClose() {
        super.trackClose();
        PageEvent.reportShow(activity, PAGE_ID);
    }

    @Override
    protected Animation createShowAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
        animation.setDuration(300);
        return animation;
    }
}

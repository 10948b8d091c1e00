/*
 * Two-button dialog fragment showing a title with a left and a right button whose labels, tracking
 * event id and callback come from its arguments Bundle. newInstance packs them into the Bundle,
 * readArguments restores them into fields, and createContentView, which needs those fields,
 * inflates the layout and wires the buttons. Each click dismisses the dialog, logs analytics
 * events and then calls the callback.
 */
package eltelor.android.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.SensorsTracker;

/**
 * 仅仅类似采用左取消右确定的Dialog
 */
public class SimpleConfirmDialog extends BaseDialogFragment {

    private static final String EXTRA_TITLE_KEY = "extra_title";
    private static final String EXTRA_CANCEL_TEXT_KEY = "extra_cancel_text";
    private static final String EXTRA_CONFIRM_TEXT_KEY = "extra_confirm_text";
    private static final String EXTRA_EVENT_ID_KEY = "extra_event_id";
    private static final String EXTRA_EVENT_CALLBACK_KEY = "extra_event_callback";

    private String title;
    private String cancelText;
    private String confirmText;
    private String eventId;
    private OnConfirmActionCallback callback;

    public static final String CHECKOUT_EVENT_TAG = "[show|click|close]_checkout";
    private String eventName;

    /**
     * The callback is stored with putParcelable, so OnConfirmActionCallback must be Parcelable;
     * null strings are stored as they are and later shown as empty labels.
     */
    public static SimpleConfirmDialog newInstance(String title, String cancelText, String confirmText, String eventId, OnConfirmActionCallback callback) {
        SimpleConfirmDialog dialog = new SimpleConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE_KEY, title);
        bundle.putString(EXTRA_CANCEL_TEXT_KEY, cancelText);
        bundle.putString(EXTRA_CONFIRM_TEXT_KEY, confirmText);
        bundle.putString(EXTRA_EVENT_ID_KEY, eventId);
        bundle.putParcelable(EXTRA_EVENT_CALLBACK_KEY, callback);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.dialog_pay_cancel, null);
        TextView titleView = (TextView) root.findViewById(R.id.title);
        TextView lefBtn = (TextView) root.findViewById(R.id.lef_btn);
        TextView rightBtn = (TextView) root.findViewById(R.id.right_btn);

        titleView.setText(title);
        lefBtn.setText(cancelText);
        rightBtn.setText(confirmText);

        lefBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed avoids an exception if the click arrives
                // after the host has saved its state.
                dismissAllowingStateLoss();

                // The left button records a close event and passes its label as the click text,
                // then calls onConfirm.
                EventTracker.trackClose(activity, eventId);
                SensorsTracker.trackLayerShowWithClick("10083", "1115", eventName, null, cancelText);

                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();

                // The right button records a click event and its label, then calls onCancel.
                EventTracker.trackClick(activity, eventId);
                SensorsTracker.trackLayerShowWithClick("10083", "1115", eventName, null, confirmText);

                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        return root;
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        title = bundle.getString(EXTRA_TITLE_KEY);
        cancelText = bundle.getString(EXTRA_CANCEL_TEXT_KEY);
        confirmText = bundle.getString(EXTRA_CONFIRM_TEXT_KEY);
        eventId = bundle.getString(EXTRA_EVENT_ID_KEY);
        callback = bundle.getParcelable(EXTRA_EVENT_CALLBACK_KEY);

        // activity must already be set here, since the layer name is read from its resources.
        eventName = activity.getResources().getString(R.string.sensors_layer_pay_cancel);
    }

    @Override
    protected void trackClose() {
        super.trackClose();
        EventTracker.trackShow(activity, eventId);
        SensorsTracker.trackLayerHideWithClick("10083", "1115", eventName, null);
    }
}

/*
 * A title-less Dialog whose content is built in code by the nested builder. The setters only
 * record the title, the message, the button texts, the listeners and the flags. create() lays
 * these out as a white vertical layout with an optional title, an optional message and a row of at
 * most two evenly weighted buttons. A button click goes to its listener with the matching
 * DialogInterface button constant, or dismisses the dialog when that button has no listener.
 */
package eltelor.android.view.h5.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用提示框：标题、内容、确定/取消按钮
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, which create() calls
        // later, so it is set in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Every text field stays null until it is set, and a button whose text is null is left out of
     * the dialog.
     */
    public static class AlertDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * True by default, so the back key closes the dialog unless setCancelable(false) is
         * called.
         */
        private boolean cancelable = true;
        /**
         * When true, the negative button is skipped even if its text and listener were set.
         */
        private boolean singleButton;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(int titleId) {
            // Resource ids are resolved at once through the context, so a bad id throws here
            // rather than in create().
            this.title = context.getText(titleId);
            return this;
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setMessage(int messageId) {
            this.message = context.getText(messageId);
            return this;
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        // 只显示确定按钮
        public AlertDialogBuilder setSingleButton(boolean singleButton) {
            this.singleButton = singleButton;
            return this;
        }

        public CommonDialog create() {
            final CommonDialog dialog = new CommonDialog(context);
            // At density 2.0 this is 32 px; the bottom padding uses half of it.
            int padding = dp(16);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(padding, padding, padding, padding / 2);

            // TextUtils.isEmpty treats null and "" alike, so an unset or empty title adds no view.
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                titleView.setTextColor(Color.BLACK);
                titleView.setGravity(Gravity.CENTER);
                root.addView(titleView);
            }
            if (!TextUtils.isEmpty(message)) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                messageView.setGravity(Gravity.CENTER);
                messageView.setPadding(0, padding / 2, 0, padding / 2);
                root.addView(messageView);
            }

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // The negative button is added first, so it sits on the left. Zero width with weight 1
            // splits the row evenly, and a lone button fills the whole row.
            if (!singleButton && negativeText != null) {
                buttons.addView(createButton(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            // With neither button text set, the row stays empty and the dialog can be closed only
            // by cancelling it, which needs cancelable to be true.
            if (positiveText != null) {
                buttons.addView(createButton(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(buttons);

            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        private Button createButton(final CommonDialog dialog, CharSequence text,
                                    final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener replaces the default dismiss, so it has to call dialog.dismiss()
                    // itself if the dialog should close.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return button;
        }

        private int dp(int value) {
            // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives
            // 4.5 + 0.5 = 5 px.
            return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}

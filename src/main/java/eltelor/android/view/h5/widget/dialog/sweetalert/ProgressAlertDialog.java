/*
 * Shows a dialog, built in code, with a spinner above one centred line of text, and it cannot be
 * cancelled. The builder keeps the text; once create has run, later setContentText calls go
 * straight into that dialog, so progress such as "1/3" updates in place.
 */
package eltelor.android.view.h5.widget.dialog.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 上传进度提示框：转圈 + 进度文字（例如 "1/3"）
 */
public class ProgressAlertDialog extends Dialog {

    private final TextView contentView;

    public ProgressAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp of padding converted to pixels with the screen density.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        root.addView(new ProgressBar(context));
        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        root.addView(contentView);
        setContentView(root);
        // Back presses and outside touches do not close it; code must dismiss it.
        setCancelable(false);
    }

    public static class SweetAlertDialogBuilder {
        private final Context context;
        /**
         * Only the dialog from the latest create call is updated by setContentText.
         */
        private ProgressAlertDialog dialog;
        private String contentText;

        public SweetAlertDialogBuilder(Context context) {
            this.context = context;
        }

        public SweetAlertDialogBuilder setContentText(String text) {
            this.contentText = text;
            if (dialog != null) {
                dialog.contentView.setText(text);
            }
            return this;
        }

        public ProgressAlertDialog create() {
            dialog = new ProgressAlertDialog(context);
            // Applies text set before create; a null leaves the line empty.
            dialog.contentView.setText(contentText);
            return dialog;
        }
    }
}

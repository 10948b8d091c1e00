/*
 * Builds a progress dialog from a fixed layout that holds a WaterWaveProgress view. Callers
 * configure the nested Builder with setters, most of which return the builder so calls can be
 * chained, and then call create(). create() inflates the layout into a dialog styled with
 * R.style.Dialog, looks up the WaterWaveProgress inside it and stores it back on the builder, so
 * getWaterWaveProgress hands out that view afterwards. The three constructors pass straight
 * through to Dialog.
 */
package eltelor.android.view.h5.widget.waterwaveprogress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eltelor.android.view.R;

/**
 * <p>
 * 水波纹进度Dialog
 * </p>
 */

public class CustomWaterWaveDialog extends Dialog {

    public CustomWaterWaveDialog(Context context) {
        super(context);
    }

    public CustomWaterWaveDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CustomWaterWaveDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Holds the dialog's settings until create() builds it; one builder can call create() more
     * than once, and each call inflates a fresh layout.
     */
    public static class Builder {
        private Context context;

        private String title;

        private String message;

        private String positiveButtonText;

        private String negativeButtonText;

        private View contentView;

        private WaterWaveProgress waterWaveProgress;

        private OnClickListener positiveListener;

        private OnClickListener negativeListener;

        /**
         * Boxed Boolean starting at false; its setter returns void, so unlike the other setters it
         * cannot be chained.
         */
        private Boolean cancelable = false;

        private TextView titleView = null;

        private TextView messageView = null;

        private TextView positiveButtonView = null;

        private TextView negativeButtonView = null;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence, so this cast needs an unstyled string resource;
            // styled text throws ClassCastException here.
            this.message = (String) context.getText(message);
            return this;
        }


        /**
         * Get the Dialog waterWaveProgress
         */
        public WaterWaveProgress getWaterWaveProgress() {
            // Returns null until create() or setWaterWaveProgress has run; after create() it is
            // the view inside the most recently built dialog.
            return waterWaveProgress;
        }

        /**
         * Set the Dialog waterWaveProgress
         */
        public void setWaterWaveProgress(WaterWaveProgress waterWaveProgress) {
            // A value set here is replaced by the view found in the next create().
            this.waterWaveProgress = waterWaveProgress;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            // Same rule as setMessage(int): the resource must be plain, unstyled text, or the cast
            // fails.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Boolean getCancelable() {
            return cancelable;
        }

        public void setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
        }

        /**
         * 设置正确事件
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            // The resource must be plain, unstyled text for this cast to succeed.
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }


        @SuppressWarnings("deprecation")
        public CustomWaterWaveDialog create() {
            // Obtains the inflater from the builder's context, so that context also governs how
            // the layout is inflated.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomWaterWaveDialog dialog = new CustomWaterWaveDialog(context, R.style.Dialog);

            // Inflated with a null parent, so the root's layout_ attributes are not applied; the
            // addContentView call below supplies full width and wrapped height instead.
            View layout = inflater.inflate(R.layout.dialog_custom_waterwaveprogress, null);
            // Overwrites the builder's field on every create(), replacing any view passed to
            // setWaterWaveProgress.
            waterWaveProgress = (WaterWaveProgress) layout.findViewById(R.id.waterWaveProgress);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);

            // The dialog is returned unshown; the caller must call show() on it.
            return dialog;
        }

    }
}

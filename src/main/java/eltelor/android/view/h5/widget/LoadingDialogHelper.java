/*
 * Shows at most one dialog at a time through one static field: a loading spinner, a
 * camera/album/cancel picker, or a titled list picker. Each show method builds its content with
 * createRoot and createButton and hands it to showDialog, which first dismisses whatever is
 * showing and then stores the new dialog. dismiss() closes and clears that shared field. The list
 * picker calls it before reporting the chosen position.
 */
package eltelor.android.view.h5.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * 全局唯一的弹框：加载中、拍照/相册选择、列表选择。同一时间只显示一个。
 */
public class LoadingDialogHelper {

    public static final String OPTION_CAMERA = "camera";
    public static final String OPTION_ALBUM = "album";

    /**
     * Shared by every caller; it keeps the Dialog, and through it the Context it was built with,
     * until dismiss() clears it.
     */
    private static Dialog dialog;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    private LoadingDialogHelper() {
    }

    /**
     * 显示加载中
     */
    public static void show(Activity activity) {
        // A finishing or null activity is skipped, since adding a window for an activity that is
        // finishing can fail.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LinearLayout root = createRoot(activity);
        root.setGravity(Gravity.CENTER);
        root.addView(new ProgressBar(activity));
        // Not cancelable, so the spinner stays until dismiss() or the next show call replaces it.
        showDialog(activity, root, false);
    }

    public static void dismiss() {
        try {
            // Errors while closing are printed, and the field is still cleared below, so a broken
            // dialog is not kept.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog = null;
    }

    /**
     * 拍照 / 从相册选择 / 取消；excludes 里的选项（camera、album）不显示
     */
    public static void showOptionsDialog(Context context, View.OnClickListener cameraListener,
                                         View.OnClickListener albumListener, View.OnClickListener cancelListener,
                                         String... excludes) {
        if (context == null) {
            return;
        }
        // Options are excluded by exact string match; passing no excludes shows both options.
        List<String> excluded = Arrays.asList(excludes);
        LinearLayout root = createRoot(context);
        if (!excluded.contains(OPTION_CAMERA)) {
            // The camera and album buttons do not dismiss anything themselves, so their listeners
            // must call dismiss() if the picker should close.
            root.addView(createButton(context, "拍照", cameraListener));
        }
        if (!excluded.contains(OPTION_ALBUM)) {
            root.addView(createButton(context, "从相册选择", albumListener));
        }
        // A cancel listener supplied by the caller replaces the default dismiss and must close the
        // dialog itself.
        root.addView(createButton(context, "取消", cancelListener != null ? cancelListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        showDialog(context, root, true);
    }

    /**
     * 列表选择，点击某项后关闭并回调位置
     */
    public static void showSelectDialog(Context context, String title, String[] items, String cancelText,
                                        final OnItemSelectedListener listener) {
        if (context == null || items == null) {
            return;
        }
        LinearLayout root = createRoot(context);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);
        }
        for (int i = 0; i < items.length; i++) {
            // A separate final copy of the index is needed for each anonymous listener to capture.
            final int position = i;
            root.addView(createButton(context, items[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the callback means a callback that opens another dialog
                    // through this helper does not have it closed right afterwards.
                    dismiss();
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            }));
        }
        // A null or empty cancelText falls back to 取消.
        root.addView(createButton(context, TextUtils.isEmpty(cancelText) ? "取消" : cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        showDialog(context, root, true);
    }

    private static LinearLayout createRoot(Context context) {
        // The cast truncates: 12 dp at density 1.75 is 21 px, at 1.33 it is 15 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        return root;
    }

    private static Button createButton(Context context, CharSequence text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private static void showDialog(Context context, View content, boolean cancelable) {
        // Closing the previous dialog first keeps no more than one on screen.
        dismiss();
        try {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(content);
            dialog.setCancelable(cancelable);
            dialog.show();
        } catch (Exception e) {
            // If building or showing fails, the field is cleared so no half-made dialog is kept.
            e.printStackTrace();
            dialog = null;
        }
    }
}

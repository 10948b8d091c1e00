/*
 * Shows one shared progress dialog and short toasts, moving work to the UI thread through
 * HandlerUtil when called from another thread. The dialog lives in a static field: showProgress
 * reuses it while it is showing and only updates the message, and dismissProgress clears it so the
 * next call builds a new one. Every toast helper except showToastText first asks FastClickUtil,
 * whose timer is shared app-wide, and drops the message when it reports a call within 500 ms.
 */
package eltelor.android.view.h5.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;
import android.widget.Toast;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.utils.HandlerUtil;

public class DialogUtils {
    private static ProgressDialog progressDialog;
    private static Toast toast;
    private static Toast simpleToast;

    public static void dismissProgress() {
        // Only a dialog that is still showing is dismissed and cleared; one closed some other way
        // stays referenced until showProgress replaces it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showProgress(Context context, String message) {
        // A new dialog is built when none exists or the old one is no longer showing, so a dialog
        // made with an earlier context is not reused.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public static void showMessageRes(final Context context, final int messageResId) {
        if (context != null) {
            if (HandlerUtil.isMainThread()) {
                showToast(context.getResources().getString(messageResId));
            } else {
                HandlerUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(context.getResources().getString(messageResId));
                    }
                });
            }
        }
    }

    public static void showToastText(Context ctx, String message) {
        // One Toast is reused for every call and created with the first context passed in; later
        // calls only change its text, so a new message replaces the one on screen.
        if (simpleToast == null) {
            simpleToast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
        } else {
            simpleToast.setText(message);
        }

        simpleToast.show();
    }

    public static void showToast(String content) {
        if (!StringUtils.isEmpty(content)) {
            if (FastClickUtil.isFastClick()) {
                return;
            }

            Toast.makeText(BaseApplication.getContext().getApplicationContext(), content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Despite its name this shows a short toast, not a dialog, and also writes the content to the
     * log.
     */
    public static final void showDialog(final Activity activity, final String message) {
        if (HandlerUtil.isMainThread()) {
            showDialogMessage(activity, message, null);
        } else {
            HandlerUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogMessage(activity, message, null);
                }
            });
        }
    }

    private static void showDialogMessage(Activity activity, final String content, String logLevel) {
        if (FastClickUtil.isFastClick()) {
            return;
        }

        if ("w".equals(logLevel)) {
            Logger.logError("DialogUtils:" + content);
        } else if ("e".equals(logLevel)) {
            Logger.logError("DialogUtils:" + content);
        } else {
            Logger.logError("DialogUtils:" + content);
        }

        // Cancels the previous toast so only the latest message is visible.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

        toast = Toast.makeText(activity.getApplicationContext(), content, Toast.LENGTH_SHORT);
        toast.show();
    }
}

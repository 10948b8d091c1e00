/*
 * Base activity that gives pages shared helpers: a main-thread handler whose messages go through
 * onHandleMessage, a lazily built wait dialog and upload progress dialog, page-view tracking by
 * page name, a POST hook that subclasses set up through getRequestUrl and getRequestBody, and a
 * status-bar margin helper. onDestroy calls releaseResources after the base class;
 * releaseResources dismisses the dialogs and drops every pending handler message.
 */
package eltelor.android.view.base;

import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.dialog.sweetalert.ProgressAlertDialog;
import eltelor.android.view.h5.widget.waterwaveprogress.DisplayUtils;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;

/**
 * 基类
 */
public abstract class BaseFragmentActivityForMW extends BaseActivity {

    public static final int MSG_WHAT_HANDLE = 0x87654321;

    /**
     * Bound to the main looper, so onHandleMessage runs on the UI thread even when messages are
     * sent from other threads.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHandleMessage(msg);
        }
    };
    private ProgressAlertDialog.SweetAlertDialogBuilder sweetAlertBuilder;
    protected ProgressAlertDialog sweetAlertDialog;

    protected Dialog waitDialog;
    private boolean isPostResumed;

    protected String pageName;

    /**
     * Has no effect until showUploadProgressDialog has created the builder and dialog; with
     * progress 3 and total 10 the content reads "3/10".
     */
    public void updateUploadProgress(int progress, int total) {
        if (sweetAlertBuilder != null) {
            sweetAlertBuilder.setContentText(progress + "/" + total);
        }
        if (sweetAlertDialog != null && !isFinishing()) {
            sweetAlertDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Private and set to true only here, so it stays true after the first onPostResume.
        isPostResumed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pageName is null here unless setPageName ran earlier.
        SensorsTracker.trackPageView(pageName);
    }

    public ProgressAlertDialog showUploadProgressDialog() {
        // The dialog and its builder are created once and reused; the builder is kept so
        // updateUploadProgress can change the text later.
        if (sweetAlertDialog == null) {
            sweetAlertBuilder = new ProgressAlertDialog.SweetAlertDialogBuilder(this);
            sweetAlertDialog = sweetAlertBuilder.create();
        }
        if (!isFinishing()) {
            sweetAlertDialog.show();
        }
        return sweetAlertDialog;
    }

    public void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    public String getPageName() {
        return pageName;
    }

    protected String getRequestBody() {
        return "";
    }

    protected String getRequestUrl() {
        return "";
    }

    protected void onHandleMessage(Message msg) {
        if (msg.what == MSG_WHAT_HANDLE) {
            // Drops any further queued messages of the same kind, so a burst of messages shows
            // only one toast.
            if (handler.hasMessages(MSG_WHAT_HANDLE)) {
                handler.removeMessages(MSG_WHAT_HANDLE);
            }
            if (msg.obj != null) {
                DialogUtils.showToast(msg.obj.toString());
            }
        }
    }

    public boolean isPostResumed() {
        return isPostResumed;
    }

    protected void releaseResources() {
        // 释放WaitDialog资源
        dismissWaitDialog();
        // 移除所有消息
        if (handler != null) {
            // A null token removes every pending callback and message, so none of them runs after
            // this point.
            handler.removeCallbacksAndMessages(null);
        }
        // 释放提示dialog
        if (sweetAlertDialog != null) {
            sweetAlertDialog.dismiss();
            sweetAlertDialog = null;
            sweetAlertBuilder = null;
        }
    }

    protected void sendRequest(JsonResponseCallback callback) {
        // The default url is empty, so nothing is sent unless a subclass overrides getRequestUrl;
        // the method is called twice, once for the check and once for the post.
        if (!StringUtils.isEmpty(getRequestUrl())) {
            HttpClient.getInstance().post(getRequestUrl(), getRequestBody(), callback);
        }
    }

    /**
     * 6.0及以上状态栏透明时，给 view 加上状态栏高度的上边距
     */
    public void setMarinTop2(View view) {
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Replaces the existing top margin rather than adding to it.
            params.topMargin = DisplayUtils.getStatusBarHeight(this);
            view.setLayoutParams(params);
        }
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
        EventTracker2.reportPid(pageName);
    }

    public void showWaitDialog() {
        try {
            // Built once and reused; it can be dismissed with back or a touch outside, and any
            // failure is only printed.
            if (waitDialog == null) {
                waitDialog = new Dialog(this, R.style.Dialog);
                View viewDialog = View.inflate(this, R.layout.layout_wait_dialog, null);
                waitDialog.setContentView(viewDialog);
                waitDialog.setCancelable(true);
                waitDialog.setCanceledOnTouchOutside(true);
            }
            if (waitDialog != null && !isFinishing()) {
                waitDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

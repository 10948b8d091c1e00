/*
 * Runs a JavaScript expression in the H5OtherFragment's WebView and returns the result to one Java
 * listener. asyncExcuteJS stores the listener, arms a 600 ms fallback on the main looper and loads
 * a javascript: URL whose result goes to window.OtherUtil_a.setValue; setValue forwards a
 * non-empty result to the listener on the UI thread.
 */
package eltelor.android.view.h5.plugin;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import eltelor.android.view.AppSession;
import eltelor.android.view.h5.activity.H5OtherFragment;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;

@SuppressLint("NewApi")
public class H5OtherUtilPlugin {

    /**
     * Set true when a script is sent and when a result arrives; the fallback runnable only calls
     * setValue("") while it is false.
     */
    private boolean isAsyncExcuteJS;
    public static String TAG = "OtherUtil_a";

    protected H5OtherFragment h5Fragment;
    protected FragmentActivity h5Activity;

    public H5OtherUtilPlugin(FragmentActivity h5Activity, H5OtherFragment h5Fragment) {
        this.h5Fragment = h5Fragment;
        this.h5Activity = h5Activity;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
           if (!isAsyncExcuteJS) {
                setValue("");
            }
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper());

    public void asyncExcuteJS(final String script, JsExecuteResultListener listener) {
        jsExecuteResultListener = listener;
        h5Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logError("  H5OtherUtilPlugin    asyncExecuteJS 1  " + script);
                isAsyncExcuteJS = true;
                handler.removeCallbacks(runnable);
                // Removing before posting keeps at most one fallback pending, so a second call
                // restarts the 600 ms wait.
                handler.postDelayed(runnable, 600);
                Logger.logError("  H5OtherUtilPlugin    asyncExecuteJS 2  " + script);
                // The script is placed inside single quotes as is, so it must not contain single
                // quotes, backslashes or line breaks; an exception inside eval yields ''.
                String jsStr = "javascript:window." + TAG + ".setValue((function(){try {return eval('" + script + "');}catch(exception) { return ''}})())";
                h5Fragment.webView.loadUrl(jsStr);
                Logger.logError("  H5OtherUtilPlugin    asyncExecuteJS 3  " + script);
            }
        });
    }

    /**
     * 由JS调用，传回脚本执行结果
     *
     * @param result
     */
    @JavascriptInterface
    public void setValue(final String result) {
        isAsyncExcuteJS = true;
        Logger.logError("  H5OtherUtilPlugin    setValue  11   ");
        if (jsExecuteResultListener != null) {
            // JavascriptInterface methods run on a WebView background thread, hence the hop to the
            // UI thread before touching the listener.
            h5Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    writeLog("MLog jsExecuteResultListener:" + result);
                    Logger.logError("  H5OtherUtilPlugin    setValue  12   ");
                    // Empty or null results are dropped, so the listener is not called for the
                    // fallback's empty value or a caught exception.
                    if (!StringUtils.isEmpty(result)) {
                        Logger.logError("  H5OtherUtilPlugin    setValue  13   ");
                        jsExecuteResultListener.onResult(result);
                    }
                }
            });
        } else {
            Logger.logError("jsExecuteResultListener is null");
        }
    }

    private JsExecuteResultListener jsExecuteResultListener;

    public interface JsExecuteResultListener {
        // 回调函数
        void onResult(String result);
    }


    public void writeLog(final String msg) {
        // Only in debug sessions is the message passed to the fragment's appendLog.
        if (AppSession.isDebug) {
            h5Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    h5Fragment.appendLog("参数:" + msg);
                }
            });

        }
    }

}

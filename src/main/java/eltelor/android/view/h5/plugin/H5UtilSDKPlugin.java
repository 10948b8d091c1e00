/*
 * Evaluates JavaScript in the H5Fragment's WebView and returns the result to a Java listener
 * through the setValue bridge method, the same round trip the H5BridgeActions scripts use. Each
 * asyncExecuteJS call escapes the script, arms an 800 ms fallback on the main looper and loads a
 * javascript: URL on the UI thread; setValue forwards a result that is neither empty nor
 * "undefined", cancelling the fallback first. When the fragment had no activity at construction,
 * calls to asyncExecuteJS and setValue do nothing.
 */
package eltelor.android.view.h5.plugin;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import eltelor.android.view.h5.activity.H5Fragment;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;

@SuppressLint("NewApi")
public class H5UtilSDKPlugin extends H5BasePlugin {

    private boolean isAsyncExcuteJS;
    public static String TAG = "Util_a";

    public H5UtilSDKPlugin(H5Fragment h5Fragment) {
        super(h5Fragment);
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

    /**
     * This overload leaves the current listener and isAsyncExcuteJS untouched, so a result goes to
     * whichever listener the last two-argument call set.
     */
    public void asyncExecuteJS(final String script) {
        Logger.logError("H5UtilSDKPlugin    asyncExecuteJS " + script);
        if(h5Activity != null){
            h5Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.logError("  H5UtilSDKPlugin    asyncExecuteJS 1  " + script);
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 800);
                    Logger.logError("  H5UtilSDKPlugin    asyncExecuteJS 2  " + script);
                    String jsStr = "javascript:window." + TAG + ".setValue((function(){try {return eval('" + escapeJsString(script) + "');}catch(exception) { return ''}})())";
                    // A fragment without a WebView skips the load, but the fallback posted above
                    // still runs.
                    if(h5Fragment != null && h5Fragment.webView != null) {
                        Logger.logError("H5Util_REFRESH_COMMON");
                        h5Fragment.webView.loadUrl(jsStr);
                    }
                    Logger.logError("  H5UtilSDKPlugin    asyncExecuteJS 3  " + script);
                }
            });
        }
    }

    /**
     * 由JS调用，传回脚本执行结果
     *
     * @param result
     */
    @JavascriptInterface
    public void setValue(final String result) {
        isAsyncExcuteJS = true;
        Logger.logError("  H5UtilSDKPlugin    setValue  11   ");
        if (jsExecuteResultListener != null) {
            if(h5Activity != null) {
                h5Activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logError("  H5UtilSDKPlugin    setValue  12   ");
                        // The literal text undefined is treated like no result, so the listener is
                        // not called and the pending fallback is not cancelled.
                        if (!StringUtils.isEmpty(result) && !"undefined".equals(result)) {
                            Logger.logError("  H5UtilSDKPlugin    setValue  13   ");
                            // Cancelling here stops the fallback from firing after a real result
                            // has arrived.
                            handler.removeCallbacks(runnable);
                            jsExecuteResultListener.onResult(result);
                        }
                    }
                });
            }
        }
    }


    private JsExecuteResultListener jsExecuteResultListener;

    public interface JsExecuteResultListener {
        // 回调函数
        void onResult(String result);
    }

    /**
     * Escapes the backslash first, so the backslashes added for quotes and line breaks are not
     * doubled; for example it's becomes it\'s and a newline becomes \n. Null stays null, which the
     * concatenation in asyncExecuteJS writes as the text null.
     */
    private static String escapeJsString(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


    /**
     * Stores the listener for the next setValue; it stays set after a result, so later results
     * from the one-argument overload also reach it.
     */
    public void asyncExecuteJS(final String script, JsExecuteResultListener listener) {
        Logger.logError("H5UtilSDKPlugin    asyncExecuteJS " + script);
        jsExecuteResultListener = listener;
        if(h5Activity != null) {
            h5Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.logError("  H5UtilSDKPlugin    asyncExecuteJS 1  " + script);
                    isAsyncExcuteJS = true;
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 800);
                    Logger.logError("  H5UtilSDKPlugin    asyncExecuteJS 2  " + script);
                    String jsStr = "javascript:window." + TAG + ".setValue((function(){try {return eval('" + escapeJsString(script) + "');}catch(exception) { return ''}})())";
                    if(h5Fragment != null && h5Fragment.webView != null) {
                        h5Fragment.webView.loadUrl(jsStr);
                    }
                    Logger.logError("  H5UtilSDKPlugin    asyncExecuteJS 3  " + script);
                }
            });
        }
    }
}

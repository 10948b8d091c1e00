/*
 * Tracks a WebView page load and drives a loading view from the WebView client callbacks.
 * onPageStarted clears the fragment's loadSuccess and loadFailed flags and, after 500 ms, starts a
 * once-a-second tick on a main-thread handler. onPageFinished marks success unless a failure was
 * already recorded, and SSL or HTTP errors mark failure. The flags live on the fragment, which
 * shares them. The tick chain stops rescheduling once the load succeeds, and after
 * MAX_WAIT_SECONDS ticks it shows the error state.
 */
package eltelor.android.view.h5.activity.controller;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import eltelor.android.view.h5.activity.H5Fragment;
import eltelor.android.view.h5.activity.loading.LoadingView;
import eltelor.android.view.h5.util.Logger;

public class H5FragmentStatusController {
    protected H5Fragment fragment;
    private LoadingView loadingView;
    /**
     * Message id for the one-second timeout tick.
     */
    private static final int MSG_PROGRESS_TICK =10000;

    /**
     * 最多等待时间，超过这个时间,显示错误
     */
    private static final int MAX_WAIT_SECONDS = 8;

    private int elapsedSeconds = 0;
    /**
     * Bound to the main looper, so loading view updates run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_PROGRESS_TICK == msg.what) {
                elapsedSeconds++;
                Logger.logError("currentTime="+elapsedSeconds);
                // Worked case: ticks 1 to 7 reschedule while still loading. The 8th tick resets
                // the count and shows the error, about 8.5 s after onPageStarted once the 500 ms
                // delay is counted.
                if(elapsedSeconds<MAX_WAIT_SECONDS){
                    // Once the load has succeeded, or there is no fragment, no further tick is
                    // scheduled, which ends the chain.
                    if (fragment == null || fragment.loadSuccess) { //加载成功

                    } else {
                        sendEmptyMessageDelayed(MSG_PROGRESS_TICK, 1000); //继续发送数据
                    }
                }else {
                    elapsedSeconds=0;
                    removeMessages(MSG_PROGRESS_TICK);
                    showError();
                }
            }
        }
    };

    public H5FragmentStatusController(H5Fragment fragment, LoadingView loadingView) {
        this.fragment = fragment;
        this.loadingView = loadingView;
    }

    public void cancelTimer() {
        if (handler != null) {
            handler.removeMessages(MSG_PROGRESS_TICK);
            handler.removeCallbacks(null);
        }
    }

    /**
     * 检查加载状态
     */
    public void checkLoadingState() {

        if (handler != null) {
            // On success the loading view shows the success result; otherwise both flags and the
            // tick counter are reset without starting a new timer.
            if (fragment.loadSuccess) {
                loadingView.showLoadResult(LoadingView.LoadingResult.SUCCESS);
            } else {
                resetState();
            }
        }
    }

    /**
     * 开始初始化下一次等待
     */
    private void startTimeoutTimer() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //定时器判断
                    if (fragment != null && !fragment.loadSuccess && !fragment.loadFailed) {
                        loadingView.startLoading();
                        // Drops any pending tick before restarting the count, so only one tick
                        // chain runs at a time.
                        handler.removeMessages(MSG_PROGRESS_TICK);
                        elapsedSeconds = 0;
                        handler.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, 1000);
                    }
                }
            }, 500);
        }
    }

    /**
     * 重新一轮的等待
     */
    private void resetState() {
        if (fragment != null) {
            fragment.loadFailed = false;
            fragment.loadSuccess = false;
            handler.removeMessages(MSG_PROGRESS_TICK);
            elapsedSeconds = 0;
        }
    }

    private void showError() {
        if (fragment != null && handler != null) {
            fragment.loadFailed = true;
            if (loadingView != null) {
                loadingView.showLoadResult(LoadingView.LoadingResult.ERROR);
            }
        }
    }

    /**
     * 显示加载成功
     */
    private void showSuccess() {
        if (fragment != null) {
            fragment.loadSuccess = true;
            fragment.loadFailed = false;
            if (handler != null) {
                handler.removeMessages(MSG_PROGRESS_TICK);
            }
            if (loadingView != null) {
                loadingView.showLoadResult(LoadingView.LoadingResult.SUCCESS);
            }
        }
    }

    /**
     * 是否有覆盖url
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.logError(" shouldOverrideUrlLoading: "+url);
        // Returning false lets the WebView load every URL itself.
        return false;
    }

    /**
     * ssl错误，显示错误
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.logError(" onReceivedSslError: "+error.toString());
        showError();
    }

    /**
     * 开始加载回调 ,注册定时器
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.logError(" onPageStarted: url="+url);
        resetState();
        startTimeoutTimer();
    }

    /**
     * 显示http错误
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.logError(" onReceivedError: errorCode="+errorCode+",description="+description+", failingUrl="+failingUrl);
        showError();
    }

    /**
     * 加载成功
     */
    public void onPageFinished(WebView view, String url) {
        Logger.logError(" onPageFinished: url="+url);
        // A recorded failure is kept, so a finished event that follows an error does not switch
        // the view to success.
        if (fragment != null && fragment.loadFailed) {
            return;
        }
        showSuccess();
    }
}

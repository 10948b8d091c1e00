/*
 * Drives a loading indicator for one fragment's page load using a main-thread Handler and two
 * fragment flags: isVisibleToUser marks a loaded page and needsRefresh marks a failed one.
 * scheduleLoading waits 500 ms, then starts a chain of one-second MSG_TIMEOUT ticks that stops
 * once the page is marked loaded. After MAX_RETRY_COUNT ticks the chain shows the error.
 * showSuccess, showError and resetTimer set the flags that the delayed runnable and the tick
 * handler read.
 */
package eltelor.android.view.h5.activity.webclient;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import eltelor.android.view.base.biz.MainBizFragment;
import eltelor.android.view.h5.activity.loading.LoadingView;
import eltelor.android.view.h5.util.Logger;

/**
 * Tracks the page loading state and shows a load error after repeated timeouts.
 */
public class LoadTimeoutController {
    // max retry count
    private final static int MAX_RETRY_COUNT = 8;
    // loading timeout message
    private final static int MSG_TIMEOUT = 10000;
    // loading count
    private int retryCount = 0;
    private LoadingView loadingView;

    /**
     * Each tick adds one to retryCount. Below 8 it re-sends itself after 1000 ms only while the
     * page is not loaded; the 8th tick resets the count and shows the error. An unloaded page
     * therefore reaches the error 500 + 8 × 1000 = 8500 ms after scheduleLoading.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // MSG_TIMEOUT is only the message code, not a duration.
            if (MSG_TIMEOUT == msg.what) {
                retryCount++;
                Logger.logDebug("currentTime=" + retryCount);
                if (retryCount < MAX_RETRY_COUNT) {
                    if (fragment != null && !fragment.isVisibleToUser) {
                        sendEmptyMessageDelayed(MSG_TIMEOUT, 1000);
                    }
                } else {
                    retryCount = 0;
                    removeMessages(MSG_TIMEOUT);
                    showError();
                }
            }
        }
    };
    protected MainBizFragment fragment;

    public LoadTimeoutController(MainBizFragment fragment, LoadingView loadingView) {
        this.fragment = fragment;
        this.loadingView = loadingView;
    }

    public void cancelTimer() {
        if (handler != null) {
            handler.removeMessages(MSG_TIMEOUT);
            handler.removeCallbacks(null);
        }
    }


    /**
     * Setting needsRefresh makes both H5WebViewClient.onPageFinished and a pending loading
     * runnable leave the error view in place.
     */
    protected void showError() {
        if (fragment != null && handler != null) {
            fragment.needsRefresh = true;
            if (loadingView != null) loadingView.showLoadResult(LoadingView.LoadingResult.ERROR);
        }
    }

    /**
     * Marking the page loaded ends the tick chain at its next check, and the queued tick is also
     * removed right away.
     */
    protected void showSuccess() {
        if (fragment != null) {
            fragment.isVisibleToUser = true;
            fragment.needsRefresh = false;
            if (this.handler != null) handler.removeMessages(MSG_TIMEOUT);
            if (loadingView != null)
                loadingView.showLoadResult(LoadingView.LoadingResult.SUCCESS);
        }
    }

    /**
     * Shows the loaded state again if the page has loaded, otherwise resets the timer.
     */
    public void restoreState() {
        // Unlike a page start, this path schedules no new loading indicator after the reset.
        if (handler != null) {
            if (fragment.isVisibleToUser) {
                loadingView.showLoadResult(LoadingView.LoadingResult.SUCCESS);
            } else {
                resetTimer();
            }
        }
    }

    protected void resetTimer() {
        // Nothing is reset when fragment is null.
        if (fragment != null) {
            fragment.needsRefresh = false;
            fragment.isVisibleToUser = false;
            handler.removeMessages(MSG_TIMEOUT);
            retryCount = 0;
        }
    }

    /**
     * Because of the 500 ms delay, a page that is already loaded or failed by then never shows the
     * loading indicator.
     */
    protected void scheduleLoading() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // After 500 ms, show the loading view and start the timeout if the page is still loading
                    if (fragment != null && !fragment.isVisibleToUser && !fragment.needsRefresh) {
                        loadingView.startLoading();
                        // Clearing old ticks and the count first means only one chain runs, and it
                        // gets the full eight ticks.
                        handler.removeMessages(MSG_TIMEOUT);
                        retryCount = 0;
                        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 1000);
                    }
                }
            }, 500);
        }
    }
}

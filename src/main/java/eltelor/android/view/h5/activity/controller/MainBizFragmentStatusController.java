/*
 * Runs a load watchdog for a MainBizFragment on the main thread. startTimer waits 500 ms, and if
 * the fragment is neither loaded nor timed out it shows the loading view and starts one-second
 * ticks on the handler. Each tick raises currentTime and schedules the next tick while the
 * fragment is still unloaded. The eighth tick resets the count and calls onTimeout, which marks
 * the fragment timed out and shows the error result. onLoadSuccess and resetState cancel pending
 * ticks, and every path coordinates through the fragment's isLoaded and isTimeout flags.
 */
package eltelor.android.view.h5.activity.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import eltelor.android.view.base.biz.MainBizFragment;
import eltelor.android.view.h5.activity.loading.LoadingView;
import eltelor.android.view.h5.util.Logger;

/***
 * 负责处理fragment的监听和超时
 */

public class MainBizFragmentStatusController {
    /**
     * The what code that marks tick messages, so removeMessages cancels only the ticks and nothing
     * else posted to this handler.
     */
    private static final int TIMER_MESSAGE = 10000;
    private int currentTime = 0;// 已计时的次数，每秒一次
    private static final int maxClickCount = 8;// 最多计时8次
    private LoadingView loadingView;
    protected MainBizFragment fragment;

    /**
     * Bound to the main looper, so ticks and loading view updates run on the UI thread whichever
     * thread calls startTimer.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (TIMER_MESSAGE == msg.what) {
                currentTime++;
                Logger.logError("currentTime=" + currentTime);
                // Ticks 1 to 7 pass this test and reschedule, and tick 8 fails it, so the timeout
                // fires about 8 s after the first tick is sent, 8.5 s after startTimer. Once the
                // fragment is loaded no new tick is sent, and the count stays until it is reset.
                if (currentTime < maxClickCount) {
                    /**仍未加载成功，继续计时*/
                    if (MainBizFragmentStatusController.this.fragment != null &&
                            !MainBizFragmentStatusController.this.fragment.isLoaded) {
                        sendEmptyMessageDelayed(TIMER_MESSAGE, 1000);
                    }
                } else {
                    currentTime = 0;
                    removeMessages(TIMER_MESSAGE);
                    onTimeout();
                }
            }
        }
    };


    public MainBizFragmentStatusController(MainBizFragment fragment, LoadingView loadingView) {
        this.fragment = fragment;
        this.loadingView = loadingView;
    }

    public void stopTimer() {
        if (null != handler) {
            handler.removeMessages(TIMER_MESSAGE);
            handler.removeCallbacks(null);
        }
    }

    /***
     * 检查加载结果
     */
    public void checkLoadingResult() {
        if (null != handler) {
            if (fragment.isLoaded) {// 加载成功
                loadingView.showLoadResult(LoadingView.LoadingResult.SUCCESS);
            } else {
                // A failed check shows nothing; it only clears both flags and pending ticks so
                // that a later startTimer passes its guard again.
                resetState();
            }
        }
    }

    /***
     * 启动这个计时器，如果超时没有接收到返回的消息， 则认为超时，此时显示错误页面
     */
    protected void startTimer() {
        if (null != handler) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the start when loading finished or timed out during the 500 ms delay.
                    if (MainBizFragmentStatusController.this.fragment != null &&
                            MainBizFragmentStatusController.this.fragment.isLoaded == false &&
                            MainBizFragmentStatusController.this.fragment.isTimeout == false) {

                        loadingView.startLoading();
                        // Clearing old ticks and the counter first keeps a repeated startTimer
                        // from running two tick chains or carrying over a partial count.
                        handler.removeMessages(TIMER_MESSAGE);
                        currentTime = 0;
                        handler.sendEmptyMessageDelayed(TIMER_MESSAGE, 1000);
                    }
                }
            }, 500);// 延迟500ms
        }

    }

    /***
     * 重置状态
     */
    protected void resetState() {
        if (fragment != null) {
            fragment.isTimeout = false;
            fragment.isLoaded = false;
            handler.removeMessages(TIMER_MESSAGE);
            currentTime = 0;
        }
    }

    /***
     * 超时后，需要显示失败页面
     */
    protected void onTimeout() {
        if (fragment != null && handler != null) {
            fragment.isTimeout = true;
            if (loadingView != null) {
                loadingView.showLoadResult(LoadingView.LoadingResult.ERROR);
            }
        }
    }

    /***
     * 加载页面成功
     */
    protected void onLoadSuccess() {
        if (fragment != null) {
            fragment.isLoaded = true;
            fragment.isTimeout = false;

            if (handler != null) {
                handler.removeMessages(TIMER_MESSAGE);
            }
            if (loadingView != null) {
                loadingView.showLoadResult(LoadingView.LoadingResult.SUCCESS);
            }
        }
    }

}

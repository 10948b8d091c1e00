/*
 * Finishes the activity after five minutes with no call to onActivity, timed on the main looper.
 * Each onActivity call restarts the countdown. onPause cancels it until onResume, and shutdown
 * cancels the pending finish.
 */
package eltelor.android.view.h5.widget.scanner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫描页无操作计时：一段时间内没有识别活动则关闭页面
 */
public final class InactivityTimer {
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };
    private boolean paused;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * 有识别活动，重新计时
     */
    public synchronized void onActivity() {
        // Removing first keeps at most one pending finish, so repeated calls push the deadline
        // back rather than stacking.
        handler.removeCallbacks(finishTask);
        if (!paused) {
            handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        }
    }

    public synchronized void onPause() {
        paused = true;
        handler.removeCallbacks(finishTask);
    }

    public synchronized void onResume() {
        paused = false;
        onActivity();
    }

    public void shutdown() {
        // paused is not set here, so a later onActivity starts a new countdown.
        handler.removeCallbacks(finishTask);
    }
}

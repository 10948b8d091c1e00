/*
 * Counts ticks on the Looper of the thread that builds the timer. Each tick adds one to count and
 * reposts itself after 500 ms, or after the delay given to the second constructor, for as long as
 * running stays true. start posts the first tick, stop zeroes count, clears running and removes
 * the pending tick, and getCount reads the tally.
 */
package eltelor.android.view.utils;

import android.os.Handler;
import android.os.Looper;

public class CountTimer {
    private int count;
    private boolean running;
    private Handler handler;
    private Runnable tickRunnable;


    public int getCount(){
        return count;
    }


    public CountTimer() {
        count = 0;
        running = true;
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                count++;
                if (handler != null && running) {
                    handler.postDelayed(this, 500);
                }
            }
        };
        handler = new Handler(Looper.myLooper());
    }
    public CountTimer(int tick) {
        count = 0;
        running = true;
        final int mTick=tick;
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                count++;
                if (handler != null && running) {
                    handler.postDelayed(this, mTick);
                }
            }
        };
        handler = new Handler(Looper.myLooper());
    }

    /**
     * 启动计时器。
     * <p>
     * 启动后，会立即给 count 的值 +1，之后按间隔继续累加，
     * 直到调用 {@link #stop()}
     *
     * @return 当前 count 的值。
     */
    public int start(){
        running = true;
        handler.post(tickRunnable);
        // The posted tick has not run yet, so start returns the count from before its first
        // increment: 0 on a new timer or after a stop.
        return count;
    }

    /**
     * 停止计时器。
     */
    public void stop(){
        count = 0;
        running = false;
        handler.removeCallbacks(tickRunnable);
    }

}

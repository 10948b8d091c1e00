/*
 * Shared throttle: returns true if called less than 500 ms after the last accepted call; only
 * accepted calls reset the timer.
 */
package eltelor.android.view.h5.util;

public class FastClickUtil {
    private static long lastClickTime;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        if (0L < timeD && timeD < 500L) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }
}

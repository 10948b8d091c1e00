/*
 * Converts dp to pixels and reports the screen size from the system Resources display metrics, not
 * from any activity's resources. The three dp methods are the same conversion.
 */
package eltelor.android.view.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp 与像素换算、屏幕宽高（像素）
 */
public class DensityUtils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10dp at density 1.5 is 15.5,
        // which gives 15, and 3dp at 1.5 is 4.5+0.5, which gives 5.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * 屏幕短边的长度，inDp 为 true 时以 dp 计，否则为像素
     */
    public static int getMinScreenSize(boolean inDp) {
        int min = Math.min(getScreenWidth(), getScreenHeight());
        // The dp result rounds the same way; a 1080 px short side at density 3 gives 360 dp.
        return inDp ? (int) (min / metrics().density + 0.5f) : min;
    }
}

/*
 * Converts dp to pixels by multiplying by the display density and rounding to the nearest pixel;
 * 3dp at density 1.5 gives 4.5, plus 0.5, truncated to 5.
 */
package cn.veltelio.common.util;

import android.content.Context;

/**
 * dp与px换算
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * Reads the status bar height from the platform's "status_bar_height" dimension resource.
 */
package eltelor.android.view.h5.widget.waterwaveprogress;

import android.content.Context;

/**
 * 屏幕相关尺寸
 */
public class ScreenUtils {

    /**
     * 状态栏高度（像素），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no such resource exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}

/*
 * Static helper for the player that reports whether an activity is the application's current one
 * and is not finishing.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer;

import android.app.Activity;

import eltelor.android.view.base.BaseApplication;

/**
 * 播放器工具类
 */
public class PlayerUtil {

    private PlayerUtil() {
    }

    /**
     * activity 是否是当前显示在最上层的页面
     */
    public static boolean isTopActivity(Activity activity) {
        // Compares by reference with BaseApplication's current activity; a null or finishing
        // activity gives false.
        return activity != null && !activity.isFinishing()
                && activity == BaseApplication.getInstance().getCurrentActivity();
    }
}

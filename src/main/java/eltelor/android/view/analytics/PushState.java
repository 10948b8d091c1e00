/*
 * Process-wide static flag written through setActive; the class cannot be instantiated.
 */
package eltelor.android.view.analytics;

/**
 * 推送打开状态：由推送打开页面后置为不活跃
 */
public class PushState {
    private static boolean active;

    private PushState() {
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }
}

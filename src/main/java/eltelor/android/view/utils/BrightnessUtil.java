/*
 * Writes the system-wide screen brightness. It switches the brightness mode to manual first, so
 * automatic brightness does not override the new value.
 */
package eltelor.android.view.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 系统亮度工具类
 */
public class BrightnessUtil {

    private BrightnessUtil() {
    }

    /**
     * 设置系统亮度（0-255），需要修改系统设置的权限
     */
    public static void setSystemBrightness(Context context, int brightness) {
        // From Android M, writing system settings needs the user to grant WRITE_SETTINGS; without
        // that grant the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            return;
        }
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Clamped to 0–255: 300 becomes 255 and -5 becomes 0.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                Math.max(0, Math.min(255, brightness)));
    }
}

/*
 * Reads the SDK app key from the host app's manifest meta-data through the Context held by
 * MWConfiguration, and forwards dp conversion to DensityUtils.
 */
package cn.veltelio.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.veltelio.MWConfiguration;

/**
 * SDK工具：AppKey（manifest中meta-data MW_APPID）、dp换算
 */
public final class SdkUtils {
    private static final String META_APP_KEY = "MW_APPID";

    private SdkUtils() {
    }

    public static String getAppKey() {
        Context context = MWConfiguration.getContext();
        // Before MWConfiguration has a Context there is nothing to read, so the key is "".
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // String.valueOf also handles a numeric manifest value: one parsed as the integer
            // 12345 comes back as "12345".
            if (metaData != null && metaData.get(META_APP_KEY) != null) {
                return String.valueOf(metaData.get(META_APP_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        // Reached when the app has no meta-data bundle or no entry under this key.
        return "";
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }
}

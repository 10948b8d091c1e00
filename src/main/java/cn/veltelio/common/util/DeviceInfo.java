/*
 * Collects device and app attributes as strings for ad request parameters, each from its own
 * stateless lookup on the Android framework. Every method that reads through its Context returns a
 * fallback when that Context is null: "" in most cases, "phone" for getDeviceType. getFingerprint
 * does not use its Context. The class cannot be instantiated.
 */
package cn.veltelio.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息（广告请求参数）
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getAppVersion(Context context) {
        if (context == null) {
            return "";
        }
        // Any failure of the package lookup, including a missing package, yields "" instead of an
        // exception.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is returned as is, so it can be null when the manifest sets no version
            // name.
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is mapped to "" so callers can put it into a request unchecked.
        return id == null ? "" : id;
    }

    public static String getFingerprint(Context context) {
        return Build.FINGERPRINT;
    }

    public static String getOs() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getScreenResolution(Context context) {
        if (context == null) {
            return "";
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Physical pixels in the current orientation, width first: 1080 by 2340 gives "1080x2340",
        // and rotating the screen swaps the numbers.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 设备类型：平板为"pad"，否则"phone"
     */
    public static String getDeviceType(Context context) {
        if (context == null) {
            return "phone";
        }
        // Masking keeps only the size class; LARGE and XLARGE reach "pad", while SMALL, NORMAL and
        // UNDEFINED fall through to "phone".
        int size = context.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    public static String getNetworkType(Context context) {
        if (context == null) {
            return "";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, reports "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected type other than Wi-Fi, for example ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static String getCarrier(Context context) {
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Devices without a telephony service give a null manager, which like a null name ends as
        // "".
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}

/*
 * Static helpers for app identity and device state. Version and channel come from
 * BuildConfigValues, getClientInfo packs them with AppSession.clientId into JSON, and
 * isOlderVersion compares dotted version strings part by part. The other helpers check package
 * installation, runtime permissions, Wi-Fi connectivity and notification settings, and launch the
 * APK installer or system settings screens. Several of them use BaseApplication.getInstance()
 * instead of a passed context, so they need the application instance to exist first.
 */
package eltelor.android.view.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import eltelor.android.view.AppSession;
import eltelor.android.view.BuildConfigValues;
import eltelor.android.view.base.BaseApplication;

/**
 * 应用信息（版本、渠道）、已安装应用、权限和系统设置页
 */
public class AppUtils {

    /**
     * Package names probed by the isInstalled helpers below.
     */
    private static final String PACKAGE_WEIXIN = "com.tencent.mm";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_WEIBO = "com.sina.weibo";
    private static final String PACKAGE_ALIPAY = "com.eg.android.AlipayGphone";

    public static String getChannel() {
        return BuildConfigValues.CHANNEL;
    }

    public static String getVersionName() {
        return BuildConfigValues.VERSION_NAME;
    }

    public static int getVersionCode() {
        return BuildConfigValues.VERSION_CODE;
    }

    /**
     * 客户端信息：渠道、版本、clientId
     */
    public static JSONObject getClientInfo() {
        // The keys are literals, so a JSONException is not expected; if one occurs, it is logged
        // and whatever was put so far is returned.
        JSONObject info = new JSONObject();
        try {
            info.put("cpId", getChannel());
            info.put("appVersion", getVersionName());
            // A null clientId makes JSONObject.put drop the key instead of storing a null.
            info.put("clientId", AppSession.clientId);
            info.put("os", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 记录的版本号 savedVersion 是否比当前版本旧（没有记录也算旧）
     */
    public static boolean isOlderVersion(String savedVersion) {
        // A missing or blank saved version counts as older, so callers get true when nothing has
        // been stored yet.
        if (savedVersion == null || savedVersion.trim().length() == 0) {
            return true;
        }
        String[] saved = savedVersion.trim().split("\\.");
        String[] current = getVersionName().split("\\.");
        // The shorter version is padded with zeros. Saved 1.2 against current 1.2.0 compares 1=1,
        // 2=2, 0=0 and returns false. Saved 1.2 against 1.10 compares 2<10 and returns true, so
        // the comparison is numeric, not textual.
        int length = Math.max(saved.length, current.length);
        for (int i = 0; i < length; i++) {
            int s = i < saved.length ? parseInt(saved[i]) : 0;
            int c = i < current.length ? parseInt(current[i]) : 0;
            if (s != c) {
                return s < c;
            }
        }
        // When every part is equal, the versions are the same, which is not older.
        return false;
    }

    /**
     * A part that is not a plain number, such as "3-beta", counts as 0 instead of failing.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only an active, connected network of type TYPE_WIFI counts; mobile data or a Wi-Fi link
        // that is still connecting returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void installApk(Context context, String apkPath) {
        if (apkPath == null) {
            return;
        }
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start even when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // Null, finishing, or destroyed all count as gone. isDestroyed exists only from API 17, so
        // below that only isFinishing is checked.
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(BaseApplication.getInstance()).areNotificationsEnabled();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeixinInstalled() {
        return isInstalled(BaseApplication.getInstance(), PACKAGE_WEIXIN);
    }

    public static boolean isAlipayInstalled() {
        return isInstalled(BaseApplication.getInstance(), PACKAGE_ALIPAY);
    }

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context, PACKAGE_QQ);
    }

    public static boolean isWeiboInstalled(Context context) {
        return isInstalled(context, PACKAGE_WEIBO);
    }

    private static boolean hasPermission(String permission) {
        // Checks against the application context, so the result is the same whichever screen calls
        // it.
        return ContextCompat.checkSelfPermission(BaseApplication.getInstance(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasContactsPermission() {
        return hasPermission(Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasCameraPermission() {
        return hasPermission(Manifest.permission.CAMERA);
    }

    public static boolean hasStoragePermission() {
        return hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Either fine or coarse location being granted is enough.
     */
    public static boolean hasLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * 打开本应用的系统设置页（权限、通知在此页设置）
     */
    public static void openAppSettings(Context context) {
        // The package: URI selects this app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

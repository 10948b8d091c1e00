/*
 * Exposes device and app details to JS as module constants. getConstants gathers version data from
 * the package manager, OS and hardware fields from Build, and the client id and user agent from
 * AppSession, all into one map.
 */
package eltelor.android.view.reactnative.modules;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import eltelor.android.view.AppSession;

/**
 * RN 获取设备与应用信息（常量）
 */
public class RNDeviceModule extends ReactContextBaseJavaModule {

    public RNDeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNDeviceInfo";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        ReactApplicationContext context = getReactApplicationContext();
        // Defaults used when the package lookup fails, so JS receives strings for both version
        // keys even then.
        String appVersion = "";
        String buildNumber = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
            // versionCode is turned into a string, so 42 becomes "42", matching the string type of
            // appVersion.
            buildNumber = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        constants.put("appVersion", appVersion);
        constants.put("buildNumber", buildNumber);
        constants.put("bundleId", context.getPackageName());
        constants.put("systemName", "Android");
        constants.put("systemVersion", Build.VERSION.RELEASE);
        // Sent as an int, unlike the string systemVersion: for example 28 versus "9".
        constants.put("apiLevel", Build.VERSION.SDK_INT);
        constants.put("model", Build.MODEL);
        constants.put("brand", Build.BRAND);
        constants.put("manufacturer", Build.MANUFACTURER);
        constants.put("uniqueId", AppSession.clientId);
        constants.put("userAgent", AppSession.getUserAgent());
        return constants;
    }
}

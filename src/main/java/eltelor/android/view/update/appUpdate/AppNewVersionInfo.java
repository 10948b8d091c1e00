/*
 * Holds the details of an available app update in one process-wide instance that stays null until
 * init receives a non-null JSON object. init fills it from the keys apkUrl, apkMd5, version,
 * updateTitle, updateLog, size and force, and getInstance returns whatever was last stored.
 * Missing keys become empty strings, 0 or false through the opt getters.
 */
package eltelor.android.view.update.appUpdate;

import java.io.Serializable;

import org.json.JSONObject;

public class AppNewVersionInfo implements Serializable {

    private static AppNewVersionInfo sAppNewVersionInfo;

    public String version;
    public String updateLog;
    public String updateTitle;
    String downloadUrl;
    String apkMd5;
    long apkSize;
    public boolean forceUpdate;

    private AppNewVersionInfo() {
    }


    public static AppNewVersionInfo getInstance() {
        return sAppNewVersionInfo;
    }

    /**
     * 初始化新版本信息
     */
    public static void init(JSONObject data) {
        if (data != null) {
            // The object is reused across calls, so a second init overwrites each field in place
            // instead of replacing the instance.
            if (sAppNewVersionInfo == null) {
                sAppNewVersionInfo = new AppNewVersionInfo();
            }
            sAppNewVersionInfo.downloadUrl = data.optString("apkUrl");
            sAppNewVersionInfo.apkMd5 = data.optString("apkMd5");
            sAppNewVersionInfo.version = data.optString("version");
            sAppNewVersionInfo.updateTitle = data.optString("updateTitle");
            sAppNewVersionInfo.updateLog = data.optString("updateLog");
            sAppNewVersionInfo.apkSize = data.optLong("size");
            sAppNewVersionInfo.forceUpdate = data.optBoolean("force");

        }

    }


}

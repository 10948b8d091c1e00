/*
 * Singleton over the private "mw_sp" SharedPreferences, fetching the Context from MWConfiguration
 * on each call. Until that Context is set, reads return "" and writes are dropped. getUid and
 * getReParam are fixed-key reads through getString.
 */
package cn.veltelio.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.veltelio.MWConfiguration;

/**
 * SDK本地存储（SharedPreferences "mw_sp"）
 */
public final class SPHelper {
    private static final String SP_NAME = "mw_sp";
    private static final String KEY_UID = "uid";
    private static final String KEY_RE_PARAM = "re";
    private static final SPHelper INSTANCE = new SPHelper();

    private SPHelper() {
    }

    public static SPHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Preferences are not cached, so a Context set after this singleton was built is still picked
     * up.
     */
    private SharedPreferences prefs() {
        Context context = MWConfiguration.getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        SharedPreferences prefs = prefs();
        // A missing key and a missing Context both give "".
        return prefs == null ? "" : prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply updates memory at once and writes the file in the background, so a getString
            // right after sees the new value.
            prefs.edit().putString(key, value).apply();
        }
    }

    public String getUid() {
        return getString(KEY_UID);
    }

    public String getReParam() {
        return getString(KEY_RE_PARAM);
    }
}

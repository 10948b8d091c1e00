/*
 * Thin wrappers over private-mode SharedPreferences. Every getter and setter has one overload that
 * names the preferences file and one that defaults to PREFS_NAME. Setters use apply(), so the
 * value is visible to reads at once while the disk write finishes asynchronously and reports no
 * success or failure.
 */
package eltelor.android.view.utils;

import android.content.Context;

public class SharePreferenceUtil {
    /**
     * The default file used by every overload that takes no prefsName, so those overloads share
     * one store.
     */
    private static final String PREFS_NAME = "prefs_lechebang";

    /**
     * 存储对应Boolean值
     */
    public static void setBoolean(Context c, String prefsName, String key, boolean value) {
        c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value)
                .apply();
    }

    public static void setBoolean(Context c, String key, boolean value) {
        setBoolean(c, PREFS_NAME, key, value);
    }

    /**
     * 取出 对应的 Boolean值
     */
    public static boolean getBoolean(Context c, String prefsName, String key, boolean defValue) {
        return c.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context c, String key, boolean defValue) {
        return getBoolean(c, PREFS_NAME, key, defValue);
    }

    /**
     * 存储Int值
     */
    public static void setInt(Context c, String prefsName, String key, int value) {
        c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value)
                .apply();
    }

    public static void setInt(Context c, String key, int value) {
        setInt(c, PREFS_NAME, key, value);
    }

    /**
     * 取出 对应的 Int值
     */
    public static int getInt(Context c, String key, int defValue) {
        return getInt(c, PREFS_NAME, key, defValue);
    }

    public static int getInt(Context c, String prefsName, String key, int defValue) {
        return c.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getInt(key, defValue);
    }

    public static String getString(Context c, String key) {
        return getString(c, PREFS_NAME, key);
    }

    /**
     * A missing key returns "", so an absent value cannot be told apart from a stored empty
     * string.
     */
    public static String getString(Context c, String prefsName, String key) {
        return c.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    public static void setString(Context c, String key, String value) {
        setString(c, PREFS_NAME, key, value);
    }

    public static void setString(Context c, String prefsName, String key, String value) {
        c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value)
                .apply();
    }
}

/*
 * Wraps SharedPreferences reads and writes for primitive values, string arrays and lists
 * serialised with Gson. Methods with "Default" in their name use the PREFS_NAME file; the others
 * take a file name, and mode 0 equals Context.MODE_PRIVATE. The single-value getters and putters
 * accept a null context: getters then return false, 0 or "" regardless of defaultValue, and
 * putters write nothing. Writes use apply, which updates the in-memory copy at once and persists
 * to disk asynchronously.
 */
package eltelor.android.view.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 操作 SharedPreferences
 */
public class PrefsHelper {
    /**
     * File used by every getDefault* and putDefault* method.
     */
    private static final String PREFS_NAME = "prefs_lechebang";

    private PrefsHelper() {
    }

    public static String[] getStringArray(Context context, String sharedPreferencesName, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesName, 0);
        String spString = sharedPreferences.getString(key, "");
        // Reads the format that putStringArray writes. String.split drops trailing empty strings,
        // so stored "a#b#" gives {"a","b"}, and a missing key ("") gives a one-element array
        // holding "".
        return spString.split("#");
    }

    public static boolean getBoolean2(Context context, String sharedPreferencesName, String key, boolean defaultValue) {
        if (context != null) {
            return context.getSharedPreferences(sharedPreferencesName, 0).getBoolean(key, defaultValue);
        }
        return false;
    }

    public static boolean getDefaultBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean2(context, PREFS_NAME, key, defaultValue);
    }

    //第一个参数是上下文，第二个参数是SP的文件名，第三个参数是存bean用的key
    public static <T> List<T> getList(Context context, String sharedPreferencesName, String key, Class<T> tClass) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesName, 0);
        List<T> arrayList = new ArrayList<T>();
        String result = sharedPreferences.getString(key, "");
        // A missing or empty value yields an empty list. Otherwise the text must be a JSON array,
        // and Gson deserialises each element separately into tClass, keeping array order.
        if (result.equals("") || result.length() <= 0) {
            return arrayList;
        }
        Gson gson = new Gson();
        JsonParser json = new JsonParser();
        JsonArray jsonArray = json.parse(result).getAsJsonArray();
        Iterator iter = jsonArray.iterator();
        while (iter.hasNext()) {
            JsonElement jsonElement = (JsonElement) iter.next();
            T cseBean = gson.fromJson(jsonElement, tClass);
            arrayList.add(cseBean);
        }
        return arrayList;
    }

    public static float getDefaultFloat(Context context, String key, float defaultValue) {
        return getFloat2(context, PREFS_NAME, key, defaultValue);
    }

    public static float getFloat2(Context context, String sharedPreferencesName, String key, float defaultValue) {
        if (context != null) {
            return context.getSharedPreferences(sharedPreferencesName, 0).getFloat(key, defaultValue);
        }
        return 0;
    }

    public static int getDefaultInt(Context context, String key, int defaultValue) {
        return getInt2(context, PREFS_NAME, key, defaultValue);
    }

    public static int getInt2(Context context, String sharedPreferencesName, String key, int defaultValue) {
        if (context != null) {
            return context.getSharedPreferences(sharedPreferencesName, 0).getInt(key, defaultValue);
        }
        return 0;
    }

    public static long getDefaultLong(Context context, String key, long defaultValue) {
        return getLong2(context, PREFS_NAME, key, defaultValue);
    }

    public static long getLong2(Context context, String sharedPreferencesName, String key, long defaultValue) {
        if (context != null) {
            return context.getSharedPreferences(sharedPreferencesName, 0).getLong(key, defaultValue);
        }
        return 0;
    }

    public static String getDefaultString(Context context, String key) {
        return getString5(context, PREFS_NAME, key);
    }

    public static String getString5(Context context, String sharedPreferencesName, String key) {
        if (context != null) {
            // An absent key gives "" here, not null.
            return context.getSharedPreferences(sharedPreferencesName, 0).getString(key, "");
        }
        return "";
    }

    public static void putBoolean2(Context context, String sharedPreferencesName, String key, boolean value) {
        if (context != null) {
            context.getSharedPreferences(sharedPreferencesName, 0).edit().putBoolean(key, value).apply();
        }
    }

    public static void putDefaultBoolean(Context context, String key, boolean value) {
        putBoolean2(context, PREFS_NAME, key, value);
    }

    public static void putDefaultFloat(Context context, String key, float value) {
        putFloat2(context, PREFS_NAME, key, value);
    }

    public static void putFloat2(Context context, String sharedPreferencesName, String key, float value) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putFloat(key, value);
            editor.apply();
        }
    }

    public static void putDefaultInt(Context context, String key, int value) {
        putInt2(context, PREFS_NAME, key, value);
    }

    public static void putInt2(Context context, String sharedPreferencesName, String key, int value) {
        if (context != null) {
            context.getSharedPreferences(sharedPreferencesName, 0).edit().putInt(key, value).apply();
        }
    }

    public static void putDefaultLong(Context context, String key, long value) {
        putLong2(context, PREFS_NAME, key, value);
    }

    public static void putLong2(Context context, String sharedPreferencesName, String key, long value) {
        if (context != null) {
            context.getSharedPreferences(sharedPreferencesName, 0).edit().putLong(key, value).apply();
        }
    }

    public static void putDefaultString(Context context, String key, String value) {
        if (context != null) {
            putString2(context, PREFS_NAME, key, value);
        }
    }

    public static void putString2(Context context, String sharedPreferencesName, String key, String value) {
        if (context != null) {
            context.getSharedPreferences(sharedPreferencesName, 0).edit().putString(key, value).apply();
        }
    }


    public static void putStringArray(Context context, String sharedPreferencesName, String key,
                                      String[] StringArray) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesName, 0);
        // Appends "#" after each element, so {"a","b"} becomes "a#b#". On read, an element
        // containing "#" comes back as several, and trailing empty elements are lost: {"a",""}
        // stores "a##" and reads back {"a"}. A null or empty array leaves the stored value
        // untouched.
        String s = "";
        if (StringArray != null && StringArray.length > 0) {
            for (String s_ : StringArray) {
                s = s + s_ + "#";
            }
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putString(key, s);
            sharedPreferencesEditor.apply();
        }
    }


    //第一个参数为上下文，第二个参数为.xml文件名，第三个参数为key，第四个参数是要存的那个list
    //存list前先判断是否为空，为空则不保存
    public static <T> void putList(Context context, String sharedPreferencesName, String key, List<T> dataList) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesName, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null or empty list returns before anything is written, so the previous value under key
        // remains. The editor obtained above is then discarded.
        if (null == dataList || dataList.size() <= 0) {
            return;
        }
        Gson g = new Gson();
        // Stored as a JSON array, the form that getList parses back element by element.
        editor.putString(key, g.toJson(dataList));
        editor.apply();
    }
}

/*
 * Converts between org.json trees and React Native bridge maps and arrays in both directions.
 * jsonToWritableMap and jsonToWritableArray call each other for nested objects and arrays, copying
 * each value with the matching typed put or push. The reverse path, toJsonObject, goes through
 * toJsonString: the ReadableMap is turned into a HashMap, serialised to text by Gson, and the text
 * is parsed back into a JSONObject.
 */
package eltelor.android.view.reactnative.util;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;

import java.util.Iterator;

import eltelor.android.view.h5.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactUtils {

    /**
     * Returns null, not an empty map, for a null object; any non-null input yields a new map.
     */
    public static WritableMap jsonToWritableMap(JSONObject object) {
        WritableMap writableMap = null;

        if (object == null) return writableMap;

        writableMap = new WritableNativeMap();
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = object.opt(key);

            // opt returns null only for a missing key. A JSON null is the JSONObject.NULL object,
            // so it falls to the last branch and is stored as its toString text.
            if (value == null) {
                writableMap.putString(key, "");
            } else if (value instanceof JSONObject) {
                writableMap.putMap(key, jsonToWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                writableMap.putArray(key, jsonToWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                writableMap.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                writableMap.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                writableMap.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                writableMap.putString(key, (String) value);
            } else {
                // Any other value, such as a Long from a large JSON integer, is stored as its
                // toString text, so JavaScript sees a string rather than a number.
                writableMap.putString(key, value.toString());
            }
        }
        return writableMap;
    }

    public static WritableArray jsonToWritableArray(JSONArray array) {
        // Unlike jsonToWritableMap, a null array gives an empty array rather than null.
        WritableArray writableArray = new WritableNativeArray();
        if (array == null) return writableArray;

        // Null elements are dropped rather than pushed, so the result can be shorter than the
        // input and later elements shift down one index per skipped element.
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            if (value instanceof JSONObject) {
                writableArray.pushMap(jsonToWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                writableArray.pushArray(jsonToWritableArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                writableArray.pushBoolean((Boolean) value);
            } else if (value instanceof Integer) {
                writableArray.pushInt((Integer) value);
            } else if (value instanceof Double) {
                writableArray.pushDouble((Double) value);
            } else if (value instanceof String) {
                writableArray.pushString((String) value);
            } else if (value != null) {
                //其他类型使用 toString()
                writableArray.pushString(value.toString());
            }
        }
        return writableArray;
    }

    public static JSONObject toJsonObject(ReadableMap options) {
        // This is null when options is null, and an empty string if Gson failed; both cases leave
        // jsonObject null.
        String str = toJsonString(options);
        JSONObject jsonObject = null;
        try {
            if (!StringUtils.isEmpty(str)) {
                jsonObject = new JSONObject(str);
            }

        } catch (JSONException e) {
            // A parse failure is only logged, and the caller gets null, the same as for null
            // input.
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static String toJsonString(ReadableMap options) {
        if (options == null) return null;
        String json = "";
        try {
            Gson gson = new Gson();
            // toHashMap turns nested maps and arrays into plain Java collections that Gson can
            // serialise.
            json = gson.toJson(options.toHashMap());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}

/*
 * Converts between React Native bridge collections and org.json objects in both directions,
 * recursing into nested maps and arrays. Going from bridge to JSON, every number is written as a
 * double. Going from JSON to bridge, the method is chosen by Java type: Integer stays int, Double
 * stays double, and other values such as Long become their string form. toJsonObjectSafe takes a
 * separate path, serialising through Gson and reparsing, and returns null instead of throwing.
 */
package eltelor.android.view.reactnative.utils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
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

public class ReactJsonConverter {

    public static JSONArray toJsonArray(ReadableArray readableArray) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            switch (readableArray.getType(i)) {
                case Null:
                    array.put(JSONObject.NULL);
                    break;
                case Boolean:
                    array.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    // Bridge numbers have no int/double distinction here, so 3 becomes 3.0 in the
                    // JSON.
                    array.put(readableArray.getDouble(i));
                    break;
                case String:
                    array.put(readableArray.getString(i));
                    break;
                case Map:
                    array.put(toJsonObject(readableArray.getMap(i)));
                    break;
                case Array:
                    // This case has no break and falls through to default, which only breaks.
                    array.put(toJsonArray(readableArray.getArray(i)));
                default:
                    break;
            }
        }

        return array;
    }

    public static WritableArray toWritableArray(JSONArray array) {
        WritableArray writableArray = new WritableNativeArray();

        // A null input gives an empty array, not null, unlike toWritableMap.
        if (array == null) {
            return writableArray;
        }

        for (int i = 0; i < array.length(); i++) {
            // opt returns null for an absent index, and such entries are skipped; JSONObject.NULL
            // is handled separately as an explicit null.
            Object object = array.opt(i);
            if (object instanceof JSONObject) {
                writableArray.pushMap(toWritableMap((JSONObject) object));
            } else if (object instanceof JSONArray) {
                writableArray.pushArray(toWritableArray((JSONArray) object));
            } else if (object instanceof Boolean) {
                writableArray.pushBoolean((Boolean) object);
            } else if (object instanceof Integer) {
                writableArray.pushInt((Integer) object);
            } else if (object instanceof Double) {
                writableArray.pushDouble((Double) object);
            } else if (object instanceof String) {
                writableArray.pushString((String) object);
            } else if (object == JSONObject.NULL) {
                writableArray.pushNull();
            } else if (object != null) {
                // Example: a Long of 10000000000 is pushed as the string "10000000000".
                writableArray.pushString(object.toString());
            }
        }

        return writableArray;
    }

    public static WritableMap toWritableMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            // Null input gives null; nested objects reached by recursion are never null because of
            // the instanceof check.
            return null;
        }

        WritableMap writableMap = new WritableNativeMap();
        Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            Object object = jsonObject.opt(key);
            if (object == null) {
                // A Java null is stored as an empty string, while JSONObject.NULL below becomes a
                // real bridge null.
                writableMap.putString(key, "");
            } else if (object instanceof JSONObject) {
                writableMap.putMap(key, toWritableMap((JSONObject) object));
            } else if (object instanceof JSONArray) {
                writableMap.putArray(key, toWritableArray((JSONArray) object));
            } else if (object instanceof Boolean) {
                writableMap.putBoolean(key, (Boolean) object);
            } else if (object instanceof Integer) {
                writableMap.putInt(key, (Integer) object);
            } else if (object instanceof Double) {
                writableMap.putDouble(key, (Double) object);
            } else if (object instanceof String) {
                writableMap.putString(key, (String) object);
            } else if (object == JSONObject.NULL) {
                writableMap.putNull(key);
            } else {
                // Any other type, such as Long, is stored by its toString value.
                writableMap.putString(key, object.toString());
            }
        }

        return writableMap;
    }

    public static JSONObject toJsonObject(ReadableMap readableMap) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();

            // The bridge type of each key picks the getter; types not listed are skipped.
            switch (readableMap.getType(key)) {
                case Null:
                    jsonObject.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    jsonObject.put(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    jsonObject.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    jsonObject.put(key, readableMap.getString(key));
                    break;
                case Map:
                    jsonObject.put(key, toJsonObject(readableMap.getMap(key)));
                    break;
                case Array:
                    jsonObject.put(key, toJsonArray(readableMap.getArray(key)));
                    break;
                default:
                    break;
            }
        }

        return jsonObject;
    }

    /**
     * 将 ReadableMap 安全地转为 JsonObject
     */
    public static JSONObject toJsonObjectSafe(ReadableMap readableMap) {
        JSONObject jsonObject = null;

        // Returns null for a null map and an empty string when Gson fails; only a non-empty string
        // is parsed.
        String jsonStr = toJsonString(readableMap);
        try {
            if (!StringUtils.isEmpty(jsonStr)) {
                jsonObject = new JSONObject(jsonStr);
            }
        } catch (JSONException e) {
            // A parse failure is printed and the method returns null rather than throwing.
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static String toJsonString(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }

        String json;
        try {
            Gson gson = new Gson();
            // toHashMap turns the bridge map into plain Java collections that Gson can serialise.
            json = gson.toJson(readableMap.toHashMap());
        } catch (Exception e) {
            e.printStackTrace();
            // A failure yields an empty string, so callers can tell it apart from the null
            // returned for null input.
            json = "";
        }
        return json;
    }

}

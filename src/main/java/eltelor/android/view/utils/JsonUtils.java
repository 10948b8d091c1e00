/*
 * fromJson and toJson use one shared Gson instance, while parseObject uses fastjson's
 * JSON.parseObject. The Type overload handles generic targets such as lists.
 */
package eltelor.android.view.utils;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 与对象互转
 */
public class JsonUtils {

    /**
     * Gson instances are thread-safe, so one static instance serves every call.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}

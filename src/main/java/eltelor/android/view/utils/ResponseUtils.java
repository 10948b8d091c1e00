/*
 * Checks raw response strings. isNotEmpty only tests length, isValid also rejects blank text and
 * the literal null, and isJson also requires the trimmed text to parse as a JSON object or array.
 */
package eltelor.android.view.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import eltelor.android.view.h5.util.StringUtils;

/**
 * 接口返回内容的检查
 */
public class ResponseUtils {

    public static boolean isNotEmpty(String response) {
        return StringUtils.isNotEmpty(response);
    }

    /**
     * 非空且不是 "null"
     */
    public static boolean isValid(String response) {
        // The comparison ignores case and surrounding spaces, so " NULL " is not valid.
        return StringUtils.isNotBlank(response) && !"null".equalsIgnoreCase(response.trim());
    }

    public static boolean isJson(String response) {
        if (!isValid(response)) {
            return false;
        }
        String text = response.trim();
        try {
            // Only text that opens with { or [ is tried; bare values such as "123" or "true"
            // return false.
            if (text.startsWith("{")) {
                new JSONObject(text);
                return true;
            }
            if (text.startsWith("[")) {
                new JSONArray(text);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}

/*
 * Appends JSON key–value pairs to a URL as query parameters, keeping any #fragment at the end.
 */
package eltelor.android.view.utils;

import android.net.Uri;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 地址拼参数
 */
public class UrlUtil {

    /**
     * 把 params 的每个键值作为查询参数加到 url 上（在 # 之前）
     */
    public static String appendParams(String url, JSONObject params) {
        // A null url or params, or an empty params object, returns url unchanged.
        if (url == null || params == null || params.length() == 0) {
            return url;
        }
        String fragment = "";
        String base = url;
        int hashIndex = url.indexOf('#');
        // The fragment is split off and added back last, because parameters placed after # would
        // not be part of the query.
        if (hashIndex >= 0) {
            fragment = url.substring(hashIndex);
            base = url.substring(0, hashIndex);
        }
        StringBuilder builder = new StringBuilder(base);
        // For example, "a?x=1" with {b:2} gives "a?x=1&b=2", and "a#top" gives "a?b=2#top".
        char separator = base.contains("?") ? '&' : '?';
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys and values are percent-encoded with Uri.encode; values are read with optString,
            // so numbers and booleans become their text form.
            builder.append(separator).append(Uri.encode(key)).append('=')
                    .append(Uri.encode(params.optString(key)));
            separator = '&';
        }
        return builder.append(fragment).toString();
    }
}

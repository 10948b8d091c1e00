/*
 * Picks a deep-link callback by the URI's "k" query parameter, falling back to the default
 * callback. When neither exists, router stores the URI in pendingUri, and a later deferredRouter
 * or checkYYB call retries it once a callback is registered; a successful dispatch clears it.
 */
package com.lorvirex.mlink;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 深度链接路由：按链接中的 key（参数 k）找到注册的回调并执行，找不到时执行默认回调。
 * 回调注册之前到达的链接先保存，由 deferredRouter / checkYYB 在页面就绪后再路由。
 */
public class MLink {

    private static final String KEY_PARAM = "k";

    private final Context context;
    private final Map<String, MLinkCallback> callbacks = new HashMap<>();
    private MLinkCallback defaultCallback;
    private Uri pendingUri;

    public MLink(Context context) {
        this.context = context;
    }

    public void register(String key, MLinkCallback callback) {
        if (key != null && callback != null) {
            // Registering a key again replaces the earlier callback.
            callbacks.put(key, callback);
        }
    }

    public void registerDefault(MLinkCallback callback) {
        defaultCallback = callback;
    }

    public void router(Uri uri) {
        if (uri == null) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        // Only hierarchical URIs carry query parameters; an opaque one such as mailto: routes with
        // an empty map and so reaches the default callback. For a repeated name, getQueryParameter
        // keeps the first value.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                data.put(name, uri.getQueryParameter(name));
            }
        }
        // With no k, the lookup key is null, which finds nothing because register refuses null
        // keys.
        MLinkCallback callback = callbacks.get(data.get(KEY_PARAM));
        if (callback == null) {
            callback = defaultCallback;
        }
        if (callback == null) {
            // Only the latest unrouted URI is kept; an earlier pending one is overwritten.
            pendingUri = uri;
            return;
        }
        pendingUri = null;
        callback.execute(data, uri, context);
    }

    /**
     * 路由回调注册之前到达并保存的链接
     */
    public void deferredRouter() {
        Uri uri = pendingUri;
        // If only keyed callbacks exist and none matches this URI's k, the retry finds nothing and
        // stores the URI again.
        if (uri != null && (defaultCallback != null || !callbacks.isEmpty())) {
            router(uri);
        }
    }

    /**
     * 经应用宝下载打开时带来的链接同样在此时路由
     */
    public void checkYYB() {
        deferredRouter();
    }
}

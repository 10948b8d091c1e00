/*
 * Lazy singleton that forwards requests to the shared RequestQueue and hands out the same
 * ImageLoader for its whole lifetime.
 */
package cn.veltelio.common.http;

import android.content.Context;

/**
 * SDK的网络入口：请求队列与图片加载
 */
public class HttpManager {
    private static volatile HttpManager instance;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader = new ImageLoader();

    private HttpManager(Context context) {
        requestQueue = RequestQueue.getInstance(context);
    }

    /**
     * Double-checked locking. Only the first caller's context reaches RequestQueue.
     */
    public static HttpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager(context);
                }
            }
        }
        return instance;
    }

    public void addRequest(Request<?> request) {
        requestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}

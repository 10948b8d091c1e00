/*
 * Downloads and decodes images on two background threads, keeps decoded bitmaps in a memory cache
 * keyed by URL, and posts results to the main thread. A cache hit instead calls onSuccess at once
 * on the caller's thread.
 */
package cn.veltelio.common.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：后台下载解码，内存缓存，主线程回调
 */
public class ImageLoader {
    private static final int TIMEOUT_MS = 15000;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The budget is counted in bitmap bytes, 4 MiB in total. A 512x512 ARGB_8888 bitmap takes 1
     * MiB, so about four fit.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public void loadImage(final String url, final ResponseListener<Bitmap> listener) {
        // A null url skips the cache, and the worker's URL construction then throws, which reaches
        // onError.
        Bitmap cached = url == null ? null : cache.get(url);
        if (cached != null) {
            listener.onSuccess(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    final Bitmap bitmap;
                    try {
                        // The whole body is buffered before decoding, and the connection is closed
                        // even if reading fails.
                        byte[] data = RequestQueue.readAll(conn.getInputStream());
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    } finally {
                        conn.disconnect();
                    }
                    // decodeByteArray returns null for undecodable data, and this turns that into
                    // an error.
                    if (bitmap == null) {
                        throw new IllegalStateException("not an image: " + url);
                    }
                    // Concurrent loads of the same uncached url each download, and the later put
                    // replaces the earlier bitmap.
                    cache.put(url, bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(bitmap);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }
}

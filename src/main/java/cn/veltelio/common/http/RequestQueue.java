/*
 * Runs requests on a fixed pool of two threads using HttpURLConnection and posts outcomes to the
 * main thread. add submits a task that calls execute for the response text, passes it to the
 * request's parseResponse, and delivers either the parsed value or any exception through the
 * request. readAll is shared with ImageLoader for buffering streams.
 */
package cn.veltelio.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求队列：后台线程用HttpURLConnection执行请求，主线程回调结果
 */
public class RequestQueue {
    private static final int TIMEOUT_MS = 15000;
    private static volatile RequestQueue instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RequestQueue() {
    }

    /**
     * The context is not stored; one queue serves the whole process.
     */
    public static RequestQueue getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestQueue.class) {
                if (instance == null) {
                    instance = new RequestQueue();
                }
            }
        }
        return instance;
    }

    public <T> void add(final Request<T> request) {
        // A null request is ignored without any callback.
        if (request == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing runs on the worker, so a parse failure takes the same error path as
                    // a network failure.
                    final T response = request.parseResponse(execute(request));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverResponse(response);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverError(e);
                        }
                    });
                }
            }
        });
    }

    private static String execute(Request<?> request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(request.getMethod().name());
            String body = request.getBody();
            // Output is written only for a POST with a non-null body; a GET body is never sent.
            if (request.getMethod() == Request.HttpMethod.POST && body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.getContentType());
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // Any status outside 2xx throws before the body is read. For example, 204 passes with
            // empty text, while 404 fails.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + request.getUrl());
            }
            // Response bytes are decoded as UTF-8 whatever charset the server declares.
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads to the end in 4 KB chunks and closes the stream even on failure.
     */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

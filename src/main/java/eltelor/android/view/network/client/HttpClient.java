/*
 * Single shared HTTP helper built on two OkHttpClients. The main one uses 8-second connect, read
 * and write timeouts. The download client is derived from it with a 60-second read timeout. Every
 * request starts in newRequest, which adds the app User-Agent when one is set. JSON bodies pass
 * through withCommonParams, while form bodies get the client and request ids appended. All calls
 * are enqueued, so results reach only the caller's Callback on an OkHttp thread.
 */
package eltelor.android.view.network.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import eltelor.android.view.AppSession;
import eltelor.android.view.h5.util.StringUtils;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp3 的网络请求，所有请求共用一个 OkHttpClient（连接池、线程池）。
 * JSON 请求体里带上 lcb_client_id、lcb_request_id 和 appCode（调用方未给时为 600）。
 * 回调在 OkHttp 的工作线程执行。
 */
public class HttpClient {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");
    private static final int DEFAULT_TIMEOUT_SECONDS = 8;
    private static final int DOWNLOAD_TIMEOUT_SECONDS = 60;
    private static final int APP_CODE = 600;

    /**
     * Created when the class loads, so both clients exist before the first getInstance call.
     */
    private static final HttpClient instance = new HttpClient();

    private final OkHttpClient client;
    private final OkHttpClient downloadClient;

    public static HttpClient getInstance() {
        return instance;
    }

    private HttpClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        // newBuilder shares the connection pool and dispatcher with client. Only the read timeout
        // changes, while connect and write stay at 8 seconds.
        downloadClient = client.newBuilder()
                .readTimeout(DOWNLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    private static Request.Builder newRequest(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        // A blank User-Agent leaves OkHttp's own default in place.
        if (StringUtils.isNotBlank(AppSession.userAgent)) {
            try {
                builder.header("User-Agent", AppSession.userAgent);
            } catch (IllegalArgumentException ignored) {
                // 含有 OkHttp 不接受的字符时用默认 UA
            }
        }
        return builder;
    }

    /**
     * 给 JSON 请求体加上公共参数；不是 JSON 对象时原样发送
     */
    private static String withCommonParams(String json) {
        try {
            // A blank body becomes an empty object before the fields are added. Input {"a":1}
            // becomes {"a":1,"lcb_client_id":…,"lcb_request_id":<uuid>,"appCode":600}.
            JSONObject param = StringUtils.isBlank(json) ? new JSONObject() : new JSONObject(json);
            param.put("lcb_client_id", AppSession.clientId);
            // Creates a new random UUID for each call, so two posts of the same body carry
            // different request ids.
            param.put("lcb_request_id", UUID.randomUUID().toString());
            // An appCode sent by the caller is kept; 600 is only a fallback.
            if (!param.has("appCode")) {
                param.put("appCode", APP_CODE);
            }
            return param.toString();
        } catch (JSONException e) {
            // Input that is not a JSON object, such as "[1,2]", is sent as given, without the
            // common fields.
            return json;
        }
    }

    /**
     * GET 请求
     */
    public void get(String url, Callback callback) {
        client.newCall(newRequest(url).get().build()).enqueue(callback);
    }

    /**
     * 带请求头的 GET 请求
     */
    public void request(String url, Map<String, String> headers, Callback callback) {
        Request.Builder builder = newRequest(url).get();
        // A null map is allowed, and entries with null values are skipped. header() replaces a
        // header of the same name, so a "User-Agent" entry overrides the app value.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        client.newCall(builder.build()).enqueue(callback);
    }

    /**
     * 请求 JSON 内容的 GET 请求
     */
    public void requestJson(String url, Callback callback) {
        // Same as get, plus an Accept header asking for JSON.
        client.newCall(newRequest(url).header("Accept", "application/json").get().build()).enqueue(callback);
    }

    /**
     * 下载（GET，读超时更长），内容由回调读取
     */
    public void download(String url, Callback callback) {
        // Uses downloadClient, so a slow body read may take up to 60 seconds instead of 8.
        downloadClient.newCall(newRequest(url).get().build()).enqueue(callback);
    }

    public void downloadStream(String url, Callback callback) {
        // Same as download.
        download(url, callback);
    }

    /**
     * POST JSON
     */
    public void post(String url, String json, Callback callback) {
        postWithTimeout(url, json, DEFAULT_TIMEOUT_SECONDS, callback);
    }

    public void postJson(String url, String json, Callback callback) {
        // Same as post.
        post(url, json, callback);
    }

    /**
     * POST JSON，timeoutSeconds 为连接、读、写的超时秒数
     */
    public void postWithTimeout(String url, String json, int timeoutSeconds, Callback callback) {
        OkHttpClient callClient = client;
        // Only a value other than 8 builds a derived client, and only for this call. A timeout of
        // 30 gives 30 seconds for connect, read and write, while 8 reuses the shared client.
        if (timeoutSeconds != DEFAULT_TIMEOUT_SECONDS) {
            callClient = client.newBuilder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build();
        }
        // The common fields are merged into the body here, just before the POST is built.
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, withCommonParams(json));
        callClient.newCall(newRequest(url).post(body).build()).enqueue(callback);
    }

    /**
     * POST 表单，带上 lcb_client_id 和 lcb_request_id
     */
    public void postForm(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are skipped; the form carries no entry for them.
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // Added after the caller's fields. FormBody.Builder.add appends rather than replaces.
        builder.add("lcb_client_id", AppSession.clientId);
        builder.add("lcb_request_id", UUID.randomUUID().toString());
        client.newCall(newRequest(url).post(builder.build()).build()).enqueue(callback);
    }
}

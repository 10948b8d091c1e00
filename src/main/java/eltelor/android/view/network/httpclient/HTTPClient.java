/*
 * Wraps an OkHttpClient that carries a CommonInterceptor and issues GET, form, JSON and multipart
 * requests with it. getInstance returns one shared object created at class load, while newInstance
 * gives a separate client whose settings can differ. POST methods add a random UUID as
 * lcb_request_id and AppSession.clientId as lcb_client_id (postForm adds the latter only when
 * AppSession.userAgent is non-empty). postJson, postJsonWithTimeout and postJsonForResponse also
 * add appCode. The asynchronous methods enqueue the call and report through the given Callback,
 * while isGetSuccessful, isPostJsonSuccessful and postJsonForResponse block the calling thread.
 */
package eltelor.android.view.network.httpclient;

import android.net.Uri;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import eltelor.android.view.AppSession;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.network.interceptor.CommonInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPClient {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");

    /**
     * Shared by every asynchronous method and by postJsonForResponse. Timeouts that one call sets
     * on it carry over to the next call.
     */
    private OkHttpClient client;
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final HTTPClient instance = new HTTPClient();

    public static HTTPClient getInstance() {
        return instance;
    }

    /**
     * 创建一个新的实例,可针对性的设置client
     */
    public static HTTPClient newInstance() {
        // Each call builds its own OkHttpClient with a fresh CommonInterceptor, so timeout changes
        // made on it don't touch the shared instance.
        return new HTTPClient();
    }

    private HTTPClient() {
        client = new OkHttpClient();
        client.interceptors().add(new CommonInterceptor());
    }

    /**
     * Returns the live client, so changes made to it affect all later requests through this
     * HTTPClient.
     */
    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Http get 请求
     *
     * @param url      请求路径
     * @param params   查询参数
     * @param callback 网络回调接口
     */
    public void get2(String url, HashMap<String, String> params, Callback callback) {
        // Parameters are appended after any query already in url, in the map's iteration order. A
        // null map leaves the URL's query unchanged.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        String urlWithParams = builder.build().toString();
        Request request = new Request.Builder()
                .url(urlWithParams)
                .get()
                .build();
        // The callback runs later on OkHttp's dispatcher thread, not on the calling thread.
        client.newCall(request).enqueue(callback);
    }


    /**
     * 得到 get 请求是否成功
     *
     * @param url    请求路径
     * @param params 参数
     * @return true 表示成功，false 表示失败或异常
     */
    public Boolean isGetSuccessful(String url, HashMap<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        String urlWithParams = builder.build().toString();
        Request request = new Request.Builder()
                .url(urlWithParams)
                .get()
                .build();
        boolean isSuccessful = true;
        try {
            // Uses a new OkHttpClient per call, without CommonInterceptor and with default
            // timeouts. execute blocks until a response arrives or an error is thrown.
            OkHttpClient okHttpClient = new OkHttpClient();
            Response response = okHttpClient.newCall(request).execute();
            // isSuccessful is true only for HTTP codes 200 through 299. The body is closed unread
            // because only the status is needed.
            isSuccessful = response.isSuccessful();
            response.body().close();
            //若不正常 返回 false
            return !isSuccessful ? false : true;
        } catch (Exception e) {
            // Any exception, including an unparseable URL or a network error, yields false instead
            // of propagating.
            e.printStackTrace();
            //若发生异常,直接返回 false
            return false;
        }
    }

    /**
     * 得到 post json 请求是否成功
     *
     * @param url    请求路径
     * @param string 要传的参数
     * @return true 表示成功，false 表示失败或异常
     */
    public Boolean isPostJsonSuccessful(String url, String string){
        try{
            // string must be JSON object text, or the JSONException is caught below and false is
            // returned. The added keys overwrite same-named keys in it.
            JSONObject param = new JSONObject(string);
            param.put("lcb_client_id", AppSession.clientId);
            param.put("lcb_request_id", UUID.randomUUID().toString());
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, param.toString());
            Request request = new Request.Builder().url(url).post(body).build();
            OkHttpClient okHttpClient = new OkHttpClient();
            // These 6-second timeouts apply only to this per-call client, not to the shared one.
            okHttpClient.setConnectTimeout(6, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(6, TimeUnit.SECONDS);
            okHttpClient.setWriteTimeout(6, TimeUnit.SECONDS);
            Response response = okHttpClient.newCall(request).execute();
            boolean isSuccessful = response.isSuccessful();
            response.body().close();
            return !isSuccessful ? false : true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 没有参数的 get 请求
     *
     * @param url      请求路径
     * @param callback 网络回调接口
     */
    public void get3(String url, Callback callback) {
        // Passes a null map, so the URL is sent with only its own query.
        get2(url, (HashMap<String, String>) null, callback);
    }

    /**
     * Http post 表单请求
     *
     * @param url      请求路径
     * @param params   发送的Form表单, <String, String>
     * @param callback 网络回调接口
     */
    public void postForm(String url, HashMap<String, String> params, Callback callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with null values are skipped. A key the caller repeats, such as
                // lcb_request_id, is sent twice, because form bodies allow duplicate names.
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // The client id is added only when AppSession.userAgent is non-empty; otherwise the form
        // carries lcb_request_id alone.
        if (StringUtils.isNotEmpty(AppSession.userAgent)) {
            builder.add("lcb_client_id", AppSession.clientId);
        }
        builder.add("lcb_request_id", UUID.randomUUID().toString());
        RequestBody body = builder.build();
        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(callback);
    }


    /**
     * Http post json请求
     *
     * @param url      请求路径
     * @param string   要传的参数
     * @param callback 网络回调
     */
    public void postJson(String url, String string, Callback callback) {
        try {
            // If string is not a JSON object, the catch below prints the error and returns without
            // sending, so callback is never invoked.
            JSONObject param = new JSONObject(string);
            param.put("lcb_client_id", AppSession.clientId);
            param.put("lcb_request_id",UUID.randomUUID().toString());
            // put replaces any same-named keys the caller supplied, so these three values always
            // win.
            param.put("appCode",600);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, param.toString());
            Request request = new Request.Builder().url(url).post(body).build();
            // These timeouts are set on the shared client and remain after this call. For example,
            // a later postJsonWithTimeout still has this 8-second read timeout.
            client.setConnectTimeout(8, TimeUnit.SECONDS);//设置超时
            client.setReadTimeout(8,TimeUnit.SECONDS);
            client.setWriteTimeout(8,TimeUnit.SECONDS);
            client.newCall(request).enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void postJsonWithTimeout(String url, String string, int timeoutSeconds, Callback callback) {
        try {
            JSONObject param = new JSONObject(string);
            param.put("lcb_client_id", AppSession.clientId);
            param.put("lcb_request_id",UUID.randomUUID().toString());
            param.put("appCode",600);
            // Zero selects a default: 0 becomes 10 seconds, while 15 stays 15.
            int seconds = timeoutSeconds == 0 ? 10 : timeoutSeconds;
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, param.toString());
            Request request = new Request.Builder().url(url).post(body).build();
            // Only the connect timeout changes; the read and write timeouts keep whatever the
            // shared client last had.
            client.setConnectTimeout(seconds, TimeUnit.SECONDS);//设置超时
            client.newCall(request).enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking JSON POST that returns the raw Response. It returns null when string is not a JSON
     * object or the call throws IOException, while a non-2xx status still returns a Response. The
     * caller owns the result and must close its body.
     */
    public Response postJsonForResponse(String url, String string) {
        Response response = null;
        try {
            JSONObject param = new JSONObject(string);
            param.put("lcb_client_id", AppSession.clientId);
            param.put("lcb_request_id",UUID.randomUUID().toString());
            param.put("appCode",600);
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, param.toString());
            Request request = new Request.Builder().url(url).post(body).build();
            // Only the connect timeout is reset, to 10 seconds; the read and write timeouts carry
            // over from earlier calls.
            client.setConnectTimeout(10, TimeUnit.SECONDS);//设置超时
            try {
                response = client.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }



    /** Appends the value in quotes, escaping CR, LF and double quotes. */
    private static StringBuilder appendEscaped(StringBuilder stringBuilder, String key) {
        stringBuilder.append('"');
        int length = key.length();
        for (int index = 0; index < length; index++) {
            char ch = key.charAt(index);
            // Escapes use percent codes, so a name a"b becomes "a%22b" with surrounding quotes.
            // All other characters, non-ASCII included, pass through unchanged.
            switch (ch) {
                case '\r':
                    stringBuilder.append("%0D");
                    break;
                case '\n':
                    stringBuilder.append("%0A");
                    break;
                case '"':
                    stringBuilder.append("%22");
                    break;
                default:
                    stringBuilder.append(ch);
                    break;
            }
        }
        return stringBuilder.append('"');
    }

    /**
     * 添加 post 的 form 表单
     * @param mul MultipartBuilder
     * @param key key
     * @param value value
     * @return 返回  MultipartBuilder
     */
    public MultipartBuilder addFormField(MultipartBuilder mul, String key, String value) {
        // A null media type gives the part no Content-Type header, and a null filename makes it a
        // plain field.
        return addFormPart(mul, key, null, RequestBody.create(null, value));
    }

    /**
     * 添加 post 的 form 表单
     * @param mul MultipartBuilder
     * @param name name
     * @param filename filename 可以为空，为空表示非文件
     * @param body body
     * @return 返回  MultipartBuilder
     */
    public MultipartBuilder addFormPart(MultipartBuilder mul, String name, String filename,
                                        RequestBody body) {
        // name is required and filename is optional. For example, name f with filename a.jpg gives
        // form-data; name="f"; filename="a.jpg" as the Content-Disposition value.
        if (name == null) throw new NullPointerException("name == null");
        StringBuilder disposition = new StringBuilder("form-data; name=");
        appendEscaped(disposition, name);

        if (filename != null) {
            disposition.append("; filename=");
            appendEscaped(disposition, filename);
        }

        return mul.addPart(
                Headers.of("Content-Disposition", disposition.toString()),
                body);
    }


    /**
     * multipart 表单形式的 http 请求
     * @param url      请求路径
     * @param mul      mul
     * @param callback 网络回调接口
     */
    public void postMultipart(String url, MultipartBuilder mul, Callback callback) {
        // These two fields are appended after the caller's parts. The builder keeps them, so
        // building twice from one builder sends both fields twice.
        mul.addFormDataPart("lcb_client_id", AppSession.clientId);
        mul.addFormDataPart("lcb_request_id", UUID.randomUUID().toString());
        RequestBody body = mul.build();
        Request request = new Request.Builder().url(url).post(body).build();
        // Sets a 10 s connect, 8 s read and 10 s write timeout on the shared client, and these
        // persist for later calls.
        client.setConnectTimeout(10, TimeUnit.SECONDS);//设置超时
        client.setReadTimeout(8,TimeUnit.SECONDS);
        client.setWriteTimeout(10,TimeUnit.SECONDS);
        client.newCall(request).enqueue(callback);
    }

    /**
     * Unlike postJsonWithTimeout, zero is not replaced by a default: it goes straight to
     * setConnectTimeout, where OkHttp treats 0 as no timeout. Read and write timeouts stay as last
     * set.
     */
    public void postMultipartWithTimeout(long timeoutSeconds, String url, MultipartBuilder mul, Callback callback) {
        mul.addFormDataPart("lcb_client_id", AppSession.clientId);
        mul.addFormDataPart("lcb_request_id", UUID.randomUUID().toString());
        RequestBody body = mul.build();
        Request request = new Request.Builder().url(url).post(body).build();
        client.setConnectTimeout(timeoutSeconds, TimeUnit.SECONDS);//设置超时
        client.newCall(request).enqueue(callback);
    }

}

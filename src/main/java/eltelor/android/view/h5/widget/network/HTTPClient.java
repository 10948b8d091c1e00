/*
 * Wraps an OkHttp client to send asynchronous GET, form POST, JSON POST and multipart POST
 * requests, each with a User-Agent built from the app's version name. Every send method builds a
 * Request and passes it to enqueue, so results arrive only through the caller's Callback.
 * getInstance returns one shared object, while newInstance creates a separate object with its own
 * client. The JSON and multipart methods set timeouts on the instance's client itself, so those
 * values stay in effect for later requests through the same instance. addFormField and addPart add
 * parts with Content-Disposition headers to a caller-owned MultipartBuilder, which postMultipart
 * then builds and sends.
 */
package eltelor.android.view.h5.widget.network;

import android.net.Uri;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import eltelor.android.view.h5.component.BaseApplication;
import eltelor.android.view.utils.PackageUtil;

/**
 * 
 * 基于com.squareup.okhttp的HTTPClient
 * 
 *
 */
public class HTTPClient {
    private OkHttpClient    client = new OkHttpClient();

    // User-Agent 中带上应用版本号
    private static String   userAgent = "";
    static {
    	// Runs at class load and calls BaseApplication.getInstance(), so the application object
    	// must exist before HTTPClient is first used. The version name is appended to a fixed
    	// prefix.
    	userAgent = "_eltelor_mainapp_v" + PackageUtil.getVersionName(BaseApplication.getInstance());
	}

    private static final HTTPClient instance;
    static {
    	instance = new HTTPClient();
    }
    
    private HTTPClient() {
    }

    public static HTTPClient getInstance() {
        return instance;
    }

    public static HTTPClient newInstance() {
        return new HTTPClient();
    }

    public void get2(String url, HashMap<String, String> hashMap, Callback callback) {

        // Each map entry is appended as an encoded query parameter after any query already in url.
        // The order follows HashMap iteration, and a null map leaves the URL's parameters as they
        // are.
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (hashMap != null) {
            Iterator<Map.Entry<String, String>> iter = hashMap.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, String> en = iter.next();
                String key = en.getKey();
                String value = en.getValue();
                uri.appendQueryParameter(key, value);
            }
        }

        String urlWithParas = uri.build().toString();

        final Request request = new Request.Builder()
                .url(urlWithParas)
                .header("User-Agent", userAgent)
                .get()
                .build();

        client.newCall(request).enqueue(callback);
    }

    public void post2(String url, HashMap<String, String> hashMap, Callback callback) {

        // Each entry becomes a form-encoded field, in HashMap iteration order.
        FormEncodingBuilder builder = new FormEncodingBuilder();

        if (hashMap != null) {
            Iterator<Map.Entry<String, String>> iter = hashMap.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, String> en = iter.next();
                String key = en.getKey();
                String value = en.getValue();
                builder.add(key, value);
            }
        }

        RequestBody requestBody = builder.build();
        final Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", userAgent)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(callback);
    }

    /**
     * Shared by both JSON posts, so every JSON body is sent as UTF-8 application/json.
     */
    private static final MediaType jsonMediaType = MediaType.parse("application/json;charset=utf-8");
    
    public void postJson(String url, String content, Callback callback) {
        RequestBody requestBody = RequestBody.create(jsonMediaType, content);

        final Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", userAgent)
                .post(requestBody)
                .build();
        // Sets connect, read and write timeouts to 10 seconds on the instance's client, which also
        // affects the other methods that do not set their own.
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(10, TimeUnit.SECONDS);
        client.setWriteTimeout(10, TimeUnit.SECONDS);
        client.newCall(request).enqueue(callback);
    }
    
    public void postJsonWithTimeout(String url, String content, int timeout, Callback callback) {
        // A timeout of 0 becomes 10 seconds. Only the connect timeout changes; read and write keep
        // whatever was last set on this client. For example, passing 0 sets a 10-second connect
        // timeout.
        if(timeout == 0) timeout = 10;
        RequestBody requestBody = RequestBody.create(jsonMediaType, content);
        final Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", userAgent)
                .post(requestBody)
                .build();
        client.setConnectTimeout(timeout, TimeUnit.SECONDS);
        client.newCall(request).enqueue(callback);
    }
    
    //以下用来模拟MultipartBuilder内部提供的 addFormField 和 addPart 方法
    private static StringBuilder appendQuoted(StringBuilder target, String key) {
        // Wraps the text in double quotes and percent-encodes line feed, carriage return and
        // double quote. For example, a"b becomes "a%22b".
        target.append('"');

        for (int i = 0, len = key.length(); i < len; i++) {
            char ch = key.charAt(i);
            switch (ch) {
                case '\n':
                    target.append("%0A");
                    break;
                case '\r':
                    target.append("%0D");
                    break;
                case '"':
                    target.append("%22");
                    break;
                default:
                    target.append(ch);
                    break;
            }
        }
        target.append('"');

        return target;
    }

    public MultipartBuilder addFormField(MultipartBuilder builder, String name, String value) {
        // Makes a part with no media type and no filename.
        return addPart(builder, name, null, RequestBody.create(null, value));
    }

    public MultipartBuilder addPart(MultipartBuilder builder, String name, String filename, RequestBody value) {

        // The name is required and the filename is optional.
        if (name == null) {
            throw new NullPointerException("name == null");
        }

        // For example, name file and filename a.jpg give: form-data; name="file";
        // filename="a.jpg".
        StringBuilder disposition = new StringBuilder("form-data; name=");
        appendQuoted(disposition, name);

        if (filename != null) {
            disposition.append("; filename=");
            appendQuoted(disposition, filename);
        }

        // Returns the builder that MultipartBuilder.addPart returns, so the calls can be chained.
        return builder.addPart(Headers.of("Content-Disposition", disposition.toString()), value);
    }
    
    public void postMultipart(String url, MultipartBuilder builder, Callback callback) {

        RequestBody requestBody = builder.build();

        final Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", userAgent)
                .post(requestBody)
                .build();
        // Read timeout is 8 seconds, while connect and write are 10. These stay set on the client
        // for later requests.
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        client.setReadTimeout(8, TimeUnit.SECONDS);
        client.setWriteTimeout(10, TimeUnit.SECONDS);
        client.newCall(request).enqueue(callback);
    }
    
    public void postMultipartWithTimeout(long time, String url, MultipartBuilder builder, Callback callback) {

        RequestBody requestBody = builder.build();

        final Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", userAgent)
                .post(requestBody)
                .build();
        // time is in seconds and changes only the connect timeout.
        client.setConnectTimeout(time, TimeUnit.SECONDS);
        client.newCall(request).enqueue(callback);
    }
}

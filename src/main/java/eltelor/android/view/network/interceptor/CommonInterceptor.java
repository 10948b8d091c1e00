/*
 * OkHttp 2 interceptor (the com.squareup.okhttp package, not okhttp3) that puts the app User-Agent
 * on every request passing through it. An empty value leaves the request unchanged.
 */
package eltelor.android.view.network.interceptor;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import eltelor.android.view.AppSession;
import eltelor.android.view.h5.util.StringUtils;

/**
 * 所有请求带上应用的 User-Agent
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String userAgent = AppSession.getUserAgent();
        if (StringUtils.isNotEmpty(userAgent)) {
            // Requests are immutable, so a rebuilt copy is needed. header() replaces any
            // User-Agent already present.
            request = request.newBuilder().header("User-Agent", userAgent).build();
        }
        return chain.proceed(request);
    }
}

/*
 * Adapts OkHttp's callback to a set of optional hooks for JSON APIs. A transport failure is
 * logged, sent to the analytics tracker and passed to onError. A response body is read fully as
 * UTF-8, given to onRawResponse and then parsed. Parsed JSON always reaches onData, whatever its
 * statusCode. A statusCode of 904 also clears the cached car and user login data before
 * onLoginExpired runs, and an empty body calls no hook at all.
 */
package eltelor.android.view.network.callback;

import android.support.annotation.NonNull;

import java.io.IOException;

import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.LoginCacheHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseCallback implements Callback {

    private static final String UTF8_CHARSET = "utf-8";

    private static final int STATUS_OK   = 200;
    private static final int STATUS_LOGIN_REQUIRED = 904;
    private static final int STATUS_MAINTENANCE = 9135;

    private static final String KEY_STATUS_CODE = "statusCode";
    private static final String KEY_MSG = "msg";

    /**
     * A null object, a missing key or a non-numeric value all give 0, which matches none of the
     * three status constants.
     */
    private static int getStatusCode(JSONObject json) {
        return (json != null && json.has(KEY_STATUS_CODE)) ? json.optInt(KEY_STATUS_CODE) : 0;
    }

    protected static boolean isStatusOk(JSONObject json) {
        return getStatusCode(json) == STATUS_OK;
    }

    protected static boolean isLoginRequired(JSONObject json) {
        return getStatusCode(json) == STATUS_LOGIN_REQUIRED;
    }

    protected static boolean isMaintenance(JSONObject json) {
        return getStatusCode(json) == STATUS_MAINTENANCE;
    }

    protected void onData(JSONObject json) {

    }

    protected void onRawResponse(String rawResponse) {
    }

    protected void onError(String msg) {  //返回 错误信息
    }

    protected void onLoginExpired() {
    }

    /**
     * Returns an empty string for null JSON or a missing msg key.
     */
    protected String getMessage(JSONObject json) {
        return json == null ? "" : json.optString(KEY_MSG);
    }

    private void reportFailure(String msg) {
        onError(msg);
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        Request request = call.request();
        if (request != null) {
            Logger.logError("lkp-----networkurl:" + request.url() + "msg:" + e.toString());
            SensorsTracker.logWarn(null, "Android_network", "url:" + request.url() + "  msg:" + e.toString());

        }
        reportFailure("IOException:" + e.toString());
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        try {
            // Reading the whole body into memory lets the raw text be handed out and then parsed
            // again as JSON.
            String rawResponse = new String(response.body().bytes(), UTF8_CHARSET);
            if (!StringUtils.isEmpty(rawResponse)) {
                onRawResponse(rawResponse);
                try {
                    JSONObject json = new JSONObject(rawResponse);
                    onData(json);
                    // Runs after onData, so subclasses have already seen the 904 response when the
                    // login data is cleared.
                    if (isLoginRequired(json)) {
                        LoginCacheHelper.clearCarCache();
                        LoginCacheHelper.clearUserCache();
                        onLoginExpired();
                    }
                } catch (JSONException e) {
                    onError(e.toString());
                }
            }
        } finally {
            // Closes the body even when a hook throws.
            response.body().close();
        }
    }
}

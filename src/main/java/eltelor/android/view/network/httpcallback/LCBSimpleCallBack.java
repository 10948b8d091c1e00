/*
 * Base OkHttp callback that decodes the response body as UTF-8 text, parses it as a JSON object
 * and routes it to overridable hooks by its statusCode field. onRawResponse and onJsonResponse see
 * every non-empty body that reaches them. onSuccess fires for status 200, and onTokenInvalid fires
 * for STATUS_SESSION_EXPIRED. onErrorMessage receives I/O, parse and empty-body errors. Network
 * failures are also passed to LCBNetWorkService.reportRequestFailure with the request URL.
 */
package eltelor.android.view.network.httpcallback;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import eltelor.android.view.h5.util.NetworkStateUtil;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.network.LCBNetWorkService;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class LCBSimpleCallBack implements Callback {

    private static final String KEY_STATUS_CODE = "statusCode";
    private static final String KEY_MESSAGE = "msg";
    private static final int STATUS_OK = 200;
    private static final int STATUS_SESSION_EXPIRED = 904;
    private static final int STATUS_SERVICE_BUSY = 9135;
    private static final String CHARSET_UTF8 = "utf-8";

    /**
     * Returns 0 when json is null, lacks statusCode, or holds a non-numeric value (optInt's
     * default). In each of those cases none of the status checks match.
     */
    private static int getStatusCode(JSONObject json) {
        int statusCode = 0;

        if (json != null) {
            if (json.has(KEY_STATUS_CODE)) {
                statusCode = json.optInt(KEY_STATUS_CODE);
            }
        }

        return statusCode;
    }

    /**
     * Returns an empty string for null json; optString also yields an empty string when msg is
     * missing.
     */
    protected String getMessage(JSONObject json) {
        String message = "";

        if (json != null) {
            message = json.optString(KEY_MESSAGE);
        }

        return message;
    }

    protected static boolean isSessionExpired(JSONObject json) {
        return getStatusCode(json) == STATUS_SESSION_EXPIRED;
    }

    protected static boolean isStatusOk(JSONObject json) {
        return getStatusCode(json) == STATUS_OK;
    }

    /**
     * Not called by onResponse; subclasses can use it to detect STATUS_SERVICE_BUSY themselves.
     */
    protected static boolean isServiceBusy(JSONObject json) {
        return getStatusCode(json) == STATUS_SERVICE_BUSY;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        String errorMessage = "IOException:" + e.toString();
        logError(errorMessage);
        HttpUrl requestUrl = request.httpUrl();
        if (requestUrl != null) {
            String url = requestUrl.toString();
            // The time taken when onFailure runs is reported as startTime, together with the
            // current connectivity state.
            long startTime = System.currentTimeMillis();
            LCBNetWorkService.reportRequestFailure(url, e.toString(), startTime, NetworkStateUtil.isNetworkConnected());
        }

    }

    @Override
    public void onResponse(Response httpResponse) throws IOException {
        try {
            // bytes() reads the whole body into memory. An IOException here propagates to OkHttp
            // after the finally block closes the body.
            String response = new String(httpResponse.body().bytes(), CHARSET_UTF8);

            if (!StringUtils.isEmpty(response)) {
                onRawResponse(response);
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    onJsonResponse(jsonResponse);
                    // The two checks are independent, but one statusCode value can match only one
                    // of them, so at most one of onSuccess and onTokenInvalid runs. A body without
                    // statusCode reaches neither.
                    if (isStatusOk(jsonResponse)) {
                        onSuccess(jsonResponse);
                    }

                    if (isSessionExpired(jsonResponse)) {
                        onTokenInvalid();
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object has already reached onRawResponse; only the
                    // parse error goes on to onErrorMessage.
                    e.printStackTrace();

                    String errorMessage = "JSONException:" + e.toString();
                    logError(errorMessage);
                }
            } else {
                logError("Response is empty");
            }
        } finally {
            // Closing errors are printed and dropped so they don't replace an exception thrown
            // from the try block.
            try {
                httpResponse.body().close();
            } catch (IOException e) {
                // swallow the exception
                e.printStackTrace();
            }
        }

    }

    protected void onRawResponse(String rawString) {
    }

    protected void onJsonResponse(JSONObject jsonObject) {
    }

    private void logError(String error) {
        onErrorMessage(error);
    }

    protected void onErrorMessage(String message) {
    }

    protected void onSuccess(JSONObject jsonObject) {
    }

    protected void onTokenInvalid() {
    }
}

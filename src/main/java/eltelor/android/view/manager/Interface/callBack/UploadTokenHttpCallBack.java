/*
 * Reports a token request outcome: the status code with the parsed JSON on a response, or the
 * status code with a message on an error.
 */
package eltelor.android.view.manager.Interface.callBack;

import org.json.JSONObject;

public interface UploadTokenHttpCallBack {
    void onTokenResponse(int statusCode, JSONObject object);

    void onTokenError(int statusCode, String msg);
}

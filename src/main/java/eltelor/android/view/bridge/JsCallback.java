package eltelor.android.view.bridge;

import org.json.JSONObject;

/**
 * Receives bridge results either as a plain string or as JSON tagged with a path.
 */
public interface JsCallback {

    void onStringSuccess(String stringSuccess);

    void onJsonResult(JSONObject jsonResult, String path);
}

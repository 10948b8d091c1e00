/*
 * Keeps one pending JsCallback: requestWithCallback stores it and starts navigation through
 * MapNavigator, and notifyCallback later answers it with a null first argument and the given
 * boolean. A newer request replaces the stored callback, and notifying does not clear it.
 */
package eltelor.android.view.h5.plugin;

import android.content.Context;

import eltelor.android.view.utils.MapNavigator;

import org.json.JSONObject;

public class PendingCallbackManager {
    private H5Plugin.JsCallback callback = null;
    private static PendingCallbackManager instance;
    private PendingCallbackManager() {
    }

    public static PendingCallbackManager getInstance() {
        if (instance == null) {
            instance = new PendingCallbackManager();
        }
        return instance;
    }

    public void notifyCallback(boolean returnValue) {
        if (this.callback != null) {
            this.callback.respond(null, returnValue);
        }
    }

    public void requestWithCallback(Context context,JSONObject args,JSONObject extra,H5Plugin.JsCallback callback) {
        this.callback = callback;

        MapNavigator.getInstance(context).navigate(args, extra);
    }
}

/*
 * Takes a QQ authorization response that the base listener has already screened for null or empty
 * JSON, logs an elapsed-realtime timestamp, and passes the JSON to
 * ThirdLoginUtil.handleQqAuthResult.
 */
package eltelor.android.view.utils;

import android.os.SystemClock;
import android.util.Log;

import org.json.JSONObject;

class AuthSwitchListener extends ThirdLoginUtil.BaseUiListener{

    AuthSwitchListener(ThirdLoginUtil util) {
        util.super();
    }

    @Override
    protected void doComplete(JSONObject values) {
        Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
        ThirdLoginUtil.handleQqAuthResult(values);
    }
}

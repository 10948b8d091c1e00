/*
 * Lazy singleton whose requestAdv does not wait for a response: it builds a JSON body with the
 * stored city id, hands it to HttpClient, and only the response callback touches storage. Nothing
 * is returned to the caller, and failures are not reported.
 */
package eltelor.android.view.h5.manager;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;

/**
 * app内部广告接口：向后台取当前城市的广告，把图片地址（firstadvurl）和跳转地址（tagerAdvUrl）存到 eltelorAdvUrl，
 * LCMarketAdvActivity 打开时展示
 */
public class AdvHttpManager {

    private static AdvHttpManager instance;

    public static synchronized AdvHttpManager getInstance() {
        if (instance == null) {
            instance = new AdvHttpManager();
        }
        return instance;
    }

    public void requestAdv() {
        JSONObject body = new JSONObject();
        try {
            body.put("cityId", LCLocationManager.getInstance().getCityIdPref());
        } catch (JSONException e) {
            // If the put fails, the body goes out without cityId and the request is still sent.
            e.printStackTrace();
        }
        // The path is appended to the SOA base URL without a separator.
        HttpClient.getInstance().postJson(AppSession.getInstance().getSoaUrl() + "mkt/getAppAdv", body.toString(), new JsonResponseCallback() {
            @Override
            protected void onData(JSONObject json) {
                JSONObject result = json.optJSONObject("result");
                // A failed status or a missing result leaves the previously saved URLs in place.
                if (isStatusOk(json) && result != null) {
                    // optString gives "" for a missing field, so a result without an image or link
                    // field overwrites the saved value with "".
                    BaseApplication.getInstance().getSharedPreferences("eltelorAdvUrl", Context.MODE_PRIVATE).edit()
                            .putString("firstadvurl", result.optString("iphoneImgUrl"))
                            .putString("tagerAdvUrl", result.optString("absoluteUrl"))
                            .apply();
                }
            }
        });
    }
}

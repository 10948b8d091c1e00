/*
 * Collects the identifiers needed to register this device for push and posts them to the server's
 * push/batchBindPushClient endpoint. The eager singleton is filled from several places:
 * PushReceiver sets the client id, and Umeng registration sets the device token. The remaining
 * setters supply the channel, the app client id, the user token and whether a user token is
 * required. bindPushClient can be called each time one of these arrives; it sends nothing until
 * all required values are present.
 */
package eltelor.android.view.push;

import android.os.Build;

import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.DeviceUtil;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.LocalUserInfoStorage;
import eltelor.android.view.network.httpcallback.LCBSimpleCallBack;
import eltelor.android.view.network.httpclient.HTTPClient;
import eltelor.android.view.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushClientManager {

    private static PushClientManager instance = new PushClientManager();

    private String clientId = "";
    public String userToken = "";
    private String channelCode = "";
    private String lcbClientId = "";
    private String deviceToken = "";
    /**
     * Read once when the singleton is created at class load, so BaseApplication.getInstance() must
     * already return the application by then.
     */
    private String deviceImei = DeviceUtil.getImei(BaseApplication.getInstance());
    /**
     * When false, binding goes ahead with an empty user token.
     */
    private boolean needUserToken = false;


    private PushClientManager() {

    }

    void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setUserToken(String token) {
        this.userToken = token;
    }

    public void setLcbClientId(String lcbClientId) {
        this.lcbClientId = lcbClientId;
    }

    public static PushClientManager getInstance() {
        return instance;
    }

    public void setNeedUserToken(boolean needUserToken) {
        this.needUserToken = needUserToken;
    }

    public void bindPushClient() {
        // A missing token is filled from LocalUserInfoStorage on each call, so a token saved there
        // is picked up without calling setUserToken.
        if (StringUtils.isEmpty(userToken)) {
            userToken = LocalUserInfoStorage.getUserToken();
        }

        // For example, with lcbClientId, clientId and deviceToken set but no token, the call
        // returns here only if needUserToken is true.
        if (StringUtils.isEmpty(lcbClientId) || StringUtils.isEmpty(clientId) || StringUtils.isEmpty(deviceToken) || (StringUtils.isEmpty(userToken) && needUserToken)) {
            return;
        }
        HTTPClient client = HTTPClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "push/batchBindPushClient";
        JSONObject params = new JSONObject();
        try {
            params.put("token", userToken);
            params.put("deviceType", 2);//2 android
            params.put("lcbClientId", lcbClientId);
            params.put("deviceImei", deviceImei);
            params.put("deviceToken", deviceToken);
            params.put("channelCode", channelCode);

            params.put("appVersion", AppUtils.getVersionName());
            params.put("deviceModel", android.os.Build.MODEL);
            params.put("deviceMacAddr", DeviceUtil.getMacAddress());
            // The two batch entries go in this order: the first pairs the first app sign with
            // clientId, and the second pairs the Umeng sign with deviceToken. Debug and release
            // builds differ only in the first entry's sign.
            JSONObject json1 = new JSONObject();
            JSONObject json2 = new JSONObject();
            if (AppSession.isDebug) {
                json1.put("appSign", "YOUR_GETUI_DEBUG_APP_SIGN");
                json1.put("clientId", clientId);
                json2.put("appSign", "YOUR_UMENG_APP_SIGN");
                json2.put("clientId", deviceToken);
            } else {
                json1.put("appSign", "YOUR_GETUI_RELEASE_APP_SIGN");
                json1.put("clientId", clientId);
                json2.put("appSign", "YOUR_UMENG_APP_SIGN");
                json2.put("clientId", deviceToken);
            }
            JSONArray json = new JSONArray();
            json.put(json1).put(json2);
            params.put("batchs", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.postJson(url, params.toString(), new LCBSimpleCallBack() {
            @Override
            protected void onJsonResponse(JSONObject response) {
                super.onJsonResponse(response);
                Logger.logError("sendGetUploadToken===onResponse====" + response.toString());
            }
        });
    }

    @Override
    public String toString() {
        return "PushClientManager{" +
                "clientId='" + clientId + '\'' +
                ", userToken='" + userToken + '\'' +
                ", lcbClientId='" + lcbClientId + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                '}';
    }
}

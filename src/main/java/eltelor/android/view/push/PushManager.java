/*
 * Process-wide singleton that collects the values needed to bind this device for push (user token,
 * client id, push device token and channel code) and posts them to the server's
 * push/batchBindPushClient endpoint. PushConfig stores the device token once Umeng registration
 * succeeds; the other values come in through the setters. bindPushClient does nothing until both
 * the client id and the device token are non-empty, so it has to be called again after the later
 * of the two arrives.
 */
package eltelor.android.view.push;

import android.os.Build;

import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.DeviceUtil;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushManager
{

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static PushManager instance = new PushManager();
    public String userToken            = "";
    private String channelCode         = "";
    private String lcbClientId         = "";
    private String deviceToken         = "";
    private boolean enabled            = false;

    private PushManager()
    {
    }

    public static PushManager getInstance()
    {
        return instance;
    }

    /**
     * 提交用户token、lcbClientId、设备信息及推送deviceToken，绑定推送客户端
     */
    public void bindPushClient()
    {
        // Falls back to the cached login token when no user token has been set.
        if (StringUtils.isEmpty(userToken))
        {
            userToken = LoginCacheHelper.getUserToken();
        }
        // Returns silently without a request when either id is empty; an empty user token or
        // channel code does not stop the call.
        if (StringUtils.isEmpty(lcbClientId) || StringUtils.isEmpty(deviceToken))
        {
            return;
        }
        HttpClient httpClient = HttpClient.getInstance();
        String sendUrl = AppSession.getInstance().getSoaUrl() + "push/batchBindPushClient";
        JSONObject param = new JSONObject();
        try
        {
            param.put("token", userToken);
            param.put("deviceType", 2);
            param.put("lcbClientId", lcbClientId);
            param.put("deviceImei", DeviceUtil.getImei(BaseApplication.getInstance()));
            param.put("deviceToken", deviceToken);
            param.put("channelCode", channelCode);
            param.put("appVersion", AppUtils.getVersionName());
            param.put("deviceModel", Build.MODEL);//型号
            param.put("deviceMacAddr", DeviceUtil.getMacAddress());
            // The batch entry pairs an app signature, chosen by the debug flag, with the push
            // device token as clientId.
            JSONObject batch = new JSONObject();
            if (AppSession.isDebug)
            {
                //调试包推送签名
                batch.put("appSign", "YOUR_UMENG_APP_SIGN");
                batch.put("clientId", deviceToken);
            } else
            {
                //发布包推送签名
                batch.put("appSign", "YOUR_UMENG_APP_SIGN");
                batch.put("clientId", deviceToken);
            }
            // The server receives batchs as an array holding exactly this one entry.
            JSONArray perBatch = new JSONArray();
            perBatch.put(batch);
            param.put("batchs", perBatch);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The post is sent even if building the JSON threw partway, in which case only the fields
        // put before the failure go out; the response is only logged.
        httpClient.post(sendUrl, param.toString(), new JsonResponseCallback()
        {
            @Override
            protected void onData(JSONObject data)
            {
                super.onData(data);
                Logger.logError("sendGetUploadToken===onResponse====" + data.toString());
            }
        });
    }

    public void setChannelCode(String channelCode)
    {
        this.channelCode = channelCode;
    }

    public void setDeviceToken(String deviceToken)
    {
        this.deviceToken = deviceToken;
    }

    public void setLcbClientId(String lcbClientId)
    {
        this.lcbClientId = lcbClientId;
    }

    public void setUserToken(String userToken)
    {
        this.userToken = userToken;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public String toString()
    {
        // Includes the user token, client id and device token, but not channel code.
        return "PushClientManager{" +
                ", userToken='" + userToken + '\'' +
                ", lcbClientId='" + lcbClientId + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                '}';
    }

}

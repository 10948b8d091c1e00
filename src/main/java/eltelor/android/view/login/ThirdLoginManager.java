/*
 * Sends third-party login, phone-binding, phone login and verification-code requests to server
 * endpoints built from the AppSession base URL or SOA URL. Each method builds a JSON body, often
 * with the channel, the cp id and the GCJ-02 location, and posts it through the shared HttpClient.
 * Responses arrive in anonymous JsonResponseCallback subclasses that sort them with isStatusOk and
 * isMaintenance and pass the outcome to one of three callback types. Third-party login results are
 * packed into a ThirdLoginModel inside a Bundle, which is also kept in the shared loginModel
 * field. bundleToJson turns such a Bundle back into a response-shaped JSON envelope.
 */
package eltelor.android.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import eltelor.android.view.AppSession;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.LoadingDialogHelper;
import eltelor.android.view.model.ThirdLoginModel;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.PrefsHelper;

import org.json.JSONObject;

public class ThirdLoginManager {

    /**
     * Lazily created shared instance; getInstance sets it once and nothing here resets it.
     */
    private static ThirdLoginManager instance;

    /**
     * Checks for an instance, then takes the class lock and checks again, so threads racing on the
     * first call construct the object at most once.
     */
    public static ThirdLoginManager getInstance() {
        if (instance == null) {
            synchronized (ThirdLoginManager.class) {
                if (instance == null)
                    instance = new ThirdLoginManager();
            }
        }
        return instance;
    }

    /**
     * Holds the model from the latest buildThirdLoginBundle call. Each call replaces it, so after
     * overlapping third-party logins it reflects whichever response was processed last.
     */
    public ThirdLoginModel loginModel;

    /**
     * Result channel for the QQ, WeChat and Weibo logins. onSuccess gets the user's mobileStatus
     * and the Bundle from buildThirdLoginBundle. Every failure these methods report uses status 0
     * and a fixed message.
     */
    public interface ThirdLoginCallback {
        void onSuccess(int mobileStatus, Bundle bundle);
        void onFailure(int status, String message);
    }

    /**
     * 回调
     */
    public abstract static class LoginCallback {
        /**
         * Every method here that uses this callback reports success with status 1 and passes the
         * whole response object, not just its result.
         */
        public abstract void onSuccess(int status, JSONObject data);

        /**
         * Failures use status 2, with the server text from getMessage or a fixed message when the
         * request itself fails.
         */
        public abstract void onFailure(int status, String message);
        /**
         * Empty by default, so a subclass that does not override it gets no notice when a
         * send-code request takes the isMaintenance branch. The argument is the response's
         * "result" string.
         */
        protected void onVerifyRequired(String verifyInfo) {}
    }


    /**
     * Status-free variant used by sendLoginSms and sendLoginVoiceSms. On success the payload is an
     * empty string for SMS and the full response text for voice.
     */
    public abstract static class CaptchaCallback {
        public abstract void onSuccess(String json);
        public abstract void onFailure(String message);
    }


    // QQ openId登录
    public void loginWithQQ(final String token, final String openId, final ThirdLoginCallback callback) {
        HttpClient httpClient = HttpClient.getInstance();
        // Third-party logins go to the base URL's gateway_ext paths, while the phone-based methods
        // below use the SOA URL.
        String url = AppSession.getInstance().getBaseUrl() + "gateway_ext/QQApp/login";
        JSONObject jsonObject = new JSONObject();
        // If a put throws, the catch only prints it, and the request below is still posted with
        // the fields added before the failure.
        try {
            jsonObject.put("code", token);
            jsonObject.put("openid", openId);
            jsonObject.put("cpId", AppUtils.getChannel());
            JSONObject source = new JSONObject();
            source.put("orgCpId", SensorsTracker.getCpId());
            // Source metadata is nested under "source" rather than sent as top-level fields.
            jsonObject.put("source", source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.post(url, jsonObject.toString(), new JsonResponseCallback() {
            @Override
            public void onError(String e) {
                if (callback != null) {
                    callback.onFailure(0, "授权失败");
                }
            }

            @Override
            protected void onData(JSONObject data) {
                if (callback != null) {
                    // mobileStatus stays 0 unless result.user carries the key. For example,
                    // {"result":{"user":{"mobileStatus":1}}} yields 1, while
                    // {"result":{"user":{}}} or no user yields 0.
                    boolean isSuccess = isStatusOk(data);
                    int mobileStatus = 0;
                    if (isSuccess) {
                        JSONObject result = data.optJSONObject("result");
                        if (result != null) {
                            JSONObject user = result.optJSONObject("user");
                            if (user != null && user.has("mobileStatus")) {
                                mobileStatus = user.optInt("mobileStatus");
                            }
                            // Building the bundle also replaces the shared loginModel field as a
                            // side effect.
                            callback.onSuccess(mobileStatus, buildThirdLoginBundle(result));
                        }
                    } else {
                        callback.onFailure(0, "授权失败");
                    }

                }
            }
        });
    }

    // 微信
    public void loginWithWechat(String code, final ThirdLoginCallback callback) {
        // When the code is empty, the method returns before any request and without calling the
        // callback, so a caller waiting on the callback hears nothing.
        if (StringUtils.isEmpty(code)) {
            return;
        }

        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getBaseUrl() + "gateway_ext/WechatApp/login";
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("code", code);
            jsonObject.put("cpId", AppUtils.getChannel());
            JSONObject sourceJson = new JSONObject();
            sourceJson.put("orgCpId", SensorsTracker.getCpId());
            // Coordinates are read in the GCJ-02 system and concatenated with "" so they are sent
            // as JSON strings rather than numbers.
            sourceJson.put("lonGd", LCLocationManager.getInstance().getLongitude(LCLocationManager.LocationType.GCJ02Type) + "");
            sourceJson.put("latGd", LCLocationManager.getInstance().getLatitude(LCLocationManager.LocationType.GCJ02Type) + "");
            jsonObject.put("source", sourceJson);

        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.post(url, jsonObject.toString(), new JsonResponseCallback() {
            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onFailure(0, "授权失败");
                }
            }

            @Override
            protected void onData(JSONObject data) {
                if (callback != null) {
                    boolean isSuccess = isStatusOk(data);
                    int mobileStatus = 0;
                    if (isSuccess) {
                        JSONObject result = data.optJSONObject("result");
                        // A successful status without a result object is reported as a failure, so
                        // the caller always gets a callback once a response is parsed.
                        if (result != null) {
                            JSONObject user = result.optJSONObject("user");
                            if (user != null && user.has("mobileStatus")) {
                                mobileStatus = user.optInt("mobileStatus");
                            }
                            callback.onSuccess(mobileStatus, buildThirdLoginBundle(result));
                        } else {
                            callback.onFailure(0, "授权失败");
                        }
                    } else {
                        callback.onFailure(0, "授权失败");
                    }
                }
            }
        });
    }

    /**
     * 微博登录
     */
    public void loginWithWeibo(String token, String refreshToken, String uid, final ThirdLoginCallback callback) {
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getBaseUrl() + "gateway_ext/WeiboApp/login";
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends both tokens and the uid as given; a null argument would be stored under its
            // key by put as the JSON null handling of org.json decides.
            jsonObject.put("access_token", token);
            jsonObject.put("refresh_token", refreshToken);
            jsonObject.put("uid", uid);
            jsonObject.put("cpId", AppUtils.getChannel());
            JSONObject sourceJson = new JSONObject();
            sourceJson.put("orgCpId", SensorsTracker.getCpId());
            jsonObject.put("source", sourceJson);

        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.post(url, jsonObject.toString(), new JsonResponseCallback() {
            @Override
            public void onError(String e) {
                if (callback != null) {
                    // Only the transport error text is logged; nothing from the request body is
                    // written.
                    Logger.logDebug("login_error_info_" + e.toString());
                    callback.onFailure(0, "授权失败");
                }
            }

            @Override
            protected void onData(JSONObject data) {
                // 响应中含登录 token，只记录状态码
                Logger.logDebug("login_error_info" + data.optString("statusCode"));
                if (callback != null) {
                    boolean isSuccess = isStatusOk(data);
                    int mobileStatus = 0;
                    // Same decision tree as the WeChat login: status ok with a result gives
                    // onSuccess, and every other case gives onFailure(0, fixed message).
                    if (isSuccess) {
                        JSONObject result = data.optJSONObject("result");
                        if (result != null) {
                            JSONObject user = result.optJSONObject("user");
                            if (user != null && user.has("mobileStatus")) {
                                mobileStatus = user.optInt("mobileStatus");
                            }
                            callback.onSuccess(mobileStatus, buildThirdLoginBundle(result));
                        } else {
                            callback.onFailure(0, "授权失败");
                        }
                    } else {
                        callback.onFailure(0, "授权失败");
                    }

                }
            }
        });
    }


    /**
     * 绑定手机
     */
    public void bindMobile(String mobile, String code, String ip, String token, final LoginCallback callback) {
        HttpClient httpClient = HttpClient.getInstance();
        // Phone binding goes to the SOA URL and passes the token argument through unchanged
        // alongside the SMS code and client IP.
        String url = AppSession.getInstance().getSoaUrl() + "user/bindMobile";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
            jsonObject.put("code", code);
            jsonObject.put("clientIp", ip);
            jsonObject.put("lonGd", LCLocationManager.getInstance().getLongitude(LCLocationManager.LocationType.GCJ02Type) + "");
            jsonObject.put("latGd", LCLocationManager.getInstance().getLatitude(LCLocationManager.LocationType.GCJ02Type) + "");
            jsonObject.put("token", token);
            // Unlike the third-party logins, the post sits inside the try, so a failure while
            // building the body means no request is sent and the callback never fires. The timeout
            // argument here is 60, against 30 in the voice-code methods.
            httpClient.postWithTimeout(url, jsonObject.toString(), 60, new JsonResponseCallback() {
                @Override
                public void onError(String e) {
                    if (callback != null) {
                        // Transport errors are reported with status 2 and a fixed message, the
                        // same status used for server-side rejections below.
                        callback.onFailure(2, "服务异常");
                    }
                }

                @Override
                protected void onData(JSONObject data) {
                    if (callback != null) {
                        if (isStatusOk(data)) {
                            callback.onSuccess(1, data);
                        } else {
                            // On a non-ok status the server's own message from getMessage is
                            // handed to the caller.
                            callback.onFailure(2, getMessage(data));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机验证码登录
     */
    public void loginWithSms(String phoneNumber, String smsCode, final LoginCallback callback) {
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/smsLogin";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phoneNumber);
            jsonObject.put("code", smsCode);
            jsonObject.put("cpId", AppUtils.getChannel());
            JSONObject loginSource = new JSONObject();
            LCLocationManager locationManager = LCLocationManager.getInstance();
            // placeId comes from the stored city id preference and city from the user's chosen
            // city name, so the server sees the browsing city as well as the coordinates.
            loginSource.put("placeId", locationManager.getCityIdPref());
            String cityName = locationManager.getUserCityName();
            loginSource.put("city", cityName);//当前浏览的城市
            loginSource.put("orgCpId", SensorsTracker.getCpId());
            loginSource.put("lonGd", LCLocationManager.getInstance().getLongitude(LCLocationManager.LocationType.GCJ02Type) + "");
            loginSource.put("latGd", LCLocationManager.getInstance().getLatitude(LCLocationManager.LocationType.GCJ02Type) + "");
            jsonObject.put("source", loginSource);
            // The debug log prints only the source block, which holds location and channel data
            // but not the mobile number or code.
            Logger.logDebug("login_info" + loginSource.toString());
            // Posted inside the try, so an exception while building the body skips the request and
            // leaves the callback uncalled.
            httpClient.post(url, jsonObject.toString(), new JsonResponseCallback() {
                @Override
                public void onError(String e) {
                    if (callback != null) {
                        callback.onFailure(2, "网络异常");
                    }
                }

                @Override
                protected void onData(JSONObject data) {
                    if (callback != null) {
                        if (isStatusOk(data)) {
                            callback.onSuccess(1, data);
                        } else {
                            callback.onFailure(2, getMessage(data));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定手机
     */
    public void sendBindSms(String phoneNumber, String captcha, String token, final LoginCallback callback) {
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/sendSecurityBindSms";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phoneNumber);
            jsonObject.put("captchaToken", captcha);
            jsonObject.put("captchaCode", token);
            Logger.logDebug("sendBindVoiceSms===1====" + jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.post(url, jsonObject.toString(), new JsonResponseCallback() {
            @Override
            public void onError(String e) {
                if (callback != null) {
                    callback.onFailure(2, "网络异常");
                }
            }

            @Override
            protected void onData(JSONObject data) {
                // Three outcomes: ok status gives onSuccess(1, data); isMaintenance gives
                // onVerifyRequired with data's "result" string (empty when absent, per optString);
                // anything else gives onFailure(2, getMessage(data)).
                if (isStatusOk(data)) {
                    callback.onSuccess(1, data);
                } else {
                    if (isMaintenance(data)) {
                        callback.onVerifyRequired(data.optString("result"));
                    } else {
                        callback.onFailure(2, getMessage(data));
                    }
                }
            }
        });
    }

    /**
     * 绑定手机
     */
    public void sendBindVoiceSms(String phoneNumber, String captcha, String token, final LoginCallback callback) {
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/sendSecurityBindVoiceSms";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phoneNumber);
            jsonObject.put("captchaCode", token);
            jsonObject.put("captchaToken", captcha);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Voice codes use postWithTimeout with 30 instead of the plain post used for text SMS.
        httpClient.postWithTimeout(url, jsonObject.toString(), 30, new JsonResponseCallback() {
            @Override
            public void onError(String e) {
                if (callback != null) {
                    callback.onFailure(2, "网络异常");
                }
            }

            @Override
            protected void onData(JSONObject data) {
                if (callback != null) {
                    if (isStatusOk(data)) {
                        callback.onSuccess(1, data);
                    } else {
                        // Same maintenance branch as sendBindSms: the "result" string goes to
                        // onVerifyRequired, which does nothing unless overridden.
                        if (isMaintenance(data)) {
                            callback.onVerifyRequired(data.optString("result"));
                        } else {
                            callback.onFailure(2, getMessage(data));
                        }
                    }
                }
            }
        });
    }

    /**
     * 找回密码发送验证码
     */
    public void sendFindPasswordVoiceSms(String phoneNumber) {
        // Fire-and-forget request with no callback: transport errors are ignored and the response
        // is only logged, so callers learn nothing about delivery.
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/sendFindPwdVoiceSms";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phoneNumber);
            Logger.logDebug("sendFindPwdVoiceSms===1====" + jsonObject.toString());
            // The post sits inside the try, so a body-building failure means no request.
            httpClient.post(url, jsonObject.toString(), new JsonResponseCallback() {
                @Override
                public void onError(String e) {
                }

                @Override
                protected void onData(JSONObject data) {
                    Logger.logDebug("sendFindPwdVoiceSms:  " + data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 登录发送短信验证码
     */
    public void sendLoginSms(String phoneNumber, String code, String token, final CaptchaCallback callback) {
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/sendSecurityLoginSms";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phoneNumber);
            jsonObject.put("captchaToken", code);
            jsonObject.put("captchaCode", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.post(url, jsonObject.toString(), new JsonResponseCallback() {
            @Override
            public void onError(String e) {
                if (callback != null) {
                    callback.onFailure("网络异常");
                }
            }

            @Override
            protected void onData(JSONObject data) {
                if (callback != null) {
                    if (isStatusOk(data)) {
                        // Success carries an empty string, so callers of this variant cannot read
                        // the response; sendLoginSmsForResult posts to the same endpoint and
                        // returns the full object.
                        callback.onSuccess("");
                    } else {
                        // Every non-ok status, including the maintenance case handled elsewhere,
                        // becomes a plain failure here because CaptchaCallback has no verification
                        // hook.
                        callback.onFailure(getMessage(data));
                    }
                }
            }
        });
    }

    /**
     * 登录发送语音验证码
     */
    public void sendLoginVoiceSms(String phoneNumber, String code, String token, final CaptchaCallback callback) {
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/sendSecurityLoginVoiceSms";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phoneNumber);
            jsonObject.put("captchaToken", code);
            jsonObject.put("captchaCode", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.postWithTimeout(url, jsonObject.toString(), 30, new JsonResponseCallback() {
            @Override
            public void onError(String e) {
                if (callback != null) {
                    callback.onFailure("服务异常");
                }
            }

            @Override
            protected void onData(JSONObject data) {
                if (callback != null) {
                    if (isStatusOk(data)) {
                        // The voice variant passes the whole response serialized as text, unlike
                        // the SMS variant's empty string.
                        callback.onSuccess(data.toString());
                    } else {
                        callback.onFailure(getMessage(data));
                    }
                }
            }
        });
    }

    /**
     * 登录发送短信验证码，结果通过 LoginCallback 返回
     */
    public void sendLoginSmsForResult(String phoneNumber, String code, String token, final LoginCallback callback) {
        HttpClient httpClient = HttpClient.getInstance();
        // Same endpoint and body as sendLoginSms; only the callback type and the handling of the
        // maintenance case differ.
        String url = AppSession.getInstance().getSoaUrl() + "user/sendSecurityLoginSms";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phoneNumber);
            jsonObject.put("captchaToken", code);
            jsonObject.put("captchaCode", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.post(url, jsonObject.toString(), new JsonResponseCallback() {
            @Override
            protected void onError(String e) {
                if (callback != null) {
                    callback.onFailure(2, "网络异常");
                }
            }

            @Override
            protected void onData(JSONObject data) {
                if (callback != null) {
                    if (isStatusOk(data)) {
                        callback.onSuccess(1, data);
                    } else {
                        // In the maintenance case onVerifyRequired fires only when "result" is
                        // non-empty; with an empty result neither it nor onFailure is called, so
                        // the caller gets no callback at all.
                        if (isMaintenance(data)) {
                            String verifyInfo = data.optString("result");
                            if (!StringUtils.isEmpty(verifyInfo)) {
                                callback.onVerifyRequired(verifyInfo);
                            }
                        } else {
                            callback.onFailure(2, getMessage(data));
                        }
                    }
                }
            }
        });
    }

    /**
     * 登录发送语音验证码，结果通过 LoginCallback 返回
     */
    public void sendLoginVoiceSmsForResult(String phoneNumber, String code, String token, final LoginCallback callback) {
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/sendSecurityLoginVoiceSms";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phoneNumber);
            jsonObject.put("captchaToken", code);
            jsonObject.put("captchaCode", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.postWithTimeout(url, jsonObject.toString(), 30, new JsonResponseCallback() {
            @Override
            public void onError(String e) {
                if (callback != null) {
                    callback.onFailure(2, "服务异常");
                }
            }

            @Override
            protected void onData(JSONObject data) {
                if (callback != null) {
                    // Read before branching but used only in the maintenance branch, where it is
                    // passed on even when empty, unlike the empty check in sendLoginSmsForResult.
                    String verifyInfo = data.optString("result");
                    if (isStatusOk(data)) {
                        callback.onSuccess(1, data);
                    } else if (isMaintenance(data)) {
                        callback.onVerifyRequired(verifyInfo);
                    } else {
                        callback.onFailure(2, getMessage(data));
                    }
                }
            }
        });
    }

    /**
     * Converts a third-party login result object into a ThirdLoginModel. The nested userInfo, user
     * and oauthUser objects are stored as JSON text, and token and now are stored as strings;
     * optString yields "" when a key is missing. The model is stored under "data" in a new Bundle
     * and also left in loginModel, and bundleToJson reverses this.
     */
    public Bundle buildThirdLoginBundle(JSONObject jsonObject) {
        // A fresh model each call, so fields absent from this response never carry over from an
        // earlier login.
        loginModel = new ThirdLoginModel();
        Bundle bundle = new Bundle();
        try {
            JSONObject userInfo = jsonObject.optJSONObject("userInfo");
            JSONObject user = jsonObject.optJSONObject("user");
            String token = jsonObject.optString("token");
            String now = jsonObject.optString("now");
            JSONObject oauthUser = jsonObject.optJSONObject("oauthUser");
            // Missing nested objects leave the matching model field unset, which bundleToJson then
            // treats as absent.
            if (userInfo != null) {
                loginModel.setUserInfo(userInfo.toString());
            }
            if (user != null) {
                loginModel.setUser(user.toString());
            }
            loginModel.setToken(token);
            loginModel.setNow(now);
            if (oauthUser != null) {
                loginModel.setOauthUser(oauthUser.toString());
            }
            // The "data" key is the one bundleToJson and the bound-number screen read back.
            bundle.putSerializable("data", loginModel);

        } catch (Exception e) {
            // Even if reading the response throws, the partly filled model is still put into the
            // bundle, so callers always receive a bundle with "data".
            bundle.putSerializable("data", loginModel);
        }
        return bundle;
    }

    /**
     * Rebuilds a response-shaped JSON object from a bundle made by buildThirdLoginBundle, parsing
     * the stored JSON strings back into objects. For example, a model with user "{\"id\":1}",
     * token "t", now "" and empty oauthUser and userInfo becomes
     * {"result":{"user":{"id":1},"token":"t","now":""},"statusCode":"200","msg":"ok"}.
     */
    public JSONObject bundleToJson(Bundle bundle) {
        if (bundle == null) {
            // A null bundle also closes any loading dialog before returning null, so callers need
            // not dismiss it themselves on this path.
            LoadingDialogHelper.dismiss();
            return null;
        }
        // The value under "data" must be a ThirdLoginModel, or the cast throws outside any try.
        ThirdLoginModel model = (ThirdLoginModel) bundle.get("data");
        JSONObject resultJson = new JSONObject();
        String token = "";
        String now = "";
        String oauthUser = "";
        JSONObject userInfo = null;
        if (model != null) {
            token = model.getToken();
            now = model.getNow();
            oauthUser = model.getOauthUser();
        }
        try {
            String user = model.getUser();
            JSONObject userJson = null;
            // Empty or null stored strings are skipped, so "user" and "userInfo" appear in the
            // result only when they held text.
            if (user != null && !TextUtils.isEmpty(user)) {
                userJson = new JSONObject(user);
            }
            String userInfoString = model.getUserInfo();
            if (userInfoString != null && !TextUtils.isEmpty(userInfoString)) {
                userInfo = new JSONObject(userInfoString);
            }

            // If a stored string is not valid JSON, the parse throws into the catch, and
            // resultJson keeps only the fields put before that point.
            JSONObject oauthUserJson = TextUtils.isEmpty(oauthUser) ? null : new JSONObject(oauthUser);
            if (userJson != null) {
                resultJson.put("user", userJson);
            }
            if (userInfo != null)
                resultJson.put("userInfo", userInfo);
            resultJson.put("token", token);
            // Putting a null value with org.json removes the key, so an empty oauthUser leaves
            // "oauthUser" out of the result entirely.
            resultJson.put("oauthUser", oauthUserJson);
            resultJson.put("now", now);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wraps the rebuilt result in the same statusCode and msg envelope a successful server
        // reply has, so code that expects a login response can handle it unchanged.
        JSONObject json = new JSONObject();
        try {
            json.put("result", resultJson);
            json.put("statusCode", "200");
            json.put("msg", "ok");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 结果中含登录 token，只记录状态码
        Logger.logDebug("handleThirdLoginBundleToJson:" + json.optString("statusCode"));
        return json;
    }

    /**
     * 检测当前微信是否绑定
     */
    public void checkWechatBinding() {
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getBaseUrl() + "gateway/user/getBindWechatAuth";
        JSONObject jsonObject = new JSONObject();
        Logger.logDebug("check_bind2");
        try {
            // The user id is read from the default preferences under "prefs_uid"; if it is
            // missing, the request is sent with whatever value PrefsHelper returns.
            jsonObject.put("userId", PrefsHelper.getDefaultString(BaseApplication.getInstance(), "prefs_uid"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.post(url, jsonObject.toString(), new JsonResponseCallback() {

            @Override
            protected void onError(String e) {
                // Calling super first keeps the base class's own error handling before the extra
                // logging.
                super.onError(e);
                Logger.logDebug("bind_wechat_error" + e);
            }

            @Override
            protected void onData(JSONObject data) {
                super.onData(data);
                Logger.logDebug("bind_wechat_info" + data);
                // The binding result is only logged: a non-empty providerId logs a bound marker,
                // and nothing is returned or stored.
                if (isStatusOk(data)) {
                    JSONObject result = data.optJSONObject("result");
                    if (result != null) {
                        Logger.logDebug("wechat_response" + result.toString());
                        result.optString("provider");
                        String providerId = result.optString("providerId");
                        if (providerId != null && !providerId.isEmpty()) {
                            Logger.logDebug("wechat_bind_info_bound");
                        }
                    }
                }

            }

            @Override
            protected void onLoginExpired() {
                // Login-expired handling is left to the base class; this override only adds a log
                // line.
                super.onLoginExpired();
                Logger.logDebug("bind_wechat_disable");
            }
        });
    }

    /**
     * 绑定微信
     *
     * @param code 微信授权码
     */
    public void bindWechat(String code) {
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getBaseUrl() + "gateway/user/bindWechatAuth";
        JSONObject jsonObject = new JSONObject();
        try {
            // The request pairs the configured app id, the stored user id and the WeChat
            // authorization code.
            jsonObject.put("appId", "YOUR_WECHAT_APP_ID");
            jsonObject.put("userId", PrefsHelper.getDefaultString(BaseApplication.getInstance(), "prefs_uid"));
            jsonObject.put("code", code);

        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.post(url, jsonObject.toString(), new JsonResponseCallback() {
            @Override
            protected void onError(String e) {
                super.onError(e);
                Logger.logDebug("bind_wechat_error" + e);
            }

            @Override
            protected void onData(JSONObject data) {
                // The outcome is only logged after the base handling runs; callers get no result
                // from this method.
                super.onData(data);
                Logger.logDebug("bind_wechat_info" + data);
            }

            @Override
            protected void onLoginExpired() {
                super.onLoginExpired();
                Logger.logDebug("bind_wechat_disable");
            }
        });
    }

    /**
     * 一键登录
     */
    public void flashLogin(String token, final LoginCallback callback) {
        HttpClient httpClient = HttpClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/flashLogin";
        JSONObject jsonObject = new JSONObject();
        try {
            // The type field is fixed at 1, and the token argument is sent as flashToken together
            // with the channel.
            jsonObject.put("type",1);
            jsonObject.put("flashToken", token);
            jsonObject.put("cpId", AppUtils.getChannel());
            JSONObject loginSource = new JSONObject();
            LCLocationManager locationManager = LCLocationManager.getInstance();
            // Same source block as loginWithSms: city id, city name, cp id and GCJ-02 coordinates.
            loginSource.put("placeId", locationManager.getCityIdPref());
            String cityName = locationManager.getUserCityName();
            loginSource.put("city", cityName);//当前浏览的城市
            loginSource.put("orgCpId", SensorsTracker.getCpId());
            loginSource.put("lonGd", LCLocationManager.getInstance().getLongitude(LCLocationManager.LocationType.GCJ02Type) + "");
            loginSource.put("latGd", LCLocationManager.getInstance().getLatitude(LCLocationManager.LocationType.GCJ02Type) + "");
            jsonObject.put("source", loginSource);
            Logger.logDebug("login_info" + loginSource.toString());
            // Posted inside the try, so a failure while building the body means no request and no
            // callback.
            httpClient.post(url, jsonObject.toString(), new JsonResponseCallback() {
                @Override
                public void onError(String e) {
                    if (callback != null) {
                        callback.onFailure(2, "网络异常");
                    }
                }

                @Override
                protected void onData(JSONObject data) {
                    if (callback != null) {
                        if (isStatusOk(data)) {
                            callback.onSuccess(1, data);
                        } else {
                            callback.onFailure(2, getMessage(data));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the given bundle's extras into an explicit intent for LCLoginBoundNumActivity and
     * starts it from the application's current activity.
     */
    public void openBoundNumActivity(Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The current activity serves as both the intent's context and the starter, so this must
        // run while an activity is in the foreground.
        Activity context = BaseApplication.getInstance().getCurrentActivity();
        intent.setClass(context, LCLoginBoundNumActivity.class);
        context.startActivity(intent);
    }

}

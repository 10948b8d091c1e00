/*
 * Sends the login-related POST requests (SMS and voice verification codes, SMS login, mobile
 * binding, and WeChat, Weibo and QQ third-party login) through the shared HTTPClient, and turns
 * each JSON reply into calls on a caller-supplied callback. Each request builds a JSONObject body,
 * appends an endpoint path to the SOA or base URL held by AppSession, and then branches on
 * isStatusOk and getMessage inside an LCBSimpleCallBack. Third-party login results go through
 * buildThirdLoginBundle, which packs them into a ThirdLoginModel kept both in the thirdLoginModel
 * field and in a Bundle. openBoundNumActivity carries such a Bundle to LCLoginBoundNumActivity,
 * and bundleToJson rebuilds a reply-shaped JSONObject from it. Callers reach the class through one
 * lazily created instance, so thirdLoginModel always holds whatever the latest bundle build set.
 */
package eltelor.android.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.LoadingDialogHelper;
import eltelor.android.view.model.ThirdLoginModel;
import eltelor.android.view.network.httpcallback.LCBSimpleCallBack;
import eltelor.android.view.network.httpclient.HTTPClient;
import eltelor.android.view.utils.AppUtils;

import org.json.JSONObject;

/**
 * 登录相关的网络请求
 */

public class LoginHttpManager {
    /**
     * The shared instance; it stays null until the first getInstance call creates it.
     */
    private static LoginHttpManager instance = null;
    /**
     * Replaced, not updated, by every buildThirdLoginBundle call, so it reflects only the most
     * recent third-party login reply handled by this instance.
     */
    public ThirdLoginModel thirdLoginModel;

    /**
     * The first null check skips locking once the instance exists; only callers that see null
     * enter the class lock.
     */
    public static LoginHttpManager getInstance() {
        if (instance == null) {
            synchronized (LoginHttpManager.class) {
                // Checked again under the lock so that two threads racing past the outer check
                // cannot both construct an instance.
                if (instance == null) {
                    instance = new LoginHttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * /user/sendSecurityLoginSms 获取短信登录的验证码
     *
     * @param param0   手机号
     * @param param1   极验token
     * @param param2   极验validate
     * @param callBack
     */
    public void sendSecurityLoginSms(String param0, String param1, String param2, final SmsLoginHttpCallBack callBack) {
        // Requests an SMS login code for a mobile number, sending the captcha token and code with
        // it, through postJson with the client's default timeout. Replies reach
        // SmsLoginHttpCallBack as one of three outcomes: onSuccess(1, reply), onResult with the
        // server's result text, or onError with code 2.
        HTTPClient mClient = HTTPClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/sendSecurityLoginSms";
        JSONObject mParams = new JSONObject();
        // A failed put is only printed; the request below is still sent with whichever fields were
        // added before the failure.
        try {
            mParams.put("mobile", param0);
            mParams.put("captchaToken", param1);
            mParams.put("captchaCode", param2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mClient.postJson(url, mParams.toString(), new LCBSimpleCallBack() {
            @Override
            protected void onJsonResponse(JSONObject jsonObject) {
                if (callBack != null) {
                    // When the status check passes, the whole reply object is handed on with code
                    // 1.
                    if (isStatusOk(jsonObject)) {
                        callBack.onSuccess(1, jsonObject);
                    } else if (!StringUtils.isEmpty(getMessage(jsonObject))) {
                        // This branch runs when getMessage is non-empty, yet it forwards the
                        // reply's result field rather than the message. If result is missing,
                        // optString gives an empty string, StringUtils.isEmpty holds, and no
                        // callback method runs at all.
                        String msg = jsonObject.optString("result");
                        if (!StringUtils.isEmpty(msg))
                            callBack.onResult(msg);
                    } else {
                        // Reached only when the status check fails and getMessage counts as empty,
                        // so onError receives that empty message.
                        callBack.onError(2, getMessage(jsonObject));
                    }
                }
            }

            @Override
            protected void onErrorMessage(String error) {
                // Transport-level failures discard the error text and report code 2 with an empty
                // message.
                if (callBack != null) {
                    callBack.onError(2, "");
                }
            }
        });
    }

    /**
     * Calls the same endpoint with the same body as sendSecurityLoginSms but reports to the
     * string-only SmsGraphisHttpCallBack. Success passes an empty string, and every non-ok reply
     * goes to onError with getMessage. There is no onResult path here.
     */
    public void sendSecurityLoginSmsGraphic(String param0, String param1, String param2, final SmsGraphisHttpCallBack callBack) {
        HTTPClient mClient = HTTPClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/sendSecurityLoginSms";
        JSONObject mParams = new JSONObject();
        try {
            mParams.put("mobile", param0);
            mParams.put("captchaToken", param1);
            mParams.put("captchaCode", param2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mClient.postJson(url, mParams.toString(), new LCBSimpleCallBack() {
            @Override
            protected void onJsonResponse(JSONObject jsonObject) {
                if (callBack != null) {
                    if (isStatusOk(jsonObject)) {
                        callBack.onSuccess("");
                    } else {
                        callBack.onError(getMessage(jsonObject));
                    }
                }
            }

            @Override
            public void onErrorMessage(String error) {
                if (callBack != null) {
                    callBack.onError("");
                }
            }
        });
    }



    /**
     * A callback that works only with strings. In this file onSuccess receives either an empty
     * string or the full reply text, depending on which send method calls it.
     */
    public static abstract class SmsGraphisHttpCallBack {
        public abstract void onSuccess(String jsonObject);
        public abstract void onError(String errorMsg);
    }

    /**
     * The callback for code sending, SMS login and binding. In this file code 1 always accompanies
     * success and code 2 every failure, whether from the server or from transport.
     */
    public static abstract class SmsLoginHttpCallBack {
        public abstract void onSuccess(int code, JSONObject jsonObject);
        public abstract void onError(int code, String errorMsg);
        /**
         * Optional hook with an empty default body. Subclasses that do not override it silently
         * drop the server text that the send-code methods route here.
         */
        protected void onResult(String msg) {

        }

    }


    /**
     * /user/smsLogin
     * 短信登录
     *   mobile
     *   code
     */
    public void smsLogin(String param0, String param1, final SmsLoginHttpCallBack callBack) {
        // Logs in with a mobile number and SMS code, adds AppUtils.getClientInfo to the body, and
        // posts with a timeout argument of 60. Every non-ok reply becomes onError(2, getMessage),
        // since this method has no onResult branch.
        HTTPClient mClient = HTTPClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/smsLogin";
        JSONObject mParams = new JSONObject();
        // The post sits inside this try. An exception while building the body therefore skips the
        // request entirely, and the callback is never invoked.
        try {
            mParams.put("mobile", param0);
            mParams.put("code", param1);
            mParams.put("", AppUtils.getClientInfo());
            // Logs the mobile number at error level before sending.
            Logger.logError("sendsmsLogin===1====" + param0);
            mClient.postJsonWithTimeout(url, mParams.toString(), 60, new LCBSimpleCallBack() {
                @Override
                protected void onJsonResponse(JSONObject response) {
                    if (callBack != null) {
                        if (isStatusOk(response)) {
                            callBack.onSuccess(1, response);
                        } else {
                            callBack.onError(2, getMessage(response));
                        }
                    }
                }

                @Override
                public void onErrorMessage(String error) {
                    if (callBack != null) {
                        callBack.onError(2, "");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * /user/bindMobile
     * 绑定手机号
     *  mobile 手机号
     *  code 短信验证码
     *   clientIp  IP
     *   token 第三方token
     */
    public void bindMobile(String param0, String param1,String param2, String param3,final SmsLoginHttpCallBack callBack) {
        // Binds a mobile number using the SMS code, the client IP and a third-party token, posting
        // with a timeout argument of 60. Outcomes map to the callback exactly as in smsLogin.
        HTTPClient mClient = HTTPClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/bindMobile";
        JSONObject mParams = new JSONObject();
        // As in smsLogin, the post is inside the try, so a body-building exception means nothing
        // is sent and no callback fires.
        try {
            mParams.put("mobile", param0);
            mParams.put("code", param1);
            mParams.put("clientIp", param2);
            mParams.put("token", param3);
            mClient.postJsonWithTimeout(url, mParams.toString(), 60, new LCBSimpleCallBack() {
                @Override
                protected void onJsonResponse(JSONObject response) {
                    if (callBack != null) {
                        if (isStatusOk(response)) {
                            callBack.onSuccess(1, response);
                        } else {
                            callBack.onError(2, getMessage(response));
                        }
                    }
                }

                @Override
                public void onErrorMessage(String error) {
                    if (callBack != null) {
                        callBack.onError(2, "");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送语音短信
     * @param param0
     * @param param1
     * @param param2
     * @param callBack
     */
    public void sendSecurityLoginVoiceSms(String param0, String param1, String param2,final SmsLoginHttpCallBack callBack) {
        // Requests a voice call with the login code, using the same body as the SMS version and a
        // timeout argument of 30.
        HTTPClient mClient = HTTPClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/sendSecurityLoginVoiceSms";
        JSONObject mParams = new JSONObject();
        try {
            mParams.put("mobile", param0);
            mParams.put("captchaToken", param1);
            mParams.put("captchaCode", param2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mClient.postJsonWithTimeout(url, mParams.toString(), 30, new LCBSimpleCallBack() {
            @Override
            protected void onJsonResponse(JSONObject response) {
                if (callBack != null) {
                    // result is read before branching. So when getMessage is non-empty, onResult
                    // is called even if result is missing, in which case it receives an empty
                    // string. The text variant skips the call in that case.
                    String msg = response.optString("result");
                    if (isStatusOk(response)) {
                        callBack.onSuccess(1, response);
                    } else if (!StringUtils.isEmpty(getMessage(response))) {
                        callBack.onResult(msg);
                    } else {
                        callBack.onError(2, getMessage(response));
                    }
                }
            }

            @Override
            public void onErrorMessage(String error) {
                if (callBack != null) {
                    callBack.onError(2, "");
                }
            }
        });
    }


    /**
     * Voice-code variant for SmsGraphisHttpCallBack. Unlike sendSecurityLoginSmsGraphic, success
     * passes the entire reply as its JSON text rather than an empty string.
     */
    public void sendSecurityLoginVoiceSmsGraphic(String param0, String param1, String param2,final SmsGraphisHttpCallBack callBack) {
        HTTPClient mClient = HTTPClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/sendSecurityLoginVoiceSms";
        JSONObject mParams = new JSONObject();
        try {
            mParams.put("mobile", param0);
            mParams.put("captchaToken", param1);
            mParams.put("captchaCode", param2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mClient.postJsonWithTimeout(url, mParams.toString(), 30, new LCBSimpleCallBack() {
            @Override
            protected void onJsonResponse(JSONObject response) {
                if (callBack != null) {
                    if (isStatusOk(response)) {
                        callBack.onSuccess(response.toString());
                    } else {
                        callBack.onError(getMessage(response));
                    }
                }
            }

            @Override
            public void onErrorMessage(String error) {
                if (callBack != null) {
                    callBack.onError("");
                }
            }
        });
    }



    /**
     * /user/sendSecurityBindVoiceSms 语言形式获取绑定手机验证码
     * param0 手机号
     * param1 极验的token
     * param2 极验的validate
     * @param callBack
     */
    public void sendSecurityBindVoiceSms(String param0, String param1, String param2,final SmsLoginHttpCallBack callBack){
        // Requests a voice code for binding a mobile number, with a timeout argument of 30. Fields
        // are put in a different order, but param1 still maps to captchaToken and param2 to
        // captchaCode, matching the other send methods.
        HTTPClient mClient = HTTPClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/sendSecurityBindVoiceSms";
        JSONObject mParams = new JSONObject();
        try {
            mParams.put("mobile", param0);
            mParams.put("captchaCode", param2);
            mParams.put("captchaToken", param1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        mClient.postJsonWithTimeout(url, mParams.toString(), 30, new LCBSimpleCallBack() {
            @Override
            protected void onJsonResponse(JSONObject response) {
                if (callBack != null) {
                    if (isStatusOk(response)) {
                        callBack.onSuccess(1, response);
                    } else if (!StringUtils.isEmpty(getMessage(response))) {
                        // Same rule as the login voice method: a non-empty getMessage routes the
                        // result field to onResult, even when result is empty.
                        String msg = response.optString("result");
                        callBack.onResult(msg);
                    } else {
                        callBack.onError(2, getMessage(response));
                    }
                }
            }

            @Override
            public void onErrorMessage(String error) {
                if (callBack != null) {
                    callBack.onError(2, "");
                }
            }
        });
    }

    /**
     * 获取绑定手机号的验证码
     * @param param0 手机号
     * @param param1 安全扫码返回的token
     * @param param2 安全扫码返回的validate,安全扫码必传
     */
    public void sendSecurityBindSms(String param0, String param1, String param2, final SmsLoginHttpCallBack callBack){
        // Requests an SMS code for binding a mobile number via postJson with the default timeout.
        // The body is logged, including the number, before sending.
        HTTPClient mClient = HTTPClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/sendSecurityBindSms";
        JSONObject mParams = new JSONObject();
        try {
            mParams.put("mobile", param0);
            mParams.put("captchaToken", param1);
            mParams.put("captchaCode",param2);
            Logger.logError("sendBindVoiceSms===1====" + mParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mClient.postJson(url, mParams.toString(), new LCBSimpleCallBack() {
            @Override
            protected void onJsonResponse(JSONObject response) {
                // This handler calls callBack without a null check, so it needs a non-null
                // callback. onErrorMessage below does check for null.
                if (isStatusOk(response)) {
                    callBack.onSuccess(1, response);
                } else if (!StringUtils.isEmpty(getMessage(response))) {
                    String msg = response.optString("result");
                    callBack.onResult(msg);
                } else {
                    callBack.onError(2, getMessage(response));
                }
            }

            @Override
            public void onErrorMessage(String error) {
                if (callBack != null) {
                    callBack.onError(2, "");
                }
            }
        });
    }

    /**
     * 找回密码语音验证码
     * @param param0
     */
    public void sendFindPwdVoiceSms(String param0){
        // Fire-and-forget request for a password-recovery voice code. The reply is only logged,
        // transport errors are ignored, and the caller is given no way to learn the outcome.
        HTTPClient mClient = HTTPClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "user/sendFindPwdVoiceSms";
        JSONObject mParams = new JSONObject();
        try {
            mParams.put("mobile", param0);
            Logger.logError("sendFindPwdVoiceSms===1====" + mParams.toString());
            // Posting inside the try means an exception while building the body leaves the request
            // unsent, and nothing reports it.
            mClient.postJson(url, mParams.toString(), new LCBSimpleCallBack() {
                @Override
                protected void onJsonResponse(JSONObject response) {
                    Logger.logError("sendFindPwdVoiceSms:  " + response);
                }

                @Override
                public void onErrorMessage(String error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存数据，进入绑定手机号页面
     * @param data
     */
    public void openBoundNumActivity(Bundle data) {
        // Opens the mobile-binding screen with the given extras, starting it from whatever
        // activity BaseApplication reports as current. That activity must be non-null for setClass
        // and startActivity to work.
        Intent intent = new Intent();
        intent.putExtras(data);
        Activity activity = BaseApplication.getInstance().getCurrentActivity();
        intent.setClass(activity, LCLoginBoundNumActivity.class);
        activity.startActivity(intent);
    }


    /**
     * 微信的第三方登录
     * @param param0
     */
    public void loginWechat(String param0, final ThirdLoginHttpCallBack callBack){
        // An empty authorization code sends nothing and calls neither callback method, so the
        // caller hears nothing back.
        if(!StringUtils.isEmpty(param0)){
            HTTPClient mClient = HTTPClient.getInstance();
            // Third-party login endpoints are built on getBaseUrl, while the SMS and binding
            // endpoints above use getSoaUrl.
            String url = AppSession.getInstance().getBaseUrl() + "gateway_ext/WechatApp/login";
            JSONObject mParams = new JSONObject();
            try {
                mParams.put("code", param0);
                mParams.put("", AppUtils.getClientInfo());
                Logger.logError("sendThridLoginForWechat===request====");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mClient.postJson(url, mParams.toString(), new LCBSimpleCallBack() {
                @Override
                protected void onJsonResponse(JSONObject jsonObject) {
                    if (callBack != null) {
                        if (isStatusOk(jsonObject)) {
                            JSONObject nJsonObject = jsonObject.optJSONObject("result");
                            if (nJsonObject != null) {
                                JSONObject user = nJsonObject.optJSONObject("user");
                                // mobileStatus stays 0 when user is absent or lacks the key. For
                                // example, result {"user":{"mobileStatus":1},"token":"t"} yields
                                // onLoginData(1, bundle), and result {"token":"t"} yields
                                // onLoginData(0, bundle).
                                int mobileStatus = 0;
                                if (user != null && user.has("mobileStatus"))
                                    mobileStatus = user.optInt("mobileStatus");
                                // Building the bundle also replaces the thirdLoginModel field, so
                                // it now describes this login.
                                callBack.onLoginData(mobileStatus, buildThirdLoginBundle(nJsonObject));
                            } else {
                                // A successful status with no result object is reported the same
                                // way as every other failure: onLoginMessage(0, "").
                                callBack.onLoginMessage(0,"");
                            }
                        } else {
                            callBack.onLoginMessage(0,"");
                        }
                    }
                }

                @Override
                public void onErrorMessage(String error) {
                    if (callBack != null) {
                        // Transport failures also collapse to code 0 with an empty message, so the
                        // callback cannot tell the failure kinds apart.
                        callBack.onLoginMessage(0,"");
                    }
                }
            });
        }

    }


    /**
     * 把第三方登录返回的数据存入bundle，bundle仅用于传递数据。
     *
     * @param nJsonObject
     * @return
     */
    public Bundle buildThirdLoginBundle(JSONObject nJsonObject) {
        // A fresh model is created on every call and assigned to the field before parsing, so the
        // field is reset even if parsing throws.
        thirdLoginModel = new ThirdLoginModel();
        Bundle nBundle = new Bundle();
        try {
            JSONObject userInfo = nJsonObject.optJSONObject("userInfo");
            JSONObject user = nJsonObject.optJSONObject("user");
            // optString returns an empty string when the key is absent, so token and now are never
            // null in the model built here.
            String token = nJsonObject.optString("token");
            String now = nJsonObject.optString("now");
            JSONObject oauthUser = nJsonObject.optJSONObject("oauthUser");

            // Nested objects are stored as their JSON text, not as JSONObject, so the model can go
            // into the Bundle as a Serializable. Missing objects leave those model fields unset.
            if(userInfo != null) {
                thirdLoginModel.setUserInfo(userInfo.toString());
            }
            if(user != null) {
                thirdLoginModel.setUser(user.toString());
            }
            thirdLoginModel.setToken(token);
            thirdLoginModel.setNow(now);
            if(oauthUser != null) {
                thirdLoginModel.setOauthUser(oauthUser.toString());
            }
            // The "data" key is the one bundleToJson reads back.
            nBundle.putSerializable("data", thirdLoginModel);

        } catch (Exception e) {
            Logger.logError("第三方用户信息解析异常：" + e.toString());
            // On a parse exception the partly filled model is still stored, so the returned Bundle
            // always carries a "data" entry.
            nBundle.putSerializable("data", thirdLoginModel);
        }

        // Logs the whole model, including the token, at error level.
        Logger.logError("====第三方用户登陆信息=====" + thirdLoginModel.toString());

        return nBundle;
    }

    /**
     * 弹框之后，拿着bundle去完善用户信息，改造数据格式 。转成json格式  ----- 兼容第三方登录之前的处理方式。
     *
     * @return
     */
    public JSONObject bundleToJson(Bundle bundle) {

        // Dismisses the loading dialog before returning null, since there is nothing to convert;
        // callers must handle the null result.
        if (bundle == null) {
            LoadingDialogHelper.dismiss();
            return null;
        }


        // Reads the model that buildThirdLoginBundle stored under "data".
        ThirdLoginModel nModel = (ThirdLoginModel) bundle.get("data");
        //json 转请求参数
        JSONObject nJsonObject = new JSONObject();

        // Defaults used for the token, now and oauthUser fields when no model is found.
        String token = "";
        String now = "";
        String oauthUserString = "";

        if (nModel != null) {
            token = nModel.getToken();
            now = nModel.getNow();
            oauthUserString = nModel.getOauthUser();

        }

        try {

            //组拼数据
            //user
            String userObject = nModel.getUser();
            JSONObject user = null;

            // Stored user text is parsed back into an object. A parse failure jumps to the catch,
            // leaving the remaining keys out of nJsonObject, although it is still wrapped below.
            if (userObject != null && !TextUtils.isEmpty(userObject)) {
                user = new JSONObject(userObject);
            }

            //userInfo
            String userInfoString = nModel.getUserInfo();
            JSONObject userInfo = null;

            if (userInfoString != null && !TextUtils.isEmpty(userInfoString)) {
                userInfo = new JSONObject(userInfoString);
            }


            // Empty oauthUser text becomes null, and org.json's put with a null value removes the
            // key. The rebuilt result therefore has no oauthUser entry in that case.
            JSONObject oauthUser = TextUtils.isEmpty(oauthUserString) ? null : new JSONObject(oauthUserString);

            if (user != null) {
                nJsonObject.put("user", user);
            }

            if (userInfo != null) {
                nJsonObject.put("userInfo", userInfo);
            }
            // token and now are always written, as empty strings when the model lacked them.
            nJsonObject.put("token", token);
            nJsonObject.put("oauthUser", oauthUser);
            nJsonObject.put("now", now);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The rebuilt data goes under result, beside statusCode "200" and an empty msg. This gives
        // it the same result key that the third-party login handlers read from a server reply.
        JSONObject outJsonObject = new JSONObject();
        try {
            outJsonObject.put("result", nJsonObject);
            outJsonObject.put("statusCode", "200");
            outJsonObject.put("msg", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.logError("handleThirdLoginBundleToJson");

        return outJsonObject;


    }


    /**
     * gateway_ext/WeiboApp/login     POST
     * 微博登录接口
     * access_token（必传）
     * refresh_token（必传）
     * uid（必传）
     */
    public void loginWeibo(String param0, String param1, String param2, final ThirdLoginHttpCallBack callBack){
        // Weibo login posts the access token, refresh token and uid along with client info. Unlike
        // loginWechat, it sends the request without checking any argument for emptiness.
        HTTPClient mClient = HTTPClient.getInstance();
        String url = AppSession.getInstance().getBaseUrl() + "gateway_ext/WeiboApp/login";
        Logger.logError("sendThridLoginForWeibo===url====" + url);
        JSONObject mParams = new JSONObject();
        try {
            mParams.put("access_token", param0);
            mParams.put("refresh_token", param1);
            mParams.put("uid",param2);
            mParams.put("", AppUtils.getClientInfo());
            Logger.logError("sendThridLoginForWeibo===request====");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reply handling matches loginWechat: mobileStatus comes from result.user, defaulting to
        // 0, and every failure path reports onLoginMessage(0, "").
        mClient.postJson(url, mParams.toString(), new LCBSimpleCallBack() {
            @Override
            protected void onJsonResponse(JSONObject jsonObject) {
                if (callBack != null) {
                    if (isStatusOk(jsonObject)) {
                        JSONObject nJsonObject = jsonObject.optJSONObject("result");
                        if (nJsonObject != null) {
                            JSONObject user = nJsonObject.optJSONObject("user");
                            int mobileStatus = 0;
                            if (user != null && user.has("mobileStatus"))
                                mobileStatus = user.optInt("mobileStatus");
                            callBack.onLoginData(mobileStatus, buildThirdLoginBundle(nJsonObject));
                        } else {
                            callBack.onLoginMessage(0,"");
                        }
                    } else {
                        callBack.onLoginMessage(0,"");
                    }
                }
            }

            @Override
            public void onErrorMessage(String error) {
                if (callBack != null) {
                    callBack.onLoginMessage(0,"");
                }
            }
        });
    }


    /**
     * gateway_ext/QQApp/login     POST
     * QQ登录接口
     * 参数列表
     * code
     * openid
     */
    public void loginQQ(String param0, String param1, final ThirdLoginHttpCallBack callBack){
        // QQ login posts the authorization code and openid along with client info to the QQ
        // gateway endpoint.
        HTTPClient mClient = HTTPClient.getInstance();
        String url = AppSession.getInstance().getBaseUrl() + "gateway_ext/QQApp/login";
        JSONObject mParams = new JSONObject();
        try {
            mParams.put("code", param0);
            mParams.put("openid", param1);
            mParams.put("", AppUtils.getClientInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mClient.postJson(url, mParams.toString(), new LCBSimpleCallBack() {
            @Override
            protected void onJsonResponse(JSONObject jsonObject) {
                if (callBack != null) {
                    if (isStatusOk(jsonObject)) {
                        JSONObject nJsonObject = jsonObject.optJSONObject("result");
                        // A successful status with no result object makes no callback call here,
                        // unlike the WeChat and Weibo handlers.
                        if (nJsonObject != null) {
                            JSONObject user = nJsonObject.optJSONObject("user");
                            int mobileStatus = 0;
                            if (user != null && user.has("mobileStatus"))
                                mobileStatus = user.optInt("mobileStatus");
                            callBack.onLoginData(mobileStatus, buildThirdLoginBundle(nJsonObject));
                        }
                    } else {
                        callBack.onLoginMessage(0,"");
                    }
                }
            }

            @Override
            public void onErrorMessage(String error) {
                if (callBack != null) {
                    callBack.onLoginMessage(0,"");
                }
            }
        });
    }


    /**
     * Receives the outcome of a third-party login. onLoginData carries mobileStatus (0 when the
     * reply lacks it) and the Bundle from buildThirdLoginBundle; every call to onLoginMessage in
     * this file passes code 0 with an empty message.
     */
    public interface ThirdLoginHttpCallBack {
        void onLoginData(int mobileStatus, Bundle bundle);
        void onLoginMessage(int code, String msg);

    }



}

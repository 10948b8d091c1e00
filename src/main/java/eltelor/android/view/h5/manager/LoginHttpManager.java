/*
 * Wraps the app's account HTTP calls: sending SMS and voice codes, SMS login, phone binding, a
 * default-car lookup and third-party logins. Each method builds a JSON body, posts it through a
 * new HTTPClient, and handles the reply in an anonymous OkHttp Callback. The code-sending and
 * binding methods map the reply's statusCode onto the caller's callback: 1 with the whole reply
 * for 200, the raw result string for 9135, and 2 with msg for anything else, while a transport
 * failure gives 2 with an empty string. Login replies instead go through parseThirdLoginUser,
 * which packs the result object into a Bundle under "data" and also replaces the shared
 * thirdLoginModel field. handleThirdLoginBundleToJson turns such a Bundle back into a
 * statusCode/result envelope, and startBoundNumActivity opens the binding screen with a Bundle.
 */
package eltelor.android.view.h5.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import eltelor.android.view.LCConfig;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.component.login.LCLoginBoundNumActivity;
import eltelor.android.view.model.ThirdLoginModel;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.LoadingDialogHelper;
import eltelor.android.view.h5.widget.network.HTTPClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through getInstance(). Its only instance state is thirdLoginModel, so every caller sees
 * the model written by the latest parseThirdLoginUser call, whichever request produced it.
 */
public class LoginHttpManager {


    /**
     * Null until the first getInstance() call creates the single instance.
     */
    private static LoginHttpManager instance = null;

    /**
     * Replaced rather than updated on each parseThirdLoginUser call. It is public, so code outside
     * this class can read it or overwrite it.
     */
    public ThirdLoginModel thirdLoginModel;


    /**
     * Double-checked creation: the outer null test skips the lock once an instance exists. The
     * inner test, run under the class lock, stops two threads that both saw null from each
     * building their own instance.
     */
    public static LoginHttpManager getInstance() {
        if (instance == null) {
            synchronized (LoginHttpManager.class) {
                if (instance == null) {
                    instance = new LoginHttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * 短信验证码验证
     *
     * @param phone 手机号
     */
    public void sendLoginSms(String phone, final SmsLoginHttpCallBack the) {
        // A fresh client is made for every request, and nothing is kept between calls.
        HTTPClient mHTTPClient = HTTPClient.newInstance();
        // The base URL and the relative path are joined by plain concatenation, so any separator
        // between them has to come from the base URL.
        String request_url = LCConfig.getInstance().getProductServerUrl() + "user/sendSecurityLoginSms";
        JSONObject requestJson = new JSONObject();
        // If a put throws, the post below still goes out, carrying only the keys set before the
        // failure.
        try {
            requestJson.put("mobile", phone);
            // appCode is sent as the number 600 here and in every request except
            // sendSecurityLoginSmsWithCaptcha, which sends 200.
            requestJson.put("appCode", 600);
            Logger.logDebug("短信验证码sendLoginSms===url====" + request_url);
            Logger.logDebug("短信验证码sendLoginSms===param====" + requestJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Results reach the caller only through the callback argument, because the method itself
        // returns nothing.
        mHTTPClient.postJson(request_url, requestJson.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Shares code 2 with the non-200 reply branch below, but here the message is
                // always empty. A null callback silently drops the outcome.
                if (the != null) {
                    the.onCallback(2, "");
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Reads the whole body into memory and decodes it as UTF-8, whatever charset the
                // server declares.
                byte[] responseContent = response.body().bytes();
                String JSON_RESPONSE = new String(responseContent, "utf-8");
                if (!StringUtils.isEmpty(JSON_RESPONSE)) {
                    Logger.logDebug("短信验证码sendLoginSms===onResponse====" + JSON_RESPONSE);
                }
                // Any exception from here on is printed and swallowed, and the callback is then
                // not invoked. This covers a non-JSON body, a 9135 reply without result, and an
                // exception thrown by the caller's own callback.
                try {
                    JSONObject obj = new JSONObject(JSON_RESPONSE);
                    // optInt returns 0 when statusCode is missing or not numeric, so such a reply
                    // falls to the final else and reports 2. A numeric string such as "200" is
                    // coerced and counts as success.
                    int state = obj.optInt("statusCode");
                    // Resolves to an empty string when msg is absent, so the failure branch always
                    // passes a non-null message.
                    String msg = obj.has("msg") ? obj.optString("msg") : "";
                    if (the != null) {
                        if (state == 200) {
                            // Success hands the caller the entire reply object, not just its
                            // result member.
                            the.onCallback(1, obj);
                        } else if (state == 9135) {
                            String result = obj.getString("result");
                            if (!StringUtils.isEmpty(result)) {
                                the.onCallback(result);
                            }
                        } else {
                            // Example: {"statusCode":500,"msg":"busy"} gives onCallback(2,
                            // "busy"), and {"statusCode":500} gives onCallback(2, "").
                            the.onCallback(2, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 短信验证码验证(图片)
     *
     * @param phone 手机号 token验证码返回token  code实际验证码
     */
    public void sendSecurityLoginSmsWithCaptcha(String phone, String token, String code, final SmsGraphisHttpCallBack the) {
        // Each call gets its own client, the same as sendLoginSms.
        HTTPClient mHTTPClient = HTTPClient.newInstance();
        // Posts to the same path as sendLoginSms. The body differs in the captcha fields and in
        // appCode.
        String request_url = LCConfig.getInstance().getProductServerUrl() + "user/sendSecurityLoginSms";
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("mobile", phone);
            // appCode is 200 in this request only. Every other request in this class sends 600.
            requestJson.put("appCode", 200);
            // Both captcha fields are always put. With org.json, putting a null value removes the
            // key, so a null token or code leaves that field out of the body.
            requestJson.put("captchaToken", token);
            requestJson.put("captchaCode", code);
            Logger.logDebug("图片验证码校验中.sendSecurityLoginSms===url====" + request_url);
            Logger.logDebug("图片验证码校验中.sendSecurityLoginSms===param====" + requestJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply mapping is the same as in sendLoginSms, but results go to an
        // SmsGraphisHttpCallBack instead.
        mHTTPClient.postJson(request_url, requestJson.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failure reports 2 with an empty message.
                if (the != null) {
                    the.onCallback(2, "");
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String JSON_RESPONSE = new String(responseContent, "utf-8");
                if (!StringUtils.isEmpty(JSON_RESPONSE)) {
                    Logger.logDebug("图片验证码校验中.sendSecurityLoginSms===onResponse====" + JSON_RESPONSE);
                }
                try {
                    JSONObject obj = new JSONObject(JSON_RESPONSE);
                    // A missing or non-numeric statusCode reads as 0 and lands in the final else
                    // with code 2.
                    int state = obj.optInt("statusCode");
                    String msg = obj.has("msg") ? obj.optString("msg") : "";
                    if (the != null) {
                        if (state == 200) {
                            the.onCallback(1, obj);
                        } else if (state == 9135) {
                            // An empty or missing result under 9135 gives no callback; a missing
                            // one throws into the catch.
                            String result = obj.getString("result");
                            if (!StringUtils.isEmpty(result)) {
                                the.onCallback(result);
                            }
                        } else {
                            the.onCallback(2, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The body is closed even when the callback throws.
                    try {
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 短信登录
     * mobile(手机 ) code(验证码)
     */
    public void sendSmsLogin(String mobile, String code, final SmsLoginHttpCallBack the) {
        HTTPClient mHTTPClient = HTTPClient.newInstance();
        // Its reply is treated like a third-party login reply: the result object becomes a Bundle
        // through parseThirdLoginUser instead of being handed over raw.
        String request_url = LCConfig.getInstance().getProductServerUrl() + "user/smsLogin";
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("mobile", mobile);
            requestJson.put("code", code);
            // Same appCode value as the code-sending requests.
            requestJson.put("appCode", 600);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes 60 to HTTPClient as the timeout argument; the code-sending calls that use plain
        // postJson pass none.
        mHTTPClient.postJsonWithTimeout(request_url, requestJson.toString(), 60, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (the != null) {
                    // A transport failure reports 2, whereas every failure inside onResponse below
                    // reports 0.
                    the.onCallback(2, "");
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String JSON_RESPONSE = new String(responseContent, "utf-8");
                // This handler has no finally block. Errors are only printed, and the caller then
                // gets no callback.
                try {
                    JSONObject obj = new JSONObject(JSON_RESPONSE);
                    int state = obj.optInt("statusCode");
                    String msg = obj.optString("msg");
                    // Only 200 counts as success. Every other status, 9135 included, reports 0
                    // with an empty string.
                    if (state == 200) {
                        // getJSONObject throws when result is missing or is not an object, so such
                        // a reply ends in the catch without a callback.
                        JSONObject resultJson = obj.getJSONObject("result");
                        if (resultJson != null) {
                            JSONObject user = resultJson.optJSONObject("user");
                            // mobileStatus defaults to 0 when result has no user object or user
                            // lacks the field, and it becomes the callback's code.
                            int mobileStatus = 0;
                            if (user != null && user.has("mobileStatus"))
                                mobileStatus = user.optInt("mobileStatus");
                            // Example: result {"user":{"mobileStatus":1},"token":"t1"} gives
                            // onCallback(1, bundle), whose data model has token "t1". Without
                            // user, the code is 0, the same code as a rejection, but the second
                            // argument is then a Bundle rather than "". This call also replaces
                            // thirdLoginModel.
                            if (the != null)
                                the.onCallback(mobileStatus, parseThirdLoginUser(resultJson));
                        } else {
                            if (the != null)
                                the.onCallback(0, "");
                        }
                    } else {
                        if (the != null)
                            the.onCallback(0, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 绑定手机号
     * mobile(手机 ) code(验证码) clientIp openId
     */
    public void sendBindMobile(String mobile, String code, String clientIp, String openId, final SmsLoginHttpCallBack the) {
        HTTPClient mHTTPClient = HTTPClient.newInstance();
        // The product server URL is used here, like the other code and binding endpoints.
        String request_url = LCConfig.getInstance().getProductServerUrl() + "user/bindMobile";
        // Logs only the URL, not the body, which includes the code.
        Logger.logDebug("sendbindMobileLogin===url====" + request_url.toString());
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("mobile", mobile);
            requestJson.put("code", code);
            requestJson.put("clientIp", clientIp);
            // The openId parameter is sent under the key "token", not "openId".
            requestJson.put("token", openId);
            requestJson.put("appCode", 600);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the same 60 timeout argument as sendSmsLogin, but the reply is mapped the
        // code-sending way rather than through parseThirdLoginUser.
        mHTTPClient.postJsonWithTimeout(request_url, requestJson.toString(), 60, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (the != null) {
                    the.onCallback(2, "");
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String JSON_RESPONSE = new String(responseContent, "utf-8");
                try {
                    JSONObject obj = new JSONObject(JSON_RESPONSE);
                    int state = obj.optInt("statusCode");
                    String msg = obj.has("msg") ? obj.optString("msg") : "";
                    if (the != null) {
                        // On success the caller receives code 1 and the whole reply object, not a
                        // parsed Bundle.
                        if (state == 200) {
                            the.onCallback(1, obj);
                        } else if (state == 9135) {
                            String result = obj.getString("result");
                            if (!StringUtils.isEmpty(result)) {
                                the.onCallback(result);
                            }
                        } else {
                            the.onCallback(2, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the body after handling, as in the other code-sending methods.
                    try {
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取默认车辆
     * cityId(城市ID ) token(用户token)
     */
    public void getMyDefaultCar(String cityId, String token) {
        // The method takes no callback, so the caller never learns the outcome.
        HTTPClient mHTTPClient = HTTPClient.newInstance();
        String request_url = LCConfig.getInstance().getProductServerUrl() + "mycar/getMyDefaultCar";
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("cityId", cityId);
            requestJson.put("token", token);
            // The caller's token goes in the body next to cityId.
            requestJson.put("appCode", 600);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed request is dropped without any report.
        mHTTPClient.postJson(request_url, requestJson.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String JSON_RESPONSE = new String(responseContent, "utf-8");
                try {
                    // The body is parsed once here for the log line and again below. A non-JSON
                    // body prints a stack trace from each block.
                    Logger.logDebug("sendGetMyDefaultCar:  " + new JSONObject(JSON_RESPONSE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The parsed status is not passed anywhere beyond this block.
                    JSONObject obj = new JSONObject(JSON_RESPONSE);
                    int state = obj.optInt("statusCode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 语音验证码登录
     *
     * @param phone 手机号
     */
    public void sendSecurityLoginVoiceSms(String phone, final SmsLoginHttpCallBack the) {
        // Each call builds a new client.
        HTTPClient mHTTPClient = HTTPClient.newInstance();
        // A voice variant of sendLoginSms with the same fields. Only the path differs, and the
        // post below passes a 30 timeout argument.
        String request_url = LCConfig.getInstance().getProductServerUrl() + "user/sendSecurityLoginVoiceSms";
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("mobile", phone);
            requestJson.put("appCode", 600);
            Logger.logDebug("语音登录sendSecurityLoginVoiceSms===url====" + request_url);
            Logger.logDebug("语音登录sendSecurityLoginVoiceSms===param====" + requestJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 30 is passed to HTTPClient as the timeout argument.
        mHTTPClient.postJsonWithTimeout(request_url, requestJson.toString(), 30, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (the != null) {
                    the.onCallback(2, "");
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String JSON_RESPONSE = new String(responseContent, "utf-8");
                try {
                    // Parsing only for the log: a bad body prints here and again in the next try.
                    Logger.logDebug("sendSecurityLoginVoiceSms:  " + new JSONObject(JSON_RESPONSE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject obj = new JSONObject(JSON_RESPONSE);
                    int state = obj.optInt("statusCode");
                    String msg = obj.has("msg") ? obj.optString("msg") : "";
                    if (the != null) {
                        // Success, 9135 and other statuses are mapped exactly as in sendLoginSms.
                        if (state == 200) {
                            the.onCallback(1, obj);
                        } else if (state == 9135) {
                            String result = obj.getString("result");
                            if (!StringUtils.isEmpty(result)) {
                                the.onCallback(result);
                            }
                        } else {
                            the.onCallback(2, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The body is closed in every outcome of the handling above.
                    try {
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 图片验证码语音登录
     *
     * @param phone 手机号 token验证码返回token  code实际验证码
     */
    public void sendSecurityLoginVoiceSmsWithCaptcha(String phone, String token, String code, final SmsGraphisHttpCallBack the) {
        // A new client per request.
        HTTPClient mHTTPClient = HTTPClient.newInstance();
        // Same path as sendSecurityLoginVoiceSms. The captcha fields below are the only difference
        // in the body.
        String request_url = LCConfig.getInstance().getProductServerUrl() + "user/sendSecurityLoginVoiceSms";
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("mobile", phone);
            // appCode here is 600, unlike the 200 sent by the SMS captcha variant.
            requestJson.put("appCode", 600);
            // The captcha fields are added only when both token and code are non-empty. With
            // either one missing, the body equals sendSecurityLoginVoiceSms's: token "abc" with
            // code "" sends only mobile and appCode.
            if (!StringUtils.isEmpty(token) && !StringUtils.isEmpty(code)) {
                requestJson.put("captchaToken", token);
                requestJson.put("captchaCode", code);
            }
            Logger.logDebug("语音登录sendSecurityLoginVoiceSms===url====" + request_url);
            Logger.logDebug("语音登录sendSecurityLoginVoiceSms===param====" + requestJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same 30 timeout argument as the non-captcha voice request.
        mHTTPClient.postJsonWithTimeout(request_url, requestJson.toString(), 30, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Transport failure gives code 2 and an empty message to the
                // SmsGraphisHttpCallBack.
                if (the != null) {
                    the.onCallback(2, "");
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String JSON_RESPONSE = new String(responseContent, "utf-8");
                try {
                    Logger.logDebug("sendSecurityLoginVoiceSms:  " + new JSONObject(JSON_RESPONSE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject obj = new JSONObject(JSON_RESPONSE);
                    int state = obj.optInt("statusCode");
                    String msg = obj.has("msg") ? obj.optString("msg") : "";
                    if (the != null) {
                        // The reply is mapped exactly as in the other code-sending methods.
                        if (state == 200) {
                            the.onCallback(1, obj);
                        } else if (state == 9135) {
                            String result = obj.getString("result");
                            if (!StringUtils.isEmpty(result)) {
                                the.onCallback(result);
                            }
                        } else {
                            the.onCallback(2, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Releases the body after any outcome.
                    try {
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 绑定 语音短信
     */
    public void sendBindVoiceSms(String mobile, final SmsLoginHttpCallBack the) {
        HTTPClient mHTTPClient = HTTPClient.newInstance();
        // Requests a voice code on the binding path rather than the login path.
        String request_url = LCConfig.getInstance().getProductServerUrl() + "user/sendBindVoiceSms";
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("mobile", mobile);
            requestJson.put("appCode", 600);
            // Logs the request body, including the mobile number.
            Logger.logDebug("sendBindVoiceSms===1====" + requestJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the same 30 timeout argument as the login voice requests.
        mHTTPClient.postJsonWithTimeout(request_url, requestJson.toString(), 30, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (the != null) {
                    the.onCallback(2, "");
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String JSON_RESPONSE = new String(responseContent, "utf-8");
                try {
                    Logger.logDebug("sendBindVoiceSms:  " + new JSONObject(JSON_RESPONSE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject obj = new JSONObject(JSON_RESPONSE);
                    int state = obj.optInt("statusCode");
                    String msg = obj.has("msg") ? obj.optString("msg") : "";
                    if (the != null) {
                        // Success passes code 1 and the whole reply object.
                        if (state == 200) {
                            the.onCallback(1, obj);
                        } else if (state == 9135) {
                            String result = obj.getString("result");
                            if (!StringUtils.isEmpty(result)) {
                                the.onCallback(result);
                            }
                        } else {
                            the.onCallback(2, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The body is closed in all outcomes.
                    try {
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 绑定 短信
     */
    public void sendBindSms(String mobile, final SmsLoginHttpCallBack the) {
        HTTPClient mHTTPClient = HTTPClient.newInstance();
        // Text-message counterpart of sendBindVoiceSms, posting to the bind SMS path.
        String request_url = LCConfig.getInstance().getProductServerUrl() + "user/sendBindSms";
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("mobile", mobile);
            requestJson.put("appCode", 600);
            // The log label repeats sendBindVoiceSms's text, so log lines from the two methods
            // read the same.
            Logger.logDebug("sendBindVoiceSms===1====" + requestJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Plain postJson without a timeout argument, unlike the voice variant's 30.
        mHTTPClient.postJson(request_url, requestJson.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (the != null) {
                    the.onCallback(2, "");
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String JSON_RESPONSE = new String(responseContent, "utf-8");
                try {
                    JSONObject obj = new JSONObject(JSON_RESPONSE);
                    int state = obj.optInt("statusCode");
                    String msg = obj.has("msg") ? obj.optString("msg") : "";
                    if (the != null) {
                        // Status mapping matches every other code-sending method.
                        if (state == 200) {
                            the.onCallback(1, obj);
                        } else if (state == 9135) {
                            String result = obj.getString("result");
                            if (!StringUtils.isEmpty(result)) {
                                the.onCallback(result);
                            }
                        } else {
                            the.onCallback(2, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Closed after handling, whether or not parsing succeeded.
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 找回密码：获取验证码
     */
    public void sendFindPwdVoiceSms(String mobile) {
        // A new client per call.
        HTTPClient mHTTPClient = HTTPClient.newInstance();
        // Posts only mobile and appCode to the find-password voice path.
        String request_url = LCConfig.getInstance().getProductServerUrl() + "user/sendFindPwdVoiceSms";
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("mobile", mobile);
            requestJson.put("appCode", 600);
            // Logs the body before sending.
            Logger.logDebug("sendFindPwdVoiceSms===1====" + requestJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No callback parameter exists, so failures are dropped and the reply is only logged.
        mHTTPClient.postJson(request_url, requestJson.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String JSON_RESPONSE = new String(responseContent, "utf-8");
                try {
                    // A non-JSON body prints a stack trace here and again in the following block.
                    Logger.logDebug("sendFindPwdVoiceSms:  " + new JSONObject(JSON_RESPONSE));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // The parsed status goes no further than this block.
                    JSONObject obj = new JSONObject(JSON_RESPONSE);
                    int state = obj.optInt("statusCode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 跳转到绑定activity
     */
    public void startBoundNumActivity(Bundle bundle) {
        // Any Bundle works here; one built by parseThirdLoginUser carries the model under "data".
        Intent it = new Intent();
        it.putExtras(bundle);
        // The current activity is both the context that names the target component and the
        // activity that launches it. This needs BaseApplication to hold a current activity when
        // the call is made.
        Activity curActivityMain = BaseApplication.getInstance().getCurrentActivity();
        it.setClass(curActivityMain, LCLoginBoundNumActivity.class);
        curActivityMain.startActivity(it);
    }

    /**
     * 发送code 和client 到http请求
     *
     * @param code
     */
    public void sendThirdLoginForWechat(String code, final ThirdLoginHttpCallBack the) {
        // request_url stays empty and nothing is sent when code is empty. In that case the
        // callback never fires.
        String request_url = "";
        if (!StringUtils.isEmpty(code)) {
            HTTPClient mHTTPClient = HTTPClient.newInstance();
            // Third-party logins use the prefix server URL, not the product server URL used by the
            // SMS and binding endpoints.
            request_url = LCConfig.getInstance().getProductPrefixServerUrl() + "gateway_ext/WechatApp/login";
            Logger.logDebug("sendThridLoginForWechat===url====" + request_url);
            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("code", code);
                // appCode goes along with the authorization code.
                requestJson.put("appCode", 600);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHTTPClient.postJson(request_url, requestJson.toString(), new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    if (the != null) {
                        // Transport failure reports 0, the same code as a rejected login.
                        the.onCallback(0, "");
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    byte[] responseContent = response.body().bytes();
                    String JSON_RESPONSE = new String(responseContent, "utf-8");
                    try {
                        JSONObject obj = new JSONObject(JSON_RESPONSE);
                        int state = obj.optInt("statusCode");
                        String msg = obj.optString("msg");
                        // Only 200 succeeds. Any other status reports 0 with an empty string.
                        if (state == 200) {
                            // getJSONObject throws for a missing or non-object result, which ends
                            // in the catch without a callback.
                            JSONObject resultJson = obj.getJSONObject("result");
                            if (resultJson != null) {
                                JSONObject user = resultJson.optJSONObject("user");
                                // Defaults to 0 unless result.user carries mobileStatus.
                                int mobileStatus = 0;
                                if (user != null && user.has("mobileStatus"))
                                    mobileStatus = user.optInt("mobileStatus");
                                // The callback gets mobileStatus and a Bundle with the parsed
                                // model. Parsing also replaces thirdLoginModel.
                                if (the != null)
                                    the.onCallback(mobileStatus, parseThirdLoginUser(resultJson));
                            } else {
                                if (the != null)
                                    the.onCallback(0, "");
                            }
                        } else {
                            if (the != null)
                                the.onCallback(0, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    /**
     * Turns a login result object into a Bundle holding a new ThirdLoginModel under "data", and
     * stores that same model in thirdLoginModel. Nested objects are kept as JSON text. token and
     * now come from optString, so each is "" when missing and a non-string value is stringified.
     * The model is put into the Bundle even if something throws, so callers always get a "data"
     * entry, possibly only partly filled.
     */
    public Bundle parseThirdLoginUser(JSONObject obj) {
        thirdLoginModel = new ThirdLoginModel();
        Bundle b = new Bundle();
        try {
            // optJSONObject returns null for a missing or non-object member, and the matching
            // model field is then left unset.
            JSONObject userInfo = obj.optJSONObject("userInfo");
            JSONObject user = obj.optJSONObject("user");
            String token = obj.optString("token");
            String now = obj.optString("now");
            JSONObject oauthUser = obj.optJSONObject("oauthUser");
            if (userInfo != null)
                thirdLoginModel.setUserInfo(userInfo.toString());
            if (user != null)
                thirdLoginModel.setUser(user.toString());
            // Always set, as "" when absent from the reply.
            thirdLoginModel.setToken(token);
            thirdLoginModel.setNow(now);
            if (oauthUser != null)
                thirdLoginModel.setOauthUser(oauthUser.toString());
            // Stored as a Serializable, so ThirdLoginModel has to be serializable for the Bundle
            // to carry it across an Intent.
            b.putSerializable("data", thirdLoginModel);
        } catch (Exception e) {
            Logger.logDebug("第三方用户信息解析异常：" + e.toString());
            b.putSerializable("data", thirdLoginModel);
        }
        return b;
    }

    /**
     * The reverse of parseThirdLoginUser: it rebuilds
     * {"result":{user,userInfo,token,oauthUser,now},"statusCode":"200","msg":""} from the model in
     * the bundle's "data". statusCode is the string "200", not a number. A null bundle only closes
     * the loading dialog and returns null.
     */
    public JSONObject handleThirdLoginBundleToJson(Bundle bundle) {
        JSONObject callbackJson = null;
        if (bundle == null) {
            LoadingDialogHelper.dismiss();
        } else {
            ThirdLoginModel mResponseNetBeanData = (ThirdLoginModel) bundle.get("data");
            JSONObject requestJson = new JSONObject();
            String token = "";
            String now = "";
            String oauthUser = "";
            // Defaults of "" stay in place when the bundle holds no model.
            if (mResponseNetBeanData != null) {
                token = mResponseNetBeanData.getToken();
                now = mResponseNetBeanData.getNow();
                oauthUser = mResponseNetBeanData.getOauthUser();

            }
            // Every stored string is parsed before the first put. A malformed string therefore
            // throws into the catch and leaves result empty. Likewise, a bundle without a model
            // throws at getUser and also leaves result empty.
            try {
                JSONObject userJson = null;
                JSONObject mUserJson = null;
                JSONObject userInfoJson = null;
                String user = mResponseNetBeanData.getUser();
                // Only a non-empty user string is parsed; null or "" leaves user out of result.
                if (user != null && !TextUtils.isEmpty(user)) {
                    userJson = new JSONObject(user);
                    if (userJson != null) {
                        mUserJson = userJson;
                    }
                }
                String userInfo = mResponseNetBeanData.getUserInfo();
                if (userInfo != null && !TextUtils.isEmpty(userInfo)) {
                    userInfoJson = new JSONObject(userInfo);
                }
                // The model may hold null here; TextUtils.isEmpty treats null as empty.
                JSONObject oauthUserJson = TextUtils.isEmpty(oauthUser) ? null : new JSONObject(oauthUser);
                // user, userInfo and oauthUser appear only when present, while token and now are
                // put whenever this point is reached.
                if (mUserJson != null) {
                    requestJson.put("user", mUserJson);
                }
                if (userInfoJson != null) {
                    requestJson.put("userInfo", userInfoJson);
                }
                requestJson.put("token", token);
                if (oauthUserJson != null) {
                    requestJson.put("oauthUser", oauthUserJson);
                }
                requestJson.put("now", now);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The envelope is built whenever the bundle is non-null, even if result ended up
            // empty.
            callbackJson = new JSONObject();
            try {
                callbackJson.put("result", requestJson);
                callbackJson.put("statusCode", "200");
                callbackJson.put("msg", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return callbackJson;
    }


    /**
     * Posts the access and refresh tokens plus uid to the prefix server's login path. Replies are
     * mapped as in sendThirdLoginForWechat: mobileStatus and a parsed Bundle on 200, and 0 with ""
     * otherwise.
     */
    public void sendThirdLoginForWeibo(String accessToken, String refreshToken, String uid, final ThirdLoginHttpCallBack the) {
        HTTPClient mHTTPClient = HTTPClient.newInstance();
        String request_url = LCConfig.getInstance().getProductPrefixServerUrl() + "gateway_ext/WeiboApp/login";
        Logger.logDebug("sendThridLoginForWeibo===url====" + request_url.toString());
        JSONObject requestJson = new JSONObject();
        try {
            // The keys use underscores, unlike the camel-case keys of the other requests.
            requestJson.put("access_token", accessToken);
            requestJson.put("refresh_token", refreshToken);
            requestJson.put("uid", uid);
            requestJson.put("appCode", 600);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHTTPClient.postJson(request_url, requestJson.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (the != null) {
                    // Transport failure reports 0, the same code as a rejected login.
                    the.onCallback(0, "");
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String JSON_RESPONSE = new String(responseContent, "utf-8");
                try {
                    JSONObject obj = new JSONObject(JSON_RESPONSE);
                    int state = obj.optInt("statusCode");
                    String msg = obj.optString("msg");
                    // Any status other than 200 reports 0 with an empty string.
                    if (state == 200) {
                        JSONObject resultJson = obj.getJSONObject("result");
                        if (resultJson != null) {
                            JSONObject user = resultJson.optJSONObject("user");
                            // Zero unless result.user carries mobileStatus.
                            int mobileStatus = 0;
                            if (user != null && user.has("mobileStatus"))
                                mobileStatus = user.optInt("mobileStatus");
                            // Also replaces thirdLoginModel through parseThirdLoginUser.
                            if (the != null)
                                the.onCallback(mobileStatus, parseThirdLoginUser(resultJson));
                        } else {
                            if (the != null)
                                the.onCallback(0, "");
                        }
                    } else {
                        if (the != null)
                            the.onCallback(0, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Posts the code and openid to the prefix server's login path, with the same reply mapping as
     * the other third-party logins.
     */
    public void sendThirdLoginForQQ(String code, String openId, final ThirdLoginHttpCallBack the) {
        HTTPClient mHTTPClient = HTTPClient.newInstance();
        String request_url = LCConfig.getInstance().getProductPrefixServerUrl() + "gateway_ext/QQApp/login";
        Logger.logDebug("sendThridLoginForQQ===url====" + request_url.toString());
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("code", code);
            // The key is lower-case "openid", unlike the openId parameter name.
            requestJson.put("openid", openId);
            requestJson.put("appCode", 600);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHTTPClient.postJson(request_url, requestJson.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (the != null) {
                    // Transport failure reports 0 with an empty string.
                    the.onCallback(0, "");
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] responseContent = response.body().bytes();
                String JSON_RESPONSE = new String(responseContent, "utf-8");
                try {
                    JSONObject obj = new JSONObject(JSON_RESPONSE);
                    int state = obj.optInt("statusCode");
                    // No msg is read here, so a rejection always reaches the caller as 0 with "".
                    if (state == 200) {
                        JSONObject resultJson = obj.getJSONObject("result");
                        if (resultJson != null) {
                            JSONObject user = resultJson.optJSONObject("user");
                            int mobileStatus = 0;
                            // Defaults to 0 when user or its mobileStatus is absent.
                            if (user != null && user.has("mobileStatus"))
                                mobileStatus = user.optInt("mobileStatus");
                            if (the != null)
                                the.onCallback(mobileStatus, parseThirdLoginUser(resultJson));
                        } else {
                            if (the != null)
                                the.onCallback(0, "");
                        }
                    } else {
                        if (the != null)
                            the.onCallback(0, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Unlike the other login handlers, this one closes the body in a finally,
                    // whatever the outcome.
                    try {
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }


}

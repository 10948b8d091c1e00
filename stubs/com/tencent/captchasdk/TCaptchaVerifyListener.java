/*
 * Stand-in for the Tencent captcha SDK's TCaptchaVerifyListener (not served here): the verification answer,
 * {"ret":0,"ticket":..,"randstr":..} when passed.
 */
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject result);
}

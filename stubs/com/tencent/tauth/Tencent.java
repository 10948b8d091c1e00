/*
 * Stand-in for the Tencent QQ Connect SDK's com.tencent.tauth.Tencent (not served here). There is no QQ
 * app or QQ sign-in service: login and share report through the IUiListener that they are not available
 * (onError, code -6), and no session is ever valid.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    /** Error code the SDK uses when QQ is not installed / not available. */
    private static final int ERROR_NOT_AVAILABLE = -6;

    private final String appId;
    private String accessToken;
    private String openId;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        notAvailable(listener);
        return ERROR_NOT_AVAILABLE;
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresAt = 0;
    }

    /** Hands the answer of the QQ login activity (request code 11101) to listener. */
    public boolean handleLoginData(Intent data, IUiListener listener) {
        if (data == null) {
            if (listener != null) {
                listener.onCancel();
            }
            return false;
        }
        notAvailable(listener);
        return false;
    }

    /** expiresIn: seconds the token stays valid, as the SDK's string. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        try {
            this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        } catch (NumberFormatException e) {
            this.expiresAt = 0;
        }
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener);
    }

    private void notAvailable(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ is not available", "QQ (app id " + appId
                    + ") is not installed"));
        }
    }
}

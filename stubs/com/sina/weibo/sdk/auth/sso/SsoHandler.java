/*
 * Stand-in for the Sina Weibo SDK's SsoHandler (not served here). There is no Weibo app or sign-in service:
 * authorize reports through the listener's onWeiboException that Weibo sign-in is not available.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo sign-in is not available"));
        }
    }

    /** Hands the answer of the Weibo sign-in activity to the listener of authorize. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (listener != null && data != null && resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        }
    }
}

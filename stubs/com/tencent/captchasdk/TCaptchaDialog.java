/*
 * Stand-in for the Tencent captcha SDK's TCaptchaDialog (not served here). The captcha service cannot be
 * reached: show() reports through the dialog's cancel listener that the captcha was not done, and the verify
 * listener never gets a ticket.
 */
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class TCaptchaDialog extends Dialog {

    private final DialogInterface.OnCancelListener cancelListener;

    public TCaptchaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                          String appId, TCaptchaVerifyListener listener, String jsonParams) {
        super(context);
        setCancelable(cancelable);
        this.cancelListener = cancelListener;
    }

    @Override
    public void show() {
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
    }
}

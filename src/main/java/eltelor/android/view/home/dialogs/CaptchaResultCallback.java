/*
 * Routes the outcome of the captcha-checked SMS request back to the owning LCBRegisterDialog,
 * passing along the captcha dialog so the owner can dismiss it on either outcome.
 */
package eltelor.android.view.home.dialogs;

import eltelor.android.view.login.ThirdLoginManager;

/**
 * 校验成功或者失败的回调处理
 *
 */
class CaptchaResultCallback extends ThirdLoginManager.CaptchaCallback {
    final CaptchaConfirmListener listener;

    CaptchaResultCallback(CaptchaConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(String errorMessage) {
        listener.owner.onCaptchaError(listener.dialog, errorMessage);
    }

    @Override
    public void onSuccess(String result) {
        listener.owner.onCaptchaSuccess(listener.dialog);
    }
}

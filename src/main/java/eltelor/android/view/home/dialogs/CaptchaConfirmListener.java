/*
 * Handles the OK button of the picture-captcha dialog that LCBRegisterDialog opens when an SMS
 * request needs extra verification. On click it reads the typed captcha and, if it is not empty,
 * resends the login SMS request with the captcha key and text. It passes itself to
 * CaptchaResultCallback so the result can reach the owner and the dialog.
 */
package eltelor.android.view.home.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import eltelor.android.view.R;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.ThirdLoginManager;

/**
 * 验证码对话框确定监听器
 *
 */
class CaptchaConfirmListener implements View.OnClickListener {

    /**
     * Package-private so CaptchaResultCallback can reach the owning dialog and the captcha dialog
     * it must dismiss.
     */
    final LCBRegisterDialog owner;
    final EditText captchaInput;
    final String captchaKey;
    final Dialog dialog;

    CaptchaConfirmListener(LCBRegisterDialog dialog, EditText captchaInput, String captchaKey,
                           Dialog confirmDialog) {
        this.owner = dialog;
        this.captchaInput = captchaInput;
        this.captchaKey = captchaKey;
        this.dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        String captcha = captchaInput.getText().toString();
        String mobile = owner.getMobile();
        // An empty input sends no request; the owner shows a toast and the captcha dialog stays
        // open.
        if (!StringUtils.isEmpty(captcha)) {
            ThirdLoginManager.getInstance().sendLoginSms(mobile, captchaKey, captcha, new CaptchaResultCallback(this));
        } else {
            // 提示输入验证码
            owner.showToast(owner.getStringById(R.string.login_pwd_hint));
        }
    }
}

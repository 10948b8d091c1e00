/*
 * Watches the SMS code input and clicks the bottom button once it holds exactly 6 characters. That
 * click runs LCBRegisterDialog.submit and so the SMS login.
 */
package eltelor.android.view.home.dialogs;

/**
 * 验证码输入监听器（输入满6位自动提交并且注册）
 *
 */
class CodeAutoSubmitWatcher extends LCBRegisterDialog.SimpleTextWatcher {

    final LCBRegisterDialog owner;

    CodeAutoSubmitWatcher(LCBRegisterDialog owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Only the exact length 6 triggers, so growing to 7 does not submit again; clearing the
        // field to length 0 never submits.
        if (charSequence != null && charSequence.length() == 6 && owner.actionButton != null) {
            owner.actionButton.performClick();
        }
    }
}

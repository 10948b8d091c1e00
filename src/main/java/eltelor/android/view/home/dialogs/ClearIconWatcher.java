/*
 * Shows the clear icon beside the mobile input while the input holds any text, and hides it (GONE)
 * once the input is empty, for example after the icon itself clears the field.
 */
package eltelor.android.view.home.dialogs;

import android.view.View;

/**
 * 手机号输入框监听器（控制清除按键显示及隐藏）
 *
 */
class ClearIconWatcher extends LCBRegisterDialog.SimpleTextWatcher {

    final LCBRegisterDialog owner;

    ClearIconWatcher(LCBRegisterDialog owner) {
        // Qualified super call, needed because SimpleTextWatcher is an inner class and needs an
        // enclosing dialog instance.
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        owner.closeIcon.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.GONE);
    }
}

/*
 * Shows its message as a toast through DialogUtils. LCBRegisterDialog.showToast posts it with
 * runOnUiThread, so it runs on the UI thread.
 */
package eltelor.android.view.home.dialogs;

import eltelor.android.view.h5.util.DialogUtils;

class ToastRunnable implements Runnable {
    final String message;
    final LCBRegisterDialog owner;

    ToastRunnable(LCBRegisterDialog owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        DialogUtils.showToast(message);
    }
}

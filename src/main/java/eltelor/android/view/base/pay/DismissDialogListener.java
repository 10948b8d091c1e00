/*
 * Dialog button handler that closes the dialog whose button was clicked. A null dialog is skipped,
 * and the button pressed makes no difference.
 */
package eltelor.android.view.base.pay;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final LCPayActivity activity;

    DismissDialogListener(LCPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

/*
 * Handles the cancel button of the location prompt that LocationDialogTask builds: it closes the
 * dialog when one is passed and does nothing else.
 */
package eltelor.android.view.home;

import android.content.DialogInterface;

class CancelLocationListener implements DialogInterface.OnClickListener {
    final LocationDialogTask locationTask;

    CancelLocationListener(LocationDialogTask locationTask) {
        this.locationTask = locationTask;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }
}

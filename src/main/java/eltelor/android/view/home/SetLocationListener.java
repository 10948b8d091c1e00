/*
 * Handles the positive button of the location prompt built by LocationDialogTask: it dismisses the
 * dialog, then opens the location settings using the activity that task holds.
 */
package eltelor.android.view.home;

import android.content.DialogInterface;

import eltelor.android.view.utils.AppUtils;

class SetLocationListener implements DialogInterface.OnClickListener {
    final LocationDialogTask locationTask;

    SetLocationListener(LocationDialogTask locationTask) {
        this.locationTask = locationTask;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
        AppUtils.openLocationSettings(locationTask.activity);
    }
}

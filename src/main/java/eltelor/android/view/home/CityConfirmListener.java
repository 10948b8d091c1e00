/*
 * Handles the dialog's confirm button: it dismisses the dialog and then tells the stored listener
 * either which city was chosen or, when there is no city, only that the dialog closed.
 */
package eltelor.android.view.home;

import android.content.DialogInterface;

class CityConfirmListener implements DialogInterface.OnClickListener {

    final CityChangeDialogRunnable runnable;

    CityConfirmListener(CityChangeDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
            if (runnable.cityInfo == null) {
                runnable.listener.onDismiss();
            } else {
                runnable.listener.onCitySelected(runnable.cityInfo);
            }
        }
    }
}

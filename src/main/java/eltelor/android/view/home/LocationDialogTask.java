/*
 * Builds and shows the location-access prompt, run on the UI thread after
 * HomeDialogController.showLocationPermissionDialog posts it. Once prefs_has_open_location is set,
 * a later run returns early unless force is true. The built dialog is stored in the controller's
 * locationDialog field, and its buttons go to CancelLocationListener and SetLocationListener.
 */
package eltelor.android.view.home;

import android.app.Activity;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.widget.CommonDialog;
import eltelor.android.view.utils.PrefsHelper;

class LocationDialogTask implements Runnable {
    final HomeDialogController controller;
    final boolean force;
    final Activity activity;

    LocationDialogTask(HomeDialogController controller, boolean force, Activity activity) {
        this.controller = controller;
        this.force = force;
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean hasShown = PrefsHelper.getDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_location", false);
        // The flag is set only after a dialog really shows, so a run that met a finishing activity
        // leaves it unset and the next call tries again.
        if (hasShown && !force) {
            return;
        }
        CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(activity);
        builder.setMessage(activity.getResources().getString(R.string.open_location))
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new CancelLocationListener(LocationDialogTask.this))
                .setPositiveButton(activity.getResources().getString(R.string.set_location), new SetLocationListener(LocationDialogTask.this));

        // Kept on the shared controller so the latest location dialog can be reached there; each
        // run replaces the earlier reference.
        controller.locationDialog = builder.create();
        if (controller.locationDialog != null && !controller.locationDialog.isShowing() && !activity.isFinishing()) {
            controller.locationDialog.show();
            PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_location", true);
        }
    }
}

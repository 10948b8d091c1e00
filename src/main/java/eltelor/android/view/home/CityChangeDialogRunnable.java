/*
 * Shows a confirmation dialog about switching from the stored city name to a given city, or a
 * notice that the stored city is not supported when no city is given. The OK button is handled by
 * CityConfirmListener, which receives this runnable. Cancel dismisses the dialog and sets a
 * default city when no user city is stored.
 */
package eltelor.android.view.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.plugin.CityChangeNotifier.CityChangeListener;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.CommonDialog;
import eltelor.android.view.model.CityInfo;

final class CityChangeDialogRunnable implements Runnable {

  final Activity activity;
  final CityInfo cityInfo;
  final CityChangeListener listener;

  CityChangeDialogRunnable(Activity activity, CityInfo cityInfo, CityChangeListener listener) {
    this.activity = activity;
    this.cityInfo = cityInfo;
    this.listener = listener;
  }

  @Override
  public void run() {
    CommonDialog.AlertDialogBuilder b = new CommonDialog.AlertDialogBuilder(activity);
    Resources r = BaseApplication.getInstance().getResources();
    String message;
      // A null cityInfo selects the one-placeholder "not supported" text. Otherwise the format
      // string takes the stored name first, then the new city name.
      if (cityInfo == null) {
          message = String.format(r.getString(R.string.home_city_not_support1),
                  LCLocationManager.getInstance().getCityNamePref());
      }else{
          message = String.format(r.getString(R.string.home_change_city),
                  LCLocationManager.getInstance().getCityNamePref(),
                  cityInfo.name);
      }
    b.setMessage(message);

    b.setPositiveButton(r.getString(android.R.string.ok), new CityConfirmListener(this));
    b.setNegativeButton(r.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface != null) {
          dialogInterface.dismiss();
        }
        // Cancelling with no user city stored falls back to the default city, so a user city is
        // still set.
        if (StringUtils.isEmpty(LCLocationManager.getInstance().getUserCityName())) {
          LCLocationManager.getInstance().setDefaultCityShanghai();
        }
      }
    });
    // Showing a dialog on a null, finishing or destroyed activity would fail, so the dialog is
    // skipped in those cases.
    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
      b.create().show();
    }
  }
}

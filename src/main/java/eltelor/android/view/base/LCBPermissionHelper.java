/*
 * Asks the user for storage, fine and coarse location and phone-state permissions in one
 * RxPermissions request. It reports back through PermissionCallback when the result arrives.
 * requestPermissions does not ask when there is no activity or when it is finishing.
 */
package eltelor.android.view.base;

import android.Manifest;
import android.app.Activity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class LCBPermissionHelper {

    public interface PermissionCallback {
        void onGranted();
    }

    private Activity activity;

    public LCBPermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(final PermissionCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RxPermissions rxPermission = new RxPermissions(activity);
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // The granted flag is not read, so onGranted runs after the request
                        // completes whether or not every permission was allowed.
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }
                });
    }


}

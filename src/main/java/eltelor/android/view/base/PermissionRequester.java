/*
 * Asks the user for Android runtime permissions through RxPermissions on behalf of one Activity,
 * then notifies a PermissionCallback once the request settles. Each request method checks that the
 * Activity is still alive, builds a fresh RxPermissions, subscribes to the result and ignores
 * whether access was granted.
 */
package eltelor.android.view.base;

import android.Manifest;
import android.app.Activity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 权限请求
 */
public class PermissionRequester {

    /**
     * May be null; every request method then does nothing.
     */
    private Activity activity;
    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void requestWriteStorage(final PermissionCallback callback) {
        // A null, finishing or destroyed Activity skips the request entirely, so the callback is
        // never called in that case.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            new RxPermissions(activity)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(final Boolean aBoolean) throws Exception {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
        }
    }

    public void requestLocation(final PermissionCallback callback) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // Three permissions go in one request, and the single emitted Boolean reflects all of
            // them together.
            new RxPermissions(activity)
                    .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(final Boolean aBoolean) throws Exception {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
        }
    }

    public void requestPhoneState(final PermissionCallback callback) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            new RxPermissions(activity)
                    .request(Manifest.permission.READ_PHONE_STATE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(final Boolean aBoolean) throws Exception {
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
        }
    }

    /**
     * Only signals that a request finished; it carries no grant result.
     */
    public interface PermissionCallback {
        void onComplete();
    }
}

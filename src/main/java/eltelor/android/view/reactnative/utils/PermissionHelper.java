/*
 * Static helpers for runtime permissions from a React context. The check returns true below API
 * 23, and the request goes through RxPermissions on the context's current activity, passing a
 * single granted flag to the caller's listener.
 */
package eltelor.android.view.reactnative.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.facebook.react.bridge.ReactContext;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PermissionHelper {

    public static boolean hasPermission(ReactContext reactContext, String permission) {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(reactContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(ReactContext reactContext, String permission,
                                         PermissionResultListener listener) throws Exception {

        // Bound to whichever activity is current when the request is made.
        RxPermissions rxPermission = new RxPermissions(reactContext.getCurrentActivity());
        rxPermission.request(permission)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Receives the result of the request and passes it on to the caller's
                        // listener.
                        listener.onResult(aBoolean);
                    }
                });
    }

    public interface PermissionResultListener {
        void onResult(boolean granted);
    }
}

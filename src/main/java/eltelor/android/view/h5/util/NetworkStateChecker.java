/*
 * Reports whether the device's active network is connected or connecting, caching the connectivity
 * service in a static field after the first successful lookup.
 */
package eltelor.android.view.h5.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateChecker {

    private static ConnectivityManager connectivityManager;

    public static boolean isNetworkConnected(Application app) {

        if (connectivityManager == null) {
            // Without a cached service and without an Application, the method answers true.
            if (app == null) {
                return true;
            }
            connectivityManager = (ConnectivityManager) app.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }

        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            return (networkInfo != null && networkInfo.isConnectedOrConnecting());
        }
    }
}

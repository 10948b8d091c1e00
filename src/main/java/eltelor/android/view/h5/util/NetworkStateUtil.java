/*
 * Classifies the current network connection using ConnectivityManager and, for mobile links, the
 * telephony network type. getNetworkTypeName hands the connection type to resolveNetworkType,
 * which first folds mobile variants through normalizeNetworkType. getNetworkGeneration and isWifi
 * then interpret the returned label. The ConnectivityManager is fetched lazily from
 * BaseApplication and cached in a static field shared by all calls.
 */
package eltelor.android.view.h5.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import eltelor.android.view.base.BaseApplication;

public class NetworkStateUtil {

  public enum NetworkState {
    NOTHING, MOBILE, WIFI,UNKNOW
  }

  private static ConnectivityManager getConnectiivityService(){
    // Fetched on first use and reused afterwards; a null result is fetched again on the next call.
    if(connectivityManager == null){
      connectivityManager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    return connectivityManager;
  }

  private static ConnectivityManager connectivityManager;
  public static boolean isNetworkConnected() {
    ConnectivityManager cm = getConnectiivityService();

    if ( cm == null) {
      return false;
    } else {
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();

      // A connection still being set up counts as connected; no active network gives false.
      if ( networkInfo != null && networkInfo.isConnectedOrConnecting()) {
        return true;
      }

      return false;
    }
  }

  public static String getNetworkTypeName() {
    String result = "UnKnown";
    try {

      ConnectivityManager cm = getConnectiivityService();

      // No manager gives an empty string, while no connected, available network or any exception
      // gives "UnKnown".
      if (cm == null) {
        return "";
      }

      NetworkInfo ni = cm.getActiveNetworkInfo();

      if (ni != null && ni.isConnected() && ni.isAvailable()) {
        int netType = ni.getType();
        result = resolveNetworkType(netType);
      }
    } catch (Exception e) {
      // catch all exception
    }

    return result;
  }

  public static String getNetworkGeneration(){//2G 3G wifi
    String type = getNetworkTypeName();
    String str = "None";
    // Matching is by substring, so "UnKnown" and "UnKnow" fall through to "None", as the empty
    // string does; "wifi" only matches after upper-casing.
    if(!StringUtils.isEmpty(type)){
      if(type.contains("2G")) {
        str = "2G";
      }else if(type.contains("3G")){
        str = "3G";
      }else if(type.contains("4G")){
        str = "4G";
      }else if(type.toUpperCase().contains("WIFI")){
        str = "WIFI";
      }
    }
    return str;
  }

  public static boolean isWifi(){
    String type = getNetworkTypeName();
    // Only the exact lowercase label from resolveNetworkType matches.
    return "wifi".equals(type);
  }


  private static String resolveNetworkType(int networkType) {

    String result = "UnKnow";
    final int normalizedNetworkType = normalizeNetworkType(networkType);

    // The telephony type is read for every connection kind but used only on mobile links; with no
    // telephony manager it stays 0, which no case below matches.
    TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    int type = 0;
    if(tm != null){
      type = tm.getNetworkType();
    }

    if (ConnectivityManager.TYPE_WIFI == normalizedNetworkType) {
      result = "wifi";
    }
    else if (0 == normalizedNetworkType) { // mobile
      switch (type) {
        case 1: /* NETWORK_TYPE_GPRS */
        case 2: /* NETWORK_TYPE_EDGE */

        case 4: /* NETWORK_TYPE_CDMA */

        case 7: /* NETWORK_TYPE_1×RTT */
        case 11: /* NETWORK_TYPE_IDEN */
          result = "2G";
          break;
        case 3: /* NETWORK_TYPE_UMTS */

        case 5: /* NETWORK_TYPE_EVDO_0 */
        case 6: /* NETWORK_TYPE_EVDO_A */

        case 8: /* NETWORK_TYPE_HSDPA */
        case 9: /* NETWORK_TYPE_HSUPA */
        case 10: /* NETWORK_TYPE_HSPA */

        case 12: /* NETWORK_TYPE_EVDO_B */
          // 3.5G 联通的3G可能包含 WCDMA|SCDMA，需再考虑下
        case 14: /* NETWORK_TYPE_EHRPD */
        case 15: /* NETWORK_TYPE_HSPAP */
          result = "3G";
          break;
        case 13: /* NETWORK_TYPE_LTE */
          result = "4G";
          break;
        // Unlisted telephony codes leave the result "UnKnow".
        default:
          break;
      }
    }

    return result;
  }

  private static int normalizeNetworkType(int networkType) {
    int normalizedNetworkType = networkType;

    switch (networkType) {
      // The mobile variants (MMS, SUPL, DUN, HIPRI) are folded into TYPE_MOBILE so
      // resolveNetworkType can test a single value; other types pass through unchanged.
      case ConnectivityManager.TYPE_MOBILE:
      case ConnectivityManager.TYPE_MOBILE_MMS:
      case ConnectivityManager.TYPE_MOBILE_SUPL:
      case ConnectivityManager.TYPE_MOBILE_DUN:
      case ConnectivityManager.TYPE_MOBILE_HIPRI:
        normalizedNetworkType = ConnectivityManager.TYPE_MOBILE;
      default:
        break;
    }

    return normalizedNetworkType;
  }

}

/*
 * Static helpers that read device identity, hardware, display and connectivity facts from Android
 * system services and return them as strings, numbers or flags. Identity lookups that need
 * READ_PHONE_STATE return fixed placeholders or empty strings when the lookup is refused or fails,
 * rather than throwing. getUniqueDeviceId builds on getCpuSerialNumber, which combines
 * getMacAddress and getImei. Methods without a Context parameter (getDeviceType, dpToPx) reach the
 * system through BaseApplication.getInstance(), so that instance must exist before they run. No
 * state is kept between calls.
 */
package eltelor.android.view.h5.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import eltelor.android.view.base.BaseApplication;

public class DeviceUtil {

  public enum DeviceType {
    PHONE, TABLET,UNKNOW
  }

  private static String intToIp(int i) {
    return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
  }

  public static boolean isAnimationEnabled(Context context){
    // Compares the parsed transition-animation scale with zero, so a scale of 0 gives false and
    // 1.0 gives true.
    return StringUtils.toDouble(Settings.System.getString(context.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE)) > 0 ;
  }

  public static String getUniqueDeviceId(Context context){
    String uniqueId = "";

    // With the phone-state permission the ID is the MAC, IMEI and CPU serial combination; without
    // it, the secure Android ID followed by the build serial is used, cut to 64 characters.
    if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
      return getCpuSerialNumber(context);
    }else{
      try {
        uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;
        if (uniqueId.length() > 64) {
          return uniqueId.substring(0, 64);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    // Stays empty only if reading the setting or the build serial threw before the assignment.
    return uniqueId;
  }

  public static String getDeviceModel() {
    String brand = Build.MODEL;
    return brand == null ? "" : brand;
  }

  public static DeviceType getDeviceType() {
    DeviceType type = DeviceType.UNKNOW;
    // Without the phone-state permission, or if the telephony call throws, the result stays
    // UNKNOW.
    if(ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
      try{
        TelephonyManager sTm = (TelephonyManager) BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // GSM, CDMA and SIP radios count as a phone and no radio as a tablet; any other phone-type
        // value leaves UNKNOW.
        switch (sTm.getPhoneType()) {
          case TelephonyManager.PHONE_TYPE_GSM:
          case TelephonyManager.PHONE_TYPE_CDMA:
          case TelephonyManager.PHONE_TYPE_SIP:
            type = DeviceType.PHONE;
            break;
          case TelephonyManager.PHONE_TYPE_NONE:
            type = DeviceType.TABLET;
            break;
        }

      }catch (Exception e){
        e.printStackTrace();
      }
    }

    return type;
  }

  public static boolean isPhone() {
    // Queries the telephony service again on each call; nothing is cached.
    return getDeviceType() == DeviceType.PHONE;
  }

  public static String getImei(Context context) {
    // The fifteen-zero placeholder is returned when the permission is missing, the device ID is
    // null or empty, or the lookup throws.
    String defaultImeiCode = "000000000000000";
    if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == android.content.pm.PackageManager.PERMISSION_GRANTED){
      try {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getDeviceId();
        if (!StringUtils.isEmpty(imsi)) {
          defaultImeiCode = imsi;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return defaultImeiCode;
  }

  public static String getImsi(Context context) {
    String defaultImeiCode = "000000000000000";
    if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == android.content.pm.PackageManager.PERMISSION_GRANTED){
      try {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Same fallback rules as getImei, but reads the subscriber ID instead of the device ID.
        String imsi = tm.getSubscriberId();
        if (!StringUtils.isEmpty(imsi)) {
          defaultImeiCode = imsi;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return defaultImeiCode;
  }

  public static String getMacAddress() {
    try {
      List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (NetworkInterface nif : interfaceList) {
        // Only the interface named wlan0 (case ignored) is used; all other interfaces are skipped.
        if (nif.getName().equalsIgnoreCase("wlan0")) {
          byte[] macBytes = nif.getHardwareAddress();

          if (macBytes == null) {
            return "";
          }

          StringBuilder macAddress = new StringBuilder();
          for (byte b : macBytes) {
            // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0x1A and 0xFF
            // give "1A:FF:" before the trailing colon is removed below.
            macAddress.append(String.format("%02X:", b));
          }
          if (macAddress.length() > 0) {
            macAddress.deleteCharAt(macAddress.length() - 1);
          }
          return macAddress.toString();
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // Reached when no wlan0 interface exists or listing the interfaces throws; a wlan0 with no
    // hardware address returns the empty string above instead.
    return "02:00:00:00:00:00";
  }

  public static String getCpuSerialNumber(Context context) {
    // 获取手机Mac地址，去掉“：”
    String macAddress = getMacAddress().replace(":", "");
    // macAddress length 是 12
    // 获取手机imei，放在mac后，这个也是手机唯一标识
    String imei = getImei(context);
    // 获取CPU的序列号
    String seria = "";
    try {
      // Reads the CPU info through a child cat process; an IOException from starting or reading it
      // leaves the serial empty.
      Process pp = new ProcessBuilder(new String[]{"/system/bin/cat", "/proc/cpuinfo"}).start();
      InputStreamReader ir = new InputStreamReader(pp.getInputStream());
      LineNumberReader input = new LineNumberReader(ir);
      // Scans at most 99 lines and keeps the trimmed text after the first colon of the first line
      // containing Serial; a line without a colon makes indexOf return -1, so the whole line is
      // kept.
      for (int i = 1; i < 100; i++) {
        String str = input.readLine();
        if (str != null){
          if(str.indexOf("Serial") > -1){
            seria  = str.substring(str.indexOf(":")+1, str.length()).trim();
            break;
          }
        }else{
          break;
        }
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    // 拿到一串自定义的手机信息

    String result = macAddress + imei + seria;
    // The result is MAC hex (12 characters when wlan0 reports six bytes) plus IMEI (15 for the
    // placeholder) plus serial, cut to 64 characters; e.g. 12 + 15 + 16 = 43 stays whole.
    if(result.length() > 64){
      result = result.substring(0,64);
    }
    return result;
  }

  public static int dpToPx(float dp) {
    // Uses the application's own display metrics, so BaseApplication must already be created.
    return dpToPxWithMetrics(BaseApplication.getInstance().getResources().getDisplayMetrics(), dp);
  }

  // dp converted to pixel
  public static int dpToPxWithMetrics(DisplayMetrics metrics, float dp) {
    // applyDimension multiplies by the display density; adding 0.5 before the int cast rounds
    // positive values to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
    int pixel = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics) + 0.5f);
    return pixel;
  }

  /**
   * 用于获取设备信息的Build.VERSION. 从而来获取设备版本.
   */
  public static String getSdkVersion() {
    // Returns the API level as a string; getSdkVersionCode gives the same level as an int.
    return android.os.Build.VERSION.SDK;
  }

  public static int getSdkVersionCode() {
    return android.os.Build.VERSION.SDK_INT;
  }

  /**
   * 获取屏幕尺寸
   *
   * @param metrics DisplayMetrics对象
   * @return width = screenSize[0], height = screenSize[1]
   */
  public static int[] getScreenSize(DisplayMetrics metrics) {

    int[] screenSize = new int[2];

    int width = metrics.widthPixels;
    int height = metrics.heightPixels;

    screenSize[0] = width;
    screenSize[1] = height;

    return screenSize;
  }

  public static String getWifiIpAddress(Context context) {
    String FAKE_IP = "00:00:00:00";
    // The application context supplies the Wi-Fi service; the placeholder is returned when the
    // service is absent or Wi-Fi is switched off.
    WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if (wm != null && wm.isWifiEnabled()) {
      return intToIp(wm.getConnectionInfo().getIpAddress());
    } else {
      return FAKE_IP;
    }
  }

  /**
   * 判断应用是否已安装
   */
  public static boolean isPackageInstalled(Context context, String packageName) {

    if (context == null) {
      return false;
    }

    try {
      PackageManager pm = context.getPackageManager();
      // Flag 0 asks for no extra package detail; only whether the lookup throws
      // NameNotFoundException matters.
      pm.getPackageInfo(packageName, 0);

      return true;
    } catch (PackageManager.NameNotFoundException e) {

      return false;
    }
  }

  /**
   * 判断特定的Intent是否可用
   */
  public static boolean canResolveIntent(Context context, Intent intent) {

    if (context == null || intent == null) {
      return false;
    }

    PackageManager packageManager = context.getPackageManager();
    if (packageManager == null) {
      return false;
    }

    // MATCH_DEFAULT_ONLY keeps only activities declaring the default category, the ones an
    // implicit startActivity could launch.
    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

    return list.size() > 0;
  }

  public static boolean canResolveAction(Context context, String action) {
    // The intent carries just the action, with no data or category.
    Intent intent = new Intent(action);
    return canResolveIntent(context, intent);
  }

  /**
   * 检测网络连接是否存在
   */

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return false;
    }

    NetworkInfo info = cm.getActiveNetworkInfo();
    // isAvailable reports that a connection is possible, not that it is established, unlike
    // NetworkStateUtil.isNetworkConnected; no active network gives false.
    return info != null && info.isAvailable();
  }
}

/*
 * Build-time constants for a release build: package, channel, version, analytics endpoints and the
 * host and gateway addresses read by AppSession. DEBUG_FLAG is copied into AppSession.isDebug, so
 * false disables every debug URL override.
 */
package eltelor.android.view;

public final class BuildConfigValues {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "eltelor.android.view";
  public static final String BUILD_TYPE = "release";
  public static final String CHANNEL = "xiaomi";
  public static final int VERSION_CODE = 91;
  public static final String VERSION_NAME = "5.12.11";
  public static final String SENSORS_CONFIG_URL = "https://ubt.autoservice.example/sensors/config?project=lcb_pro";
  public static final String SENSORS_SA_URL = "https://ubt.autoservice.example/sensors/sa?project=lcb_pro";
  public static final String HOST_URL = "https://m.autoservice.example";
  public static final String GATEWAY_URL = "https://m.autoservice.example/gateway/";
  public static final Boolean DEBUG_FLAG = false;
}

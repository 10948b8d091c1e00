/*
 * Lazily created singleton that picks the web app, gateway and prefix server addresses for the
 * dev, test or product environment. It also holds static location state and builds a device-info
 * JSON string. The constructor reads debugMode and testMode once to choose the environment. Each
 * URL getter returns "" unless scheme is http or https, ignoring case, and prepends the scheme to
 * values stored as "://host/path".
 */
package eltelor.android.view;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;

import org.json.JSONObject;

public class LCConfig {

	private static LCConfig instance;

    public static boolean debugMode = false;
    public static boolean testMode = false;
    /**
     * Copies debugMode's value when the class loads; changing debugMode later does not update it.
     */
    public static boolean debugFlag = debugMode;
    public static String scheme = "https";
    
	public static Location location;
	public static Address geoAddress;

	public static String city = "";
	public static Boolean autoLocate = false;

	private static String[] cities = { "上海", "北京", "成都", "广州" };
	private static Address defaultAddress;

	public static Address getAddress() {
		// Returns geoAddress only when debugMode is true and location is non-null; otherwise it
		// returns defaultAddress.
		return (!LCConfig.debugMode) || location == null ? defaultAddress : geoAddress;
	}

	private LCConfig() {
		if (debugMode && !testMode) {
			useDebugUrls();
		} else if (debugMode && testMode) {
			useTestUrls();
		} else {
			useProductUrls();
		}
	}

	public String getTestUrl() {
		String url = "";
		// The literal never contains "http", so the second branch always runs: with scheme "https"
		// the result is "https" followed by that dev address.
		if (!StringUtils.isEmpty(scheme) && ("HTTP".equalsIgnoreCase(scheme) || "HTTPS".equalsIgnoreCase(scheme))) {
			if ("://m.autoshop-dev.example/webapp".contains("http") || "://m.autoshop-dev.example/webapp".contains("HTTP")) {
				url = "://m.autoshop-dev.example/webapp";
				Logger.logDebug("LCConfig.getTest_URL 1: " + "://m.autoshop-dev.example/webapp");
			} else {
				url = scheme + "://m.autoshop-dev.example/webapp";
				Logger.logDebug("LCConfig.getTest_URL 2: " + url);
			}
		}
		return url;
	}

	public String getProductUrl() {
		String url = "";
		if (!StringUtils.isEmpty(scheme) && ("HTTP".equalsIgnoreCase(scheme) || "HTTPS".equalsIgnoreCase(scheme))) {
			if (webappUrl.startsWith("file") || webappUrl.contains("http") || webappUrl.contains("HTTP")) {
				url = webappUrl;
				Logger.logDebug("LCConfig.getPRODUCT_URL 1: " + webappUrl);
			} else {
				url = scheme + webappUrl;
				Logger.logDebug("LCConfig.getPRODUCT_URL 2: " + url);
			}
		}
		return url;
	}

	public String getProductServerUrl() {
		String url = "";
		if (!StringUtils.isEmpty(scheme) && ("HTTP".equalsIgnoreCase(scheme) || "HTTPS".equalsIgnoreCase(scheme))) {
			// Same rule as getProductUrl, except that no "file" prefix is accepted as complete.
			if (gatewayUrl.contains("http") || gatewayUrl.contains("HTTP")) {
				url = gatewayUrl;
				Logger.logDebug("LCConfig.getPRODUCT_ServerURL 1: " + gatewayUrl);
			} else {
				url = scheme + gatewayUrl;
				Logger.logDebug("LCConfig.getPRODUCT_ServerURL 2: " + url);
			}
		}
		return url;
	}
	
	public void setWebappUrl(String url) {
		// The override lasts only until a use*Urls method runs, since each of those resets
		// webappUrl.
		this.webappUrl = url;
	}
	public String getProductPrefixServerUrl() {
		String url = "";
		if (!StringUtils.isEmpty(scheme) && ("HTTP".equalsIgnoreCase(scheme) || "HTTPS".equalsIgnoreCase(scheme))) {
			if (prefixServerUrl.contains("http") || prefixServerUrl.contains("HTTP")) {
				url = prefixServerUrl;
				Logger.logDebug("LCConfig.getPRODUCT_PrefixServerURL 1: " + prefixServerUrl);
			} else {
				url = scheme + prefixServerUrl;
				Logger.logDebug("LCConfig.getPRODUCT_PrefixServerURL 2: " + url);
			}
		}
		return url;
	}
	
	public static LCConfig getInstance() {
		// The first call fixes the environment from the flags at that moment; flags changed later
		// take effect only through an explicit use*Urls call.
		if (null == instance) {
			instance = new LCConfig();
		}
		return instance;
	}
	
	/**
	 * Field initializers run before the constructor body, so these defaults are then overwritten
	 * by whichever use*Urls method the constructor calls.
	 */
	private String webappUrl = "://m.autoshop.example/webapp";
	private String gatewayUrl = "://m.autoshop.example/gateway/";
	private String prefixServerUrl = "://m.autoshop.example/";

	public void useDebugUrls() {
		webappUrl = "://m.autoshop-dev.example/webapp";
		gatewayUrl = "://m.autoshop-dev.example/gateway/";
		prefixServerUrl  = "://m.autoshop-dev.example/";
	}

	public void useTestUrls() {
		// In test mode all three getters resolve to the same address.
		webappUrl = "://mtest.autoshop.example/webapp/";
		gatewayUrl = "://mtest.autoshop.example/webapp/";
		prefixServerUrl = "://mtest.autoshop.example/webapp/";
	}

	public void useProductUrls() {
		webappUrl = "://m.autoshop.example/webapp";
		gatewayUrl = "://m.autoshop.example/gateway/";
		prefixServerUrl = "://m.autoshop.example/";
		// Only this method changes scheme; when the constructor calls it, debugMode is false, so
		// scheme becomes "https".
		scheme = debugMode ? "http" : "https";
	}

	/**
	 * 获取设备号和MAC地址
	 */
	public static String getDeviceInfo(Context context) {
		// The device ID falls back first to the Wi-Fi MAC, then to ANDROID_ID. Any other exception
		// makes the method return null.
		String mJSON = null;
		try {
			JSONObject deviceId_mac = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			String tmDevice = null;
			try {
				tmDevice = tm.getDeviceId();
			} catch (SecurityException se) {
				// Reading the device ID without permission throws here; it is treated as absent so
				// the fallbacks apply.
				tmDevice = null;
			}

			String wmMac = wm.getConnectionInfo().getMacAddress();
			// org.json drops a key whose value is null, so a null MAC leaves "mac" out of the
			// result.
			deviceId_mac.put("mac", wmMac);

			if (TextUtils.isEmpty(tmDevice)) {
				tmDevice = wmMac;
			}

			if (TextUtils.isEmpty(tmDevice)) {
				tmDevice = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}

			deviceId_mac.put("device_id", tmDevice);
			mJSON = deviceId_mac.toString();
		} catch (Exception e) {
			mJSON = null;
			e.printStackTrace();
		}
		return mJSON;
	}
}

/*
 * Launches route guidance in an installed map app, from the device's current position to a
 * destination given as JSON. navigate calls loadAvailableMaps to list the installed apps. With one
 * app it goes straight to that app's branch; with several it shows a selection dialog first. Each
 * branch reads the current location in the coordinate system its app expects, and
 * startBaiduNavigation or checkAndStartAmap builds an intent URI and starts the activity.
 * getInstance must be called first, because every method uses the static context it stores.
 * Failures surface through postToast on the current activity's UI thread.
 */
package eltelor.android.view.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.plugin.H5MapPlugin;
import eltelor.android.view.h5.util.CommonUtil;
import eltelor.android.view.h5.util.DeviceUtil;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.LoadingDialogHelper;
import eltelor.android.view.utils.Model.MapModel;

import org.json.JSONObject;

public class MapNavigationUtil {
	/**
	 * Each display name is paired with a key. navigate compares an entry's key, not its name, to
	 * pick the branch.
	 */
	private static final String baiduMapName = "百度地图";
	private static final String baiduKey = "baidu";

	private static final String amapName = "高德地图";
	private static final String amapKey = "autonavi";

	private static final String systemMapName = "系统地图";
	private static final String googleKey = "google";

	//可以调起地图的最小版本号（版本名去掉点后的数值）
	private static final double minAmapVersion = 413.0;

	/**
	 * Single shared instance, so mapModels and the coordinate fields below carry over between
	 * calls.
	 */
	private static MapNavigationUtil instance = new MapNavigationUtil();

	private MapNavigationUtil() {
	}

	/**
	 * Static and replaced on every getInstance call, so each method acts on the most recently
	 * passed context.
	 */
	private static Context context;

	/**
	 * Stores the given context before returning the singleton; call this again whenever the
	 * calling screen changes.
	 */
	public static MapNavigationUtil getInstance(Context context) {
		MapNavigationUtil.context = context;
		return instance;

	}

	/**
	 * Builds an intent: URI for the package com.baidu.BaiduMap with driving mode and coord_type
	 * bd09ll, putting latitude before longitude. For example, lat 39.9 and lon 116.4 give
	 * origin=latlng:39.9,116.4.
	 */
	public void startBaiduNavigation(String fromLongitude,
									 String fromLatitude,
									 String fromAddress,
									 String toLongitude,
									 String toLatitude,
									 String toAddress) {
		try {

			StringBuilder navigationUrl = new StringBuilder();
			navigationUrl.append("intent://map/direction?");
			navigationUrl.append("origin=latlng:");
			navigationUrl.append(fromLatitude + "," + fromLongitude);

			if (!TextUtils.isEmpty(fromAddress)) {
				navigationUrl.append("|name:" + fromAddress);
			}
			navigationUrl.append("&destination=");

			// A destination latlng is written only when both values are present; otherwise the
			// destination carries just a name.
			if (!StringUtils.isEmpty(toLatitude) && !StringUtils.isEmpty(toLongitude)) {
				navigationUrl.append("latlng:");
				navigationUrl.append(toLatitude + "," + toLongitude);
			}

			if (!TextUtils.isEmpty(toAddress)) {
				navigationUrl.append("|name:" + toAddress);
			} else {
				navigationUrl.append("|name:终点");
			}

			navigationUrl.append("&mode=driving");
			navigationUrl.append("&coord_type=bd09ll");
			navigationUrl.append("&referer=eltelor|eltelorWiress#Intent;");
			navigationUrl.append("scheme=bdapp;package=com.baidu.BaiduMap;end");


			Log.d("tag", "baidu intentUri" + navigationUrl.toString());

			// Parsing a malformed intent: URI throws here, and that case ends in the catch below.
			Intent intent = Intent.getIntent(navigationUrl.toString());

			// Closes the loading dialog before leaving the app, so it is not left showing on
			// return.
			LoadingDialogHelper.dismiss();

			context.startActivity(intent);

		} catch (Exception e) {
			Log.e("intent", e.getMessage());
			postToast(context.getString(R.string.map_navigation_not_support_tip));
		}

	}

	/**
	 * Does nothing when there is no current activity. Posting to the UI thread lets callers show a
	 * toast from any thread.
	 */
	private void postToast(final String message) {
		Activity activity = BaseApplication.getInstance().getCurrentActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CommonUtil.showToast(message);
				}
			});
		}

	}

	/**
	 * Requires destination coordinates. It launches only when the installed version number reaches
	 * minAmapVersion, and any exception, including a version that will not parse, becomes the
	 * generic toast.
	 */
	public void checkAndStartAmap(String fromLongitude,
								  String fromLatitude,
								  String fromName,
								  String toLongitude,
								  String toLatitude,
								  String toName) {
		try {

			if (TextUtils.isEmpty(toLatitude) || TextUtils.isEmpty(toLongitude)) {
				postToast("toLatitude or  toLongitude is null");
			} else {

				// An uninstalled package yields 0 and fails this check. Version 4.1.2 becomes 412
				// and is rejected, while 8.1.0 becomes 810 and launches.
				if (getPackageVersion(context, "com.autonavi.minimap") < minAmapVersion) {
					postToast(context.getString(R.string.map_navigation_not_support_tip));

				} else {
					startAmapRoute(fromLongitude, fromLatitude, fromName,
							toLongitude, toLatitude);
				}
			}
		} catch (Exception e) {

			Logger.logError("start auto naviMap exception:" + e);
			postToast(context.getString(R.string.map_navigation_not_support_tip));
		}
	}

	/**
	 * 启动高德APP 输入起点经纬度名称 终点经纬度
	 */
	public void startAmapRoute(String fromLongitude,
							   String fromLatitude, String fromName,
							   String toLongitude,
							   String toLatitude) {
		try {
			// The route URI takes start latitude, longitude and name plus end latitude and
			// longitude. The end name is left blank and fromName is appended unencoded.
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("androidamap://route")
					.append("?sourceApplication=eltelor");
			//起点
			stringBuffer.append("&slat=" + fromLatitude + "&slon=" + fromLongitude)
					.append("&sname=" + fromName)
					//终点
					.append("&dlat=" + toLatitude + "&dlon=" + toLongitude)
					.append("&dname= ")
					.append("&dev=0")
					// “0”表示起、终点为GPS坐标，“1”表示起、终点是经过国测局加密的坐标
					.append("&m=0")
					//应用级别： t = 0（驾车）= 1（公交）= 2（步行）= 3（导航）= 4（地铁）= 5（火车）= 6（长途汽车）
					//不加t参数默认为驾车模式
					.append("&t=2");

			Intent intent = new Intent("android.intent.action.VIEW",
					android.net.Uri.parse(stringBuffer.toString()));

			intent.addCategory("android.intent.category.DEFAULT");
			// Restricting the intent to this package keeps other apps from answering the VIEW
			// action.
			intent.setPackage("com.autonavi.minimap");

			LoadingDialogHelper.dismiss();

			context.startActivity(intent);

		} catch (Exception e) {
			Logger.logError("start auto naviMap exception:" + e);
			postToast(context.getString(R.string.map_navigation_not_support_tip));
		}
	}

	/**
	 * Public and static; loadAvailableMaps fills its list only when the type it is given equals
	 * this value.
	 */
	public static int selectType = 1;
	private ArrayList<MapModel> mapModels = new ArrayList<>();

	/**
	 * Replaces the list on every call. The append order (baidu, autonavi, google) fixes the dialog
	 * positions that navigate maps back to entries.
	 */
	private void loadAvailableMaps(int type) {
		mapModels = new ArrayList<>();
		if (type == selectType) {
			if (DeviceUtil.isPackageInstalled(context, "com.baidu.BaiduMap")) {
				MapModel mapModel = new MapModel();
				mapModel.setName(baiduMapName);
				mapModel.setKey(baiduKey);
				mapModels.add(mapModel);
			}

			if (DeviceUtil.isPackageInstalled(context, "com.autonavi.minimap")) {
				MapModel mapModel = new MapModel();
				mapModel.setName(amapName);
				mapModel.setKey(amapKey);
				mapModels.add(mapModel);
			}

			if (DeviceUtil.isPackageInstalled(context, "com.google.android.apps.maps")) {
				MapModel mapModel = new MapModel();
				mapModel.setName(systemMapName);
				mapModel.setKey(googleKey);
				mapModels.add(mapModel);
			}

		}
	}

	/**
	 * Hold the most recent navigation's coordinates; each navigate*FromCurrent call overwrites all
	 * four.
	 */
	private String fromLongitude;
	private String toLongitude;
	private String fromLatitude;
	private String toLatitude;

	//导航 从当前位置
	private void navigateBaiduFromCurrent(JSONObject baiduJsonObject) {
		if (baiduJsonObject != null) {
			// Reads the location as Baidu09Type to match the coord_type=bd09ll that
			// startBaiduNavigation sends.
			fromLongitude = String.valueOf(LCLocationManager.getInstance().getLongitude(LCLocationManager.LocationType.Baidu09Type));
			fromLatitude = String.valueOf(LCLocationManager.getInstance().getLatitude(LCLocationManager.LocationType.Baidu09Type));
			toLongitude = baiduJsonObject.optString("longitude");
			toLatitude = baiduJsonObject.optString("latitude");
			startBaiduNavigation(fromLongitude, fromLatitude, "当前位置", toLongitude, toLatitude, "");
			// Called once the launch returns; the launch methods catch their own errors, so this
			// runs even when a toast reported failure.
			H5MapPlugin.getInstance().notifySuccess();
		}
	}

	//导航 从当前位置
	private void navigateAmapFromCurrent(JSONObject amapJsonObject) {
		if (amapJsonObject != null) {
			//高德地图使用GCJ02坐标系的经纬度
			fromLongitude = String.valueOf(LCLocationManager.getInstance().getLongitude(LCLocationManager.LocationType.GCJ02Type));
			fromLatitude = String.valueOf(LCLocationManager.getInstance().getLatitude(LCLocationManager.LocationType.GCJ02Type));
			toLongitude = amapJsonObject.optString("longitude");
			toLatitude = amapJsonObject.optString("latitude");
			checkAndStartAmap(fromLongitude, fromLatitude, "当前位置", toLongitude, toLatitude, "");
			H5MapPlugin.getInstance().notifySuccess();
		}
	}

	/**
	 * 导航
	 */
	public void navigate(final JSONObject baiduJsonObject,
						 final JSONObject amapJsonObject) {
		// Rebuilds mapModels; an empty result leads to the no-map toast instead of any launch.
		loadAvailableMaps(selectType);
		if (mapModels.size() == 0) {

			postToast(context.getString(R.string.no_map_tip));
		} else {

			String[] args = new String[mapModels.size()];

			int i = 0;
			for (MapModel model : mapModels) {
				args[i] = model.getName();
				i++;
			}
			// Stops before doing anything if the passed Activity is finishing, so no dialog or
			// launch happens on a closing screen.
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing()) {
					return;
				}
			}
			// A single installed app skips the dialog, and its key alone decides the branch.
			if (mapModels != null && mapModels.size() == 1) {
				MapModel mapModel = mapModels.get(0);
				if (mapModel.getKey().equals(baiduKey)) {
					navigateBaiduFromCurrent(baiduJsonObject);
				} else if (mapModel.getKey().equals(amapKey)) {
					navigateAmapFromCurrent(amapJsonObject);
				}
			} else {
				// Dialog items come from args, built in mapModels order, so a selected position
				// indexes the same entry.
				LoadingDialogHelper.showSelectDialog(context, null, args, null, new LoadingDialogHelper.OnItemSelectedListener() {
					@Override
					public void onItemSelected(int position) {
						// Reads mapModels when an item is selected, not when the dialog opened;
						// the bound check keeps an index past the list from throwing.
						if (position < mapModels.size()) {
							MapModel mapModel = mapModels.get(position);
							if (mapModel.getKey().equals(baiduKey)) {
								navigateBaiduFromCurrent(baiduJsonObject);
							} else if (mapModel.getKey().equals(amapKey)) {
								if (amapJsonObject != null) {
									navigateAmapFromCurrent(amapJsonObject);
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * 获取apk版本（版本名去掉点后的数值）
	 */
	private double getPackageVersion(Context context, String packageName) {
		// Stays empty when the package is missing, because NameNotFoundException is caught, so the
		// method returns 0.
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(versionName)) {
			// Removes every dot before parsing: 10.25.3 becomes 10253.0. A name containing letters
			// throws NumberFormatException to the caller.
			return Double.parseDouble(versionName.replace(".", ""));

		}

		return 0;
	}
}

/*
 * Starts driving navigation by handing a destination to an installed map app, and reports the
 * outcome through PendingCallbackManager. navigate first lists which of three known map packages
 * are installed. With exactly one, it goes straight to that app; otherwise it shows a selection
 * dialog. The Baidu and AMap paths read the current position from LCLocationManager in the
 * matching coordinate type, take the destination from the supplied JSON, and launch an intent. The
 * single shared instance keeps the context from the latest getInstance call, so getInstance must
 * run before navigate.
 */
package eltelor.android.view.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.plugin.PendingCallbackManager;
import eltelor.android.view.h5.util.DeviceUtil;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.util.ToastUtil;
import eltelor.android.view.h5.widget.LoadingDialogHelper;
import eltelor.android.view.utils.Model.MapModel;

import org.json.JSONObject;

public class MapNavigator {

    private static final double MIN_AMAP_VERSION = 413.0;//高德地图最低版本

    private static final String AMAP_TAG = "autonavi";
    private static final String AMAP_MAP_NAME = "高德地图";

    private static final String BAIDU_TAG = "baidu";
    private static final String BAIDU_MAP_NAME = "百度地图";

    private static final String SYSTEM_MAP_NAME = "系统地图";
    private static final String GOOGLE_TAG = "google";

    /**
     * Eagerly created single instance. Every field below is shared by all callers of getInstance.
     */
    private static MapNavigator instance = new MapNavigator();
    /**
     * navigate passes this to loadAvailableMaps, which fills the list only when its argument
     * equals this value.
     */
    public static int mapType = 1;
    /**
     * Overwritten on each getInstance call. It is used for package queries, activity launches and
     * the dialog.
     */
    private static Context appContext;
    private Handler handler;


    private String originLng;
    private String originLat;
    private String destLng;
    private String destLat;

    /**
     * Rebuilt on each loadAvailableMaps call in the order baidu, amap, google. Dialog positions
     * index into this list.
     */
    private ArrayList<MapModel> availableMaps = new ArrayList<MapModel>();


    String baiduPackage = "com.baidu.BaiduMap";
    String googlePackage = "com.google.android.apps.maps";
    String amapPackage = "com.autonavi.minimap";

    private MapNavigator() {
    }

    //获取包版本
    private double getAppVersion(Context context, String packageName) {
        // Returns 0 when the package is absent or has no versionName. Otherwise dots and letters
        // are stripped before parsing: "10.2.1" gives 1021.0 and "4.1.2" gives 412.0, which is
        // then compared with MIN_AMAP_VERSION.
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        String versionName = "";
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        double version = 0;
        if (!TextUtils.isEmpty(versionName)) {
            version = Double.parseDouble(versionName.replace(".", "").replaceAll("[a-zA-Z]", ""));
        }
        return version;
    }

    public static MapNavigator getInstance(Context context) {
        appContext = context;
        return instance;
    }

    //以当前位置（百度坐标）为起点发起百度地图导航
    private void navigateBaiduFromLocation(JSONObject location) {

        // A null location reports failure. Otherwise the origin is the current position in BD-09,
        // and the destination comes from the "longitude" and "latitude" keys; optString turns
        // absent keys into empty strings.
        if (location != null) {
            originLng = String.valueOf(LCLocationManager.getInstance().getLongitude(LCLocationManager.LocationType.Baidu09Type));
            originLat = String.valueOf(LCLocationManager.getInstance().getLatitude(LCLocationManager.LocationType.Baidu09Type));

            destLng = location.optString("longitude");
            destLat = location.optString("latitude");
            startBaiduIntent(originLng, originLat, "当前位置", destLng, destLat, "");
        } else {
            PendingCallbackManager.getInstance().notifyCallback(false);
        }
    }

    //以当前位置（火星坐标）为起点发起高德地图导航
    private void navigateAmapFromLocation(JSONObject location) {
        if (location != null) {
            // Same flow as navigateBaiduFromLocation, but the origin is read as GCJ-02 and the
            // request goes through the version check in startAmapNavigation.
            originLng = String.valueOf(LCLocationManager.getInstance().getLongitude(LCLocationManager.LocationType.GCJ02Type));
            originLat = String.valueOf(LCLocationManager.getInstance().getLatitude(LCLocationManager.LocationType.GCJ02Type));

            destLng = location.optString("longitude");
            destLat = location.optString("latitude");
            startAmapNavigation(originLng, originLat, "当前位置", destLng, destLat, "");
        }else {
            PendingCallbackManager.getInstance().notifyCallback(false);
        }
    }

    //加载可用的地图
    private void loadAvailableMaps(int type) {
        availableMaps = new ArrayList<>();
        // When type differs from mapType, the list stays empty and navigate reports failure.
        if (type == mapType) {
            if (DeviceUtil.isPackageInstalled(appContext, baiduPackage)) {
                MapModel baiduMapModel = new MapModel();
                baiduMapModel.setName(BAIDU_MAP_NAME);
                baiduMapModel.setTag(BAIDU_TAG);
                availableMaps.add(baiduMapModel);
            }
            //高德地图
            if (DeviceUtil.isPackageInstalled(appContext, amapPackage)) {
                MapModel amap = new MapModel();
                amap.setName(AMAP_MAP_NAME);
                amap.setTag(AMAP_TAG);
                availableMaps.add(amap);
            }
            //系统地图
            if (DeviceUtil.isPackageInstalled(appContext, googlePackage)) {
                MapModel systemMap = new MapModel();
                systemMap.setName(SYSTEM_MAP_NAME);
                systemMap.setTag(GOOGLE_TAG);
                availableMaps.add(systemMap);
            }

        }
    }


    private void logMessage(String message) {
        ToastUtil.showCenteredToast(message);

    }

    //百度地图导航
    public void startBaiduIntent(String startLng, String startLat, String startName, String endLng, String endLat, String endName) {
        try {
            StringBuilder intentStr = new StringBuilder();
            // Builds an intent: URI whose trailer names scheme bdapp and the Baidu package.
            // Coordinates go latitude first, so start lng 121.4 / lat 31.2 becomes
            // "origin=latlng:31.2,121.4|name:当前位置".
            intentStr.append("intent://map/direction?origin=latlng:");

            intentStr.append(startLat+","+startLng);

            if (!TextUtils.isEmpty(startName)) {
                intentStr.append("|name:"+startName);
            }
            intentStr.append("&destination=");
            // With an empty end coordinate, the destination carries only a name. An empty endName
            // falls back to "终点".
            if (!StringUtils.isEmpty(endLat) && !StringUtils.isEmpty(endLng)) {
                intentStr.append("latlng:");
                intentStr.append(endLat+","+endLng);
            }
            if (!TextUtils.isEmpty(endName)) {
                intentStr.append("|name:"+endName);
            } else {
                intentStr.append("|name:终点");
            }

            intentStr.append("&mode=driving");
            // Declares the coordinates as bd09ll, which matches the BD-09 origin that
            // navigateBaiduFromLocation reads.
            intentStr.append("&coord_type=bd09ll");
            intentStr.append("&referer=eltelor|eltelorWiress#Intent;");
            intentStr.append("scheme=bdapp;package=com.baidu.BaiduMap;end");
            Log.d("tag", "baidu intentUri" + intentStr.toString());

            // Intent.getIntent parses the intent: URI syntax into an Intent. The loading dialog is
            // dismissed before launch, and success is reported only after startActivity returns.
            // Any exception while parsing or launching reports false instead.
            Intent intent = Intent.getIntent(intentStr.toString());
            LoadingDialogHelper.dismiss();
            appContext.startActivity(intent); //启动调用

            PendingCallbackManager.getInstance().notifyCallback(true);
        } catch (Exception e) {
            PendingCallbackManager.getInstance().notifyCallback(false);

        }
    }

    //高德地图导航
    public void startAmapRoute(String startLng, String startLat, String startName, String endLng, String endLat) {
        try {
            StringBuffer buffer = new StringBuffer();
            // Route request carrying start and end as lat/lon pairs. The destination name is a
            // single space, and the remaining flags are fixed.
            buffer.append("androidamap://route")
                    .append("?sourceApplication=eltelor")
                    .append("&slat="+startLat+"&slon="+startLng)
                    .append("&sname="+startName)
                    .append("&dlat="+endLat+"&dlon="+endLng)
                    .append("&dname="+" ")
                    .append("&dev=0")
                    .append("&m=0")
                    .append("&t=2");
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(buffer.toString()));
            intent.addCategory("android.intent.category.DEFAULT");
            // setPackage restricts resolution to the amapPackage app. If no activity there handles
            // the URI, startActivity throws and the catch reports false.
            intent.setPackage(amapPackage);
            LoadingDialogHelper.dismiss();
            appContext.startActivity(intent);
            PendingCallbackManager.getInstance().notifyCallback(true);
        } catch (Exception e) {
            Logger.logError("start auto naviMap exception:" + e);
            PendingCallbackManager.getInstance().notifyCallback(false);
        }
    }

    public void startAmapNavigation(String startLng, String startLat, String startName, String endLng, String endLat, String EndName) {
        try {
            // Empty destination fields report failure without launching. The version check rejects
            // a missing install, since getAppVersion gives 0, and any version whose digits parse
            // below 413. Exceptions from getAppVersion, such as a versionName that does not parse,
            // are caught below and also report false.
            if (TextUtils.isEmpty(endLat) || TextUtils.isEmpty(endLng)) {
                PendingCallbackManager.getInstance().notifyCallback(false);
            } else {
                double version =  getAppVersion(appContext,  amapPackage);
                if (version < MIN_AMAP_VERSION) {
                    PendingCallbackManager.getInstance().notifyCallback(false);
                } else {
                    //经纬度都是非空
                    startAmapRoute(startLng, startLat, startName, endLng, endLat);
                }
            }
        } catch (Exception e) {
            Logger.logError("start auto naviMap exception:" + e);
            PendingCallbackManager.getInstance().notifyCallback(false);
        }
    }

    public void navigate(JSONObject baiduLocation, JSONObject amapLocation) {

        // The argument is mapType itself, so the installed-package check runs on every call.
        loadAvailableMaps(mapType);

        if (availableMaps.size() == 0) {
            PendingCallbackManager.getInstance().notifyCallback(false);
            return;
        }
        String[] mapNameArray = new String[availableMaps.size()];
        int i = 0;
        for (MapModel model : availableMaps) {
            mapNameArray[i] = model.getName();
            i++;
        }
        // If the stored context is an Activity that is finishing, failure is reported before any
        // dialog or launch.
        if (MapNavigator.appContext instanceof Activity) {
            Activity activity = (Activity) MapNavigator.appContext;
            if (activity.isFinishing()) {
                PendingCallbackManager.getInstance().notifyCallback(false);
                return;
            }
        }
        // With exactly one installed app, no dialog is shown. Only the baidu and autonavi tags are
        // dispatched to a navigation path.
        if (availableMaps != null && availableMaps.size() == 1) {
            MapModel model = availableMaps.get(0);
            if (model.getTag().equals(BAIDU_TAG)) {
                navigateBaiduFromLocation(baiduLocation);
            } else if (model.getTag().equals(AMAP_TAG)) {
                navigateAmapFromLocation(amapLocation);
            }
        } else {
            LoadingDialogHelper.showSelectDialog(appContext, null, mapNameArray, null, new LoadingDialogHelper.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    // The listener reads the availableMaps field when the user picks, so the
                    // position is checked against the list as it is at that moment. Picking the
                    // system-map entry, or AMap while amapLocation is null, starts nothing.
                    if (position < availableMaps.size()) {
                        MapModel model = availableMaps.get(position);
                        if (model.getTag().equals(BAIDU_TAG)) {
                            navigateBaiduFromLocation(baiduLocation);
                        } else if (model.getTag().equals(AMAP_TAG)) {
                            if (amapLocation != null) {
                                navigateAmapFromLocation(amapLocation);
                            }
                        }
                    }
                }
            });
        }


    }
}

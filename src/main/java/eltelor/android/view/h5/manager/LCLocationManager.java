/*
 * Singleton that runs one-off position fixes through the Baidu location client and keeps the last
 * fix in three coordinate systems. It can also reverse-geocode the fix into a city name stored in
 * shared preferences. startLocating configures and starts the client on HandlerUtil's handler, and
 * LocationReceiver converts each result, updates the coordinates, notifies callbacks and stops the
 * client. When an address was requested, requestGeocode queries the Baidu geocoder, passes the raw
 * response to onSuccess callbacks, then trims and saves the city and looks up its id and drive in
 * the server's city list. Separate getters and saveCity read and write a user-chosen city under
 * other preference keys.
 */
package eltelor.android.view.h5.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.NetworkStateUtil;
import eltelor.android.view.h5.util.DateUtil;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.CoordinateConverter;
import eltelor.android.view.utils.HandlerUtil;
import eltelor.android.view.utils.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class LCLocationManager {
    private static final String logTag = "LCLocationManager:";
    /**
     * Created eagerly when the class loads; getInstance always returns this object.
     */
    private static LCLocationManager INSTANCE = new LCLocationManager();
    /**
     * Each array holds {longitude, latitude}, and updateLocation fills all three together.
     */
    private double[] gpsCoords;//地球坐标系
    private double[] gcjCoords;//火星坐标系
    private double[] baiduCoords;//百度坐标系
    private Location lastLocation;
    private LocationClient locationClient;
    private LocationReceiver locationListener;

    public static final String PREFS_CITY_NAME = "prefs_city_name";//获取不到定位信息时返回的默认值上海
    private static final String PREFS_USER_CITY_NAME = "prefs_user_city_name";
    private static final String PREFS_CITY_DRIVE = "prefs_city_drive";//获取不到定位信息时返回的默认值0
    private static final String PREFS_CITY_SUPPORT_MAIN_TYPE = "prefs_city_support_main_type";//获取不到定位信息时返回的默认值1
    private static final String PREFS_CITY_CAPITAL = "prefs_city_capital";
    private static final String PREFS_LOCATION_CITY_DRIVE = "prefs_location_city_drive";
    private static final String PREFS_CITY_ID = "prefs_city_id";
    private static final String PREFS_LOCATION_CITY_ID = "prefs_location_city_id";

    public static final String DEFAULT_CITY_NAME = "上海";
    private static final int DEFAULT_CITY_ID = 10201;
    public static final int DEFAULT_MAIN_TYPE = 1;
    //定位结果的回调通知（提供给外部调用）
    private final ArrayList<LocationCallback> successCallbacks = new ArrayList<>();
    //下一次通知后即被移除的回调
    private final ArrayList<LocationCallback> oneShotCallbacks = new ArrayList<>();
    /**
     * Time in ms of the last geocode request. requestGeocode skips calls made within 2000 ms of
     * it.
     */
    private long lastGeocodeTime;
    /**
     * Set by each startLocating call. While true, a fix triggers geocoding, and one-shot callbacks
     * wait for the geocode's onSuccess instead of being removed after onLocation.
     */
    private boolean addressRequested;
    /**
     * City from the last geocode with its final character stripped. It is static and shared across
     * the process, and stays empty until a geocode succeeds. isLocationAvailable also reads it.
     */
    private static String cityName = "";

    public enum LocationType {
        Baidu09Type, //百度坐标系
        GCJ02Type,   //国测局坐标系，即"火星坐标系"
        GPSType      //地球坐标系同wgs84坐标系
    }

    public interface LocationCallback {
        //只在成功时回调
        void onSuccess(JSONObject data);

        //失败时调用
        void onFailure();

        //成功获取locaton时调用
        void onLocation(Location location);
    }

    private class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            Logger.logError(logTag + " onReceiveLocation Latitude=" + bdLocation.getLatitude() + " Longitude=" + bdLocation.getLongitude());
            // Result codes 167, 63 and 62 are reported as failure without conversion.
            // convertLocation rejects further codes by returning null, which also ends in
            // notifyFailure.
            if (!(bdLocation.getLocType() == 167
                    || bdLocation.getLocType() == 63
                    || bdLocation.getLocType() == 62)) {
                lastLocation = convertLocation(bdLocation);
                if (lastLocation != null) {
                    // Coordinates are updated before callbacks run, so onLocation handlers can
                    // already read them through getLongitude and getLatitude.
                    updateLocation(lastLocation);
                    notifyLocation(lastLocation);
                    if (addressRequested) {
                        LCLocationManager.this.requestGeocode();
                    }
                } else {
                    notifyFailure();
                }
            } else {
                notifyFailure();
            }

            // The client is stopped after every result, success or failure, so each startLocating
            // yields at most one handled fix.
            if (locationClient != null) {
                locationClient.stop();
            }
        }
    }

    private LCLocationManager() {
        // exist only to defeat instantiation.
    }

    public static LCLocationManager getInstance() {
        return INSTANCE;
    }

    public static String getLocatedCityName() {
        return cityName;
    }

    private void notifySuccess(JSONObject data) {
        // Iterates over a copy, so a callback may add or remove callbacks without breaking the
        // loop. A null response reaches no callback, but one-shot callbacks are still removed.
        for (LocationCallback l : new ArrayList<>(successCallbacks)) {
            if (l != null && data != null) {
                l.onSuccess(data);
            }
        }
        // One-shot callbacks are dropped from successCallbacks and then from their own list once
        // this notification is done.
        for (LocationCallback l : oneShotCallbacks) {
            removeSuccessCallback(l);
        }
        oneShotCallbacks.clear();
    }

    private void notifyFailure() {
        for (LocationCallback l : new ArrayList<>(successCallbacks)) {
            if (l != null) {
                l.onFailure();
            }
        }
        for (LocationCallback l : oneShotCallbacks) {
            removeSuccessCallback(l);
        }
        oneShotCallbacks.clear();
    }

    private void notifyLocation(Location location) {
        for (LocationCallback l : new ArrayList<>(successCallbacks)) {
            if (l != null) {
                l.onLocation(location);
            }
        }
        // With an address requested, one-shot callbacks stay registered so they also receive the
        // geocode's onSuccess. If no geocode response arrives, for example when the 2000 ms limit
        // skips the request, they remain until a later notification or stopLocating.
        if (addressRequested) {
            return;
        }
        for (LocationCallback l : oneShotCallbacks) {
            removeSuccessCallback(l);
        }
        oneShotCallbacks.clear();
    }


    /**
     * Treats the location as GCJ-02 and derives the WGS-84 and BD-09 pairs from it. A null
     * location leaves all stored values unchanged. Example: a fix at longitude 121.47, latitude
     * 31.23 is stored directly in gcjCoords as {121.47, 31.23}.
     */
    public void updateLocation(Location location) {
        if (location != null) {
            //直接保存定位到的实时的信息，只缓存
            lastLocation = location;
            gpsCoords = CoordinateConverter.gcj02ToWgs84(location.getLongitude(), location.getLatitude());
            gcjCoords = new double[]{location.getLongitude(), location.getLatitude()};
            baiduCoords = CoordinateConverter.gcj02ToBd09(location.getLongitude(), location.getLatitude());
        }
    }

    public void startLocating(boolean withAddress) {
        // Stored before posting, so it governs how the receiver handles the next result.
        this.addressRequested = withAddress;
        HandlerUtil.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Asks for GCJ-02 coordinates, which updateLocation and the geocode request
                // assume, with GPS off and a scan span of 0.
                LocationClientOption option = new LocationClientOption();
                option.setCoorType("gcj02");
                option.setOpenGps(false);
                option.setScanSpan(0);
                // The client and the receiver are created lazily and reused. A client that is
                // already running is stopped and restarted so a new request begins.
                if (locationClient == null) {
                    locationClient = new LocationClient(BaseApplication.getAppContext());
                }
                locationClient.setLocOption(option);
                if (locationListener == null) {
                    locationListener = new LocationReceiver();
                }
                locationClient.registerLocationListener(locationListener);
                if (locationClient.isStarted()) {
                    locationClient.stop();
                    locationClient.start();
                } else {
                    locationClient.start();
                }
            }
        });
    }

    /**
     * Does nothing if locating never started. Otherwise it unregisters and drops the receiver, so
     * the next start creates a new one, stops the client and clears both callback lists.
     */
    public void stopLocating() {
        if (locationClient != null) {
            if (locationListener != null) {
                locationClient.unRegisterLocationListener(locationListener);
                locationListener = null;
            }
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
            if (successCallbacks != null) {
                successCallbacks.clear();
            }
            oneShotCallbacks.clear();
        }
    }

    /**
     * 根据需求获取不同坐标系的经度信息
     */
    public double getLongitude(LocationType locationType) {
        // Returns 0.0 when there is no fix yet. A null locationType throws inside the try, and
        // that also yields 0.0.
        double longitude = 0.0d;
        if (lastLocation != null) {
            try {
                switch (locationType) {
                    case GPSType:
                        longitude = gpsCoords[0];
                        break;
                    case GCJ02Type:
                        longitude = gcjCoords[0];
                        break;
                    case Baidu09Type:
                        longitude = baiduCoords[0];
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return longitude;
    }

    /**
     * 根据需求获取不同坐标系的纬度信息
     */
    public double getLatitude(LocationType locationType) {
        // Follows the same rules as getLongitude, reading index 1 of the chosen array.
        double latitude = 0.0d;
        try {
            if (lastLocation != null) {
                switch (locationType) {
                    case GPSType:
                        latitude = gpsCoords[1];
                        break;
                    case GCJ02Type:
                        latitude = gcjCoords[1];
                        break;
                    case Baidu09Type:
                        latitude = baiduCoords[1];
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return latitude;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * 添加定位成功的回调
     */
    public void addSuccessCallback(LocationCallback listener) {
        // Null listeners are ignored. A listener added twice is called twice per notification, and
        // removeSuccessCallback removes only one copy per call.
        if (successCallbacks != null && listener != null) {
            successCallbacks.add(listener);
        }
    }

    /**
     * 删除定位成功的回调
     */
    public void removeSuccessCallback(LocationCallback listener) {
        try {
            if (successCallbacks != null && successCallbacks.contains(listener)) {
                successCallbacks.remove(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登记一个回调，下一次通知之后会将其从定位回调中删除
     */
    public void addOneShotCallback(LocationCallback l) {
        // The callback goes into both lists. It is notified like any success callback, then
        // removed by the next notifySuccess, notifyFailure, or notifyLocation made while no
        // address is requested.
        if (oneShotCallbacks != null && l != null) {
            successCallbacks.add(l);
            oneShotCallbacks.add(l);
        }
    }

    public static Location convertLocation(BDLocation bdLocation) {
        Location location = null;
        if (bdLocation != null) {
            // The listed result codes produce no Location, so the caller receives null.
            switch (bdLocation.getLocType()) {
                // 以下定位类型不生成 Location
                case 62:
                case 63:
                case 66:
                case 67:
                case 68:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                case 167:
                    break;

                default:
                    location = new Location("baidu");
                    // The fix time is parsed with this pattern. An empty or unparsable time falls
                    // back to DateUtil's current calendar time, and a null date falls back to the
                    // system clock.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.CHINA);
                    Date date = null;
                    if (!StringUtils.isEmpty(bdLocation.getTime())) {
                        try {
                            date = simpleDateFormat.parse(bdLocation.getTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                            date = DateUtil.getCalendar().getTime();
                        }
                    } else {
                        date = DateUtil.getCalendar().getTime();
                    }
                    if (date != null) {
                        location.setTime(date.getTime());
                    } else {
                        location.setTime(System.currentTimeMillis());
                    }

                    // Accuracy is set only when a radius is present; otherwise the Location
                    // reports no accuracy.
                    if (bdLocation.hasRadius()) {
                        location.setAccuracy(bdLocation.getRadius());
                    }

                    location.setLatitude(bdLocation.getLatitude());
                    location.setLongitude(bdLocation.getLongitude());
                    break;
            }
        }
        return location;
    }

    private void requestCityList() {
        String citiesUrl = AppSession.getInstance().getSoaUrl() + "maintenance/getCitys";
        // The request body is an empty JSON object, sent as {}.
        JSONObject postDict = new JSONObject();
        HttpClient.getInstance().post(citiesUrl, postDict.toString(), new JsonResponseCallback() {
            @Override
            public void onData(JSONObject responseJson) {
                resolveCityIdFromList(responseJson);
            }
        });
    }

    private void resolveCityIdFromList(JSONObject responseJson) {
        // This local name comes from the stored located city, defaulting to DEFAULT_CITY_NAME, and
        // it hides the static field of the same name.
        String cityName = getCityNamePref();
        if (!StringUtils.isEmpty(cityName)) {
            JSONObject result = responseJson.optJSONObject("result");
            if (result != null) {
                JSONArray all = result.optJSONArray("all");
                if (all != null && all.length() > 0) {
                    // Scans result.all for the first entry whose name equals the stored city, then
                    // saves its code and drive under the location-specific keys rather than the
                    // keys saveCity writes. With no match, nothing is saved.
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject cityJson = all.optJSONObject(i);
                        if (cityJson != null) {
                            String name = cityJson.optString("name");
                            if (cityName.equals(name)) {
                                PrefsHelper.putDefaultInt(BaseApplication.getAppContext(), PREFS_LOCATION_CITY_ID, cityJson.optInt("code"));
                                PrefsHelper.putDefaultInt(BaseApplication.getAppContext(), PREFS_LOCATION_CITY_DRIVE, cityJson.optInt("drive"));
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void requestGeocode() {
        // Runs only when there is a fix, and at most once per 2000 ms. The timestamp is set when
        // the request is sent, so a call 1500 ms after the last one is skipped even if that
        // request was never answered.
        if (lastLocation != null && System.currentTimeMillis() - lastGeocodeTime >= 2000) {
            HttpClient client = HttpClient.getInstance();
            // Latitude comes first in the location parameter. coordtype tells the geocoder the
            // pair is GCJ-02, matching the client option.
            String location = lastLocation.getLatitude() + "," + lastLocation.getLongitude();
            String url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_MAP_AK&mcode=YOUR_BAIDU_MAP_MCODE" + "&location=" + location + "&output=json&coordtype=gcj02ll";
            lastGeocodeTime = System.currentTimeMillis();

            client.get(url, new JsonResponseCallback() {
                @Override
                protected void onData(JSONObject obj) {
                    // Callbacks get the raw geocoder response before the city is extracted, so
                    // getLocatedCityName can still return the previous city inside onSuccess.
                    notifySuccess(obj);
                    handleGeocodeResult(obj);
                }
            });
        }
    }

    private void handleGeocodeResult(JSONObject result) {
        JSONObject content = result.optJSONObject("result");
        JSONObject addressComponent;
        addressComponent = content != null ? content.optJSONObject("addressComponent") : null;

        if (addressComponent != null) {
            //获取城市（数据看起来不规范，不能知道哪些没有市后缀）
            String city = addressComponent.optString("city");
            if (!StringUtils.isEmpty(city)) {
                // A one-character city is neither trimmed nor saved, so the preference, the static
                // field and the city-list lookup all stay unchanged.
                if (city.length() > 1) {//去除“广州市”的"市"字符
                    city = city.substring(0, city.length() - 1);
                    PrefsHelper.putDefaultString(BaseApplication.getAppContext(), PREFS_CITY_NAME, city);
                    cityName = city;
                    requestCityList();
                }
            }
        }

    }

    public boolean isMainTypeOpen(){
        CityInfo cityInfo =  getCityInfo();
        // True only when the stored main-type flag is 1. With nothing stored, the default
        // DEFAULT_MAIN_TYPE makes it true.
        return cityInfo.isOpenMainType==1?true:false;
    }
    /**
     * True if either the GPS or the network provider is enabled; any exception yields false.
     */
    public boolean isLocationEnabled() {
        boolean enable = false;
        try {
            LocationManager locationManager = (LocationManager) BaseApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            // 获取GPS信息
            enable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
            if (!enable) {
                enable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enable;
    }

    /**
     * Like isLocationEnabled, but also true when the network is connected or a city was geocoded
     * in this process. So it can be true with both providers off.
     */
    public boolean isLocationAvailable() {
        boolean isLocationAvailable = false;
        try {
            LocationManager locationManager = (LocationManager) BaseApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            // 获取GPS信息
            isLocationAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            //通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
            if (!isLocationAvailable) {
                isLocationAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
            if(!isLocationAvailable&&(NetworkStateUtil.isNetworkConnected()||StringUtils.isNotEmpty(cityName))){//定位服务关闭时，网络可用或已有定位城市也视为可用
                isLocationAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLocationAvailable;
    }

    /**
     * Returns true when fine-location permission is granted or the network is connected, so a
     * connected device without the permission still gets true. Any exception gives false.
     */
    public  boolean hasLocationPermission(Context context){
        boolean permission = false;
        try {
            int checkPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkPermission == PackageManager.PERMISSION_GRANTED||NetworkStateUtil.isNetworkConnected()) {//当前网络可用，并定位权限无效的情况
                permission = true;
            } else {
                permission = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permission;
    }
    /**
     * Returns the city chosen through saveCity, which is kept apart from the geocoded city that
     * getCityNamePref reads.
     */
    public String getUserCityName() {
        return PrefsHelper.getDefaultString(BaseApplication.getAppContext(), PREFS_USER_CITY_NAME);
    }

    public String getCityNamePref(){
        String name =   PrefsHelper.getDefaultString(BaseApplication.getAppContext(), PREFS_CITY_NAME);
        return StringUtils.isEmpty(name)?DEFAULT_CITY_NAME:name;
    }

    private String getCapitalPref(){
        return   PrefsHelper.getDefaultString(BaseApplication.getAppContext(), PREFS_CITY_CAPITAL);
    }

    public CityInfo getCityInfo(){
        CityInfo cityInfo = new CityInfo();
        cityInfo.name = getUserCityName();
        cityInfo.code =  getCityIdPref();
        cityInfo.drive = getCityDrive();
        cityInfo.capital =  getCapitalPref();
        cityInfo.isOpenMainType =   getSupportMainType();
        return cityInfo;
    }

    /**
     * getCityIdPref and getCityId read the same key. This one falls back to DEFAULT_CITY_ID
     * (10201) and getCityId falls back to 0, so only getCityId lets a caller see that no city was
     * saved.
     */
    public int getCityIdPref(){
        return  PrefsHelper.getDefaultInt(BaseApplication.getAppContext(), PREFS_CITY_ID, DEFAULT_CITY_ID);
    }

    public int getCityId(){
        return PrefsHelper.getDefaultInt(BaseApplication.getAppContext(), PREFS_CITY_ID, 0);
    }
    //获取定位车型
    public int getCityDrive(){
        // Defaults to 0 when unset, while setDefaultCityShanghai stores 1.
        return   PrefsHelper.getDefaultInt(BaseApplication.getAppContext(), PREFS_CITY_DRIVE, 0);
    }

    //获取定位城市保养大分类支持情况
    public int getSupportMainType(){
      return  PrefsHelper.getDefaultInt(BaseApplication.getAppContext(), PREFS_CITY_SUPPORT_MAIN_TYPE, DEFAULT_MAIN_TYPE);
    }

    /**
     *设置当前城市支持的车型和id
     */
    public void saveCity(CityInfo city){
        // Writes all five user-city fields. The geocoded city name and the location-specific keys
        // are not touched.
        PrefsHelper.putDefaultInt(BaseApplication.getAppContext(), PREFS_CITY_ID, city.code);
        PrefsHelper.putDefaultString(BaseApplication.getAppContext(), PREFS_USER_CITY_NAME, city.name);
        PrefsHelper.putDefaultInt(BaseApplication.getAppContext(), PREFS_CITY_DRIVE, city.drive);
        PrefsHelper.putDefaultString(BaseApplication.getAppContext(), PREFS_CITY_CAPITAL, city.capital);
        PrefsHelper.putDefaultInt(BaseApplication.getAppContext(), PREFS_CITY_SUPPORT_MAIN_TYPE, city.isOpenMainType);
    }


    /**
     * 设置当前城市上海并支持的车型和id
     */
    public void setDefaultCityShanghai() {
        // Fills every CityInfo field with fixed values and saves them through saveCity, so
        // afterwards getCityInfo returns this city.
        CityInfo city = new CityInfo();
        city.name = DEFAULT_CITY_NAME;
        city.code = DEFAULT_CITY_ID;
        city.drive = 1;
        city.capital = "S";
        city.isOpenMainType = DEFAULT_MAIN_TYPE;
        saveCity(city);
    }
}

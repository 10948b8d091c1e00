package eltelor.android.view.login;

import java.util.Iterator;

import eltelor.android.view.AppConfig;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.util.LogUtil;
import eltelor.android.view.h5.util.StringUtil;
import eltelor.android.view.utils.LCBSharePreference;
import eltelor.android.view.utils.PackageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  存放用户信息
 */
public class LocalUserInfoStorage {

    //存放用户信息
    private static final String PREFIX = "lcb_";

    private static final String CITY = "city", CODE = "code", NAME = "name", DRIVE = "drive";
    private static final String USER = "user";
    private static final String CAR = "car";
    private static final String CHANNEL = "channel";

    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    private static final String LOCATION = "location";
    private static final String TYPE = "type";
    public static final String DATA = "data";

    private static final String TRACE = "trace";
    private static final String CLIENT_ID = "clientId";
    private static final String SESSION_ID = "sessionId";

    private LocalUserInfoStorage() {
    }

    /**
     * 清空CarInfo
     */
    public static void clearCarInfo() {
        LCBSharePreference.putString2(BaseApplication.getInstance(), PREFIX + CAR, "");
    }

    /**
     * 保存CarInfo
     */
    public static void saveCarInfo(JSONObject carInfo) {
        if (carInfo != null) {
            LCBSharePreference.putBoolean2(BaseApplication.getInstance(), "prefs_car_from_server", true);
            LCBSharePreference.putString2(BaseApplication.getInstance(), PREFIX + CAR, carInfo.toString());
        }
    }

    public static void setCarInfo(JSONObject carInfo) {
        if (carInfo != null) {
            LCBSharePreference.putString2(BaseApplication.getInstance(), PREFIX + CAR, carInfo.toString());
        }
    }

    public static boolean isCarFromServer() {
        return LCBSharePreference.getBoolean2(BaseApplication.getInstance(), "prefs_car_from_server", false);

    }

    public static JSONObject getCarInfoFromPrefs() {
        JSONObject carObj = null;
        String carJsonStr = LCBSharePreference.getString3(BaseApplication.getInstance(), "prefs_car_info");
        if (!StringUtil.isEmpty(carJsonStr)) {
            try {
                carObj = new JSONObject(carJsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                clearCarInfo();
            }
        }
        return carObj;
    }

    public static JSONObject getCarInfo() {
        JSONObject carObj = null;
        String carJsonStr = LCBSharePreference.getString3(BaseApplication.getInstance(), PREFIX + CAR);
        if (!StringUtil.isEmpty(carJsonStr)) {
            try {
                carObj = new JSONObject(carJsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                clearCarInfo();
            }
        }
        return carObj;
    }


    public static JSONObject getUserInfoFromPrefs() {
        JSONObject userObj = null;
        try {
            String userJsonStr = LCBSharePreference.getString3(BaseApplication.getInstance(), "prefs_user_info");
            if (StringUtil.isNotEmpty(userJsonStr)) {
                userObj = new JSONObject(userJsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clearUserInfo();
        }
        return userObj;
    }

    public static JSONObject getUserInfo() {
        JSONObject userObj = null;
        try {
            String userJsonStr = LCBSharePreference.getString3(BaseApplication.getInstance(), PREFIX + USER);
            if (StringUtil.isNotEmpty(userJsonStr)) {
                userObj = new JSONObject(userJsonStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clearUserInfo();
        }
        return userObj;
    }

    public static void clearCustomKeys(Object obj) {
        if (obj != null) {
            JSONArray keys = (JSONArray) obj;
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.optString(i);
                if (StringUtil.isNotEmpty(key)) {
                    LCBSharePreference.putString2(BaseApplication.getInstance(), PREFIX + key, "");
                }
            }
        }
    }

    public static void saveUserFields(Object param) throws JSONException {
        JSONObject jsonObject = new JSONObject(param.toString());
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object object = jsonObject.opt(key);
            if (object != null) {
                LCBSharePreference.putString2(BaseApplication.getInstance(), PREFIX + key, object.toString());
            }
        }
    }


    /**
     * Collects the values for the given array of keys into one object.
     */
    public static JSONObject getInfoByKeys(Object keys) {
        JSONObject userInfo = new JSONObject();
        if (keys == null) {
            return userInfo;
        }
        JSONArray customKeys = (JSONArray) keys;
        for (int i = 0; i < customKeys.length(); i++) {
            String key = customKeys.optString(i);
            if (!StringUtil.isNotEmpty(key)) {
                continue;
            }
            putInfoField(userInfo, key.trim());
        }

        return userInfo;
    }

    /**
     * Known keys are built from their sources; any other key is read from the stored "lcb_" preference.
     */
    private static JSONObject putInfoField(JSONObject userInfo, String key) {
        if (userInfo != null) {
            if (StringUtil.isNotEmpty(key)) {
                if (USER.equals(key)) {
                    JSONObject userJsonObj = getUserInfo();
                    if (userJsonObj != null) {
                        try {
                            userInfo.put(key, userJsonObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (CAR.equals(key)) {
                    JSONObject carJsonObj = getCarInfo();
                    if (carJsonObj != null) {
                        try {
                            userInfo.put(key, carJsonObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (CITY.equals(key)) {
                    JSONObject cityJsonObj = getCityInfo();
                    if (cityJsonObj != null) {
                        try {
                            userInfo.put(key, cityJsonObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (CHANNEL.equals(key)) {
                    String channel = PackageUtil.getChannel();
                    try {
                        userInfo.put(key, channel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (TRACE.equals(key)) {
                    JSONObject traceJsonObj = getTraceInfo();
                    if (traceJsonObj != null) {
                        try {
                            userInfo.put(key, traceJsonObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else if (LOCATION.equals(key)) {
                    if(getLocationInfo()!=null){
                        try {
                            userInfo.put(key, getLocationInfo());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    String value = LCBSharePreference.getString3(BaseApplication.getInstance(), PREFIX + key);
                    if (StringUtil.isNotEmpty(value)) {
                        try {
                            userInfo.put(key, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return userInfo;
    }

    /**
     * GCJ02 coordinates of the current location, or null when there is none.
     */
    public static JSONObject getLocationInfo(){
        JSONObject jsonObject = null;
        if(LCLocationManager.getInstance().getLocation()!=null){
            jsonObject = new JSONObject();
            try {
                jsonObject.put(LONGITUDE, LCLocationManager.getInstance().getLongitude(LCLocationManager.LocationType.GCJ02Type));
                jsonObject.put(LATITUDE,  LCLocationManager.getInstance().getLatitude(LCLocationManager.LocationType.GCJ02Type));
                jsonObject.put(TYPE, 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return jsonObject;
    }

    private static JSONObject getTraceInfo(){
        JSONObject traceObject = new JSONObject();
        try {
            traceObject.put(CLIENT_ID, AppConfig.clientId);
            traceObject.put(SESSION_ID, AppConfig.requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return traceObject;
    }

    private static JSONObject getCityInfo() {
        JSONObject carObj = new JSONObject();
        try {
            carObj.put(CODE, LCLocationManager.getInstance().getCityCode());
            carObj.put(NAME, LCLocationManager.getInstance().getCityName());
            carObj.put(DRIVE, LCLocationManager.getInstance().getCityDrive());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return carObj;
    }

    public static JSONObject getPrivateInfo() {
        JSONObject privateInfo = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            JSONObject userlocation = getLocationInfo();
            JSONObject cityInfo = getCityInfo();
            JSONObject traceInfo = getTraceInfo();

            JSONObject user = getUserInfo();
            if (user != null) {
                data.put(USER, user);
            }
            JSONObject car = getCarInfo();
            if (car != null) {
                data.put(CAR, car);
            }
            if(cityInfo!=null){
                data.put(CITY, cityInfo);
            }
            String channel = PackageUtil.getChannel();
            data.put(CHANNEL, channel);

            if(userlocation!=null){
                data.put(LOCATION, userlocation);
            }

            if(traceInfo!=null){
                data.put(TRACE, traceInfo);
            }
            privateInfo.put(DATA, data);
        } catch (JSONException e) {
            e.printStackTrace();
            return privateInfo;
        }
        LogUtil.e(" getPrivateInfo");
        return privateInfo;
    }

    public static void clearUserInfo() {
        LCBSharePreference.putString2(BaseApplication.getInstance(), PREFIX + USER, "");
        LCBSharePreference.putString2(BaseApplication.getInstance(), "prefs_user_token", "");

        LCBSharePreference.putString2(BaseApplication.getInstance(), PREFIX + CAR, "");
        LCBSharePreference.putBoolean2(BaseApplication.getInstance(), "prefs_car_from_server", false);
        LCBSharePreference.putString2(BaseApplication.getInstance(), "prefs_uid", "");
    }

    public static String getUserToken() {
        String token = LCBSharePreference.getString3(BaseApplication.getInstance(), "prefs_user_token");
        return token;
    }

    static void saveLoginInfo(final String userToken, final String userJson, final String uid) {
        LCBSharePreference.putString2(BaseApplication.getInstance(), PREFIX + USER, userJson);
        LCBSharePreference.putString2(BaseApplication.getInstance(), "prefs_user_token", userToken);
        if (StringUtil.isNotEmpty(uid)) {
            LCBSharePreference.putString2(BaseApplication.getInstance(), "prefs_uid", uid);
        }
    }

}

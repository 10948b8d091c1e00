/*
 * Stores the logged-in user's data in default preferences and builds JSON snapshots of it for web
 * pages. Most entries are JSON text under "lcb_"-prefixed keys: lcb_user, lcb_car, and any key
 * written by saveUserFields. The token, uid and a car-from-server flag use separate fixed keys.
 * Reads parse the stored text back into a JSONObject and wipe the entry if parsing fails.
 * getInfoByKeys and getPrivateInfo merge stored values with live data from LCLocationManager,
 * AppSession and AppUtils into one object keyed by name, while H5LoginPlugin writes and clears the
 * login entries.
 */
package eltelor.android.view.login;

import java.util.Iterator;

import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  存放用户信息
 */
public class LocalUserInfoStorage {

    //存放用户信息
    private static final String PREFIX = "lcb_";

    /**
     * CODE, NAME and DRIVE are the field names inside the object built by getCityInfo. CITY is
     * also the request key that selects that object.
     */
    private static final String CITY = "city", CODE = "code", NAME = "name", DRIVE = "drive";
    /**
     * USER and CAR name both the lcb_ preference entries and the keys in returned objects. CHANNEL
     * is only a returned key, filled from AppUtils.getChannel.
     */
    private static final String USER = "user";
    private static final String CAR = "car";
    private static final String CHANNEL = "channel";

    /**
     * LATITUDE, LONGITUDE and TYPE are the fields of the location object. DATA is the wrapper key
     * of getPrivateInfo's result.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    private static final String LOCATION = "location";
    private static final String TYPE = "type";
    public static final String DATA = "data";

    /**
     * Fields of the trace object, filled from AppSession's clientId and requestId.
     */
    private static final String TRACE = "trace";
    private static final String CLIENT_ID = "clientId";
    private static final String SESSION_ID = "sessionId";

    private LocalUserInfoStorage() {
    }

    /**
     * 清空CarInfo
     */
    public static void clearCarInfo() {
        // Writes an empty string instead of removing the entry, and getCarInfo treats empty as no
        // car and returns null. The car-from-server flag is not reset here.
        PrefsHelper.putDefaultString(BaseApplication.getInstance(), PREFIX + CAR, "");
    }

    /**
     * 保存CarInfo
     */
    public static void saveCarInfo(JSONObject carInfo) {
        // A null carInfo leaves both the flag and the stored car unchanged.
        if (carInfo != null) {
            PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_car_from_server", true);
            PrefsHelper.putDefaultString(BaseApplication.getInstance(), PREFIX + CAR, carInfo.toString());
        }
    }

    /**
     * Does the same write as saveCarInfo but does not set the car-from-server flag, so
     * isCarFromServer keeps its previous value.
     */
    public static void setCarInfo(JSONObject carInfo) {
        if (carInfo != null) {
            PrefsHelper.putDefaultString(BaseApplication.getInstance(), PREFIX + CAR, carInfo.toString());
        }
    }

    public static boolean isCarFromServer() {
        // Returns false until saveCarInfo runs, and false again after clearUserInfo.
        return PrefsHelper.getDefaultBoolean(BaseApplication.getInstance(), "prefs_car_from_server", false);

    }

    public static JSONObject getCarInfoFromPrefs() {
        JSONObject carObj = null;
        // Reads the unprefixed prefs_car_info key rather than lcb_car, and returns null when that
        // text is empty.
        String carJsonStr = PrefsHelper.getDefaultString(BaseApplication.getInstance(), "prefs_car_info");
        if (!StringUtils.isEmpty(carJsonStr)) {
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
        // Empty text gives null. Text that is not a JSON object is logged and cleared and also
        // gives null, so the next call sees empty text.
        String carJsonStr = PrefsHelper.getDefaultString(BaseApplication.getInstance(), PREFIX + CAR);
        if (!StringUtils.isEmpty(carJsonStr)) {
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
            String userJsonStr = PrefsHelper.getDefaultString(BaseApplication.getInstance(), "prefs_user_info");
            if (StringUtils.isNotEmpty(userJsonStr)) {
                userObj = new JSONObject(userJsonStr);
            }
        } catch (JSONException e) {
            // A parse failure blanks prefs_user_info and also runs clearUserInfo, which drops the
            // token, car and uid as well.
            e.printStackTrace();
            PrefsHelper.putDefaultString(BaseApplication.getInstance(), "prefs_user_info", "");
            clearUserInfo();
        }
        return userObj;
    }

    public static JSONObject getUserInfo() {
        JSONObject userObj = null;
        try {
            String userJsonStr = PrefsHelper.getDefaultString(BaseApplication.getInstance(), PREFIX + USER);
            if (StringUtils.isNotEmpty(userJsonStr)) {
                userObj = new JSONObject(userJsonStr);
            }
        } catch (JSONException e) {
            // Unparseable lcb_user text clears the whole login through clearUserInfo, without
            // notifying H5LoginPlugin's listeners.
            e.printStackTrace();
            clearUserInfo();
        }
        return userObj;
    }

    /**
     * obj must be a JSONArray of key names or null, and any other type fails the cast with
     * ClassCastException. Each key is blanked rather than removed, so getInfoByKeys skips it
     * afterwards; for example, ["phone"] sets lcb_phone to "".
     */
    public static void clearCustomKeys(Object obj) {
        if (obj != null) {
            JSONArray keys = (JSONArray) obj;
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.optString(i);
                if (StringUtils.isNotEmpty(key)) {
                    PrefsHelper.putDefaultString(BaseApplication.getInstance(), PREFIX + key, "");
                }
            }
        }
    }

    /**
     * param's toString must be JSON object text, or a JSONException is thrown to the caller, and a
     * null param throws NullPointerException. Each top-level value is stored as its string form:
     * {"phone":"123","car":{"id":1}} writes lcb_phone = 123 and lcb_car = {"id":1}, which
     * getCarInfo can then parse. A JSON null is stored as the text "null".
     */
    public static void saveUserFields(Object param) throws JSONException {
        JSONObject jsonObject = new JSONObject(param.toString());
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object object = jsonObject.opt(key);
            if (object != null) {
                PrefsHelper.putDefaultString(BaseApplication.getInstance(), PREFIX + key, object.toString());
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
        // keys must be a JSONArray, and any other type fails the cast. Empty entries are skipped
        // and the rest trimmed, so [" city ","phone"] gives
        // {"city":{code,name,drive},"phone":<lcb_phone>}, with phone left out when it has no
        // stored value.
        JSONArray customKeys = (JSONArray) keys;
        for (int i = 0; i < customKeys.length(); i++) {
            String key = customKeys.optString(i);
            if (!StringUtils.isNotEmpty(key)) {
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
        // Adds to and returns the object it was given. A null object or empty key adds nothing.
        // Sources that yield null are left out, while channel is put without checking its value.
        if (userInfo != null) {
            if (StringUtils.isNotEmpty(key)) {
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
                    String channel = AppUtils.getChannel();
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
                    // Other keys come back as strings, so a nested object saved through
                    // saveUserFields under any key other than user or car arrives as its JSON
                    // text.
                    String value = PrefsHelper.getDefaultString(BaseApplication.getInstance(), PREFIX + key);
                    if (StringUtils.isNotEmpty(value)) {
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
        // With no last location the method returns null, and callers then leave out the location
        // field.
        if(LCLocationManager.getInstance().getLastLocation()!=null){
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

    /**
     * Always returns an object, whatever the AppSession values are.
     */
    private static JSONObject getTraceInfo(){
        JSONObject traceObject = new JSONObject();
        try {
            traceObject.put(CLIENT_ID, AppSession.clientId);
            traceObject.put(SESSION_ID, AppSession.requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return traceObject;
    }

    /**
     * Always returns an object, with code, name and drive read from LCLocationManager.
     */
    private static JSONObject getCityInfo() {
        JSONObject carObj = new JSONObject();
        try {
            carObj.put(CODE, LCLocationManager.getInstance().getCityIdPref());
            carObj.put(NAME, LCLocationManager.getInstance().getUserCityName());
            carObj.put(DRIVE, LCLocationManager.getInstance().getCityDrive());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return carObj;
    }

    public static JSONObject getPrivateInfo() {
        // Result shape is {"data":{user?,car?,city,channel,location?,trace}}. user and car appear
        // only when stored, and location only when a last location exists. data goes into the
        // wrapper last, so a JSONException partway through returns an empty object.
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
            String channel = AppUtils.getChannel();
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
        Logger.logError(" getPrivateInfo");
        return privateInfo;
    }

    /**
     * Blanks the user JSON, token, car and uid, and resets the car flag. prefs_user_info and other
     * keys written by saveUserFields stay as they are. Listeners are not told here;
     * H5LoginPlugin.logout does that.
     */
    public static void clearUserInfo() {
        PrefsHelper.putDefaultString(BaseApplication.getInstance(), PREFIX + USER, "");
        PrefsHelper.putDefaultString(BaseApplication.getInstance(), "prefs_user_token", "");

        PrefsHelper.putDefaultString(BaseApplication.getInstance(), PREFIX + CAR, "");
        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_car_from_server", false);
        PrefsHelper.putDefaultString(BaseApplication.getInstance(), "prefs_uid", "");
    }

    public static String getUserToken() {
        String token = PrefsHelper.getDefaultString(BaseApplication.getInstance(), "prefs_user_token");
        return token;
    }

    /**
     * Called by H5LoginPlugin.handleLoginResponse, with the response's whole result object as
     * userJson. An empty uid leaves any earlier prefs_uid in place.
     */
    static void saveLoginInfo(final String userToken, final String userJson, final String uid) {
        PrefsHelper.putDefaultString(BaseApplication.getInstance(), PREFIX + USER, userJson);
        PrefsHelper.putDefaultString(BaseApplication.getInstance(), "prefs_user_token", userToken);
        if (StringUtils.isNotEmpty(uid)) {
            PrefsHelper.putDefaultString(BaseApplication.getInstance(), "prefs_uid", uid);
        }
    }

}

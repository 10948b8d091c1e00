/*
 * Keeps the signed-in user, the selected car and other login state in default shared preferences,
 * mostly under keys that begin with CACHE_PREFIX, and turns them into JSON for requests. Save
 * methods write JSON text, the get methods parse it back, and a parse failure clears the related
 * entries. buildRequestData and buildExtraInfo put these values together with city, location,
 * channel and trace data from LCLocationManager, AppUtils, SensorsTracker and AppSession. Clearing
 * writes empty strings instead of removing keys, and every reader treats an empty value as absent.
 */
package eltelor.android.view.login;

import java.util.Iterator;

import eltelor.android.view.AppSession;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCacheHelper {
    private final static String USER = "user";
    private final static String CAR = "car";
    private final static String CHANNEL = "channel";

    private final static String CITY = "city";
    public final static String DATA = "data";
    private final static String LOCATION = "location";
    private final static String ORG_CP_ID = "orgCpId";
    private final static String TRACE = "trace";
    /**
     * Prepended to the user and car keys and to each name handled by saveCacheValues,
     * clearCacheKeys and the fallback branch of putExtraField, so all of them share one key space:
     * a caller saving "user" overwrites the login user entry.
     */
    private final static String CACHE_PREFIX = "lcb_";
    private final static String CLIENT_ID = "clientId";
    private final static String SESSION_ID = "sessionId";
    private final static String NAME = "name";
    private final static String CODE = "code";
    private final static String IS_OPEN_MAIN_TYPE = "isOpenMainType";
    private final static String DRIVE = "drive";
    public final static String LATITUDE = "latitude";
    public final static String LONGITUDE = "longitude";
    private final static String TYPE = "type";


    private LoginCacheHelper() {

    }

    /**
     * Leaves the user entry and token in place; the server flag is reset so that isCarFromServer
     * is false until a car or car list is saved through one of the server-side save methods.
     */
    public static void clearCarCache() {
        PrefsHelper.putDefaultString(BaseApplication.getContext(), CACHE_PREFIX + CAR, "");
        PrefsHelper.putDefaultString(BaseApplication.getContext(), "prefs_special_car_list", "");
        PrefsHelper.putDefaultBoolean(BaseApplication.getContext(),"prefs_car_from_server",false);
    }

    /**
     * Also blanks the saved car and the server flag, but not the special car list. getUserInfo and
     * getSavedUserInfo call this on a bad entry, so a parse error also logs the user out for
     * tracking.
     */
    public static void clearUserCache() {
        PrefsHelper.putDefaultString(BaseApplication.getContext(), CACHE_PREFIX + USER, "");
        PrefsHelper.putDefaultString(BaseApplication.getContext(), "prefs_user_token", "");
        PrefsHelper.putDefaultString(BaseApplication.getContext(), CACHE_PREFIX + CAR, "");
        PrefsHelper.putDefaultBoolean(BaseApplication.getContext(),"prefs_car_from_server",false);
        PrefsHelper.putDefaultString(BaseApplication.getContext(), "prefs_uid", "");
        PrefsHelper.putDefaultString(BaseApplication.getContext(), "prefs_user_mobile", "");
        SensorsTracker.trackLogout();
    }

    /**
     * Always returns an object, even when a put fails, so callers' null checks on it always pass.
     */
    private static JSONObject buildCityInfo() {
        JSONObject cityInfo = new JSONObject();

        try {
            cityInfo.put(CODE, LCLocationManager.getInstance().getCityIdPref());
            cityInfo.put(NAME, LCLocationManager.getInstance().getUserCityName());
            cityInfo.put(DRIVE, LCLocationManager.getInstance().getCityDrive());
            cityInfo.put(IS_OPEN_MAIN_TYPE, LCLocationManager.getInstance().getSupportMainType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cityInfo;
    }

    /**
     * The argument must be a JSONArray or null; any other type throws ClassCastException. For
     * ["user", " city ", "token"] the result holds the user object, a city object and the raw
     * string stored under "lcb_token", if it is not empty. A name that repeats only replaces its
     * earlier value.
     */
    public static JSONObject buildExtraInfo(Object array) {
        JSONObject result = new JSONObject();
        if (array != null) {
            String fieldName = null;
            JSONArray fields = (JSONArray) array;

            for (int ii = 0; ii < fields.length(); ++ii) {
                fieldName = fields.optString(ii);

                if (StringUtils.isNotEmpty(fieldName)) {
                    putExtraField(result, fieldName.trim());
                }
            }
        }

        return result;
    }

    public static JSONObject getCarInfo() {
        // Reads the same key that saveCarInfo and saveCarInfoFromServer write, so both kinds of
        // saved car come back here.
        final String car = PrefsHelper.getDefaultString(BaseApplication.getContext(), CACHE_PREFIX + CAR);

        if (StringUtils.isEmpty(car)) {
            return null;
        }

        try {
            return new JSONObject(car);
        } catch (JSONException e) {
            e.printStackTrace();
            // A damaged entry is blanked so the next call returns null at once instead of failing
            // again.
            clearCarCache();
            return null;
        }
    }

    public static JSONObject getCarInfoFromPrefs() {
        // Reads "prefs_car_info", which nothing here writes. On a parse failure it runs
        // clearCarCache, which blanks the entries named there and leaves this key unchanged.
        final String car = PrefsHelper.getDefaultString(BaseApplication.getContext(), "prefs_car_info");

        if (StringUtils.isEmpty(car)) {
            return null;
        }

        try {
            return new JSONObject(car);
        } catch (JSONException e) {
            e.printStackTrace();
            clearCarCache();
            return null;
        }
    }

	public static JSONObject buildLocationInfo() {
		JSONObject locInfo = null;

		// Null is returned when no fix is known, and both builders then leave the location key
		// out. Coordinates are asked for in GCJ02 form.
		if (LCLocationManager.getInstance().getLastLocation() != null) {
			locInfo = new JSONObject();

			try {
				locInfo.put(LONGITUDE, LCLocationManager.getInstance().getLongitude(LCLocationManager.LocationType.GCJ02Type));
				locInfo.put(LATITUDE, LCLocationManager.getInstance().getLatitude(LCLocationManager.LocationType.GCJ02Type));
				locInfo.put(TYPE, 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return locInfo;
	}

	/**
	 * Produces {"data": {...}} with user and car only when saved, city and trace every time, then
	 * channel and orgCpId. When a put throws, the result still has its "data" key only if the
	 * error came after it was set.
	 */
	public static JSONObject buildRequestData() {
		JSONObject result = new JSONObject();

		try {
			JSONObject data = new JSONObject();

			JSONObject location = buildLocationInfo();
			JSONObject city = buildCityInfo();
			JSONObject trace = buildTraceInfo();
			// getUserInfo and getCarInfo may clear caches as a side effect when their entries fail
			// to parse.
			JSONObject user = getUserInfo();
			if (user != null) {
				data.put(USER, user);
			}
			JSONObject car = getCarInfo();
			if (car != null) {
				data.put(CAR, car);
			}
			if (city != null) {
				data.put(CITY, city);
			}
			data.put(CHANNEL, AppUtils.getChannel());
			data.put(ORG_CP_ID, SensorsTracker.getCpId());
			if (location != null) {
				data.put(LOCATION, location);
			}
			if (trace != null) {
				data.put(TRACE, trace);
			}

			result.put(DATA, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

    public static JSONObject getSpecialCarList() {
        final String carList = PrefsHelper.getDefaultString(BaseApplication.getContext(), "prefs_special_car_list");

        if (StringUtils.isEmpty(carList)) {
            return null;
        }

        try {
            return new JSONObject(carList);
        } catch (JSONException e) {
            e.printStackTrace();
            // A damaged list clears the selected car and the server flag as well as the list
            // itself.
            clearCarCache();
            return null;
        }
    }

    private static JSONObject buildTraceInfo() {
        JSONObject trace = new JSONObject();

        try {
            // The requestId value is sent under the sessionId key.
            trace.put(CLIENT_ID, AppSession.clientId);
            trace.put(SESSION_ID, AppSession.requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return trace;
    }

    public static JSONObject getUserInfo() {
	// The wide catch also covers errors thrown inside normalizeUserInfo, so any of them wipes the
	// whole user cache through clearUserCache.
	try {
        final String user = PrefsHelper.getDefaultString(BaseApplication.getContext(), CACHE_PREFIX + USER);

        if (StringUtils.isNotEmpty(user)) {
            return normalizeUserInfo(new JSONObject(user));
        }

		} catch (Exception e) {
			e.printStackTrace();
			clearUserCache();
		}
        return null;
    }

    /**
     * 获取缓存的用户信息
     */
    public static JSONObject getSavedUserInfo() {
        // Uses the "prefs_user_info" key, separate from the "lcb_user" entry read by getUserInfo.
        // A bad value is blanked before clearUserCache runs, so it does not fail again next time.
        try {
            String userInfo = PrefsHelper.getDefaultString(BaseApplication.getContext(), "prefs_user_info");
            if (StringUtils.isNotEmpty(userInfo)) {
                return new JSONObject(userInfo);
            }

            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            PrefsHelper.putDefaultString(BaseApplication.getContext(), "prefs_user_info", "");
            clearUserCache();
            return null;
        }
    }

    public static String getUserMobile() {
        return PrefsHelper.getDefaultString(BaseApplication.getContext(), "prefs_user_mobile");
    }

    public static String getUserToken() {
        return PrefsHelper.getDefaultString(BaseApplication.getContext(), "prefs_user_token");
    }

    public static boolean isCarFromServer() {
    	return PrefsHelper.getDefaultBoolean(BaseApplication.getContext(), "prefs_car_from_server", false);
    }

	/**
	 * Changes the parsed object in place. Example: {"userInfo":{"gender":0}} becomes
	 * {"userInfo":{"gender":1,"realName":"","nickName":""}}. A gender that is missing or not a
	 * number also reads as 0 and becomes 1.
	 */
	private static JSONObject normalizeUserInfo(JSONObject user) throws Exception {

    	if (user == null) {
    		return user;
		}
    	JSONObject userInfo = user.optJSONObject("userInfo");
    	if (userInfo != null) {
			// optInt gives 0 both for an explicit 0 and for a missing key, so both are written as
			// 1.
			if (userInfo.optInt("gender") == 0) {
	    		userInfo.put("gender", 1);
			}
			if (StringUtils.isEmpty(userInfo.optString("realName"))) {
				userInfo.put("realName", "");
			}
			if (StringUtils.isEmpty(userInfo.optString("nickName"))) {
				userInfo.put("nickName", "");
			}
		}
		// a missing or non-object userInfo is dropped from the result
		user.put("userInfo", userInfo);
    	return user;
	}

	/**
	 * Each known name is filled from its own builder. Any other name is read as a raw string from
	 * the prefixed cache. A put failure returns the object built so far, and the caller goes on
	 * with the next name.
	 */
	private static JSONObject putExtraField(JSONObject result,
                                            String fieldName) {
        if (result != null && StringUtils.isNotEmpty(fieldName)) {
            if (USER.equals(fieldName)) {
                JSONObject user = getUserInfo();

                if (user != null) {
                    try {
                        result.put(fieldName, user);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return result;
                    }
                }
            } else if (CAR.equals(fieldName)) {
                JSONObject car = getCarInfo();

                if (car != null) {
                    try {
                        result.put(fieldName, car);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return result;
                    }
                }
            } else if (CITY.equals(fieldName)) {
                JSONObject city = buildCityInfo();

                if (city != null) {
                    try {
                        result.put(fieldName, city);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return result;
                    }
                }
            } else if (CHANNEL.equals(fieldName)) {
                String channel = AppUtils.getChannel();

                try {
                    result.put(fieldName, channel);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return result;
                }
            } else if (TRACE.equals(fieldName)) {
                JSONObject trace = buildTraceInfo();

                if (trace != null) {
                    try {
                        result.put(fieldName, trace);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return result;
                    }
                }
            } else if (LOCATION.equals(fieldName)) {
                // buildLocationInfo runs twice here, so the stored object is built from a second
                // read of the location manager.
                if (buildLocationInfo() != null) {
                    try {
                        result.put(fieldName, buildLocationInfo());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return result;
                    }
                }
            } else {
                // Values come back as stored strings; nested JSON saved by saveCacheValues is
                // returned as text, not parsed.
                String cacheValue = PrefsHelper.getDefaultString(BaseApplication.getContext(),
                        CACHE_PREFIX + fieldName);

                if (StringUtils.isNotEmpty(cacheValue)) {
                    try {
                        result.put(fieldName, cacheValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    /**
     * The argument must be a JSONArray or null. Each name is blanked under the prefix, so clearing
     * "car" has the same effect on getCarInfo as clearCarCache, but leaves the list and flag
     * alone.
     */
    public static void clearCacheKeys(Object keys) {
        if (keys != null) {
            String key = null;
            JSONArray keyArray = (JSONArray) keys;

            for (int ii = 0; ii < keyArray.length(); ++ii) {
                key = keyArray.optString(ii);

                if (StringUtils.isNotEmpty(key)) {
                    PrefsHelper.putDefaultString(BaseApplication.getContext(), CACHE_PREFIX + key, "");
                }
            }
        }
    }

    public static void saveCacheValues(Object values) throws JSONException {
        String fieldName = null;
        Object cacheValue = null;
        // Parsing toString() accepts either a JSONObject or its JSON text; a null argument throws
        // NullPointerException and bad text throws JSONException to the caller.
        JSONObject valuesObj = new JSONObject(values.toString());
        Iterator<String> fields = valuesObj.keys();

        while (fields.hasNext()) {
            fieldName = fields.next();
            // opt never returns null for a key it just listed, so every key is written; numbers
            // and nested objects are stored as their text, e.g. 5 becomes "5".
            cacheValue = valuesObj.opt(fieldName);

            if (cacheValue != null) {
                PrefsHelper.putDefaultString(BaseApplication.getContext(), CACHE_PREFIX + fieldName,
                        cacheValue.toString());
            }
        }
    }

    public static void saveCarInfo(JSONObject car) {
        if (car != null) {
            PrefsHelper.putDefaultString(BaseApplication.getContext(), CACHE_PREFIX + CAR, car.toString());
        }
    }

    /**
     * Unlike saveCarInfo, marks the car as coming from the server so isCarFromServer reports true.
     */
    public static void saveCarInfoFromServer(JSONObject car) {
        if (car != null) {
            PrefsHelper.putDefaultBoolean(BaseApplication.getContext(), "prefs_car_from_server", true);
            PrefsHelper.putDefaultString(BaseApplication.getContext(), CACHE_PREFIX + CAR, car.toString());
        }
    }

    public static void saveSpecialCarList(JSONObject carList) {
        if (carList != null) {
            PrefsHelper.putDefaultBoolean(BaseApplication.getContext(), "prefs_car_from_server", true); // save
            // car
            // info
            // from
            // response
            // locally

            PrefsHelper.putDefaultString(BaseApplication.getContext(), "prefs_special_car_list", carList.toString());
        }
    }

    /**
     * Token and user are always overwritten. uid and mobile are saved, and the login tracked, only
     * when both are non-empty, so an earlier uid and mobile can stay beside a new token.
     */
    static void saveLoginInfo(String token, String user, String mobile,
                                      String uid) {
        PrefsHelper.putDefaultString(BaseApplication.getContext(), CACHE_PREFIX + USER, user);
        PrefsHelper.putDefaultString(BaseApplication.getContext(), "prefs_user_token", token);

        if (StringUtils.isNotEmpty(uid) && StringUtils.isNotEmpty(mobile)) {
            PrefsHelper.putDefaultString(BaseApplication.getContext(), "prefs_uid", uid);
            PrefsHelper.putDefaultString(BaseApplication.getContext(), "prefs_user_mobile", mobile);
            SensorsTracker.trackLogin(uid);
        }
    }
}

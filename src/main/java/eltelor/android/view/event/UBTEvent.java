/*
 * Builds user-behavior tracking events as string key/value maps and sends them as GET requests to
 * a fixed tracking URL through the shared HTTPClient. Each public report method fills in its own
 * keys, such as the event type under "e", a page id or an error message, and hands the map to
 * sendEvent. sendEvent then adds common device, time, session, client and channel fields, plus
 * user id, location and mobile number when they are available, and issues the request. Several
 * report methods send nothing when their required strings are empty.
 */
package eltelor.android.view.event;

import android.os.Build;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.util.NetworkStateUtil;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.LocalUserInfoStorage;
import eltelor.android.view.network.httpclient.HTTPClient;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.utils.AppUtils;

import org.json.JSONObject;

public class UBTEvent {
    /**
     * all event(Action type) key
     */
    //上报时间
    private static final String TIME_KEY = "t";
    //经纬度
    private static final String LOCATION_KEY = "ll";
    //渠道标识
    private static final String CP_KEY = "cp";
    //客户ID
    private static final String CLIENT_ID_KEY = "cid";
    //sessionID
    private static final String SESSION_ID_KEY = "sid";
    //userId
    private static final String USER_ID_KEY = "uid";
    //页面ID
    private static final String PAGE_ID_KEY = "pid";
    //分享标题
    private static final String SHARE_TITLE_KEY = "shareTi";
    //分享链接
    private static final String SHARE_URL_KEY = "shareU";
    //分享类型
    private static final String SHARE_TYPE_KEY = "shareT";

    /**
     * EVENT_KEY carries one of the EVENT_TYPE_* codes below; sendEvent puts "600" under ACTION_KEY
     * in every request it sends.
     */
    private static final String EVENT_KEY = "e";
    private static final String ACTION_KEY = "ac";
    private static final String EVENT_NAME_KEY = "en";

    private static final String DEVICE_OS_KEY = "device_os";
    private static final String OS_ANDROID = "Android";
    private static final String MANUFACTURER_KEY = "manufacturer";
    private static final String MACHINE_KEY = "machine";
    private static final String MOBILE_KEY = "mobile";
    private static final String NETWORK_KEY = "network";
    //ajax 请求失败的接口url
    private static final String AJAX_URL_KEY = "ajaxUrl";
    //客户端错误信息
    private static final String ERROR_MSG_KEY = "errorMsg";
    //错误时间
    private static final String ERROR_TIME_KEY = "err_time";
    private static final String ONLINE_KEY = "online";

    /**
     * Only reportAppStart sets FLAG_KEY to FLAG_ONE, which sets it apart from the otherwise
     * identical home page view sent by reportHomePage.
     */
    private static final String FLAG_KEY = "n";

    //event相关参数
    public static final String HOME_PAGE_ID = "10000";

    public static final String EVENT_LABEL_1 = "加车";
    public static final String EVENT_LABEL_2 = "选车";
    public static final String EVENT_LABEL_3 = "选城市";
    public static final String EVENT_LABEL_4 = "保养轨迹";

    public static final String BUTTON_TYPE = "btn";

    public static final String PAY_EVENT_5 = "app_pay_5";
    public static final String PAY_EVENT_7 = "app_pay_7";
    public static final String PAY_EVENT_12 = "app_pay_12";

    public static final String WAP_CHOOSE_EVENT_4 = "wap_choose_4";
    public static final String WAP_CHOOSE_EVENT_8 = "wap_choose_8";
    public static final String WAP_CHOOSE_EVENT_11 = "wap_choose_11";
    public static final String WAP_CHOOSE_EVENT_15 = "wap_choose_15";

    //URL

    private static final String UBT_URL = "https://ubt.tracking.example/t.gif?";//上线

    private static final String FLAG_ONE = "1";
    private static final String SECONDARY_PAGE_ID = "10023";


    /**
     * Values for EVENT_KEY: page view, action, share and three kinds of error.
     */
    private static final String EVENT_TYPE_PAGE_VIEW = "1";
    private static final String EVENT_TYPE_ACTION = "2";
    //用于上报客户端分享信息
    private static final String EVENT_TYPE_SHARE = "7";
    //错误类型上报
    private static final String EVENT_TYPE_NATIVE_ERROR = "10";
    private static final String EVENT_TYPE_AJAX_ERROR = "12";
    private static final String EVENT_TYPE_CLIENT_ERROR = "13";


    /**
     * All members are static; the private constructor prevents instances.
     */
    private UBTEvent() {

    }


    /**
     * Sends the same home page view as reportHomePage, with FLAG_KEY set to "1" in addition.
     */
    public static void reportAppStart() {
        HTTPClient instance = HTTPClient.getInstance();

        HashMap<String, String> params = new HashMap<>();
        params.put(PAGE_ID_KEY, HOME_PAGE_ID);
        params.put(EVENT_KEY, EVENT_TYPE_PAGE_VIEW);
        params.put(FLAG_KEY, FLAG_ONE);
        sendEvent(instance, params, null);

    }

    public static void reportHomePage() {
        reportPageView(HOME_PAGE_ID);
    }

    /**
     * 本方法仅用于上报界面展示
     */
    public static void reportPageView(String pageId) {
        // An empty page id sends nothing.
        if (StringUtils.isNotEmpty(pageId)) {
            HTTPClient instance = HTTPClient.getInstance();

            HashMap<String, String> params = new HashMap<>();
            params.put(PAGE_ID_KEY, pageId);
            params.put(EVENT_KEY, EVENT_TYPE_PAGE_VIEW);

            sendEvent(instance, params, null);
        }
    }

    public static void reportAction(String buttonId, String pageId) {
        // Both ids are required; buttonId goes under the event name key "en", with the event type
        // set to action.
        if (StringUtils.isNotEmpty(pageId) && StringUtils.isNotEmpty(buttonId)) {
            HTTPClient instance = HTTPClient.getInstance();

            HashMap<String, String> params = new HashMap<>();
            params.put(EVENT_KEY, EVENT_TYPE_ACTION);
            params.put(EVENT_NAME_KEY, buttonId);
            params.put(PAGE_ID_KEY, pageId);

            sendEvent(instance, params, null);
        }
    }

    /**
     * 次级页面上报
     */
    public static void reportSecondaryPage() {
        reportPageView(SECONDARY_PAGE_ID);
    }

    /**
     * There are no checks here: the title and URL go into the map unchanged, and shareType is sent
     * as its decimal string, e.g. 3 becomes "3".
     */
    public static void reportShare(String shareTitle, String shareUrl, int shareType) {
        HTTPClient instance = HTTPClient.getInstance();

        HashMap<String, String> params = new HashMap<>();
        params.put(EVENT_KEY, EVENT_TYPE_SHARE);
        params.put(SHARE_TITLE_KEY, shareTitle);
        params.put(SHARE_URL_KEY, shareUrl);
        params.put(SHARE_TYPE_KEY, String.valueOf(shareType));

        sendEvent(instance, params, null);
    }

    /**
     * Sends only the event name, with no EVENT_KEY type.
     */
    public static void reportEventName(String eventName) {
        if (StringUtils.isNotEmpty(eventName)) {
            HTTPClient inastance = HTTPClient.getInstance();
            HashMap<String, String> param = new HashMap<>();
            param.put(EVENT_NAME_KEY, eventName);
            sendEvent(inastance, param, null);
        }
    }

    /**
     * 客户端自己向内部抛出错误信息
     */
    public static void reportClientError(String errorMsg) {
        // An empty message sends nothing.
        if (StringUtils.isNotEmpty(errorMsg)) {
            HTTPClient instance = HTTPClient.getInstance();

            HashMap<String, String> params = new HashMap<>();
            params.put(EVENT_KEY, EVENT_TYPE_CLIENT_ERROR);
            params.put(ERROR_MSG_KEY, errorMsg);

            sendEvent(instance, params, null);
        }
    }

    public static void reportAjaxError(String ajaxUrl, String errMsg, long errTime, boolean isOnline) {
        // Both the URL and the message are required. errTime is sent as its decimal string, and
        // isOnline is sent as "1" for true or "0" for false.
        if (StringUtils.isNotEmpty(ajaxUrl) && StringUtils.isNotEmpty(errMsg)) {
            HTTPClient instance = HTTPClient.getInstance();

            HashMap<String, String> params = new HashMap<>();
            params.put(EVENT_KEY, EVENT_TYPE_AJAX_ERROR);
            params.put(AJAX_URL_KEY, ajaxUrl);
            params.put(ERROR_MSG_KEY, errMsg);
            params.put(ERROR_TIME_KEY, String.valueOf(errTime));
            params.put(ONLINE_KEY, String.valueOf(isOnline ? 1 : 0));

            sendEvent(instance, params, null);
        }
    }


    /**
     * Null params send nothing. The common keys are put after the caller's entries, so they
     * overwrite any caller entry with the same key.
     */
    private static void sendEvent(HTTPClient client, HashMap<String, String> params, Callback callback) {
        if (params != null) {
            params.put(DEVICE_OS_KEY, OS_ANDROID);
            params.put(ACTION_KEY, String.valueOf(600));
            // Epoch milliseconds taken at send time, not at the time the event happened.
            params.put(TIME_KEY, String.valueOf(new Date().getTime()));
            params.put(SESSION_ID_KEY, AppSession.requestId);
            params.put(CLIENT_ID_KEY, AppSession.clientId);
            params.put(MANUFACTURER_KEY, Build.MANUFACTURER);
            params.put(MACHINE_KEY, Build.MODEL);
            params.put(NETWORK_KEY, NetworkStateUtil.getNetworkTypeName());
            params.put(CP_KEY, AppUtils.getChannel());
            // The user id is read from default preferences under "prefs_uid" and left out when
            // empty.
            String userId = PrefsHelper.getDefaultString(BaseApplication.getInstance(), "prefs_uid");
            if (StringUtils.isNotEmpty(userId)) {
                params.put(USER_ID_KEY, userId);
            }

            // Location is added only once a last location exists. It is sent as
            // "latitude/longitude" in GCJ02 coordinates, e.g. 31.2 and 121.5 become "31.2/121.5".
            if (LCLocationManager.getInstance().getLastLocation() != null) {
                double ll_latitude = LCLocationManager.getInstance().getLatitude(LCLocationManager.LocationType.GCJ02Type);
                double ll_longitude = LCLocationManager.getInstance().getLongitude(LCLocationManager.LocationType.GCJ02Type);
                params.put(LOCATION_KEY, ll_latitude + "/" + ll_longitude);
            }
            // The mobile number comes from the "user" object of the stored user info and is
            // skipped if that object or the number is missing or empty.
            org.json.JSONObject userInfo = LocalUserInfoStorage.getUserInfo();
            if (userInfo != null) {
                org.json.JSONObject user = userInfo.optJSONObject("user");
                if (user != null) {
                    String mobile = user.optString("mobile");
                    if (StringUtils.isNotEmpty(mobile))
                        params.put(MOBILE_KEY, mobile);
                }
            }
            // A null callback is replaced by one that ignores failures and closes the response
            // body, which releases the connection.
            client.get2(UBT_URL, params, callback == null ? new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        response.body().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } : callback);
        }
    }

    /**
     * 内部错误上报
     */
    public static void reportNativeError(String error) {
        // Unlike the other error reports, this one has no emptiness check, so an empty error is
        // still sent.
        HTTPClient instance = HTTPClient.getInstance();

        HashMap<String, String> params = new HashMap<>();
        params.put(EVENT_KEY, EVENT_TYPE_NATIVE_ERROR);
        params.put(ERROR_MSG_KEY, error);

        sendEvent(instance, params, null);
    }

}

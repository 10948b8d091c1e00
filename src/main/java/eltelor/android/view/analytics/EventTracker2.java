/*
 * Static helpers that record analytics events. Each report method builds a string map whose short
 * keys carry the event type, page id, event name, share fields or error details, and passes it to
 * send. The three error reporters return early while AppSession.isDebug is set, and they cut their
 * message to 16,384 characters through truncate. bindClient runs the install sequence in a fixed
 * order: session ids, an optional channel id, the offer-wall post, a page report, the install
 * event, and last a JSON post to the SOA appinfo/bindClient endpoint.
 */
package eltelor.android.view.analytics;

import android.os.Build;
import android.support.annotation.NonNull;

import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.AppUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class EventTracker2 {

    private static final String KEY_TYPE = "t";
    private static final String KEY_LL = "ll";
    private static final String KEY_CP = "cp";
    private static final String KEY_CID = "cid";
    private static final String KEY_SID = "sid";
    private static final String KEY_UID = "uid";
    private static final String KEY_UNIQUE_ID = "uniqueId";
    private static final String KEY_PID = "pid";
    private static final String KEY_SHARE_TITLE = "shareTi";
    private static final String KEY_SHARE_URL = "shareU";
    private static final String KEY_SHARE_TYPE = "shareT";
    private static final String KEY_DEVICE_OS = "device_os";
    private static final String OS_ANDROID = "Android";
    private static final String KEY_MANUFACTURER = "manufacturer";
    private static final String KEY_MACHINE = "machine";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_NETWORK = "network";
    private static final String KEY_AJAX_URL = "ajaxUrl";
    private static final String KEY_ERROR_MSG = "errorMsg";
    private static final String KEY_ERR_TIME = "err_time";
    private static final String KEY_ONLINE = "online";

    private static final String URL_TRACK = "https://ubt.analytics.example/t.gif?";
    public static final String PID_APP_OPEN = "10000";
    private static final String PID_LAUNCH = "10023";


    /**
     * Values for the "e" parameter that mark the event kind; the default and page types are both
     * "1", so the server cannot tell them apart.
     */
    private static final String EVENT_TYPE_DEFAULT = "1";
    private static final String EVENT_TYPE_PAGE = "1";
    private static final String EVENT_TYPE_NAMED = "2";
    private static final String EVENT_TYPE_SHARE = "7";
    private static final String EVENT_TYPE_ERROR = "10";
    private static final String EVENT_TYPE_AJAX_ERROR = "12";
    private static final String EVENT_TYPE_JS_ERROR = "13";

    public static final String BUTTON_ADD_CAR = "加车";
    public static final String BUTTON_CHOOSE_CAR = "选车";
    public static final String BUTTON_CHOOSE_CITY = "选城市";
    public static final String BUTTON_MAINTENANCE_TRACK = "保养轨迹";
    public static final String TYPE_BTN = "btn";
    public static final String PAY_EVENT_APP_5 = "app_pay_5";
    public static final String PAY_EVENT_APP_7 = "app_pay_7";
    public static final String PAY_EVENT_APP_12 = "app_pay_12";

    public static final String CHOOSE_EVENT_WAP_4 = "wap_choose_4";
    public static final String CHOOSE_EVENT_WAP_8 = "wap_choose_8";
    public static final String CHOOSE_EVENT_WAP_11 = "wap_choose_11";
    public static final String CHOOSE_EVENT_WAP_15 = "wap_choose_15";


    private static final String KEY_E = "e";
    private static final String KEY_AC = "ac";

    private static final String KEY_EN = "en";
    private static final String KEY_N = "n";

    private EventTracker2() {
    }

    /**
     * Cuts at 16 * 1024 = 16384 characters, so a 20000-character message keeps its first 16384.
     * Callers reach this only after an isNotEmpty check, so a null argument is never passed in.
     */
    private static String truncate(String content) {
        if (content.length() <= 16 * 1024) {
            return content;
        } else {
            return content.substring(0, 16 * 1024);
        }
    }


    /**
     * Posts device and user details as one JSON body to the base URL's offer-wall activation path,
     * and is called only from bindClient. Both callbacks are empty, so neither the response nor a
     * network failure has any effect here.
     */
    private static void reportOfferWallActive() {
        final String url = AppSession.getInstance().getBaseUrl() + "gateway_ext/market/offer-wall/active";
        final JSONObject jsonObject = new JSONObject();
        // The push registration id is read before the try block, so any failure while reading it
        // is not caught by the handler below.
        final String mPushToken = PushAgent.getInstance(BaseApplication.getInstance()).getRegistrationId();
        try {
            // The mobile field is added only when the cached user info has a nested "user" object;
            // otherwise the body goes out without it.
            JSONObject userInfo = LoginCacheHelper.getUserInfo();
            if (userInfo != null) {
                JSONObject obj = userInfo.optJSONObject("user");
                if (obj != null) {
                    jsonObject.put("mobile", obj.optString("mobile"));
                }
            }
            // device_token is left out entirely when the push registration id is empty, rather
            // than being sent as an empty value.
            if (StringUtils.isNotEmpty(mPushToken)) {
                jsonObject.put("device_token", mPushToken);
            }
            jsonObject.put("client_id", AppSession.clientId);
            jsonObject.put("os", "Android");
            jsonObject.put("app_version", AppUtils.getVersionName());
            jsonObject.put("cp_id", AppUtils.getChannel());
            jsonObject.put("app_code", "600");

            HttpClient.getInstance().post(url, jsonObject.toString(),new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                }
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                }
            });
        } catch (Exception e) {
            // A JSON failure while building the body skips the post altogether and is only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * 对应 appinfo/bindClient 接口
     *
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void bindClient(final boolean isNew) {
        // Ids are set up before anything else because the offer-wall post and the bindClient body
        // both read AppSession.clientId.
        AppSession.initIds();
        // The channel id is initialised only for a new install, before the reports below run.
        if (isNew) {
            SensorsTracker.initCpId();
        }
        reportOfferWallActive();
        reportPid("00000");
        SensorsTracker.trackInstall();
        final String url = AppSession.getInstance().getSoaUrl() + "appinfo/bindClient";
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appVersion", AppUtils.getVersionName());
            jsonObject.put("cid", AppSession.clientId);
            jsonObject.put("cpId", AppUtils.getChannel());
            // A fresh random UUID is generated on every call, so two calls never send the same
            // deviceUdid.
            jsonObject.put("deviceUdid", UUID.randomUUID().toString());
            jsonObject.put("device_system", "Android " + android.os.Build.VERSION.RELEASE);
            jsonObject.put("deviceType", "2");
            // isNew is put into the JSON as a boolean, not as a string like the other fields.
            jsonObject.put("isNew", isNew);

            HttpClient.getInstance().post(url, jsonObject.toString(),new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                }
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Page-view report: pid plus event type "1". An empty pid sends nothing. reportAppLaunch,
     * reportAppOpen and bindClient all go through here.
     */
    public static void reportPid(final String pid) {
        if (StringUtils.isNotEmpty(pid)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(KEY_PID, pid);
            params.put(KEY_E, EVENT_TYPE_PAGE);
            send(HttpClient.getInstance(), params);
        }
    }

    public static void reportError(final String error) {
        if (AppSession.isDebug) {
            return;
        }
        // A debug build has already returned above, so only release builds reach this point, and
        // only when the error text is non-empty.
        if (StringUtils.isNotEmpty(error)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(KEY_E, EVENT_TYPE_ERROR);
            params.put(KEY_ERROR_MSG, truncate(error));
            send(HttpClient.getInstance(), params);
        }
    }


    public static void reportAppLaunch() {
        reportPid(PID_LAUNCH);
    }


    /**
     * Same pid and event type as reportAppOpen, plus n=1; that extra key is the only thing that
     * tells a new user apart from an ordinary open.
     */
    public static void reportNewUser() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(KEY_PID, PID_APP_OPEN);
        params.put(KEY_E, EVENT_TYPE_PAGE);
        params.put(KEY_N, "1");
        send(HttpClient.getInstance(), params);
    }

    /**
     * 记录自定义事件关键字
     */
    public static void reportEvent(String eventName, final String pid) {
        // Both pid and eventName must be non-empty; if either is missing, nothing is sent.
        if (StringUtils.isNotEmpty(pid) && StringUtils.isNotEmpty(eventName)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(KEY_E, EVENT_TYPE_NAMED);
            params.put(KEY_EN, eventName);
            params.put(KEY_PID, pid);
            send(HttpClient.getInstance(), params);
        }
    }


    public static void reportAppOpen() {
        reportPid(PID_APP_OPEN);
    }


    /**
     * Unlike the other reporters, this one sets no "e" event type and no pid, only the event name.
     */
    public static void reportEventName(final String eventName) {
        if (StringUtils.isNotEmpty(eventName)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(KEY_EN, eventName);
            send(HttpClient.getInstance(), params);
        }
    }


    /**
     * There are no empty checks here, so null titles or URLs go into the map as they are. The int
     * share type is turned into its decimal string, so 3 becomes "3".
     */
    public static void reportShare(String shareTi, String shareU, int shareT) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(KEY_E, EVENT_TYPE_SHARE);
        params.put(KEY_SHARE_TITLE, shareTi);
        params.put(KEY_SHARE_URL, shareU);
        params.put(KEY_SHARE_TYPE, String.valueOf(shareT));
        send(HttpClient.getInstance(), params);
    }


    public static void reportAjaxError(final String ajaxUrl, final String errorMsg, final long errTime, final boolean online) {
        if (AppSession.isDebug) {
            return;
        }
        // errTime goes out as a decimal string, and online becomes "1" or "0". Only the message is
        // truncated; the URL is sent at full length.
        if (StringUtils.isNotEmpty(ajaxUrl) && StringUtils.isNotEmpty(errorMsg)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(KEY_E, EVENT_TYPE_AJAX_ERROR);
            params.put(KEY_AJAX_URL, ajaxUrl);
            params.put(KEY_ERROR_MSG, truncate(errorMsg));
            params.put(KEY_ERR_TIME, String.valueOf(errTime));
            params.put(KEY_ONLINE, String.valueOf(online ? 1 : 0));
            send(HttpClient.getInstance(), params);
        }
    }


    /**
     * Same gating as reportError, but it is tagged with event type "13" and not "10".
     */
    public static void reportException(String errorMsg) {
        if (AppSession.isDebug) {
            return;
        }
        if (StringUtils.isNotEmpty(errorMsg)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(KEY_E, EVENT_TYPE_JS_ERROR);
            params.put(KEY_ERROR_MSG, truncate(errorMsg));
            send(HttpClient.getInstance(), params);
        }
    }


    /**
     * Every reporter in this class ends here, passing the shared HttpClient instance and its
     * parameter map.
     */
    private static void send(HttpClient client , HashMap<String, String> map){
        // 目前不发送任何请求
    }


}

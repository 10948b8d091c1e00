/*
 * Turns show, click and close actions into event names and reports them to Umeng's MobclickAgent.
 * It also forwards activity pause and resume to both TrackAgent and MobclickAgent. Each track
 * method passes its action word and the caller's name through buildEventName and then sendEvent.
 * sendEvent drops the event when the built name is empty or the context is null.
 */
package eltelor.android.view.analytics;

import android.app.Activity;
import android.content.Context;

import cn.veltelio.TrackAgent;

import com.umeng.analytics.MobclickAgent;

import eltelor.android.view.h5.util.StringUtils;

/**
 * Track the events.
 *
 */
public class EventTracker {
    /**
     * Action words passed as the type to buildEventName; the caller's name must also contain the
     * same word, or nothing is sent.
     */
    private static final String ACTION_SHOW = "show";
    private static final String ACTION_CLICK = "click";
    private static final String ACTION_CLOSE = "close";

    /**
     * Event name constants for callers; no method in this class reads them, and sendEvent accepts
     * such a name directly.
     */
    public static final String EVENT_14001 = "14001";
    public static final String EVENT_14002 = "14002";

    public static final String EVENT_SELECT_CITY = "selectcity";
    public static final String EVENT_ADD_MY_CAR = "addmycar";
    public static final String EVENT_SELECT_CAR = "selectcar";
    public static final String EVENT_MORE_BRANDS = "morebrands";
    public static final String EVENT_MAINTENANCE_ROUTE = "maintenanceroute";
    public static final String EVENT_MAINTENANCE_BUTTON = "maintenancebutton";
    public static final String EVENT_INDEX_CAMPAIGN = "index_20rmbcampaign";
    public static final String EVENT_FILTER = "filter";
    public static final String EVENT_SORT = "sort";
    public static final String EVENT_SORT_DEFAULT = "sortbydefault";
    public static final String EVENT_SORT_BY_DISCOUNT = "sortbydiscount";
    public static final String EVENT_SORT_BY_DISTANCE = "sortbydistance";
    public static final String EVENT_JOIN_US = "joinus";
    public static final String EVENT_CITY_LOCATED = "city_located";
    public static final String EVENT_CUSTOMER_SERVICE = "customerservice";
    public static final String EVENT_LCB_LOGIN = "lcb_login";
    public static final String EVENT_LOGIN_QQ = "login_QQ";
    public static final String EVENT_LOGIN_WEIXIN = "login_weixin";
    public static final String EVENT_LOGIN_WEIBO = "login_weibo";
    public static final String EVENT_LCB_PAY = "lcb_pay";
    public static final String EVENT_VOICE_CAPTCHA = "voicecaptcha";

    private static void trackEvent(Context context, String type, String name) {
        String eventName = buildEventName(type, name);
        sendEvent(context, eventName);
    }

    public static void trackClick(Context context, String name) {
        trackEvent(context, ACTION_CLICK, name);
    }

    public static void trackClose(Context context, String name) {
        trackEvent(context, ACTION_CLOSE, name);
    }

    /**
     * Pauses both agents in one call, just as resumeTracking resumes both, so each activity's
     * pause and resume reach both agents.
     */
    public static void pauseTracking(Activity activity) {
        TrackAgent.currentEvent().onPause(activity);
        MobclickAgent.onPause(activity);
    }

    public static void resumeTracking(Activity activity) {
        TrackAgent.currentEvent().onResume(activity);
        MobclickAgent.onResume(activity);
    }

    public static void trackShow(Context context, String name) {
        trackEvent(context, ACTION_SHOW, name);
    }

    /**
     * Public entry for sending a prepared name as is; an empty name or a null context sends
     * nothing and raises no error.
     */
    public static void sendEvent(Context context, String eventName) {
        if (!StringUtils.isEmpty(eventName)) {
            if (context != null) {
                MobclickAgent.onEvent(context, eventName);
            }
        }
    }

    /**
     * Keeps the text after the first ']' and prefixes it with type, but only when name holds both
     * brackets and also contains type. Example: type "click" and name "[click]_btn" give
     * indexOf("]") of 6, so start is 7, endStr is "_btn" and the result is "click_btn". A name
     * without brackets, or "[show]_x" tracked as a click, yields "", which sendEvent then drops.
     */
    private static String buildEventName(String type, String name) {
        String eventName = "";

        if (!StringUtils.isEmpty(name) && name.contains("[") && name.contains("]")) {
            int start = name.indexOf("]") + 1;

            try {
                String endStr = name.substring(start, name.length());

                if (name.contains(type)) {
                    eventName = type + endStr;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return eventName;
    }
}

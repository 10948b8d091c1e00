/*
 * Static helpers that forward page lifecycle events to two analytics agents and report named
 * events to MobclickAgent. reportShow, reportClick and reportClose each build an event id from an
 * action word plus eventName and pass it to reportEvent. reportEvent drops empty ids and null
 * contexts, so a name that does not parse sends nothing.
 */
package eltelor.android.view.event;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import cn.veltelio.TrackAgent;

import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;

public class PageEvent {
    private static final String SHOW_KEY = "show";
    private static final String CLICK_KEY = "click";
    private static final String CLOSE_KEY = "close";

    public static void reportEvent(Context context, String eventId) {
        if (!StringUtils.isEmpty(eventId) && context != null) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    public static void onPageResume(Activity activity) {
        // Both trackers see each resume; LCBaseActivity calls this from onResume and calls
        // onPagePause from onPause.
        TrackAgent.currentEvent().onResume(activity);
        MobclickAgent.onResume(activity);
    }

    public static void onPagePause(Activity activity) {
        TrackAgent.currentEvent().onPause(activity);
        MobclickAgent.onPause(activity);
    }


    public static void reportShow(Context context, String eventName) {
        report(context, SHOW_KEY, eventName);
    }

    public static void reportClick(Context context, String eventName) {
        report(context, CLICK_KEY, eventName);
    }

    public static void reportClose(Context context, String eventName) {
        report(context, CLOSE_KEY, eventName);
    }

    private static void report(Context context, String action, String eventName) {
        String id = buildEventId(action, eventName);
        reportEvent(context, id);
    }

    /**
     * The result is the action followed by everything after the first ']' in eventName. It is
     * built only when eventName contains '[', ']' and the action word anywhere; otherwise it is
     * empty. Example: action "click" with "[click]_home" gives temp "_home" and id "click_home".
     */
    private static String buildEventId(String action, String eventName) {
        String eventId = "";
        if (!StringUtils.isEmpty(eventName) && eventName.contains("[") && eventName.contains("]")) {
            int index = eventName.indexOf("]") + 1;

            try {
                String temp = eventName.substring(index, eventName.length());
                if (eventName.contains(action)) {
                    eventId = action + temp;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return eventId;
            }
        }

        // The id is logged at error level even when it is empty.
        Logger.logError("parseEventId=" + eventId);
        return eventId;
    }
}

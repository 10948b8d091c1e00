/*
 * Process-wide in-memory log of page stays and custom events, with every method synchronized on
 * the single instance. onResume marks the page and its start time, onPause records the elapsed
 * time only for the same activity class, and onKillProcess clears everything.
 */
package cn.veltelio;

import android.app.Activity;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import cn.veltelio.common.log.DebugLog;

/**
 * 页面与事件统计：记录页面停留时长与自定义事件，进程结束时清空本次会话
 */
public class TrackAgent {
    private static final TrackAgent INSTANCE = new TrackAgent();
    private final List<String> events = new ArrayList<String>();
    private String currentPage;
    private long pageStartTime;

    private TrackAgent() {
    }

    public static TrackAgent currentEvent() {
        return INSTANCE;
    }

    public synchronized void onResume(Activity activity) {
        currentPage = activity.getClass().getName();
        // elapsedRealtime keeps durations correct across wall-clock changes.
        pageStartTime = SystemClock.elapsedRealtime();
    }

    public synchronized void onPause(Activity activity) {
        String page = activity.getClass().getName();
        // A pause for a different class, or a second pause, records nothing. For example, a resume
        // at 1000 and a pause at 4200 records a duration of 3200.
        if (page.equals(currentPage)) {
            long duration = SystemClock.elapsedRealtime() - pageStartTime;
            events.add("page:" + page + ":" + duration);
            DebugLog.log("page " + page + " stayed " + duration + "ms");
            currentPage = null;
        }
    }

    synchronized void onEvent(String eventId) {
        events.add("event:" + eventId);
        DebugLog.log("event " + eventId);
    }

    public synchronized void onKillProcess() {
        DebugLog.log("session ended with " + events.size() + " records");
        events.clear();
        currentPage = null;
    }
}

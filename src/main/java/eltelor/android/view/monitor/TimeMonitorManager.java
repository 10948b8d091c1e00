/*
 * Keeps one TimeMonitor per integer type in a map owned by the single lazily created instance that
 * getInstance returns. Lookups create monitors on demand, and a restart replaces the stored
 * monitor for a type with a new one.
 */
package eltelor.android.view.monitor;

import android.content.Context;

import java.util.HashMap;

/**
 * 管理时间监控
 */
public class TimeMonitorManager {
    private static TimeMonitorManager instance = null;
    private HashMap<Integer,TimeMonitor> monitors = null;
    private static Context context = null;

    public TimeMonitorManager() {
        this.monitors = new HashMap<>();
    }

    public static synchronized TimeMonitorManager getInstance() {
        if (TimeMonitorManager.instance == null) {
            TimeMonitorManager.instance = new TimeMonitorManager();
        }
        return TimeMonitorManager.instance;
    }

    /**
     * 如果time monitor type 已经存在 先移除，然后重新开始
     * @param type 区分业务
     */
    public void restartMonitor(int type) {
        if (this.monitors.get(type) != null) {
            this.monitors.remove(type);
        }
        // Called for its side effect: once the old entry is removed, this creates and stores a
        // fresh TimeMonitor, and the returned value is dropped.
        this.getMonitor(type);
    }

    /**
     * 获取该类型的监控，不存在则创建
     * @param type 区分业务
     * @return TimeMonitor 类
     */
    public TimeMonitor getMonitor(int type) {

        TimeMonitor monitor = this.monitors.get(type);
        // A missing type gets a new TimeMonitor built from that type. It is stored so that later
        // calls with the same type return the same object.
        if (monitor == null) {
            monitor = new TimeMonitor(type);
            this.monitors.put(type,monitor);
        }

        return monitor;
    }
}

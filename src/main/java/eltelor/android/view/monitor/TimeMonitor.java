/*
 * Records a monitor type and a start timestamp once, at construction. Both fields are final.
 */
package eltelor.android.view.monitor;

import android.os.SystemClock;

/**
 * 一项业务的耗时监控：创建时记下开始时间
 */
public class TimeMonitor {
    private final int monitorType;
    private final long startTime;

    public TimeMonitor(int monitorType) {
        this.monitorType = monitorType;
        // elapsedRealtime counts time since boot and ignores wall-clock changes, so later
        // differences against it stay valid.
        this.startTime = SystemClock.elapsedRealtime();
    }
}

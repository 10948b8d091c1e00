/*
 * Holds the two monitor type constants, with start as 1 and end as 2.
 */
package eltelor.android.view.monitor;

public class TimeMonitorConfig {
    public static final int MONITOR_TYPE_START = 1;
    public static final int MONITOR_TYPE_END = 2;
}

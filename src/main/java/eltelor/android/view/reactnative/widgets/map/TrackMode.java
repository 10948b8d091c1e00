/*
 * Three user-location tracking modes: none, follow, and follow with heading.
 */
package eltelor.android.view.reactnative.widgets.map;

/**
 * 用户位置跟踪模式
 */
public enum TrackMode {
    none,
    follow,
    followWithHeading
}

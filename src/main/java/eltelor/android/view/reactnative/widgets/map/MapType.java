/*
 * Two map display types, standard and satellite.
 */
package eltelor.android.view.reactnative.widgets.map;

/**
 * 地图类型
 */
public enum MapType {
    standard,
    satellite
}

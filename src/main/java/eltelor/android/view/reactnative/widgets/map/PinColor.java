/*
 * Two marker pin colours, red and blue, used by Annotation.pinColor.
 */
package eltelor.android.view.reactnative.widgets.map;

/**
 * 标注颜色
 */
public enum PinColor {
    pinColorRed,
    pinColorBlue
}

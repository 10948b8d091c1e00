/*
 * Mutable screen point with double x and y, set through the constructor or the public fields.
 */
package eltelor.android.view.reactnative.widgets.map;

/**
 * 屏幕上的点（指南针、logo 位置）
 */
public class PointType {
    public double x;
    public double y;

    public PointType(double x, double y) {
        this.x = x;
        this.y = y;
    }
}

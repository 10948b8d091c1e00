/*
 * Plain mutable holder for one map marker: its id, title and optional title colour, lock, drag and
 * selection flags, pin colour and coordinate.
 */
package eltelor.android.view.reactnative.widgets.map;

import com.amap.api.maps.model.LatLng;

/**
 * 地图标注，由 RN 的 annotations 属性生成
 */
public class Annotation {
    public String id;
    public String title;
    /**
     * Boxed Integer, so unlike the boolean flags it may be null.
     */
    public Integer titleColor;
    public boolean lockedToScreen;
    public boolean draggable;
    public boolean selected;
    public PinColor pinColor;
    public LatLng coordinate;
}

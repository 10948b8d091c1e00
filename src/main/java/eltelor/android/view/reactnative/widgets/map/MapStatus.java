/*
 * Pairs a map centre coordinate with a zoom level, using public mutable fields and a toString for
 * logging.
 */
package eltelor.android.view.reactnative.widgets.map;

import com.amap.api.maps.model.LatLng;

public class MapStatus {
    public LatLng coordinate;
    public float zoomLevel;

    public MapStatus(LatLng coordinate, float zoomLevel) {
        this.coordinate = coordinate;
        this.zoomLevel = zoomLevel;
    }

    @Override
    public String toString() {
        return "MapStatus{" +
                "coordinate=" + coordinate +
                ", zoomLever=" + zoomLevel +
                '}';
    }
}

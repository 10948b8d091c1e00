// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BaiduMap), which is not served.
// No map tiles are drawn here; the controller keeps the state the code sets (centre, my-location point,
// click listener) and reports clicks through OnMapClickListener when the MapView is tapped.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    private OnMapClickListener mapClickListener;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private LatLng center;
    private boolean infoWindowShown;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    OnMapClickListener getOnMapClickListener() {
        return mapClickListener;
    }

    LatLng getCenter() {
        return center;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        if (update != null) {
            this.center = update.target;
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public void clear() {
        myLocationData = null;
        infoWindowShown = false;
    }
}

// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.SupportMapFragment), which is not served:
// a support fragment whose view is a MapView.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMapView();
    }

    public MapView getMapView() {
        if (mapView == null && getActivity() != null) {
            mapView = new MapView(getActivity());
        }
        return mapView;
    }

    public BaiduMap getBaiduMap() {
        MapView view = getMapView();
        return view != null ? view.getMap() : null;
    }
}

// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapView), which is not served:
// a plain view holding the BaiduMap controller; a tap is reported as a map click at the current centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaiduMap.OnMapClickListener listener = map.getOnMapClickListener();
                if (listener != null) {
                    listener.onMapClick(map.getCenter());
                }
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These are empty here, while the Baidu SDK drives the map's lifecycle through them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}

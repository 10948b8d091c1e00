/*
 * Shows one shop's position on a map and starts navigation to it. initMap takes the map fragment
 * declared in the layout and wires the cancel and route buttons. It then moves the map's location
 * marker onto the shop's coordinates and animates the camera there once. The route button first
 * checks the cached location from Constants: if that location is fresh and accurate, navigation
 * starts at once; otherwise requestLocation asks LCLBSManager for a fix, and the listener stores
 * it and then calls startNavigation. The map view follows the activity's pause, resume and
 * destroy, and onDestroy removes the location listener.
 */
package eltelor.android.view.h5.widget.map;

import android.location.Address;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import cn.veltelio.TrackAgent;

import java.util.HashMap;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.CommonUtil;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.widget.location.LCLBSListener;
import eltelor.android.view.h5.widget.location.LCLBSManager;
import eltelor.android.view.h5.widget.location.LCLocationFilterUtil;
import eltelor.android.view.utils.Constants;
import eltelor.android.view.utils.MapNavigationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LCServicsShopInfoDetailMapActivity extends LCBaseMapActivity {
	
	private ViewGroup containerView;
	
	private HashMap<String, String> extras = new HashMap<String, String>();
    
    private boolean active = false;
    
    /**
     * Coordinates are kept as decimal strings. The map code parses them with Double.valueOf, which
     * throws NumberFormatException on a non-numeric value, and startNavigation puts the strings
     * into JSON unchanged.
     */
    private String shopLongitude = "121.423138";
    
    private String shopLatitude = "31.098049";
    
    private TextView navButton;
    
	/**
	 * Starts true and is cleared the first time the camera moves to the shop, so that animation
	 * runs at most once per instance.
	 */
	boolean firstLocate = true;
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lc_map_cancel_button:
				//退出
				finish();
				break;
			// If the cached location fails the freshness check, navigation is deferred until the
			// location listener's onLocation delivers a fix.
			case R.id.lc_route_button:
				//路径规划
				if (LCLocationFilterUtil.getInstance().isFreshAndAccurate(Constants.getLocation()) == false) {
					//先进行定位
					requestLocation();
				} else {
					startNavigation();
				}
				break;
			default:
				break;
			}
		}
	};

    protected View.OnClickListener closeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			closeActivity();
		}
	};
	    
    @Override
    public void initData() {
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.lc_activity_shop_info_detail_map);
    }

    @Override
    public void initMap() {
    	// 初始化地图
        if (mapFragment == null) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.lc_map);
            mapView = mapFragment.getMapView();
            if (baiduMap == null) {
            	baiduMap = mapFragment.getBaiduMap();  
            }
        }
        
        // The buttons, the container and the map listener are wired only when both the fragment
        // and the map exist.
        if (mapFragment != null && baiduMap != null) {
        	findViewById(R.id.lc_map_cancel_button).setOnClickListener(clickListener);
        	navButton = (TextView) findViewById(R.id.lc_route_button);
        	navButton.setOnClickListener(clickListener);
        	
        	containerView = (ViewGroup) findViewById(R.id.lc_map_view_container);
        	
        	// 点击地图时隐藏信息窗
        	baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				
				@Override
				public boolean onMapPoiClick(MapPoi poi) {
					return false;
				}
				
				@Override
				public void onMapClick(LatLng latLng) {
					// Tapping anywhere on the map closes any open info window. POI taps return
					// false, so they are not consumed here.
					baiduMap.hideInfoWindow();
				}
			});
            
            
            // 显示店铺位置
        	if (StringUtils.isEmpty(shopLatitude) == false || StringUtils.isEmpty(shopLongitude) == false) {
        		
        		baiduMap.setMyLocationEnabled(true);
        		
        		MyLocationData locData = new MyLocationData.Builder()
        		// 此处设置开发者获取到的方向信息，顺时针0-360	
        		.direction(100).latitude(Double.valueOf(shopLatitude))
        		.longitude(Double.valueOf(shopLongitude)).build();   
        		baiduMap.setMyLocationData(locData);            
        		if (firstLocate) {
        			firstLocate = false;
        			MapStatusUpdate update = MapStatusUpdateFactory
        					.newLatLng(new LatLng(Double.valueOf(shopLatitude),
        							Double.valueOf(shopLongitude)));
        			baiduMap.animateMapStatus(update);
        		}
        	}
        
    	}
    }
    
    @Override
    protected void onPause() {
        // mapView is set in initMap, so this requires initMap to have found the fragment. The map
        // pauses before the activity does.
        mapView.onPause();
        super.onPause();
        TrackAgent.currentEvent().onPause(this);
    }
    
    @Override
    protected void onResume() {
    	// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mapView.onResume();
        super.onResume();
        BaseApplication.getInstance().setCurrentActivity(this);
        
        // Pairs with the TrackAgent onPause call in onPause.
        TrackAgent.currentEvent().onResume(this);                
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Same back handling as the base class. With an empty fragment back stack,
                // closeActivity finishes the screen.
                this.getWindow().getDecorView().clearAnimation();
                if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    this.closeActivity();                    
                } else {
                	try {
                		this.getSupportFragmentManager().popBackStackImmediate();
                	} catch (Exception e){
                		
                	}
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    
    @Override
    protected void onDestroy() {
        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.onDestroy()
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();        
        LCLBSManager.getInstance().removeListener(locationListener);
    }
    
    @Override
    public void closeActivity() {
        this.finish();
    }

    @Override
    public void releaseResources() {
    }
    
    /**
     * The shop object carries the coordinates as strings. A JSONException is only printed. The
     * cached location is handed to LCLocationManager as the starting point. The same shop object
     * is passed as both arguments of navigate.
     */
    final void startNavigation() {
		
		// 从当前位置导航到店铺
		JSONObject shop = new JSONObject();
		try {
			shop.put("longitude", shopLongitude);
			shop.put("latitude", shopLatitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 起点：本页定到的当前位置
		LCLocationManager.getInstance().updateLocation(Constants.getLocation());
		MapNavigationUtil nav = MapNavigationUtil.getInstance(this);
		nav.navigate(shop, shop);
	}
	
	final void requestLocation() {
		// When LCLBSManager reports location as disabled, only a failure toast is shown and
		// navigation does not start.
		if (LCLBSManager.getInstance().isLocationEnabled()) {
			Logger.logDebug("robin,show process dialog");
			LCLBSManager.getInstance().requestLocation(true, locationListener);
		} else {
			CommonUtil.showToast(getString(R.string.getting_location_failed));
		}
	}

	/**
	 * onStart shows the location-failed toast. onLocation saves the fix through
	 * Constants.setFallbackLocation and then starts navigation. The remaining callbacks do
	 * nothing.
	 */
	private LCLBSListener locationListener = new LCLBSListener() {

		@Override
		public void onStart() {
			Logger.logDebug("morgan,lbs failed. remove dialog");
			CommonUtil.showToast(getString(R.string.getting_location_failed));
		}

		@Override
		public void onLocation(Location location) {
			Logger.logDebug("morgan,lbs success. remove dialog");
			Constants.setFallbackLocation(location);			
			startNavigation();
		}

		@Override
		public void onLocationUpdate(Location location) {
		}

		@Override
		public void onAddress(Address address) {
		}

		@Override
		public void onStop() {
		}
	};
    
}

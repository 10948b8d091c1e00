/*
 * Single-shot location for JS. Each getCurrentLocation call registers a fresh status listener on
 * the shared LCBAMapLocationManager and then starts location. The first fix received settles the
 * promise: error code 0 resolves coordinates, address and city fields, and anything else rejects
 * with the library's error info. Once location finishes, the listener schedules stopLocation, and
 * a stop that comes before any fix rejects.
 */
package eltelor.android.view.reactnative.modules;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import eltelor.android.view.reactnative.location.LCBAMapLocationManager;

/**
 * RN 高德定位：单次定位，返回经纬度与地址
 */
public class RCTLCBAMapModule extends ReactContextBaseJavaModule {

    public RCTLCBAMapModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LCBAMapModule";
    }

    @ReactMethod
    public void getCurrentLocation(final Promise promise) {
        LCBAMapLocationManager.getInstance().addStatusListener(new LCBAMapLocationManager.AMapLocationStatusListener() {
            // Per-call flag that keeps the promise from being settled more than once, across later
            // fixes and the stop callback.
            private boolean answered;

            @Override
            public void onLocationStart() {
            }

            @Override
            public void onLocationReceived(AMapLocation location) {
                if (answered) {
                    return;
                }
                answered = true;
                // Error code 0 is AMap's success code; a null location also rejects, with a
                // generic message.
                if (location != null && location.getErrorCode() == 0) {
                    WritableMap map = Arguments.createMap();
                    map.putDouble("latitude", location.getLatitude());
                    map.putDouble("longitude", location.getLongitude());
                    map.putString("address", location.getAddress());
                    map.putString("city", location.getCity());
                    map.putString("cityCode", location.getCityCode());
                    promise.resolve(map);
                } else {
                    promise.reject("location", location != null ? location.getErrorInfo() : "location failed");
                }
            }

            @Override
            public void onLocationFinished() {
                // 监听列表遍历结束后再停止定位
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        LCBAMapLocationManager.getInstance().stopLocation();
                    }
                });
            }

            @Override
            public void onLocationStopped() {
                // A stop that arrives before any fix rejects, so JS is not left waiting on the
                // promise.
                if (!answered) {
                    answered = true;
                    promise.reject("location", "location stopped");
                }
            }
        });
        // The listener is attached before location starts, so the first callback cannot be missed.
        LCBAMapLocationManager.getInstance().startLocation(getReactApplicationContext(), null);
    }
}

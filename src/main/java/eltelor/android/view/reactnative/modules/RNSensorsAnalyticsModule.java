package eltelor.android.view.reactnative.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import eltelor.android.view.reactnative.utils.ReactJsonConverter;

/**
 * RN 埋点：事件交给神策 SDK
 */
public class RNSensorsAnalyticsModule extends ReactContextBaseJavaModule {

    public RNSensorsAnalyticsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNSensorsAnalyticsModule";
    }

    @ReactMethod
    public void track(String eventName, ReadableMap properties) {
        try {
            SensorsDataAPI.sharedInstance().track(eventName, ReactJsonConverter.toJsonObjectSafe(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void trackViewScreen(String url, ReadableMap properties) {
        try {
            SensorsDataAPI.sharedInstance().trackViewScreen(url, ReactJsonConverter.toJsonObjectSafe(properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void login(String loginId) {
        try {
            SensorsDataAPI.sharedInstance().login(loginId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void logout() {
        try {
            SensorsDataAPI.sharedInstance().logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

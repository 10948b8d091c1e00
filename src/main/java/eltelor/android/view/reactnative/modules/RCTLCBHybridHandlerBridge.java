package eltelor.android.view.reactnative.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import eltelor.android.view.reactnative.LCBReactPlugin;

/**
 * RN 调用原生能力的入口：按 action 名（如 app.login、image.picker）交给 LCBReactPlugin 的处理器，结果通过 Promise 返回
 */
public class RCTLCBHybridHandlerBridge extends ReactContextBaseJavaModule {

    public RCTLCBHybridHandlerBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LCBHybridHandlerBridge";
    }

    @ReactMethod
    public void callNativeApi(String handlerName, ReadableMap params, Promise promise) {
        try {
            LCBReactPlugin.callNativeApi(handlerName, params, promise);
        } catch (RuntimeException e) {
            promise.reject(handlerName, e.getMessage(), e);
        }
    }
}

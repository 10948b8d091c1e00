/*
 * Sends calls and events from native code into JavaScript through a React context. The context is
 * fetched lazily from ReactNativeManager's instance manager and cached in reactContext.
 * callJsFunction calls a JS module named by a root tag, while emitArrayEvent and emitMapEvent go
 * through the device event emitter. Each logs and returns without sending when the name is empty
 * or no usable context or bridge exists.
 */
package eltelor.android.view.reactnative.events;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.reactnative.core.ReactNativeManager;

public class JsEventDelegate {

    private static JsEventDelegate instance;

    /**
     * Once a non-null context is cached, getReactContext keeps returning it; only setReactContext
     * replaces it.
     */
    public ReactContext reactContext;

    private static final String TAG = "JavaScriptEventDelegate";

    /**
     * The root tag becomes the JS module name, for example rootTag 11 calls callFunction("11",
     * functionName, params). A tag of 0, a missing context or a destroyed bridge sends nothing.
     */
    public void callJsFunction(String functionName, int rootTag, NativeArray params) {

        if (StringUtils.isNotEmpty(functionName)) {//functionName不能为空
            if (getReactContext() == null) {
                return;
            }
            CatalystInstance catalystInstance = getReactContext().getCatalystInstance();
            if (catalystInstance == null || catalystInstance.isDestroyed()) {
                Logger.logWarning(TAG + " CatalystInstance has destroyed");
                return;
            }

            if (rootTag != 0) {
                catalystInstance.callFunction(String.valueOf(rootTag), functionName, params);
            } else {
                Logger.logWarning(TAG + " rootTag is 0");
            }
        } else {
            Logger.logError(TAG + " empty function name!");
        }
    }

    /**
     * Looks the context up only while none is cached, and stays null until the instance manager
     * has a current context.
     */
    public ReactContext getReactContext() {
        if (reactContext == null) {
            reactContext = ReactNativeManager.getReactInstanceManager().getCurrentReactContext();
        }
        return reactContext;
    }

    /**
     * Sends nothing while no context is available; an empty event name is only logged.
     */
    public void emitArrayEvent(String eventName, WritableArray params) {
        if (StringUtils.isNotEmpty(eventName)) {//eventName不能为空
            if (getReactContext() != null) {
                getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
            }
        } else {
            Logger.logError(TAG + " empty event name!");
        }
    }

    public void emitMapEvent(String eventName, WritableMap params) {
        if (StringUtils.isNotEmpty(eventName)) {//eventName不能为空
            if (getReactContext() != null) {
                getReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
            }
        } else {
            Logger.logError(TAG + " empty event name!");
        }
    }

    /**
     * Replaces the cached context, including with null, which makes the next getReactContext look
     * it up again.
     */
    public void setReactContext(ReactContext context) {
        reactContext = context;
    }
}

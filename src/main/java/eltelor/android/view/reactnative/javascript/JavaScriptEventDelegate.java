/*
 * Sends events and function calls from Java into the React Native JavaScript runtime. Both emit
 * methods and callJsFunction get their context from getReactContext, which caches the current
 * context of the shared ReactInstanceManager on first use. Each of them logs and sends nothing
 * when its name is empty, and returns silently when no context is available.
 */
package eltelor.android.view.reactnative.javascript;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.reactnative.provider.ReactInstanceManagerProvider;

/**
 * ************************************************************
 * 模块名称      :  JavaScriptEventDelegate
 * 模块描述      :  Java主动调用 Javascript
 * ************************************************************
 */
public class JavaScriptEventDelegate {

    private static final String LOG_TAG = "JavaScriptEventDelegate";

    private static JavaScriptEventDelegate instance;

    /**
     * Cached after the first lookup in getReactContext and not refreshed there afterwards;
     * setReactContext replaces it, and while it stays null every call looks it up again.
     */
    public ReactContext reactContext;

    public JavaScriptEventDelegate() {

    }


    public ReactContext getReactContext() {
        if (reactContext == null) {
            reactContext = ReactInstanceManagerProvider.getReactInstance().getCurrentReactContext();
        }
        return reactContext;
    }

    public void setReactContext(ReactContext reactContext) {
        this.reactContext = reactContext;
    }


    public void emitMapEvent(String event, WritableMap params) {
        if (StringUtils.isNotEmpty(event)) {
            // Sends params under the event name through the RCTDeviceEventEmitter JS module, where
            // JavaScript listeners registered for that name receive it.
            if (getReactContext() != null) {
                getReactContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(event, params);
            }
        } else {
            Logger.logError(LOG_TAG +" empty event name!");
        }

    }

    public void emitArrayEvent(String event, WritableArray params) {
        if (StringUtils.isNotEmpty(event)) {
            if (getReactContext() != null) {
                getReactContext()
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(event, params);
            }
        } else {
            Logger.logError(LOG_TAG +" empty event name!");
        }

    }


    /**
     * 原生主动调用js中对应的方法
     *
     */
    public void callJsFunction(String function, int rootTag,NativeArray args) {
       if(StringUtils.isNotEmpty(function)){
           if (getReactContext() != null) {
               CatalystInstance catalystInstance = getReactContext().getCatalystInstance();
               // The call is skipped and logged when the bridge is missing or already destroyed.
               if (catalystInstance != null  && !catalystInstance.isDestroyed()) {
                   // A rootTag of 0 is rejected; any other value is turned into its decimal string
                   // and passed as the module name to callFunction, e.g. rootTag 11 calls function
                   // on module "11".
                   if(rootTag!=0) {
                       catalystInstance.callFunction(String.valueOf(rootTag), function, args);
                   }else {
                       Logger.logError(LOG_TAG + " rootTag is 0");
                   }
               }else {
                   Logger.logError(LOG_TAG + " CatalystInstance has destroyed");
               }
           }
       }else{
           Logger.logError(LOG_TAG +" empty function name!");
       }
    }


}

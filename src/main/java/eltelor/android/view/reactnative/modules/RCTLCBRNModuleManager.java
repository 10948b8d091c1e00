/*
 * Bridges JS requests to BundleLoader, so a module's bundle can be loaded into the running
 * Catalyst instance on demand or its loaded state queried. loadModule resolves true only when
 * loading succeeds and rejects otherwise. isModuleLoaded resolves with the loader's boolean.
 */
package eltelor.android.view.reactnative.modules;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import eltelor.android.view.reactnative.core.BundleLoader;

/**
 * RN 分包管理：JS 打开某个模块前先加载它所在的 bundle（map.json 指定）
 */
public class RCTLCBRNModuleManager extends ReactContextBaseJavaModule {

    public RCTLCBRNModuleManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LCBRNModuleManager";
    }

    @ReactMethod
    public void loadModule(String moduleName, Promise promise) {
        CatalystInstance instance = getReactApplicationContext().getCatalystInstance();
        // The short-circuit order matters: the cast is reached only after the type check, and a
        // destroyed instance is never passed to the loader.
        if (instance instanceof CatalystInstanceImpl && !instance.isDestroyed()
                && BundleLoader.getInstance().loadModule((CatalystInstanceImpl) instance, moduleName)) {
            promise.resolve(true);
        } else {
            promise.reject("loadModule", "load module failed: " + moduleName);
        }
    }

    @ReactMethod
    public void isModuleLoaded(String moduleName, Promise promise) {
        promise.resolve(BundleLoader.getInstance().isModuleLoaded(moduleName));
    }
}

/*
 * Supplies the bridge's native modules to React Native and no view managers. createNativeModules
 * builds a new list of four modules, each given the same ReactApplicationContext.
 * ReactInstanceManagerProvider adds this package alongside the main, map and SVG packages.
 */
package eltelor.android.view.reactnative.packages;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltelor.android.view.reactnative.modules.RCTLCBHybridHandlerBridge;
import eltelor.android.view.reactnative.modules.RCTLCBRNModuleManager;
import eltelor.android.view.reactnative.modules.RNDeviceModule;
import eltelor.android.view.reactnative.modules.RNSensorsAnalyticsModule;

/**
 * @description: ReactNative组件提供包
 */
public class LCBBridgePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new RCTLCBHybridHandlerBridge(reactContext));
        modules.add(new RNDeviceModule(reactContext));
        modules.add(new RCTLCBRNModuleManager(reactContext));
        modules.add(new RNSensorsAnalyticsModule(reactContext));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty immutable list, because this package contributes no native UI components.
        return Collections.emptyList();
    }
}

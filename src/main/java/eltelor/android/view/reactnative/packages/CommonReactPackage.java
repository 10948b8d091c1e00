/*
 * Registers the app's shared native modules with React Native for ReactNativeManager's instance
 * manager. Each createNativeModules call builds a fresh list of nine new modules bound to the
 * given context. The package contributes no view managers.
 */
package eltelor.android.view.reactnative.packages;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eltelor.android.view.reactnative.modules.ContactModule;
import eltelor.android.view.reactnative.modules.RCTLCBHybridHandlerBridge;
import eltelor.android.view.reactnative.modules.RCTLCBRNModuleManager;
import eltelor.android.view.reactnative.modules.RNDeviceModule;
import eltelor.android.view.reactnative.modules.RNImageHandleModule;
import eltelor.android.view.reactnative.modules.RNORCModule;
import eltelor.android.view.reactnative.modules.RNSensorsAnalyticsModule;
import eltelor.android.view.reactnative.modules.StatusBarModule;
import eltelor.android.view.reactnative.modules.snapShot.SnapShotModule;

public class CommonReactPackage implements ReactPackage {

	@Override
	public List <NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		// A new list with new module instances on every call, in the order they are added.
		List<NativeModule> modules = new ArrayList<>();

		modules.add(new RCTLCBHybridHandlerBridge(reactContext));
		modules.add(new RNDeviceModule(reactContext));
		modules.add(new RCTLCBRNModuleManager(reactContext));
		modules.add(new RNSensorsAnalyticsModule(reactContext));
		modules.add(new RNORCModule(reactContext));
		modules.add(new RNImageHandleModule(reactContext));
		modules.add(new StatusBarModule(reactContext));
		modules.add(new ContactModule(reactContext));
		modules.add(new SnapShotModule(reactContext));

		return modules;
	}

	@Override
	public List <ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		// Immutable empty list: this package supplies no native UI components.
		return Collections.emptyList();
	}
}

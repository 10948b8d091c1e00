/*
 * Supplies one map native module bound to the context and one map view manager, both created anew
 * on each call; ReactNativeManager registers this package.
 */
package eltelor.android.view.reactnative.packages;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

import eltelor.android.view.reactnative.modules.RCTLCBAMapModule;
import eltelor.android.view.reactnative.viewmanager.LCBAMapViewManager;

public class MapPackage implements ReactPackage{

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

    return Arrays.<NativeModule>asList(
      new RCTLCBAMapModule(reactContext)
    );
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Arrays.<ViewManager>asList(
      new LCBAMapViewManager()
    );
  }
}

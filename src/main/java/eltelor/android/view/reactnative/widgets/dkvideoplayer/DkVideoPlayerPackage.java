/*
 * Registers the player with React Native. It adds one native module for imperative commands such
 * as play, pause, seek and stop, and one view manager that creates the player views. It exposes no
 * JavaScript modules.
 */
package eltelor.android.view.reactnative.widgets.dkvideoplayer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * DK视频播放Package
 *
 */

public class DkVideoPlayerPackage implements ReactPackage {

    /**
     * Returns an empty list, so this package contributes no JavaScript modules.
     */
    public List<Class<? extends JavaScriptModule>> getJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is built each time React Native asks for this package's modules, bound to
        // the given context.
        return Arrays.<NativeModule>asList(
                new RNVideoPlayerModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(
            ReactApplicationContext reactContext) {
        // The view manager ignores reactContext here; it receives a context later through
        // createViewInstance.
        return Arrays.<ViewManager>asList(
                new RNVideoPlayerViewManager()
        );
    }
}

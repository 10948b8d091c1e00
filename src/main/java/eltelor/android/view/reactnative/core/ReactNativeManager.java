/*
 * Owns the app's single ReactInstanceManager and builds it with the app's packages and a base
 * bundle. The base bundle comes from the cache bundle root, or from an asset when that file is
 * absent. initReactContext starts the first context and reloadBundle recreates it under certain UI
 * conditions; both reread map.json, reset BundleLoader's loadedBundles to just the base bundle,
 * and clear contextReady. When a context is up, onReactContextInitialized loads the Common bundle
 * through BundleLoader, hides the main activity's panel lock view, reloads the visible React
 * fragment if needed and starts an orientation listener. Login and city changes are forwarded to
 * JavaScript as device events.
 */
package eltelor.android.view.reactnative.core;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.OrientationEventListener;
import android.view.View;

import com.BV.LinearGradient.LinearGradientPackage;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import eltelor.android.view.AppSession;
import eltelor.android.view.CrashHandler;
import eltelor.android.view.R;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.plugin.CityChangeNotifier;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.login.LoginManager;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.reactnative.events.EventNames;
import eltelor.android.view.reactnative.fragments.ReactFragment;
import eltelor.android.view.reactnative.packages.CommonReactPackage;
import eltelor.android.view.reactnative.packages.MapPackage;
import eltelor.android.view.reactnative.widgets.camera.CameraPackage;
import eltelor.android.view.reactnative.widgets.dkvideoplayer.DkVideoPlayerPackage;
import eltelor.android.view.utils.FileUtils;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.utils.ResponseUtils;

import org.json.JSONObject;

public class ReactNativeManager implements LoginManager.LoginStateListener,
        ReactInstanceManager.ReactInstanceEventListener,
        CityChangeNotifier.CityChangeObserver {
    private static ReactNativeManager instance;

    /**
     * Device event that carries the current orientation in degrees to JavaScript.
     */
    private static final String ORIENTATION_EVENT = "onOrientationChanged";
    /**
     * Maps module names to bundle names; loadMapConfig reads it and BundleLoader looks modules up
     * in it.
     */
    public static final String MAP_CONFIG_FILE = "map.json";
    /**
     * 基础bundle
     */
    public static final String BASE_MODULE = "Base";

    public static final String COMMON_MODULE = "Common";

    public static final String INDEX_FILE = "index.js";

    /**
     * Main-looper handler for the UI work posted from context callbacks.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Computed once when the class is initialized, from the bundle root at that time.
     */
    private static final String mapJsonPath = CacheDirectory.getBundleRootPath() + File.separator + MAP_CONFIG_FILE;

    /**
     * Static guard set while a reload is in flight; onReactContextInitialized clears it, and so
     * does a failed reloadBundle.
     */
    private static boolean reloading = false;

    private OrientationEventListener orientationListener;

    private ReactInstanceManager reactInstanceManager;

    private JSONObject mapConfig;

    /**
     * Last orientation sent to JavaScript, used so that only changes are emitted.
     */
    private int lastOrientation = 0;
    private int currentOrientation = 0;
    /**
     * False from the start of context creation until onReactContextInitialized runs.
     */
    private boolean contextReady = false;

    private static void setReloading(boolean reloading) {
        ReactNativeManager.reloading = reloading;
    }

    /**
     * Replaces mapConfig only when the file exists, is non-empty and parses; otherwise the
     * previous config (null at first) stays. Exceptions are printed, not thrown.
     */
    private void loadMapConfig() {
        File file = new File(mapJsonPath);
        if (file.exists()) {
            try {
                String str = FileUtils.readString(new FileInputStream(file));
                if (ResponseUtils.isNotEmpty(str)) {
                    mapConfig = new JSONObject(str);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static synchronized ReactNativeManager getInstance() {
        if (instance == null) {
            instance = new ReactNativeManager();
        }
        return instance;
    }

    /**
     * Path of the base bundle on disk, root/Base/index.js; it takes priority over the asset in the
     * constructor and in isBundleAvailable.
     */
    private String getBaseBundlePath() {
        return CacheDirectory.getBundleRootPath() + File.separator + BASE_MODULE + File.separator
                + INDEX_FILE;
    }

    /**
     * These packages are added to the builder in this order.
     */
    private List <ReactPackage> getReactPackages() {
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new CommonReactPackage(),
                new MapPackage(),
                new SvgPackage(),
                new LinearGradientPackage(),
                new CameraPackage(),
                new DkVideoPlayerPackage()
        );
    }

    public static ReactInstanceManager getReactInstanceManager() {
        return ReactNativeManager.getInstance().getInstanceManager();
    }


    private ReactInstanceManager getInstanceManager() {
        return reactInstanceManager;
    }

    private static String getStringById(int id) {
        return BaseApplication.getInstance().getResources().getString(id);
    }

    /**
     * Asset fallback for the base bundle, "Base.js".
     */
    private String getBaseAssetName() {
        return ReactNativeManager.BASE_MODULE + ".js";
    }

    private String getMainModulePath() {
        return "index.android";
    }

    /**
     * Always false, so the builder gets developer support turned off.
     */
    private boolean useDeveloperSupport() {
        return false;
    }

    /**
     * Called from onReactContextInitialized; the initReactContext call inside does nothing once
     * context creation has started. The Common bundle is loaded with save set to true. Only when
     * BundleLoader reports success is the panel lock view hidden; any exception is printed.
     */
    private void unlockPanel() {
        try {
            getInstance().initReactContext();
            CatalystInstance instance = getInstance().getCatalystInstance2();
            if (instance != null && !instance.isDestroyed()) {
                if (BundleLoader.getInstance()
                        .loadBundle((CatalystInstanceImpl) instance, COMMON_MODULE,
                                true)) {

                    // The view change is posted to the main looper so it runs on the UI thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseApplication.getInstance().getMainActivity() != null) {
                                if (BaseApplication.getInstance().getMainActivity().getPanelLockView() != null) {
                                    BaseApplication.getInstance().getMainActivity().getPanelLockView().setVisibility(
                                            View.GONE);
                                }
                            }
                        }
                    });

                    Logger.logError("unLock panelLockView");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isAssetExists(String name) {
        try {
            for (String path : BaseApplication.getInstance().getAssets().list("")) {
                if (name.equals(path)) {
                    return true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isFileExists(String path) {
        return new File(path).exists();
    }

    public static boolean isReloading() {
        return reloading;
    }

    /**
     * Posted once the context is ready. It finds the visible React fragment, either MainActivity's
     * current fragment or ReactActivity's reactFragment field, and loads its bundle if it is not
     * yet loaded; other activities are ignored.
     */
    private Runnable refreshFragmentTask = new Runnable() {
        @Override
        public void run() {
            FragmentActivity activity = BaseApplication.getInstance().getCurrentActivity();
            if (activity != null) {
                if (activity instanceof MainActivity) {
                    Fragment fragment = ((MainActivity) activity).getCurrentFragment();
                    if (fragment != null) {
                        if (fragment instanceof ReactFragment) {
                            if (!((ReactFragment) fragment).isLoaded()) {
                                ((ReactFragment) fragment).loadReactBundle();
                            }
                        }
                    }

                } else if (activity instanceof ReactActivity) {
                    if (((ReactActivity) activity).reactFragment != null) {
                        if (!((ReactActivity) activity).reactFragment.isLoaded()) {
                            ((ReactActivity) activity).reactFragment.loadReactBundle();
                        }
                    }
                }
            }
        }
    };


    /**
     * Private so getInstance is the only way in. Registers for login and city changes, then builds
     * the instance manager.
     */
    private ReactNativeManager() {

        LoginManager.getInstance().addListener(this);

        CityChangeNotifier.getInstance().addObserver(this);

        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(BaseApplication.getInstance())
                .setJSMainModulePath(getMainModulePath())
                .setUseDeveloperSupport(useDeveloperSupport())
                .setNativeModuleCallExceptionHandler(CrashHandler.getInstance())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);

        for (ReactPackage rp : getReactPackages()) {
            builder.addPackage(rp);
        }

        String baseBundlePath = getBaseBundlePath();
        // A base bundle file on disk wins; only when it is absent does the builder fall back to
        // the Base.js asset.
        if (baseBundlePath != null && isFileExists(baseBundlePath)) {
            Logger.logError("dev------" + getStringById(R.string.base_file_exist_to_load));
            SensorsTracker.logInfo(null, "RN",
                    getStringById(R.string.base_file_exist_to_load));

            File file = new File(baseBundlePath);
            // Reports whether the base bundle file can be read and written.
            SensorsTracker.logInfo(null, "RN",
                    "jsBundleFileCanRead:" + file.canRead() + "jsBundleFileCanRead:" + file
                            .canWrite());

            builder.setJSBundleFile(baseBundlePath);
        } else {
            Logger.logError("dev------" + getStringById(R.string.base_file_no_exist_to_load_assets));
            SensorsTracker.logInfo(null, "RN",
                    getStringById(R.string.base_file_no_exist_to_load_assets));
            builder.setBundleAssetName(Assertions.assertNotNull(getBaseAssetName()));
        }

        this.reactInstanceManager = builder.build();

        // Registration that makes onReactContextInitialized run for every created context.
        this.reactInstanceManager.addReactInstanceEventListener(this);

    }

    /**
     * Works only before the first context has started creating; later calls do nothing. The map
     * config is reread first so BundleLoader resolves modules with the current file. loadedBundles
     * is reset with only the base bundle marked loaded, since the base bundle is the instance
     * manager's own JS bundle.
     */
    public void initReactContext() {

        try {
            if (!getReactInstanceManager().hasStartedCreatingInitialContext()) {
                loadMapConfig();
                contextReady = false;
                // Creation runs in the background; contextReady turns true in
                // onReactContextInitialized.
                getReactInstanceManager().createReactContextInBackground();
                //初始化上下文，就把loadedBundles重新初始化
                Map <String, Boolean> loadBundles = BundleLoader.getInstance().getLoadedBundles();
                if (loadBundles != null) {
                    loadBundles.clear();
                    loadBundles.put(ReactNativeManager.BASE_MODULE, true);
                }
            }
        } catch (Exception e) {
            Logger.logError("dev------" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Recreates the context only when every guard passes: no reload in flight, and no base entry
     * marked loaded. One of two UI states must hold, a context must already exist and no pending
     * tasks may remain. panelClose lets the second UI state qualify.
     */
    public void reloadBundle(boolean panelClose) {
        try {
            if (!reloading) {

                Map <String, Boolean> loadBundles = BundleLoader.getInstance().getLoadedBundles();

                //base已加载时不reload
                if (loadBundles == null || loadBundles.get(ReactNativeManager.BASE_MODULE)) {
                    return;
                }

                final MainActivity mainActivity = BaseApplication.getInstance().getMainActivity();

                // First state: the main activity is in front and its tabs are loaded.
                boolean condition1 =
                        mainActivity != null && BaseApplication.getInstance().getCurrentActivity() == mainActivity
                                && mainActivity.isTabsLoaded();

                // Second state: a panel was closed, a ReactActivity is in front, and the activity
                // stack holds exactly two entries, for example MainActivity plus one
                // ReactActivity.
                boolean condition2 = panelClose
                        && BaseApplication.getInstance().getCurrentActivity() instanceof ReactActivity
                        && BaseApplication.getInstance().getActivityStack().size() == 2;

                if (!(condition1 || condition2)) {
                    return;
                }

                //如果初始化上下文还没创建，就不reload
                if (!getReactInstanceManager().hasStartedCreatingInitialContext()) {
                    return;
                }

                // Any pending application task postpones the reload.
                if (BaseApplication.getInstance().getPendingTasks().size() > 0) {
                    return;
                }

                // Set before recreating so further calls return early until
                // onReactContextInitialized clears it.
                reloading = true;
                loadMapConfig();
                // The lock view covers the screen during the reload and is hidden 2000 ms later
                // below, or earlier by unlockPanel once Common loads.
                if (mainActivity.getPanelLockView() != null) {
                    mainActivity.getPanelLockView().setVisibility(View.VISIBLE);
                }

                //销毁fragment
                BaseApplication.getInstance().getMainActivity().resetFragments();
                contextReady = false;

                getReactInstanceManager().recreateReactContextInBackground();

                //bundleLoader初始化
                loadBundles.clear();
                loadBundles.put(ReactNativeManager.BASE_MODULE, true);

                Logger.logError("Has Reload Bundle");

                // Hides the lock view after 2000 ms, whatever the state of the reload.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mainActivity.getPanelLockView() != null) {
                            mainActivity.getPanelLockView().setVisibility(View.GONE);
                        }
                    }
                }, 2000);
            }
        } catch (Exception e) {
            // A failure clears the guard so that a later reload can still run.
            e.printStackTrace();
            reloading = false;
        }
    }

    /**
     * Sends UserChangeCity with no payload; nothing is sent while no context exists.
     */
    @Override
    public void onCityChanged(CityInfo cityInfo) {
        if (getReactInstanceManager().getCurrentReactContext() != null) {
            getReactInstanceManager().getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EventNames.userChangeCity, null);
        }
    }

    /**
     * Returns null while no current context exists.
     */
    public CatalystInstance getCatalystInstance2() {

        return getReactInstanceManager().getCurrentReactContext() == null ? null
                : getReactInstanceManager().getCurrentReactContext()
                        .getCatalystInstance();
    }

    public DevSupportManager getDevSupportManager2() {

        return getReactInstanceManager().getDevSupportManager();

    }

    /**
     * Runs for every created or recreated context. It clears the reload guard, loads Common and
     * unlocks the panel, marks the context ready and posts the fragment refresh. The orientation
     * listener is created only on the first call and then kept.
     */
    @Override
    public void onReactContextInitialized(ReactContext context) {

        if (reloading) {
            reloading = false;
        }

        unlockPanel();

        contextReady = true;

        mainHandler.post(refreshFragmentTask);

        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(BaseApplication.getInstance()
                    .getApplicationContext()) {
                @Override
                public void onOrientationChanged(int rotation) {

                    // Maps raw degrees to orientation values: above 135 and below 225 gives 270,
                    // below 45 or above 315 gives 90, between 225 and 325 gives 0, between 45 and
                    // 135 gives 180. For example, 180 gives 270 and 300 gives 0. Exactly 45, 135
                    // or 225 keeps the previous value.
                    if (rotation > 135 && rotation < 225) {
                        currentOrientation = 270;
                    } else if (rotation < 45 || rotation > 315) {
                        currentOrientation = 90;
                    } else {
                        if (rotation < 325 && rotation > 225) {
                            currentOrientation = 0;
                        } else if (rotation < 135 && rotation > 45) {
                            currentOrientation = 180;
                        }
                    }
                    // lastOrientation is updated even when no context could take the event, so
                    // that change is not sent later.
                    if (currentOrientation != lastOrientation) {

                        if (getReactInstanceManager().getCurrentReactContext() != null) {

                            CatalystInstance instance = getCatalystInstance2();

                            if (instance != null && !instance.isDestroyed()) {
                                getReactInstanceManager().getCurrentReactContext()
                                        .getJSModule(
                                                DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                        .emit(ORIENTATION_EVENT, currentOrientation);
                            }
                        }

                        lastOrientation = currentOrientation;
                    }
                }
            };

            // Enabled only when the device can report orientation.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }

        }
    }

    public JSONObject getMapConfig() {
        return mapConfig;
    }

    /**
     * True when the base bundle exists either on disk or as the Base.js asset.
     */
    public boolean isBundleAvailable() {
        return isFileExists(getBaseBundlePath()) || isAssetExists(getBaseAssetName());
    }

    public boolean isContextReady() {
        return contextReady;
    }

    /**
     * Non-debug builds always load bundles separately; debug builds follow the
     * isLoadBundleSeparately preference, which defaults to true.
     */
    public boolean shouldLoadBundleSeparately() {
        return !AppSession.isDebug
                || PrefsHelper.getDefaultBoolean(BaseApplication.getInstance(), "isLoadBundleSeparately", true);
    }

    /**
     * Sends UserDidLogin or UserDidLogout with no payload; nothing is sent while no context
     * exists.
     */
    @Override
    public void onLoginStateChanged(boolean isLogin) {
        if (getReactInstanceManager().getCurrentReactContext() != null) {
            getReactInstanceManager().getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(isLogin ? EventNames.userDidLogin : EventNames.userDidLogout, null);
        }
    }

    public int getCurrentOrientation() {
        return currentOrientation;
    }
}

/*
 * Loads extra JavaScript bundles into a running React Native bridge on demand and records which
 * bundle names are loaded. loadModule first turns a module name into a bundle name through
 * ReactNativeManager's map config, while loadBundle takes a bundle name directly. Each stores the
 * name in the shared bundleName field, marks it false in loadedBundles, and calls loadScript.
 * loadScript reads that bundle's index.js under the cache bundle root, or an asset of the same
 * name when the file is missing or fails. ReactNativeManager clears loadedBundles and reseeds it
 * with the base bundle whenever a context is created.
 */
package eltelor.android.view.reactnative.core;

import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JSBundleLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.utils.ResponseUtils;

public class BundleLoader extends JSBundleLoader {

    /**
     * Bundle name to load state: false while a load is under way or after it failed, true once
     * loadScript succeeded; a missing key reads as not loaded, so a failed bundle is retried on
     * the next request.
     */
    private Map<String, Boolean> loadedBundles = new HashMap<>();

    /**
     * Input to loadScript, which takes no name argument: loadModule and loadBundle set it just
     * before the call, and loadScript resets it to null after a successful load.
     */
    private String bundleName;

    private static BundleLoader instance;

    /**
     * loadModule and loadBundle compare only against the done marker, so any other result,
     * including the failed one, counts as failure.
     */
    private static final String SCRIPT_DONE_RESULT = "LOAD_SCRIPT_DONE";

    private static final String SCRIPT_FAILED_RESULT = "LOAD_SCRIPT_FAILED";

    /**
     * Compares bundleName with the top-level asset entries only; an IOException while listing is
     * printed and treated as not found.
     */
    private boolean isBundleInAssets() {
        try {
            for (String name : BaseApplication.getInstance().getAssets().list("")) {
                if (bundleName.equals(name)) {
                    return true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private BundleLoader() {

    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized BundleLoader getInstance() {
        if (instance == null) {
            instance = new BundleLoader();
        }
        return instance;
    }

    private static String getStringRes(int id) {
        return BaseApplication.getInstance().getResources().getString(id);
    }

    /**
     * Null-safe lookup: a name never put in the map, or mapped to null, is reported as not loaded.
     */
    private boolean isBundleLoaded(String bundleName) {
        if (loadedBundles == null) {
            return false;
        }
        if (loadedBundles.get(bundleName) == null) {
            return false;
        } else {
            return loadedBundles.get(bundleName);
        }
    }

    /**
     * Returns null while no map.json has been read, otherwise the config entry for the module,
     * cast to String.
     */
    private String resolveBundleName(String module) {
        return ReactNativeManager.getInstance()
                .getMapConfig() == null ? null : (String) ReactNativeManager.getInstance()
                .getMapConfig()
                .opt(module);
    }

    /**
     * An empty module name is never loaded; otherwise the answer depends on the mapped bundle's
     * entry in loadedBundles.
     */
    public boolean isModuleLoaded(String module) {
        if (ResponseUtils.isNotEmpty(module)) {
            return isBundleLoaded(resolveBundleName(module));
        } else {
            return false;
        }
    }

    /**
     * Hands out the live map itself; ReactNativeManager clears and reseeds it directly on context
     * creation.
     */
    public Map<String, Boolean> getLoadedBundles() {
        return loadedBundles;
    }

    /**
     * Synchronized together with loadBundle because both write the shared bundleName field that
     * loadScript reads. Returns true without touching the bridge when bundles are not loaded
     * separately or the bundle is already loaded.
     */
    public synchronized boolean loadModule(CatalystInstanceImpl catalystInstance, String module) {
        try {
            if (!ReactNativeManager.getInstance().shouldLoadBundleSeparately()) {
                return true;
            }
            if (ResponseUtils.isNotEmpty(module)) {
                String bundleName = resolveBundleName(module);
                if (ResponseUtils.isNotEmpty(bundleName)) {
                    if (!isBundleLoaded(bundleName)) {

                        this.bundleName = bundleName;
                        // The false entry is written before loading, so a failed load leaves the
                        // bundle not loaded and a later call tries again.
                        loadedBundles.put(bundleName, false);

                        String res = loadScript(catalystInstance);

                        // True only when loadScript returned the done marker.
                        return ResponseUtils.isNotEmpty(res) && res.equals(SCRIPT_DONE_RESULT);
                    }
                    // An already loaded bundle is not evaluated a second time.
                    return true;
                } else {
                    Logger.logError("对应bundle不存在");
                    return false;
                }
            } else {
                Logger.logError("moduleName为空");
                return false;
            }
        } catch (Exception e) {

            // Any exception ends as false after an analytics warning tagged with the module name.
            SensorsTracker.logWarn(null, "RN", "loadScriptFail-moduleName:" + module);
            Logger.logError("dev------1" + e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same flow as loadModule but keyed by bundle name; with save false it returns true without
     * loading anything.
     */
    public synchronized boolean loadBundle(CatalystInstanceImpl catalystInstance, String bundleName,
            boolean save) {
        try {
            if (!ReactNativeManager.getInstance().shouldLoadBundleSeparately()) {
                return true;
            }
            // ReactNativeManager's unlockPanel passes true here for the Common bundle.
            if (!save) {
                return true;
            }
            if (ResponseUtils.isNotEmpty(bundleName)) {
                if (!isBundleLoaded(bundleName)) {

                    this.bundleName = bundleName;
                    loadedBundles.put(bundleName, false);

                    String res = loadScript(catalystInstance);

                    return ResponseUtils.isNotEmpty(res) && res.equals(SCRIPT_DONE_RESULT);
                }
                return true;
            } else {
                Logger.logError("对应bundle不存在");
                return false;
            }
        } catch (Exception e) {

            SensorsTracker.logWarn(null, "RN", "loadScriptFail-bundleName:" + bundleName);
            Logger.logError("dev------" + e.toString());
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String loadScript(CatalystInstanceImpl catalystInstance) {

        String bundleFilePath =
                CacheDirectory.getBundleRootPath() + File.separator + bundleName;
        File bundleFile = new File(bundleFilePath);
        // A missing bundle folder is only reported; the index.js check below decides which source
        // is used.
        if (!bundleFile.exists()) {
            SensorsTracker.logWarn(null, "RN", "文件夹" + bundleFilePath + "不存在");
        }

        String path = CacheDirectory.getBundleRootPath() + File.separator + bundleName
                + File.separator
                + ReactNativeManager.INDEX_FILE;

        File file = new File(path);

        if (!file.exists()) {//文件不存在的话从asset中读

            if (isBundleInAssets()) {
                try {
                    JSBundleLoader.createAssetLoader(BaseApplication.getInstance(),
                            "assets://" + bundleName, false).loadScript(catalystInstance);
                    // The bundle is marked loaded and the field cleared only after the script ran
                    // without throwing.
                    loadedBundles.put(bundleName, true);
                    bundleName = null;
                    return SCRIPT_DONE_RESULT;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached when no matching asset exists or the asset load threw.
            return SCRIPT_FAILED_RESULT;
        } else {
            //从内存加载文件时出错，从asset中读
            try {
                JSBundleLoader.createFileLoader(
                        path).loadScript(catalystInstance);
                loadedBundles.put(bundleName, true);
                bundleName = null;
            } catch (Exception e) {

                // The failure message is built from the module_load_fail string resource with the
                // current bundleName.
                String errInfo = String.format(getStringRes(R.string.module_load_fail),
                        bundleName);
                Logger.logError(errInfo);

                SensorsTracker.logWarn(null, "RN", errInfo + e.toString());

                e.printStackTrace();

                // Second attempt from assets; it returns the done marker if it succeeds and the
                // failed marker if it throws.
                try {
                    JSBundleLoader.createAssetLoader(BaseApplication.getInstance(),
                            "assets://" + bundleName, false).loadScript(catalystInstance);
                    loadedBundles.put(bundleName, true);
                    bundleName = null;

                    SensorsTracker.logWarn(null, "RN", getStringRes(R.string.try_assets_fail));

                } catch (Exception e1) {

                    SensorsTracker.logWarn(null, "RN",
                            getStringRes(R.string.try_assets_fail) + "失败" + e1.toString());

                    e1.printStackTrace();

                    return SCRIPT_FAILED_RESULT;
                }
            }
            return SCRIPT_DONE_RESULT;
        }

    }
}

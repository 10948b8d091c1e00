/*
 * Loads split JavaScript bundles into a running React Native bridge on demand. A module name is
 * mapped to a bundle name through the map JSON held by ReactInstanceManagerProvider. loadModule
 * then loads that bundle's index.js from its folder under AppFolderHelper.d() if the file exists,
 * and otherwise from the asset of the same name. currentBundleName carries the target bundle from
 * loadModule into loadScript.
 */
package eltelor.android.view.reactnative.provider;

import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JSBundleLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.files.AppFolderHelper;
import eltelor.android.view.h5.util.LogUtil;
import eltelor.android.view.utils.StringUtils;

public class LCBBundleLoader extends JSBundleLoader {

    private static final String LOAD_DONE_RESULT = "LOAD_SCRIPT_DONE";
    private static final String LOAD_FAILED_RESULT = "LOAD_SCRIPT_FAILED";

    /**
     * Records false while a bundle is loading and true once it has loaded.
     * ReactInstanceManagerProvider shares this map: it clears it and marks the common bundle as
     * loaded whenever it creates a context.
     */
    private Map<String, Boolean> loadedBundles = new HashMap<>();
    private String currentBundleName;


    private static LCBBundleLoader instance;

    private LCBBundleLoader() {

    }

    public synchronized static LCBBundleLoader getInstance() {

        if (instance == null) {
            instance = new LCBBundleLoader();
        }
        return instance;
    }


    public Map<String, Boolean> getLoadedBundles() {
        return loadedBundles;
    }

    private boolean isBundleLoaded(String bundleName) {
        // A missing entry and an entry still marked false both count as not loaded.
        return loadedBundles != null && loadedBundles.get(bundleName) != null? loadedBundles.get(bundleName) : false;
    }

    public boolean isModuleLoaded(String moduleName) {
        return StringUtils.a(moduleName) ? isBundleLoaded(resolveBundleName(moduleName)) : false;
    }


    public synchronized boolean loadModule(CatalystInstanceImpl instance, String moduleName) {

        // While the provider reports not ready, the request is reported as a success without
        // anything being loaded.
        if (ReactInstanceManagerProvider.getInstance().isReady() == false) {
            return true;
        }

        if (StringUtils.a(moduleName)) {
            String bundleName = resolveBundleName(moduleName);

            if (StringUtils.a(bundleName)) {
                if (isBundleLoaded(bundleName) == false) {

                    currentBundleName = bundleName;
                    // Marked false first, so a failed load leaves the entry at false and a later
                    // call tries again.
                    loadedBundles.put(bundleName, false);
                    String result = loadScript(instance);

                    // Any result other than LOAD_SCRIPT_DONE, including a failure, returns false.
                    return StringUtils.a(result) && result.equals(LOAD_DONE_RESULT);
                }
            } else {
                LogUtil.e("对应bundle不存在");
                return false;
            }
        } else {
            LogUtil.e("moduleName为空");
            return false;
        }

        // Reached when the bundle is already loaded, which also counts as success.
        return true;
    }

    // 子bundle名称
    private String resolveBundleName(String moduleName) {
        // Yields null when no map JSON has been read, and opt also yields null for an unknown key.
        // So a module missing from the map gets no bundle, and loadModule returns false.
        return ReactInstanceManagerProvider.getInstance().getMapJson() != null ? (String) ReactInstanceManagerProvider.getInstance().getMapJson().opt(moduleName) : null;
    }

    // 是否在assets中存在
    private boolean isBundleInAssets() {
        try {
            for (String name: BaseApplication.a().getAssets().list("")) {
                if (currentBundleName.equals(name)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    @Override
    public String loadScript(CatalystInstanceImpl instance) {
        String path = AppFolderHelper.d() + File.separator + currentBundleName + File.separator + ReactInstanceManagerProvider.INDEX_JS_FILE_NAME;

        File file = new File(path);
        if (file.exists()) {
            // sdcard中存在bundle
            try {
                JSBundleLoader loader = JSBundleLoader.createFileLoader(path);
                loader.loadScript(instance);
                // On success the bundle is marked true and currentBundleName is cleared; if an
                // exception is thrown, both are left unchanged.
                loadedBundles.put(currentBundleName, true);
                currentBundleName = null;
            } catch (Exception e) {
                e.printStackTrace();
                return LOAD_FAILED_RESULT;
            }


        } else {

            if (isBundleInAssets() == false) {
                return LOAD_FAILED_RESULT;
            }
            try {
                JSBundleLoader loader = JSBundleLoader.createAssetLoader(BaseApplication.a(), "assets://" + currentBundleName, false);
                loader.loadScript(instance);
                loadedBundles.put(currentBundleName, true);
                currentBundleName = null;
            } catch (Exception e) {
                e.printStackTrace();
                return LOAD_FAILED_RESULT;
            }


        }

        return LOAD_DONE_RESULT;
    }
}

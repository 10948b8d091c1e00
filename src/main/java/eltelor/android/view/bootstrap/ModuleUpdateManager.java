/*
 * Coordinates startup updates: startAsync registers one listener on both updaters, then starts the
 * hybrid and React updates from a single background thread. Only React status events are acted on,
 * and the React Native work they trigger is posted to the main thread. After the bundled asset is
 * unpacked, it makes sure Base/index.js exists and then initialises the React context. After an
 * update, it marks the Base bundle as not loaded and reloads.
 */
package eltelor.android.view.bootstrap;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.util.List;
import java.util.Map;

import eltelor.android.view.R;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.model.LCBModuleInfo;
import eltelor.android.view.reactnative.core.BundleLoader;
import eltelor.android.view.reactnative.core.ReactNativeManager;
import eltelor.android.view.update.interfaces.IModuleUpdateListener;
import eltelor.android.view.utils.FileUtils;

public class ModuleUpdateManager implements IModuleUpdateListener {
    /**
     * Fixed at construction as <root>/Base/index.js. It is checked before React initialisation so
     * that a missing base bundle can be restored from assets.
     */
    String indexJsPath;

    //更新完成后不能更新UI， 更新需要放到主线城
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ModuleUpdateManager instance;

    public ModuleUpdateManager() {
        indexJsPath = CacheDirectory.getRootDir() + File.separator + "Base" + File.separator + "index.js";
    }

    /**
     * Synchronized lazy creation. The constructor is public, but startAsync registers and uses
     * this shared instance.
     */
    public static synchronized ModuleUpdateManager getInstance() {
        if (instance == null) {
            instance = new ModuleUpdateManager();
        }
        return instance;
    }

    private static String getResString(int id) {
        return BaseApplication.getInstance().getResources().getString(id);
    }

    /**
     * The same instance is registered on both updaters, so onUpdateStatus receives events of both
     * kinds and has to filter on type.
     */
    private void registerListeners() {
        HybridUpdater.getInstance().addUpdateListener(this);
        ReactUpdater.getInstance().addUpdateListener(this);
    }

    public static void startAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs at background priority so the update work does not compete with the UI. The
                // two startUpdate calls run one after the other on this thread, after
                // registration.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                //这里先注册，必须放到开始更新之前.
                ModuleUpdateManager.getInstance().registerListeners();
                //Hybrid
                HybridUpdater.getInstance().startUpdate();
                //RN
                ReactUpdater.getInstance().startUpdate();
            }
        }).start();
    }

    /**
     * Copies the bundled Base.js asset into <root>/Base as index.js. A failure is logged, not
     * thrown, so the React initialisation posted afterwards still runs.
     */
    private void copyAssetsToBase() {
        try {
            String dirPath = CacheDirectory.getRootDir() + File.separator + "Base";
            FileUtils.copyAsset(getBaseFileName(), dirPath, "index.js");
            SensorsTracker.logInfo(null, "RN", getResString(R.string.assets_to_file_done));
        } catch (Exception e) {
            SensorsTracker.logError(null, "RN", getResString(R.string.copy_assets_base_fail) + e.toString());
        }
    }

    @Override
    public void onUpdateStatus(UpdateStatus status, StatusType type, List<LCBModuleInfo> list) {
        // Hybrid events reach this listener too but are ignored.
        if (type == StatusType.React) {
            switch (status) {
                case ASSET_UNZIP_SUCCESS:
                    // The copy happens before posting, so the file already exists when the main
                    // thread initialises the React context.
                    if (!new File(indexJsPath).exists()) copyAssetsToBase();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ReactNativeManager.getInstance().initReactContext();
                        }
                    });
                    break;
                case UPDATE_SUCCESS_INIT:
                case UPDATE_SUCCESS:
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, Boolean> bundles = BundleLoader.getInstance().getLoadedBundles();
                            // Setting Base to false marks it as not loaded, so the reload reads
                            // the updated file again.
                            if(bundles != null)bundles.put("Base", false);//刷新bundle
                            ReactNativeManager.getInstance().reloadBundle(false);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Counterpart of registerListeners; removes this instance from both updaters.
     */
    public void unregisterListeners() {
        HybridUpdater.getInstance().removeUpdateListener(this);
        ReactUpdater.getInstance().removeUpdateListener(this);
    }

    private String getBaseFileName() {
        return "Base.js";
    }
}

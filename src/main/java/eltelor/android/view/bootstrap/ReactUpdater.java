/*
 * React Native flavour of the module updater: a lazily created singleton that gives the shared
 * base class its React-specific directories, manifest URL, bundled RNBundles.zip asset, map file
 * name, preference keys and log tag. Unlike HybridUpdater, it also offers downloadIfMissing, which
 * starts an update check when a bundle named in the map is absent on disk.
 */
package eltelor.android.view.bootstrap;

import java.io.File;
import java.util.concurrent.Executors;

import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.update.interfaces.AbstractModuleUpdateManager;
import eltelor.android.view.utils.PrefsHelper;

public class ReactUpdater extends AbstractModuleUpdateManager {

    private ReactUpdater() {
        super();
    }

    private static ReactUpdater instance;
    /**
     * Created on first call; the repeated null check inside the class lock keeps racing first
     * callers from building two instances.
     */
    public static ReactUpdater getInstance() {
        if (instance == null) {
            synchronized (ReactUpdater.class) {
                if (instance == null) {
                    instance = new ReactUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on a pool thread. It reloads the map, looks up the file name stored for fileName, and
     * calls checkUpdate(true) only when the map names a file missing from the update directory.
     * Example: if the map gives x.bundle and react/x.bundle does not exist, a check starts. An
     * unknown name yields an empty string, and then nothing happens.
     */
    public void downloadIfMissing(final String fileName) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                loadReactMap();
                String realName = reactMap.optString(fileName);
                if(StringUtils.isNonEmpty(realName) && !new File(getUpdateDir(), realName).exists()){
                    checkUpdate(true);
                }
            }
        });
    }

    @Override
    public void onBeforeUnzip() {
        // Writes the same five keys and values as HybridUpdater.onBeforeUnzip, so whichever
        // updater runs leaves these flags cleared.
        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_update_window", false);
        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_notification", false);
        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_score_dialog", false);
        PrefsHelper.putDefaultString(BaseApplication.getInstance(), "prefs_4s_service_shop_list", "");
        PrefsHelper.putDefaultLong(BaseApplication.getInstance(), "prefs_4s_service_shop_list_time", 0L);
    }

    @Override
    protected String getTempPath() {
        return AppConstants.REACT_TEMP_PATH;
    }

    @Override
    protected String getUpdateDir() {
        // Bundles live in <base>/react, separate from the hybrid cache directory.
        return CacheDirectory.getBaseDir() + File.separator + "react";
    }

    @Override
    protected String getDownloadPath() {
        return AppConstants.REACT_DOWNLOAD_PATH;
    }

    @Override
    protected String getVersionUrl() {
        // The manifest path is appended directly, so the RN URL must end with a slash.
        return AppSession.getInstance().getRnUrl() + "rn/android-manifest.mf";
    }

    @Override
    protected String getAssetName() {
        return "RNBundles.zip";
    }

    @Override
    protected String getMainModuleName() {
        return "Common";
    }

    @Override
    protected String getLogTag() {
        return "RN_DownloadWork";
    }

    @Override
    protected String getReactMapFileName() {
        return "map.json";
    }

    @Override
    protected String getLocalVersionFileName() {
        return "react_version.info";
    }

    @Override
    protected String getCheckTimeKey() {
        return "prefs_last_react_version";
    }

    @Override
    protected String getAssetUnzipKey() {
        return "prefs_bundle";
    }

    @Override
    protected boolean isHybrid() {
        return false;
    }


}

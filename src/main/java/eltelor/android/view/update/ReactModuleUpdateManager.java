/*
 * Manages React Native bundles shipped as RNBundles.zip and unpacked into a react folder under the
 * app root. It is a lazily created singleton. It supplies its overridden base-class hooks with the
 * asset name, preference keys, directories, manifest URL, version file and map.json name, and
 * names Common as the main module. checkAndUpdateBundle checks on a background thread whether a
 * named bundle's file is present, and asks the server for versions when it is not.
 */
package eltelor.android.view.update;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import eltelor.android.view.AppConfig;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.constants.LCBConstants;
import eltelor.android.view.files.AppFolderHelper;
import eltelor.android.view.h5.util.StringUtil;
import eltelor.android.view.update.interfaces.AbstractModuleUpdateManager;
import eltelor.android.view.utils.LCBSharePreference;

public class ReactModuleUpdateManager extends AbstractModuleUpdateManager {
    private static ReactModuleUpdateManager instance;

    private ReactModuleUpdateManager() {
    }

    public static ReactModuleUpdateManager loadLocalVersion() {
        if (instance == null) {
            synchronized (ReactModuleUpdateManager.class) {
                if (instance == null) {
                    instance = new ReactModuleUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检查 bundle 文件是否存在，不存在则请求服务端版本
     *
     * @param bundleName bundle名称
     */
    public void checkAndUpdateBundle(final String bundleName) {
        // A new cached pool is created on each call, so the check always runs off the caller's
        // thread.
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                loadReactMap();
                // reactMapInfo, filled by loadReactMap, maps a bundle name to its file name. A
                // name with no entry gives an empty string, and nothing further happens.
                String bundleFileName = reactMapInfo.optString(bundleName);
                if (StringUtil.isNotEmpty(bundleFileName)) {
                    File bundleFile = new File(getModuleDir(), bundleFileName);
                    if (!bundleFile.exists()) {
                        requestServerVersion();
                    }
                }
            }
        });
    }

    @Override
    public void onBeforeUnzip() {
        // Clears the same prompt flags and shop list cache that the Hybrid manager clears.
        LCBSharePreference.putBoolean(BaseApplication.getInstance(), "prefs_has_open_update_window", false);
        LCBSharePreference.putBoolean(BaseApplication.getInstance(), "prefs_has_open_notification", false);
        LCBSharePreference.putBoolean(BaseApplication.getInstance(), "prefs_has_open_score_dialog", false);
        LCBSharePreference.putString(BaseApplication.getInstance(), "prefs_4s_service_shop_list", "");
        LCBSharePreference.putLong(BaseApplication.getInstance(), "prefs_4s_service_shop_list_time", 0L);
    }

    @Override
    protected boolean isHybrid() {
        return false;
    }

    @Override
    protected String getAssetName() {
        return "RNBundles.zip";
    }

    @Override
    protected String getUnzipFlagKey() {
        return "prefs_bundle";
    }

    @Override
    protected String getVersionKey() {
        return "prefs_last_react_version";
    }

    @Override
    protected String getModuleDir() {
        return AppFolderHelper.getRootDir() + File.separator + "react";
    }

    @Override
    protected String getTempDir() {
        return LCBConstants.REACT_TEMP_DIR;
    }

    @Override
    protected String getBackupDir() {
        return LCBConstants.REACT_BACKUP_DIR;
    }

    @Override
    protected String getServerUrl() {
        return AppConfig.getInstance().getUpdateHost() + "react/android-manifest.mf";
    }

    @Override
    protected String getLocalVersionFileName() {
        return "react_version.info";
    }

    @Override
    protected String getReactMapFileName() {
        return "map.json";
    }

    @Override
    protected String getMainModuleName() {
        // Common is also the key that GlobalUpdateMonitor sets to false before reloading after an
        // update.
        return "Common";
    }
}

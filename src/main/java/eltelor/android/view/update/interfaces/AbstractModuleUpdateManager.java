/*
 * Keeps a module directory up to date. Each start may first unpack a bundled asset archive into
 * the update directory, then compares the server's version JSON with a local version file and
 * downloads changed modules. Downloads run on executor threads as ModuleDownloadTask jobs.
 * Finished files are copied from the download directory into the update directory, and the version
 * and React map files are rewritten. Registered listeners get every status through one callback.
 * Subclasses supply all paths, keys, the URL, the main module name and whether the bundle is
 * hybrid or React.
 */
package eltelor.android.view.update.interfaces;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import eltelor.android.view.R;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.bootstrap.StartupInitializer;
import eltelor.android.view.bootstrap.download.ModuleDownloadResult;
import eltelor.android.view.bootstrap.download.ModuleDownloadTask;
import eltelor.android.view.h5.manager.CacheCleaner;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.model.LCBModuleInfo;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.FileUtils;
import eltelor.android.view.utils.PrefsHelper;

import org.json.JSONObject;

public abstract class AbstractModuleUpdateManager {

    private static final String LOG_TAG = "AbstractModuleUpdateManager";

    /**
     * Walked in order by every notify method; addUpdateListener drops null, so the null checks in
     * the loops are only a second guard.
     */
    private List<IModuleUpdateListener> listeners = new ArrayList<IModuleUpdateListener>();

    /**
     * Loaded only when the bundle is not hybrid. It goes by reference to every download task and
     * is written back to disk by saveReactMap after a successful copy.
     */
    protected JSONObject reactMap;
    /**
     * Module name to an object holding at least "md5"; read from disk before each comparison,
     * handed to every download task, and written back by copyModules.
     */
    private JSONObject localVersion;
    /**
     * Set by updateModules and cleared only by notifyNoUpdate or notifyUpdateFinish, so
     * checkUpdate ignores new calls while a download run is in progress.
     */
    private boolean updating;
    /**
     * Set only for a forced check and cleared in either HTTP callback, so further checks are
     * ignored until the forced response arrives.
     */
    private boolean forceCheck = false;
    /**
     * Picks the *_INIT status variants until the first no-update or update-finish notification,
     * then stays false.
     */
    private boolean firstRun = true;

    public void addUpdateListener(IModuleUpdateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeUpdateListener(IModuleUpdateListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Order matters: the app-version check may clear the unzip flag, the asset is unpacked if that
     * flag is false, and only then does the online check start.
     */
    public void startUpdate() {
        String checkTime = PrefsHelper.getDefaultString(BaseApplication.getInstance(), getCheckTimeKey());
        // If the version name saved at the last unzip is older than the running app, the unzip
        // flag is reset so the newer bundled asset replaces the old files.
        if (AppUtils.isOlderVersion(checkTime)) {
            // 如果app版本升级了，重新解压Asset
            PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), getAssetUnzipKey(), false);
            StartupInitializer.initLocationOnce();
        }
        final boolean assetUnzipped = PrefsHelper.getDefaultBoolean(BaseApplication.getInstance(), getAssetUnzipKey(), false);
        if (!assetUnzipped) {
            try {
                // 解压asset
                onBeforeUnzip();
                notifyUnzipStart();
                // The update directory is wiped first so that no files from an earlier unpack or
                // download remain next to the new asset contents.
                CacheCleaner.deleteRecursively(new File(getUpdateDir()));
                SensorsTracker.logInfo(null, "RN", String.format(getString(R.string.start_unzip_file), getAssetName()));
                FileUtils.unzipAsset(BaseApplication.getInstance(), getAssetName(), getUpdateDir());
                SensorsTracker.logInfo(null, "RN", String.format(getString(R.string.done_unzip_file), getAssetName()));
                // The version name and the unzip flag are saved only after a successful unzip, so
                // the asset is not unpacked again on the next start.
                PrefsHelper.putDefaultString(BaseApplication.getInstance(), getCheckTimeKey(), AppUtils.getVersionName());
                PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), getAssetUnzipKey(), true);
                notifyAssetUnzipFinish(true);
            } catch (Exception e) {
                notifyAssetUnzipFinish(false);
                SensorsTracker.logError(null, getLogTag(), e.toString());
                // 解压失败，下次启动重新解压
                PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), getAssetUnzipKey(), false);
            }
        } else {
            notifyAssetUnzipFinish(true);
        }

        // 在线更新
        checkUpdate(false);

    }

    /**
     * Does nothing while an update is running or a forced check is waiting for its response. With
     * force true, every module the server lists is downloaded whatever its local md5.
     */
    public void checkUpdate(final boolean force) {
        if (updating || forceCheck) {
            return;
        }
        if (force) {
            forceCheck = true;
        }
        HttpClient.getInstance().requestJson(getVersionUrl(), new JsonResponseCallback() {

            @Override
            protected void onError(String msg) {
                forceCheck = false;
                // A failed version request counts as no update, which also clears updating and
                // firstRun.
                notifyNoUpdate();
                SensorsTracker.logWarn(null, getLogTag(), msg);
            }

            @Override
            protected void onData(JSONObject json) {
                forceCheck = false;
                onVersionReceived(json, force);
            }
        });
    }

    private void notifyUnzipStart() {
        for (IModuleUpdateListener listener : listeners) {
            if (listener != null) {
                listener.onUpdateStatus(IModuleUpdateListener.UpdateStatus.START_UNZIP_ASSET,
                        toStatusType(isHybrid()), null);
            }
        }
        Logger.logDebug("lkp-------onStartUnzipAsset");
    }

    private void notifyAssetUnzipFinish(boolean succ) {
        for (IModuleUpdateListener listener : listeners) {
            if (listener != null) {
                listener.onUpdateStatus(succ ? IModuleUpdateListener.UpdateStatus.ASSET_UNZIP_SUCCESS
                        : IModuleUpdateListener.UpdateStatus.ASSET_UNZIP_FAIL, toStatusType(isHybrid()), null);
            }
        }
        Logger.logDebug("lkp-------onAssetUnzipFinish");
    }

    private void notifyNoUpdate() {
        for (IModuleUpdateListener listener : listeners) {
            if (listener != null) {
                listener.onUpdateStatus(
                        firstRun ? IModuleUpdateListener.UpdateStatus.NO_UPDATE_INIT : IModuleUpdateListener.UpdateStatus.NO_UPDATE,
                        toStatusType(isHybrid()), null);
            }
        }
        // Cleared after the listeners run, so a listener that calls checkUpdate from inside its
        // callback is still ignored.
        updating = false;
        firstRun = false;
    }

    private static String getString(int resId) {
        return BaseApplication.getInstance().getResources().getString(resId);
    }

    // 通知模块开始更新
    private void notifyStartUpdate() {
        for (IModuleUpdateListener listener : listeners) {
            if (listener != null) {
                listener.onUpdateStatus(
                        firstRun ? IModuleUpdateListener.UpdateStatus.START_UPDATE_INIT : IModuleUpdateListener.UpdateStatus.START_UPDATE,
                        toStatusType(isHybrid()), null);
            }
        }
    }

    // 通知模块更新完成
    private void notifyUpdateFinish(boolean succ, List<LCBModuleInfo> resultList) {
        for (IModuleUpdateListener listener : listeners) {
            if (listener != null) {
                listener.onUpdateStatus(
                        succ ? (firstRun ? IModuleUpdateListener.UpdateStatus.UPDATE_SUCCESS_INIT : IModuleUpdateListener.UpdateStatus.UPDATE_SUCCESS)
                                : (firstRun ? IModuleUpdateListener.UpdateStatus.UPDATE_FAIL_INIT : IModuleUpdateListener.UpdateStatus.UPDATE_FAIL),
                        toStatusType(isHybrid()), succ ? resultList : null);
            }
        }
        updating = false;
        firstRun = false;
    }

    protected void onBeforeUnzip() {

    }

    private static IModuleUpdateListener.StatusType toStatusType(boolean isHybrid) {
        return isHybrid ? IModuleUpdateListener.StatusType.Hybrid : IModuleUpdateListener.StatusType.React;
    }

    // 收到服务端版本信息
    private void onVersionReceived(JSONObject versions, boolean force) {
        // Both files are read again on each check, so changes written by an earlier update are
        // seen.
        loadLocalVersion();

        // 读取ReactNative资源映射
        loadReactMap();
        if (versions != null) {
            LinkedList<LCBModuleInfo> updateList = new LinkedList<LCBModuleInfo>();
            Iterator<String> it = versions.keys();
            Logger.logInfo(getString(R.string.module_update_server_version) + versions.toString());
            Logger.logInfo(getString(R.string.module_update_local_version) + localVersion.toString());
            while (it.hasNext()) {
                String key = it.next();
                JSONObject rel = versions.optJSONObject(key);
                JSONObject local = localVersion.optJSONObject(key);
                // Server entries that are not JSON objects are skipped.
                if (rel != null) {
                    // 强制更新
                    if (force) {
                        addModuleInfo(key, rel, updateList);
                    } else {
                        if (local == null || !localVersion.has(key)) {
                            // 本地不存在此模块，直接更新
                            addModuleInfo(key, rel, updateList);
                        } else {
                            // 本地存在此模块
                            String md5rel = rel.optString("md5");
                            String md5local = local.optString("md5");
                            if (md5rel.equals(md5local)) {
                                // md5值相同，则校验本地目录是否存在此模块
                                File localPlugin = new File(getUpdateDir(), key);
                                // 目录不存在则更新
                                if (!localPlugin.exists()) {
                                    addModuleInfo(key, rel, updateList);
                                }
                            } else {
                                // md5不同，直接更新
                                addModuleInfo(key, rel, updateList);
                            }
                        }
                    }
                }
            }
            if (updateList.size() > 0) {
                updateModules(updateList);
            } else {
                Logger.logInfo(getString(R.string.module_update_no_update));
                SensorsTracker.logInfo(null, "RN", getString(R.string.module_update_no_update));
                notifyNoUpdate();
            }
        }
    }

    /**
     * Parses one server entry into a module info and names it after its key. The main module goes
     * to the head of the list, because updateModules checks only the first element. When the
     * bundle is not hybrid, entries named "main" or "Common" are dropped unless they are the main
     * module. A parse failure is logged and the module is skipped.
     */
    private void addModuleInfo(String key, JSONObject rel, LinkedList<LCBModuleInfo> updateList) {
        try {
            LCBModuleInfo mi = JSON.parseObject(rel.toString(), LCBModuleInfo.class);
            if (mi != null) {
                mi.name = key;
                if (updateList != null) {
                    if (getMainModuleName().equalsIgnoreCase(key.trim())) {
                        // 优先更新主模块
                        updateList.add(0, mi);
                    } else {
                        if (!isHybrid() && ("main".equals(mi.name) || "Common".equals(mi.name))) {
                            return;
                        }
                        updateList.add(mi);
                    }
                }
            }
        } catch (Exception e) {
            SensorsTracker.logWarn(null, getLogTag(), e.toString());
        }
    }

    /**
     * If the map file cannot be read or parsed, an empty map is used, so the later save writes
     * only what the tasks add.
     */
    protected void loadReactMap() {
        if (!isHybrid()) {
            try {
                String content = FileUtils.readFileToString(new File(getUpdateDir(), getReactMapFileName()));
                reactMap = new JSONObject(content);
            } catch (Exception e) {
                reactMap = new JSONObject();
            }
        }
    }

    protected String getReactMapFileName() {
        return null;
    }

    /**
     * On first use the version file is copied from the assets under the same name. Any failure
     * leaves an empty object, so every module the server lists is then treated as missing locally.
     */
    private void loadLocalVersion() {
        try {
            File local = new File(getUpdateDir(), getLocalVersionFileName());
            if (!local.exists()) {
                // 从asset中拷贝本地版本文件
                FileUtils.writeStreamToFile(BaseApplication.getInstance().getAssets().open(getLocalVersionFileName()), local);
            }
            String content = FileUtils.readFileToString(local);
            localVersion = new JSONObject(content);
            SensorsTracker.logWarn(null, "RN", String.format(getString(R.string.local_version), localVersion));
        } catch (Exception e) {
            localVersion = new JSONObject();
        }
    }

    /**
     * Every task gets the same localVersion and reactMap objects, which copyModules and
     * saveReactMap later write to disk.
     */
    private ModuleDownloadTask createUpdateTask(LCBModuleInfo moduleInfo) {
        return new ModuleDownloadTask(moduleInfo, localVersion, reactMap, getTempPath(), getDownloadPath(),
                getReactMapFileName(), isHybrid());
    }

    /**
     * When the main module heads the list, it is downloaded alone and waited for. If it succeeds,
     * a single-item list is copied at once and a longer list goes on to updateMultipleModules for
     * the rest. If it fails, the whole run fails. Without the main module, all modules download in
     * parallel.
     */
    private void updateModules(List<LCBModuleInfo> updateList) {
        updating = true;
        notifyStartUpdate();
        LCBModuleInfo first = updateList.get(0);
        boolean mergeToMainModule = getMainModuleName().equals(first.name);
        if (mergeToMainModule) {
            boolean succ = true;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            try {
                CompletionService<ModuleDownloadResult> completionService = new ExecutorCompletionService<ModuleDownloadResult>(executor);
                ModuleDownloadTask first$ = createUpdateTask(first);
                completionService.submit(first$);
                // take blocks until the single submitted task finishes, so this thread waits for
                // the main module download.
                final Future<ModuleDownloadResult> take = completionService.take();
                ModuleDownloadResult futureResult = take.get();
                succ = futureResult != null && futureResult.success;
                if (succ) {
                    if (updateList.size() == 1) {
                        copyModules(updateList);
                    } else {
                        updateMultipleModules(updateList);
                    }
                } else {
                    final String errMsg = String.format(getString(R.string.module_update_common_fail), getMainModuleName());
                    Logger.logDebug(errMsg);
                    SensorsTracker.logWarn(null, getLogTag(), errMsg);
                    notifyUpdateFinish(false, null);
                }
            } catch (Exception e) {
                SensorsTracker.logWarn(null, getLogTag(), e.toString());
                notifyUpdateFinish(false, null);
            } finally {
                // Temporary and download directories are deleted after the run, whether it
                // succeeded or failed; the nested call below has already deleted them once.
                try {
                    // 关闭线程池
                    shutdownService(executor);
                    // 删除临时目录
                    FileUtils.deleteFile(new File(getTempPath()));
                    // 删除下载目录
                    FileUtils.deleteFile(new File(getDownloadPath()));
                } catch (Exception e2) {
                    // ignore
                }
            }
        } else {
            updateMultipleModules(updateList);
        }
    }

    /**
     * Downloads every module except the main one in parallel. Example on 4 cores: [main, A, B]
     * uses a pool of 5 threads, submits A and B, and takes total = 3 - 1 = 2 results, so the count
     * of takes matches the count of submitted tasks.
     */
    private void updateMultipleModules(List<LCBModuleInfo> updateList) {
        // 更新多个模块
        if (CollectionUtils.isNotEmpty(updateList)) {
            boolean mergeToMainModule = getMainModuleName().equals(updateList.get(0).name);
            final int processors = Runtime.getRuntime().availableProcessors();
            ExecutorService executor = Executors.newFixedThreadPool(processors + 1);
            CompletionService<ModuleDownloadResult> completionService = new ExecutorCompletionService<ModuleDownloadResult>(executor);
            boolean succ = false;
            int total = updateList.size();
            if (mergeToMainModule) {
                // 去掉已经执行的主模块更新
                total--;
            }
            List<ModuleDownloadResult> results = new ArrayList<ModuleDownloadResult>(total);
            for (LCBModuleInfo info : updateList) {
                if (!getMainModuleName().equals(info.name)) {
                    completionService.submit(createUpdateTask(info));
                }
            }
            try {
                for (int i = 0; i < total; i++) {
                    // Results come in completion order, not list order; get rethrows a task's
                    // exception, which ends the run as a failure.
                    ModuleDownloadResult result = completionService.take().get();
                    results.add(result);
                }
                // One successful download is enough to copy the whole download directory, and
                // listeners then receive the full update list even if some modules failed.
                for (ModuleDownloadResult result : results) {
                    if (result.success) {
                        succ = true;
                        break;
                    }
                }
                if (succ) {
                    // 执行拷贝
                    copyModules(updateList);
                } else {
                    // Every other module failed but the main one was already downloaded, so only
                    // the main module is copied and reported.
                    if (mergeToMainModule) {
                        LinkedList<LCBModuleInfo> referredConfig = new LinkedList<LCBModuleInfo>();
                        referredConfig.add(updateList.get(0));
                        // 适当降级，只更新主模块
                        copyModules(referredConfig);
                    } else {
                        final String errMsg = getString(R.string.module_update_all_fail);
                        Logger.logDebug(errMsg);
                        SensorsTracker.logWarn(null, getLogTag(), errMsg);
                        notifyUpdateFinish(false, null);
                    }
                }
            } catch (Exception e) {
                SensorsTracker.logWarn(null, getLogTag(), e.toString());
                notifyUpdateFinish(false, null);
            } finally {
                try {
                    // 关闭线程池
                    shutdownService(executor);
                    // 删除临时目录
                    FileUtils.deleteFile(new File(getTempPath()));
                    // 删除下载目录
                    FileUtils.deleteFile(new File(getDownloadPath()));
                } catch (Exception e2) {
                    // ignore
                }
            }
        }
    }

    /**
     * The condition holds unless the executor is already terminated, and calling shutdown again on
     * a shut-down executor has no effect. Tasks already submitted are allowed to finish; this call
     * does not wait for them.
     */
    private void shutdownService(ExecutorService executor) {
        if (executor != null) {
            if (!executor.isShutdown() || !executor.isTerminated()) {
                executor.shutdown();
            }
        }
    }

    /**
     * Copies the downloads over the update directory, then saves the version file and the React
     * map, and reports success only after all three steps. An exception in any step reports
     * failure instead.
     */
    private void copyModules(List<LCBModuleInfo> updateList) {
        final String message = String
                .format(getString(R.string.module_update_start_copy_directory), getDownloadPath(), getUpdateDir());
        Logger.logDebug(message);
        SensorsTracker.logWarn(null, "RN", message);
        try {
            // copy并覆盖所有下载到的资源
            FileUtils.copyDirectory(getDownloadPath(), getUpdateDir());
            // 更新文件中的配置信息
            if (localVersion != null) {
                FileWriter fw = new FileWriter(new File(getUpdateDir(), getLocalVersionFileName()));
                fw.write(localVersion.toString());
                fw.close();
                Logger.logDebug(getString(R.string.module_update_local_version_updated));
            }
            // 保存react map信息
            saveReactMap();
            notifyUpdateFinish(true, updateList);
            SensorsTracker.logInfo(null, "RN", getString(R.string.module_update_copy_directory_success));
            Logger.logDebug(getString(R.string.module_update_copy_directory_success));
        } catch (Exception e) {
            SensorsTracker.logWarn(null, getLogTag(), e.toString());
            notifyUpdateFinish(false, null);
        }
    }

    /**
     * Hybrid bundles keep no React map, so nothing is written for them.
     */
    private void saveReactMap() throws IOException {
        if (!isHybrid() && reactMap != null) {
            File file = new File(getUpdateDir(), getReactMapFileName());
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(reactMap.toString());
            fileWriter.close();
            SensorsTracker.logWarn(null, "RN", String.format(getString(R.string.module_update_react_map_json_updated),
                    reactMap.toString()));
            Logger.logDebug(String.format(getString(R.string.module_update_react_map_json_updated),
                    reactMap.toString()));
        }
    }

    /**
     * Deleted after every download run.
     */
    protected abstract String getTempPath();

    /**
     * Task output is copied from here into the update directory, and the directory is deleted
     * after every run.
     */
    protected abstract String getDownloadPath();

    /**
     * Receives both the unpacked asset and the copied downloads; module directories and the
     * version and map files sit directly inside it.
     */
    protected abstract String getUpdateDir();

    protected abstract String getAssetName();

    protected abstract String getLocalVersionFileName();

    protected abstract boolean isHybrid();

    protected abstract String getVersionUrl();

    /**
     * Preference key holding the app version name saved at the last successful unzip.
     */
    protected abstract String getCheckTimeKey();

    /**
     * Preference key for the boolean that says the asset is unpacked for the current app version.
     */
    protected abstract String getAssetUnzipKey();

    /**
     * Compared case-insensitively in addModuleInfo but exactly in updateModules and
     * updateMultipleModules.
     */
    protected abstract String getMainModuleName();

    protected abstract String getLogTag();
}

/*
 * Downloads, checks and unpacks one module as a Callable that reports failure through its result
 * instead of throwing. call runs the steps in order: an HTTP GET saved into saveDir as <name>.zip,
 * an MD5 comparison with the expected hash, and an unzip into extractDir. It then records an entry
 * in the shared module map and, for React modules only, merges the extracted version file into the
 * shared saved info. Both JSON objects may be shared across tasks, so every write is made while
 * holding that object's lock. The downloaded zip is deleted whether or not the steps succeed.
 */
package eltelor.android.view.bootstrap.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import eltelor.android.view.R;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.model.LCBModuleInfo;
import eltelor.android.view.utils.FileUtils;
import eltelor.android.view.utils.Md5Util;

import org.json.JSONObject;

public class ModuleDownloadTask implements Callable<ModuleDownloadResult> {

    private LCBModuleInfo module;
    /**
     * Object that loadLocalInfo merges extracted version entries into; when it is null, that step
     * is skipped.
     */
    private final JSONObject savedInfo;
    private String saveDir;
    private String extractDir;
    private String infoFileName;
    private boolean hybrid;
    /**
     * Receives one entry per successfully unpacked module, keyed by module name; when it is null,
     * recording is skipped.
     */
    private final JSONObject moduleMap;

    private static final String TAG = "ModuleUpdateThread";

    private static final String METHOD_GET = "GET";
    /**
     * 30 * 1000 = 30000 ms, applied to both the connect and the read wait.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    public ModuleDownloadTask(LCBModuleInfo module, JSONObject moduleMapInfo, JSONObject savedInfo,
                              String saveDir, String extractDir, String infoFileName, boolean isHybrid) {
        this.module = module;
        this.moduleMap = moduleMapInfo;
        this.savedInfo = savedInfo;
        this.saveDir = saveDir;
        this.extractDir = extractDir;
        this.infoFileName = infoFileName;
        this.hybrid = isHybrid;

        // A failure to create the save directory is only logged, not thrown, so the task is still
        // constructed.
        checkDirAvailable();
    }

    private void checkDirAvailable() {
        File saveDirFile = new File(saveDir);
        if (!saveDirFile.exists() && !saveDirFile.mkdirs()) {
            String log = getLogTag() + String.format(getResString(R.string.module_update_fail_to_create_directory), saveDir);
            SensorsTracker.logInfo(null, TAG, log);
        }
    }

    /**
     * Returns the saved zip, or null on a non-200 status, a failed save or an IOException, each of
     * which is logged. The connection is closed in every case.
     */
    private File download(String url) {
        Logger.logError(getLogTag() + String.format(getResString(R.string.module_update_http_start_download), module.name));
        HttpURLConnection urlConnection = null;
        try {
            URL requestUrl = new URL(url);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setRequestMethod(METHOD_GET);
            urlConnection.setConnectTimeout(TIMEOUT_MS);
            urlConnection.setReadTimeout(TIMEOUT_MS);

            final int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                String log = getLogTag() + String.format(getResString(R.string.module_update_http_fail), module.name, responseCode, urlConnection.getResponseMessage());
                Logger.logError(log);
                SensorsTracker.logWarn(null, TAG, log);
                return null;
            }

            InputStream inputStream = urlConnection.getInputStream();
            // The path depends only on the module name, so repeated downloads of one module target
            // the same file.
            File saveFile = new File(saveDir, module.name + ".zip");
            boolean saved = FileUtils.saveStream(inputStream, saveFile);

            if (saved) {
                return saveFile;
            }

            SensorsTracker.logWarn(null, TAG, getLogTag() + String.format(getResString(R.string.module_update_save_fail), module.name));
            return null;
        } catch (IOException e) {
            SensorsTracker.logWarn(null, TAG, getLogTag() + e.toString());
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    // 校验md5
    private boolean verifyMd5(File file) throws IOException {
        // This is an exact, case-sensitive string comparison, so the expected hash must match
        // Md5Util's letter case. A null expected md5 throws here, and call turns that into a
        // failed result.
        boolean pass = module.md5.equals(Md5Util.fileMd5(file));

        if (pass) {
            String log = getLogTag() + String.format(getResString(R.string.module_update_check_md5_success), module.name);
            Logger.logError(log);
            return true;
        } else {
            String log = getLogTag() + String.format(getResString(R.string.module_update_check_md5_fail), module.name);
            Logger.logError(log);
            SensorsTracker.logWarn(null, TAG, log);
            return false;
        }
    }

    private String getLogTag() {
        return getResString(hybrid ? R.string.module_update_hybrid_tag : R.string.module_update_react_tag);
    }

    private static String getResString(int id) {
        return BaseApplication.getInstance().getString(id);
    }

    private void recordModuleInfo() throws Exception {
        // Stores url, update_time, version, size and md5 under the module name, replacing any
        // earlier entry for that name.
        if (this.moduleMap != null && this.module != null) {
            JSONObject infoObj = new JSONObject();
            infoObj.put("url", this.module.url);
            infoObj.put("update_time", this.module.update_time);
            infoObj.put("version", this.module.version);
            infoObj.put("size", this.module.size);
            infoObj.put("md5", this.module.md5);
            // The map is locked because several tasks may write into the same object at the same
            // time.
            synchronized (moduleMap) {
                this.moduleMap.put(this.module.name, infoObj);
                String log = getLogTag() + String.format(getResString(R.string.module_update_complete), this.module.name);
                SensorsTracker.logInfo(null, TAG, log);
            }
        }
    }

    private void loadLocalInfo() throws Exception {
        // Hybrid modules skip this step, and so does a task given no saved-info object.
        if (this.hybrid || this.savedInfo == null) {
            return;
        }

        File unzippedInfoFile = new File(this.extractDir, this.module.name);
        if (unzippedInfoFile.exists()) {
            // Reads <extractDir>/<name>/<infoFileName> and copies each top-level key as a string,
            // overwriting any existing key with the same name. Example: {"version":3} stores "3".
            File versionFile = new File(unzippedInfoFile, this.infoFileName);
            String content = FileUtils.readFileToString(versionFile);
            if (content.trim().length() > 0) {
                JSONObject obj = new JSONObject(content);
                Iterator<String> keysIterator = obj.keys();
                while (keysIterator.hasNext()) {
                    String key = keysIterator.next();
                    // Each put is locked so that concurrent tasks merging into the same object do
                    // not interleave their writes.
                    synchronized (this.savedInfo) {
                        this.savedInfo.put(key, obj.optString(key));
                    }
                }
            }
        }

    }

    @Override
    public ModuleDownloadResult call() throws Exception {
        ModuleDownloadResult result = new ModuleDownloadResult();
        result.moduleInfo = module;

        File downloadFile = null;

        try {
            downloadFile = download(module.url);
            // Each failing step sets success to false, sets an error message and returns early, so
            // later steps never run on a missing or unverified file.
            if (downloadFile == null || !downloadFile.exists()) {
                result.success = false;
                result.errorMsg = getLogTag() + String.format(getResString(R.string.module_update_download_fail), module.name);
                return result;
            }

            if (!verifyMd5(downloadFile)) {
                result.success = false;
                result.errorMsg = getLogTag() + String.format(getResString(R.string.module_update_check_md5_fail), module.name);
                Logger.logError(getLogTag() + result.errorMsg);
                return result;
            }

            // The archive is expected to hold a top-level folder named after the module, since
            // loadLocalInfo and result.dir both use extractDir/<name>.
            ZipFile zipfile = new ZipFile(downloadFile);
            if (!FileUtils.unzip(zipfile, extractDir)) {
                result.success = false;
                result.errorMsg = getLogTag() + String.format(getResString(R.string.module_update_unzip_fail), module.name);
                Logger.logError(getLogTag() + result.errorMsg);
                return result;
            }

            // 保存下载的模块信息
            recordModuleInfo();
            // 加载本机模块信息
            loadLocalInfo();
            // 设置返回对象
            result.dir = new File(this.extractDir, module.name);
            result.success = true;
            result.errorMsg = null;
            String log = getLogTag() + String.format(getResString(R.string.module_update_complete), module.name);
            Logger.logError(log);
            return result;

        } catch (Exception e) {
            // Any exception from the later steps, including JSON, md5 or unzip errors, becomes a
            // failed result rather than propagating to the executor.
            result.success = false;
            result.errorMsg = getLogTag() + e.toString();
            String log = getLogTag() + e.toString();
            SensorsTracker.logWarn(null, TAG, log);
            return result;
        } finally {
            try {
                // Runs on every path, including the early returns. The zip is removed even after
                // success because only the extracted files are kept. Any exception from deletion
                // is swallowed, so cleanup never changes the result.
                FileUtils.deleteFile(downloadFile);
            } catch (Exception ignored) {
            }
        }
    }

}

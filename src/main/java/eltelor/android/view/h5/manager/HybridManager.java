/*
 * Keeps a local copy of the hybrid web bundle up to date and loads pages from it. When the app
 * version changes, the bundled hybrid.zip asset is unzipped into the hybrid directory. Later,
 * checkForUpdates fetches a JSON manifest and compares each model's md5 with the static
 * localVersionInfo. Models that differ are downloaded as zips, checked and unzipped into a
 * temporary directory, and each success is recorded in localVersionInfo. If lizard needs updating
 * it goes first and alone, and the others run in parallel only after it succeeds. The temp
 * directory is then copied over the hybrid directory, version.info is rewritten and the temp
 * directory is removed.
 */
package eltelor.android.view.h5.manager;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.webkit.WebView;
import android.widget.Toast;

import com.sina.weibo.sdk.utils.UIUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import eltelor.android.view.AppSession;
import eltelor.android.view.constants.LCBConstants;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.network.httpcallback.LCBSimpleCallBack;
import eltelor.android.view.network.httpclient.HTTPClient;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.FileUtils;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.StorageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FileName: HybridManager Hybrid模型下载管理类
 * 使用单例模式,同一时间只能有一个manager 负责管理
 * 通过同一个管理器管理所有hybrid模型
 * 1. 检测是否有hybrid压缩包需要更新
 * 2. 下载zip文件,md5校验后解压保存. 这一步可以manager完成并使用多线程加速完成
 */
public class HybridManager {

    /**
     * Name of the model that addModelToList puts at the head of the update list and that
     * startUpdate updates on its own before any other.
     */
    private static final String LIZARD_MODEL_NAME = "lizard";
    private static HybridManager instance;
    private static final String LOG_TAG = "HybridManager:";
    private static final String HYBRID_ZIP_NAME = "hybrid.zip";
    /**
     * Default-preferences flag that unzipBuiltinPackage sets after the built-in zip is extracted;
     * while it is false the asset is unzipped again.
     */
    private static final String PREF_HAS_UNZIPPED_KEY = "prefs_has_unzip_hybrid_files";
    /**
     * Same file name for the bundled asset and for the copy under HYBRID_DIR; both hold the JSON
     * map from model name to its url, version, md5, update_time and size.
     */
    private static final String VERSION_FILE_NAME = "version.info";
    /** hybrid.zip 文件解压的目标位置。 */
    public static final String HYBRID_DIR = LCBConstants.HYBRID_LOCAL_PATH;
    private static final String SCHEME_FILE = "file";
    private static final String HOST_LOCAL = "local";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; checkStorageAvailable refuses updates when less
     * external space than this is free.
     */
    private static final long MIN_FREE_SPACE = 10 * 1024 * 1024;
    /**
     * Bound to the Looper of the thread that first calls getInstance, so the storage toasts posted
     * from worker threads run on that thread.
     */
    private Handler handler = new Handler(){};
    /**
     * Built once when the class loads, from the base URL AppSession holds at that moment.
     */
    private static String MANIFEST_URL = AppSession.getInstance().getBaseUrl() + "hybrid/manifest.mf";
    /**
     * Shared by all update threads, and saveModelVersion writes into it. Static initializers run
     * in textual order, so this empty object is set before the static block below loads
     * version.info into it. Moving that block above this line would let this initializer wipe the
     * loaded data.
     */
    private static JSONObject localVersionInfo = new JSONObject();

    /**
     * The constructor runs only through getInstance, so the hybrid directory is prepared when the
     * singleton is first created.
     */
    private HybridManager() {
        ensureHybridDir();
    }

    public static HybridManager getInstance() {
        // Checks once without the lock and again inside it, so only the first caller pays for
        // synchronization and at most one instance is built.
        if (instance == null) {
            synchronized (HybridManager.class) {
                if (instance == null) {
                    instance = new HybridManager();
                }
            }
        }
        return instance;
    }

    /**
     * 解压内置的hybrid文件
     */
    public void unzipBuiltinPackage() {
        // The saved app version is compared with the running one, so an app upgrade forces the
        // bundled package to be extracted again over any downloaded models.
        String oldVersionName = PrefsHelper.getDefaultString(BaseApplication.getInstance(), "prefs_last_version");
        String newVersionName = AppUtils.getVersionName();
        boolean unzipped = PrefsHelper.getDefaultBoolean(BaseApplication.getInstance(), PREF_HAS_UNZIPPED_KEY, false);
        // Runs when the app version differs from the recorded one or the unzip flag is still
        // false. If any step below throws IOException, the flag and version are not saved, so the
        // next call tries again.
        if (!oldVersionName.equals(newVersionName) || !unzipped) {
            try {
                Logger.logError(LOG_TAG + "正在解压hybrid内置包。");
                // 重置弹窗相关的标记
                resetPromptPreferences();
                // 删除hybrid目录
                ClearDataManager.deleteRecursively(new File(LCBConstants.HYBRID_LOCAL_PATH));
                // 解压hybrid.zip
                FileUtils.unzipAsset(BaseApplication.getInstance(), HYBRID_ZIP_NAME, LCBConstants.HYBRID_LOCAL_PATH);
                // 标记已经解压
                PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), PREF_HAS_UNZIPPED_KEY, true);
                // 记录解压缩的应用程序版本
                PrefsHelper.putDefaultString(BaseApplication.getInstance(), "prefs_last_version", newVersionName);
                // Cached shop-list data and its timestamp are cleared along with the hybrid files,
                // so the new bundle starts without that cached data.
                PrefsHelper.putDefaultString(BaseApplication.getInstance(), "prefs_4s_service_shop_list", "");
                PrefsHelper.putDefaultLong(BaseApplication.getInstance(), "prefs_4s_service_shop_list_time", 0L);
                Logger.logError(LOG_TAG + "解压hybrid内置包解压完成。正在读取版本信息");
                //解压完成后读取版本信息.
                String versionFileContent = FileUtils.readString(BaseApplication.getInstance().getAssets().open(VERSION_FILE_NAME));
                if (!StringUtils.isEmpty(versionFileContent)) {
                    try {
                        localVersionInfo = new JSONObject(versionFileContent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Clears the three flags that record whether the update window, notification and score dialog
     * have been shown, so they can appear again after an app upgrade.
     */
    private void resetPromptPreferences() {
        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_update_window", false);
        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_notification", false);
        PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(), "prefs_has_open_score_dialog",false);
    }

    static {
        // 启动app 时 读取本地模型版本信息.
        loadLocalVersionInfo();
    }

    /**
     * 读取本地模型版本信息
     */
    private static void loadLocalVersionInfo() {
        // Reads version.info from the hybrid directory at class load. A missing or empty file, or
        // invalid JSON, leaves localVersionInfo empty, so every model in the manifest will count
        // as new.
        File file = new File(HYBRID_DIR, VERSION_FILE_NAME);
        String fileContent = FileUtils.readFileToString(file);
        if (!StringUtils.isEmpty(fileContent)) {
            try {
                localVersionInfo = new JSONObject(fileContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检测当前存储是否可用, 在更新前,下载前调用此方法检查存储空间
     */
    private boolean checkStorageAvailable() {
        boolean result = false;
        // Returns true only when external storage is mounted and at least MIN_FREE_SPACE is free.
        // In both failing cases a centered toast is posted through handler, because this runs on
        // the HTTP callback thread.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // 存储卡可用
            long freeSize = StorageUtil.getAvailableExternalSize(); // 获取存储空间
            Logger.logError(LOG_TAG + "用户SDCard存储空间为:" + StorageUtil.formatSize(freeSize, true));
            if (freeSize < MIN_FREE_SPACE) { //如果小于10M,提示
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showToastInCenter(BaseApplication.getInstance().getCurrentContext(), R.string.no_enough_size, Toast.LENGTH_SHORT);
                    }
                });
            } else {
                result = true;
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UIUtils.showToastInCenter(BaseApplication.getInstance().getCurrentContext(), R.string.no_sd_card, Toast.LENGTH_SHORT);
                }
            });
        }
        return result;
    }

    /**
     * 准备hybrid文件夹
     */
    private void ensureHybridDir() {
        File hybridDir = new File(HYBRID_DIR);
        // mkdirs does nothing when the directory already exists, so calling this more than once is
        // harmless.
        if (!hybridDir.exists() || hybridDir.isDirectory()) {
            hybridDir.mkdirs();
        }
        Logger.logError(LOG_TAG + "hybrid文件夹目录:" + hybridDir.getAbsolutePath());
    }

    /**
     * 加载 url
     * 如果url的 scheme 为 file，host 为 local, 则将 local 替换为本地hybrid目录后加载,
     * 否则直接加载该url。
     *
     * @param webView 待加载的WebView
     * @param url     待加载的URL
     */
    public void loadHybridUrl(WebView webView, String url) {
        // Null or empty input, and URLs without a scheme, are ignored without loading anything.
        if (StringUtils.isEmpty(url) || webView == null) {
            return;
        }

        Uri uri = Uri.parse(url);
        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (StringUtils.isEmpty(scheme)) {
                return;
            }
            if (SCHEME_FILE.equals(scheme) && HOST_LOCAL.equals(host)) {
                String localUrl = url.replace(HOST_LOCAL, HYBRID_DIR);
                webView.loadUrl(localUrl);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * 将下载下来的版本信息与本地的版本信息进行对比
     * 分为几步：
     * 1. 如果本地没有这个模型,则表明这个模型是新增的,需要下载.
     * 2. 如果本地有这个模型,但是md5不同,则表明有新的模型版本,需要更新
     * 3. 如果本地有这个模型,且md5相同, 此时仍然需要判断该模型文件是否已经存在,若不存在此时也需要更新,这里避免用户误删文件.
     *
     * @param remoteVersionInfo 服务端获取的版本信息
     */
    private void handleRemoteVersionInfo(String remoteVersionInfo) {
        try {
            // The manifest's top-level keys are model names; each value must be a JSON object, or
            // optJSONObject returns null and that model is skipped.
            JSONObject obj = new JSONObject(remoteVersionInfo);
            ArrayList<HybridModelInfo> needUpdateList = new ArrayList<>(); // 需要更新的列表
            Logger.logError(LOG_TAG + "最新版本信息=" + remoteVersionInfo);
            Logger.logError(LOG_TAG + "本地版本信息=" + localVersionInfo.toString());
            // Only remote models are iterated, so models that exist only in localVersionInfo are
            // neither updated nor removed.
            Iterator<String> modelNames = obj.keys();
            while (modelNames.hasNext()) {
                String modelName = modelNames.next();
                JSONObject remoteModel = obj.optJSONObject(modelName);
                JSONObject localModel = localVersionInfo.optJSONObject(modelName);


                if (remoteModel != null) {
                    // 远端有这个模型
                    if (localModel == null || !localVersionInfo.has(modelName)) {
                        // 本地没有这个模型, 需要下载;
                        addModelToList(modelName, remoteModel, needUpdateList);
                    } else {
                        // 本地有这个模型 看MD5
                        String remoteModelMd5 = remoteModel.optString("md5");
                        String localModelMd5 = localModel.optString("md5");
                        // optString gives "" for a missing md5, so two entries that both lack md5
                        // count as equal here.
                        if (!remoteModelMd5.equals(localModelMd5)) {
                            // 本地有这个模型 md5不同 需要更新
                            addModelToList(modelName, remoteModel, needUpdateList);
                        } else {
                            // 本地有这个模型 md5相同
                            File file = new File(HYBRID_DIR, modelName);
                            if (!file.exists()) {
                                // 文件不存在, 重新下载
                                addModelToList(modelName, remoteModel, needUpdateList);
                            } else {
                                // 文件存在 md5相同, 无需更新
                            }
                        }
                    }
                } else {
                    // 远端没有这个模型,跳过.
                }
            }

            if (needUpdateList.size() > 0) {
                // The storage check runs only when at least one model is queued, so startUpdate
                // always gets a non-empty list.
                if (checkStorageAvailable()) { // 判断存储空间
                    startUpdate(needUpdateList);
                } else {
                    Logger.logError(LOG_TAG + "存储空间不足,暂不更新");
                }
            } else {
                Logger.logError(LOG_TAG + "本次不用更新");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lizard goes to index 0, matched ignoring case and surrounding spaces; others keep manifest
     * order. Example: queuing index, then lizard, then zebra gives [lizard, index, zebra].
     */
    private void addModelToList(String modelName, JSONObject remoteModel, ArrayList<HybridModelInfo> needUpdateList) {
        HybridModelInfo modelInfo = parseModelInfo(modelName, remoteModel);
        if (needUpdateList != null) {
            if (LIZARD_MODEL_NAME.equalsIgnoreCase(modelName.trim())){
                needUpdateList.add(0, modelInfo); // 放在第一个,因为第一个最先更新
            } else {
                needUpdateList.add(modelInfo); // 其余模块不需要考虑顺序
            }
        }
    }

    @NonNull
    private HybridModelInfo parseModelInfo(String modelName, JSONObject remoteModel) {
        HybridModelInfo info = new HybridModelInfo();
        info.name = modelName;
        // Missing keys become "" for strings and 0 for size, through org.json opt methods.
        info.url = remoteModel.optString("url");
        info.version = remoteModel.optString("version");
        info.md5 = remoteModel.optString("md5");
        info.updateTime = remoteModel.optString("update_time");
        info.size = remoteModel.optLong("size");
        return info;
    }

    private void startUpdate(List<HybridModelInfo> updateModelList) {
        // Downloads and extracted files go to the temp path first, so a failed update never writes
        // partly into the live hybrid directory.
        File tempFile = new File(LCBConstants.HYBRID_TEMP_PATH);
        if (!tempFile.exists() || tempFile.isDirectory()) {
            tempFile.mkdirs();
        }
        // lizard 单独更新, 只有lizard更新成功后,才会更新其余模块
        HybridModelInfo info = updateModelList.get(0);
        // Only the head of the list is checked, which is where addModelToList placed lizard. If
        // lizard is not there, all models go straight to the parallel path.
        if (LIZARD_MODEL_NAME.equals(info.name)) {
            try {
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                Future<Boolean> future = executorService.submit(new UpdateHybridModelTask(info));
                try {
                    // future.get blocks the calling thread until lizard's download and unzip
                    // finish. A false result or an exception stops the whole update, and the other
                    // models are not fetched.
                    boolean succeed = future.get();
                    if (succeed) {
                        // Lizard is removed so the parallel pass gets only the remaining models.
                        // If lizard was the only one, the copy step runs right away on this
                        // thread.
                        updateModelList.remove(0);
                        if (updateModelList.size() == 0) {
                            copyTempToHybridDir();
                        } else {
                            updateModulesConcurrently(updateModelList);
                        }
                    } else {
                        // 下载模型失败, 终止下载.
                        Logger.logError(LOG_TAG + "更新lizard失败, 中断hybrid更新");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        } else {
            updateModulesConcurrently(updateModelList);
        }
    }

    /**
     * 并发更新hybrid模块
     *
     * @param updateModelList 需要更新的模型列表
     */
    private void updateModulesConcurrently(List<HybridModelInfo> updateModelList) {
        if (CollectionUtils.isNotEmpty(updateModelList)) {
            // The pool has one thread more than the core count; for example, 4 cores give 5
            // download threads.
            int numCpu = Runtime.getRuntime().availableProcessors();
            final ExecutorService executor = Executors.newFixedThreadPool(numCpu + 1);
            final List<Future<Boolean>> futures = new ArrayList<>();
            for (HybridModelInfo modelInfo : updateModelList) {
                Future<Boolean> future = executor.submit(new UpdateHybridModelTask(modelInfo));
                futures.add(future);
            }
            if (!executor.isShutdown()) {
                // shutdown lets tasks already submitted run to the end but accepts no new ones,
                // which is what makes isTerminated become true once all downloads are done.
                executor.shutdown();
            }
            // A separate thread waits for the pool, so the caller returns at once. It checks every
            // 100 ms; once all tasks are done it either promotes the temp directory or deletes it.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (executor.isTerminated()) {
                            // A single successful model is enough to copy the temp directory.
                            // Models that failed are left out of localVersionInfo and will be
                            // queued again by the next manifest check.
                            if (anyModuleSucceeded(futures)) {
                                copyTempToHybridDir();
                            } else {
                                Logger.logError("所有模块更新失败");
                                ClearDataManager.deleteRecursively(new File(LCBConstants.HYBRID_TEMP_PATH));
                            }
                            break;
                        }
                        SystemClock.sleep(100); // 睡眠100毫秒
                    }
                }
            });
            t.start();
        }
    }

    /**
     * 判断是否有模块更新成功
     *
     * @param futures 模块运行实例
     * @return 遇到第一个更新成功的模块即为成功; 取结果出现异常或全部失败即为失败
     */
    private boolean anyModuleSucceeded(List<Future<Boolean>> futures) {
        // Futures are read in submission order, and the first true result returns true. An
        // exception from a future before any success returns false even if later ones succeeded.
        // Example: [false, true] gives true, and [exception, true] gives false.
        for (Future<Boolean> future : futures) {
            try {
                boolean succeed = future.get();
                if (!succeed) {
                    continue;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 复制临时文件夹到hybrid文件夹下面
     */
    private void copyTempToHybridDir() {
        Logger.logError(LOG_TAG + "开始拷贝临时文件到hybrid文件夹");
        // The temp directory is created if missing, so copyDirectory always has a source even when
        // nothing was written.
        File zipTempDir = new File(LCBConstants.HYBRID_TEMP_PATH);
        if (!zipTempDir.exists()) {
            zipTempDir.mkdirs();
        }
        try {
            // 将临时文件夹拷贝到hybrid文件夹中
            FileUtils.copyDirectory(LCBConstants.HYBRID_TEMP_PATH, HYBRID_DIR);
            // 保存最新的版本信息到指定文件中,
            if (localVersionInfo != null) {
                File versionFile = new File(HYBRID_DIR, VERSION_FILE_NAME);
                if (!versionFile.exists()) {
                    try {
                        versionFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.logError(LOG_TAG);
                    }
                }

                try {
                    // localVersionInfo at this point holds the old entries plus one entry added by
                    // saveModelVersion for each model that passed md5 and unzip.
                    FileWriter fw = new FileWriter(versionFile);
                    fw.write(localVersionInfo.toString());
                    fw.close();
                    Logger.logError(LOG_TAG + "版本信息已经更新");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Logger.logError(LOG_TAG + "拷贝Hybrid文件完成");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 拷贝结束后删除临时文件夹
            ClearDataManager.deleteRecursively(new File(LCBConstants.HYBRID_TEMP_PATH));
        }
    }

    /**
     * 保存模块版本信息
     * 在解压操作完成后调用.
     *
     * @param info info
     */
    private void saveModelVersion(HybridModelInfo info) {
        // An entry with the same fields the manifest uses is built, so later comparisons and
        // version.info read it back the same way.
        if (localVersionInfo != null && info != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("url", info.url);
                obj.put("version", info.version);
                obj.put("md5", info.md5);
                obj.put("update_time", info.updateTime);
                obj.put("size", info.size);
                // Worker threads in the parallel pool call this at the same time, and the lock
                // keeps their writes to the shared JSONObject from overlapping.
                synchronized (this) {
                    localVersionInfo.put(info.name, obj);
                }
                Logger.logError(LOG_TAG + info.name + "模块更新完成");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载并校验模块文件
     *
     * @param info 模块信息
     * @return 下载结果
     */
    private boolean downloadAndVerifyModel(HybridModelInfo info) {
        Logger.logError(LOG_TAG + "正在更新模块:" + info.name);
        HttpURLConnection httpURLConnection = null;
        FileOutputStream outputStream = null;
        File zipFile = null;
        try {
            // Connect and read timeouts are 5 seconds each. Any response other than 200, an
            // IOException or a bad URL makes this return false.
            URL url = new URL(info.url);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(5 * 1000);
            httpURLConnection.setReadTimeout(5 * 1000);
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) { // 请求成功
                InputStream inputStream = httpURLConnection.getInputStream();
                // The zip is written to the temp directory as model name plus .zip. For example,
                // model index becomes index.zip.
                zipFile = new File(LCBConstants.HYBRID_TEMP_PATH, info.name + ".zip");
                if (zipFile.exists() || zipFile.createNewFile()) {
                    outputStream = new FileOutputStream(zipFile);
                    byte[] buffer = new byte[4096];
                    int c;
                    while ((c = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, c);
                    }
                    // The result of md5 check and extraction is returned here. The finally block
                    // below still runs, deleting the zip and closing the stream and connection.
                    return verifyMd5AndUnzip(info, zipFile);
                } else {
                    //下载文件的时候创建文件失败
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                }
            } else {
                Logger.logError(LOG_TAG + "压缩包下载失败, responseCode=" + responseCode);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 将临时压缩包文件删除
            if (zipFile != null && zipFile.exists()) {
                zipFile.delete();
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * 校验MD5并解压
     *
     * @param modelInfo 模型信息
     * @param zipFile 模型压缩包
     * @return True/False 解压成功/解压失败
     * @throws IOException IOException
     */
    private boolean verifyMd5AndUnzip(HybridModelInfo modelInfo, File zipFile) throws IOException {
        // The md5 text from the manifest must equal Md5Util's result exactly as String.equals sees
        // it, case included.
        String fileMd5 = modelInfo.md5;
        String md5 = Md5Util.fileMd5(zipFile);
        Logger.logError(LOG_TAG + "fileMd5=" + fileMd5 + ", Md5=" + md5);
        if (fileMd5.equals(md5)) {
            ZipFile zip = new ZipFile(zipFile);
            // A model is recorded as updated only when every entry was extracted. A partial
            // failure returns false and saveModelVersion is not called.
            if (unzipAll(zip)) {
                // 此处保存版本信息.解压完成.
                saveModelVersion(modelInfo);
                return true;
            }
        } else {
            String errorInfo = modelInfo.name + " zip文件md5校验失败";
            // md5校验失败需要删除错误的zip文件
            if (zipFile.delete()) {
                Logger.logError(LOG_TAG + errorInfo);
            }
        }
        return false;
    }

    /**
     * 将zip文件保存到本地
     *
     * @param zipFile 下载到本地的zip文件
     * @return true/false
     */
    private boolean unzipAll(ZipFile zipFile) {
        Logger.logError(LOG_TAG + "正在解压文件:" + zipFile.getName());
        // Entries are processed in archive order, and extraction stops at the first entry that
        // fails. Entries already written stay in the temp directory.
        Enumeration entries = zipFile.entries();
        boolean res = true;
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            if (entry != null) {
                if (!unzipEntry(zipFile, entry)) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    private boolean unzipEntry(ZipFile zipFile, ZipEntry entry) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        // 是文件
        if (!entry.isDirectory()) {
            File file = new File(LCBConstants.HYBRID_TEMP_PATH, entry.getName());
            // 确保解压后的文件位于临时目录内
            try {
                // The trailing separator keeps a sibling folder whose name starts with the temp
                // directory's name from passing the prefix test. An entry name that resolves
                // outside the temp directory fails the whole extraction.
                String tempDirPath = new File(LCBConstants.HYBRID_TEMP_PATH).getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(tempDirPath)) {
                    Logger.logError(LOG_TAG + "非法的压缩包条目: " + entry.getName());
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            File parentFile = file.getParentFile();
            // Parent folders are created first, because an archive may list a file before its
            // directory entry, or give no directory entry at all.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                bis = new BufferedInputStream(zipFile.getInputStream(entry));
                bos = new BufferedOutputStream(new FileOutputStream(LCBConstants.HYBRID_TEMP_PATH + File.separator + entry.getName()));
                byte[] bytes = new byte[1024 * 4];
                int count;
                while ((count = bis.read(bytes)) != -1) {
                    bos.write(bytes, 0, count);
                }
                // Streams are closed here on success and again in finally. Closing a closed stream
                // does nothing, so the finally block only matters when copying throws.
                bos.close();
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (entry.isDirectory()) {
            // Directory entries only create folders. An existing folder counts as success, and a
            // failed mkdirs fails the whole archive.
            File dirFile = new File(LCBConstants.HYBRID_TEMP_PATH, entry.getName());
            if (!dirFile.exists()) {
                boolean res = dirFile.mkdirs();
                if (!res) {
                    Logger.logError(LOG_TAG + " unzipEntryFile 创建目录结构失败 return false");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 从服务端获取对应的新模型的版本信息,和本地进行对比.
     * 如果不同则重新下载对应的模型.
     * 从服务器获取的模型信息的结构是:
     * {
     * "index":
     * {
     * "name":"index",
     * "url":"www.baidu.com"
     * "version":1,
     * "md5":"2452452455",
     * "update_time":
     *      ... ...
     * },
     * "zebra": {},
     * "lizard":{}
     * }
     */
    public void checkForUpdates() {
        // The manifest is requested without waiting. When a non-empty raw body arrives, the
        // callback compares it with local data and may start downloads, so the lizard step blocks
        // that callback thread.
        HTTPClient.getInstance().get3(MANIFEST_URL, new LCBSimpleCallBack() {
            @Override
            protected void onRawResponse(String s) {
                super.onRawResponse(s);
                if (!StringUtils.isEmpty(s)) {
                    handleRemoteVersionInfo(s);
                }
            }
        });
    }

    /**
     * hybrid 模型对象
     */

    private static final class HybridModelInfo {

        /**
         * Fields are filled by parseModelInfo from one manifest entry and written back by
         * saveModelVersion under the same name as the key in localVersionInfo.
         */
        String name;//模型名字
        String url;//模型下载路径
        String version;//模型版本号
        String md5;//模型md5值
        String updateTime;//模型更新时间
        long size;//模型大小

        @Override
        public String toString() {
            return "ModelInfo{" +
                    "name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    ", version='" + version + '\'' +
                    ", apkMd5='" + md5 + '\'' +
                    ", update_time='" + updateTime + '\'' +
                    ", size='" + size + '\'' +
                    '}';
        }
    }

    /**
     * 下载并更新单个模块的任务
     */

    private final class UpdateHybridModelTask implements Callable{

        /**
         * Each task holds one model's info and does its download, md5 check and extraction on a
         * pool thread.
         */
        HybridModelInfo info;

        UpdateHybridModelTask(HybridModelInfo hybridModelInfo) {
            info = hybridModelInfo;
        }

        /**
         * Callable is used without a type, so call returns Object; the boxed Boolean is what
         * callers get from Future<Boolean>.get.
         */
        @Override
        public Object call() throws Exception {
            return updateModel();
        }

        // 更新单个模块的任务
        public Boolean updateModel() throws Exception {
            // Returns true only when the model was downloaded with status 200, its md5 matched and
            // every archive entry was extracted.
            boolean result = downloadAndVerifyModel(info);
            return result;
        }
    }
}

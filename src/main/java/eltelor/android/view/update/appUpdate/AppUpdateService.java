/*
 * Downloads the update APK described by AppNewVersionInfo into a fixed folder on external storage,
 * checks it against the expected MD5 and hands it to the installer. onStartCommand copies the
 * stored info, and prepareApkFile fixes the target path. startDownload then either installs an
 * already valid local copy or fetches the file, using the system DownloadManager when its provider
 * is enabled and OkHttp otherwise. The OkHttp path writes on a network thread and posts to a
 * main-looper Handler, which drives a progress notification and, when the copy ends, verification
 * and install. The DownloadManager path ends in a broadcast receiver registered in onCreate.
 */
package eltelor.android.view.update.appUpdate;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.StorageUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AppUpdateService extends Service {

    private static final String TAG = "AppUpdateService:";
    private static final String APK_PREFIX = "lechebang_";
    private static final String INSTALL_DIR = "lechebang/installation";


    public static final int MSG_TOAST = 1000;
    public static final int MSG_DOWNLOAD_START = 250;
    public static final int MSG_VERIFY = 31;
    public static final int NOTIFICATION_ID = 1234567;
    public static final int MSG_STOP_SERVICE = 2000;

    /**
     * Full target path built by prepareApkFile from the version; it stays null if external storage
     * is not mounted.
     */
    private String apkPath;

    /**
     * Copied from AppNewVersionInfo on each start command that is not skipped.
     */
    private String expectedMd5;

    private String downloadUrl;

    private long expectedSize;

    private String version;

    private File apkFile;

    /**
     * Set when a fetch begins and cleared only on OkHttp failures; while it is true, later start
     * commands are ignored.
     */
    private boolean downloading;

    private NotificationManager notificationManager;
    private Notification notification;

    /**
     * Uses the main looper so that notification updates, toasts and stopSelf run on the UI thread
     * even when sent from OkHttp's callback thread. MSG_DOWNLOAD_START carries the content length
     * as a Long in obj, and MSG_TOAST carries a string resource id in arg1.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_STOP_SERVICE:
                    stopSelf();
                    break;

                case MSG_VERIFY:
                    onDownloadFinished();
                    break;

                case MSG_DOWNLOAD_START:
                    long fileLength = (Long) msg.obj;
                    showProgressNotification(fileLength);
                    break;
                case MSG_TOAST:
                    int messageId = msg.arg1;
                    DialogUtils.showMessageRes(BaseApplication.getContext(), messageId);
                    break;
            }
        }
    };

    /**
     * Returns true only when the file's MD5 equals expectedMd5. An empty hash or any exception
     * gives false and leaves the file in place. A mismatch shows a toast and deletes the file, so
     * the next attempt downloads it again.
     */
    private boolean verifyMd5() {
        try {
            String md5 = Md5Util.fileMd5(apkFile);

            if (StringUtils.isEmpty(md5)) {
                return false;
            }

            if (md5.equals(expectedMd5)) {
                Logger.logError(TAG + "MD5校验成功");
                return true;
            } else {
                Logger.logError(TAG + "MD5校验失败");
                Message.obtain(handler, MSG_TOAST, R.string.md5_check_failed, 0).sendToTarget();
                apkFile.delete();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Time of the last progress report, used to throttle updates in writeResponseToFile.
     */
    long lastProgressTime;

    private void writeResponseToFile(InputStream in, long fileLength) throws IOException {
        FileOutputStream outputStream = null;
        try {
            int readLen;
            int length = 0;
            byte[] buf = new byte[1024];
            outputStream = new FileOutputStream(apkPath);
            lastProgressTime = System.currentTimeMillis();
            while ((readLen = in.read(buf)) != -1) {
                outputStream.write(buf, 0, readLen);
                length += readLen;

                // Reports at most about every 3 s, plus once when the byte count reaches the known
                // length, which makes updateProgress send MSG_VERIFY. Example: for a
                // 10,485,760-byte body, progress appears every 3 s until length reaches
                // 10,485,760, then verification runs.
                if (fileLength > 0 && (System.currentTimeMillis() - lastProgressTime > 3000 || length >= fileLength
                        || length == 0)) {
                    updateProgress(length, fileLength);
                    lastProgressTime = System.currentTimeMillis();
                }
            }
            // With an unknown length (contentLength of -1), nothing is reported during the copy.
            // Passing length as both values makes updateProgress send MSG_VERIFY once the stream
            // ends.
            if (fileLength <= 0) {
                updateProgress(length, length);
            }
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * needsDownload may install an existing valid file and return, so downloading is set only once
     * a fetch really starts. Any exception stops the service.
     */
    private void startDownload() {
        try {
            Uri downloadUri;
            // The URL is rewritten to http only for the DownloadManager request; the OkHttp path
            // uses downloadUrl unchanged.
            if (downloadUrl.contains("https")) {
                downloadUri = Uri.parse(downloadUrl.replace("https", "http"));
            } else {
                downloadUri = Uri.parse(downloadUrl);
            }
            if (!needsDownload()) {
                return;
            }

            downloading = true;
            DownloadManager downloadManager = null;
            // A disabled system download provider package sends the download to OkHttp instead.
            int remoteEnable = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (remoteEnable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || remoteEnable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    || remoteEnable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                startOkHttpDownload();
            } else {
                downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                if (downloadManager != null) {
                    // Wi-Fi only, no roaming, with a visible system notification, written straight
                    // to apkFile. Completion arrives through downloadReceiver, not through the
                    // handler.
                    DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                    request.setAllowedOverRoaming(false);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                    request.setVisibleInDownloadsUi(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                    request.setTitle("下载");
                    request.setDescription("正在下载乐车邦最新版本的安装包");
                    request.setDestinationUri(Uri.fromFile(apkFile));
                    downloadManager.enqueue(request);
                } else {
                    startOkHttpDownload();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    /**
     * 使用OkHttp直接下载安装包
     */
    private void startOkHttpDownload() {
        // A request failure, or an IOException while reading, clears downloading and stops the
        // service. MSG_DOWNLOAD_START is sent before writing, so the main looper builds the
        // notification before any refreshProgressNotification runs on it.
        HttpClient.getInstance().get(downloadUrl, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                downloading = false;
                handler.sendEmptyMessage(MSG_STOP_SERVICE);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                InputStream in = null;
                try {
                    in = response.body().byteStream();
                    long fileLength = response.body().contentLength();
                    Message.obtain(handler, MSG_DOWNLOAD_START, 0, 0, fileLength).sendToTarget();
                    writeResponseToFile(in, fileLength);
                } catch (IOException e) {
                    downloading = false;
                    handler.sendEmptyMessage(MSG_STOP_SERVICE);
                } finally {
                    if (response != null) {
                        //别忘了关闭这个流
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * 获取保存apk的目录路径名称
     */
    private void prepareApkFile() {
        // Without mounted external storage, apkPath and apkFile stay unset, a toast is shown and
        // the service stops one second later.
        String sdcardState = Environment.getExternalStorageState();
        boolean sdcardExist = sdcardState.equals(Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            //安装APK的存储路径，保存在公共目录。
            File install = Environment.getExternalStoragePublicDirectory(INSTALL_DIR);
            if (!install.exists() || !install.isDirectory()) {
                install.mkdirs();
            }
            // Example: version 2.3.1 gives <external storage>/INSTALL_DIR/APK_PREFIX +
            // "2.3.1.apk". needsDownload finds a file left by an earlier run for the same version
            // again.
            StringBuilder apkPathBuilder = new StringBuilder();
            apkPathBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            apkPathBuilder.append(File.separator);
            apkPathBuilder.append(INSTALL_DIR);
            apkPathBuilder.append(File.separator);
            apkPathBuilder.append(APK_PREFIX);
            apkPathBuilder.append(version);
            apkPathBuilder.append(".apk");
            apkPath = apkPathBuilder.toString();
            apkFile = new File(apkPath);
        } else {
            Message.obtain(handler, MSG_TOAST, R.string.no_sd_card, 0).sendToTarget();
            handler.sendEmptyMessageDelayed(MSG_STOP_SERVICE, 1000);
        }
    }

    private void installApk() {
        AppUtils.installApk(this, apkPath);
        // Stops the service one second after handing the file to AppUtils.installApk.
        handler.sendEmptyMessageDelayed(MSG_STOP_SERVICE, 1000);
    }

    /**
     * 检测本地是否有同样的安装包，如果有直接安装，没有的话检查磁盘空间大小
     * @return 是否应该开启下载任务
     */
    private boolean needsDownload() {
        // An existing file that passes the MD5 check is installed and no download starts; a
        // failing one has been deleted by verifyMd5 and is fetched again. With no file, the
        // download is refused unless free space is greater than expectedSize, so 50 MB free for a
        // 50 MB APK is refused.
        if (apkFile != null && apkFile.exists()) {
            if (verifyMd5()) {
                installApk();
                return false;
            }
        } else {
            // apk文件不存在，检查磁盘空间大小
            long availableStorage = StorageUtils.getAvailableStorageSize();
            if (availableStorage <= expectedSize) {
                Message.obtain(handler, MSG_TOAST, R.string.no_enough_size, 0).sendToTarget();
                return false;
            }
        }
        return true;
    }

    /**
     * Reached through MSG_VERIFY on the main thread after the OkHttp copy ends. It removes the
     * progress notification before hashing, so a mismatch leaves only the toast.
     */
    protected void onDownloadFinished() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        if (verifyMd5()) {
            installApk();
        }
    }


    /**
     * Hashing runs on a new thread because onReceive is called on the main thread.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (verifyMd5()) {
                            installApk();
                        }
                    }
                }).start();
            }
        }
    };

    /**
     * Called from the network thread. A count that reaches fileLength sends MSG_VERIFY; otherwise
     * the notification text refresh is posted to the main thread.
     */
    protected void updateProgress(final int length, final long fileLength) {
        if (length >= fileLength) {
            handler.sendEmptyMessage(MSG_VERIFY);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshProgressNotification(length, fileLength);
                }
            });
        }
    }

    /**
     * On Android O and later, notifications need a channel, so it creates a low-importance one
     * first. It then posts an ongoing notification with a custom layout showing 0MB of the total.
     * refreshProgressNotification reuses the stored notification and manager.
     */
    protected void showProgressNotification(long fileLength) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //创建notificationChannel,别忘了加上android版本判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "download_lcb";
            String name = "下载信息";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription("下载信息");
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder notificationBuilder;
        String id = "download_lcb";
        notificationBuilder = new NotificationCompat.Builder(this, id);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.app_update_notification);
        views.setTextViewText(R.id.text_progress, String.format(
                getResources().getString(R.string.app_update_download_size),
                "0MB",
                StorageUtils.formatSize(fileLength, false)
        ));
        notificationBuilder.setAutoCancel(false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContent(views);
        notification = notificationBuilder.getNotification();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Edits the stored RemoteViews text and posts again under the same id, replacing the earlier
     * notification, for example with "2.5MB" of "10MB".
     */
    protected void refreshProgressNotification(int length, long fileLength) {
        String fileSizeStr = StorageUtils.formatSize(fileLength, false);
        String fileLengthStr = StorageUtils.formatSize(length, false);
        String progressStr = String.format(getResources().getString(R.string.app_update_download_size),
                fileLengthStr, fileSizeStr);
        notification.contentView.setTextViewText(R.id.text_progress, progressStr);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, mFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (downloading) {
                return super.onStartCommand(intent, flags, startId);
            }

            AppNewVersionInfo appNewVersionInfo = AppNewVersionInfo.getInstance();

            if (appNewVersionInfo != null) {
                downloadUrl = appNewVersionInfo.downloadUrl;
                expectedMd5 = appNewVersionInfo.apkMd5;
                expectedSize = appNewVersionInfo.apkSize;
                version = appNewVersionInfo.version;

                if (StringUtils.isNotEmpty(downloadUrl)) {
                    prepareApkFile();
                    startDownload();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only through startService, so binding returns null.
        return null;
    }
}

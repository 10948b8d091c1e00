/*
 * Handles uncaught JVM exceptions, once install registers it, and exceptions from React Native
 * native modules passed to handleException. An uncaught exception is written to a timestamped log,
 * checked against a one-hour crash-loop window that wipes old logs and caches, then handed to the
 * previous handler or ends the process. JavaScript errors instead trigger bundle reloads or update
 * checks, with crashCount limiting reloads before an update is forced. Analytics reports are sent
 * only when the debug flag is off.
 */
package eltelor.android.view;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.veltelio.TrackAgent;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.JavascriptException;
import com.facebook.react.devsupport.JSException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.bootstrap.ReactUpdater;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.h5.manager.CacheCleaner;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.reactnative.core.BundleLoader;
import eltelor.android.view.reactnative.core.ReactNativeManager;
import eltelor.android.view.utils.PrefsHelper;

public class CrashHandler implements Thread.UncaughtExceptionHandler,NativeModuleCallExceptionHandler{

    private static CrashHandler instance;
    /**
     * Stays null until install runs, in which case uncaughtException ends the process itself.
     */
    private java.lang.Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Bundle reloads are posted to the main thread through this handler instead of running on the
     * reporting thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only increases, so once three general JavascriptExceptions have been handled every later one
     * forces an update check.
     */
    private int crashCount = 0;
    private static final String FIRST_CRASH_TIME_KEY = "prefs_first_crash_time";

    private static final String CRASH_LOG_DIR = AppConstants.ROOT_DIR + "/crash";

    /**
     * The stored time starts a one-hour window: the first crash records it, a crash over an hour
     * later restarts it, and a crash inside the hour deletes old logs and clears caches without
     * moving the start. For example, crashes at 0:00, 0:30 and 0:50 trigger cleanup at 0:30 and
     * 0:50, while one at 1:10 starts a new window.
     */
    private void checkCrashLoop() throws Exception {
        long firstCrashTime = PrefsHelper.getDefaultLong(BaseApplication.getAppContext(),FIRST_CRASH_TIME_KEY,0);
        if(firstCrashTime == 0){
            PrefsHelper.putDefaultLong(BaseApplication.getAppContext(),FIRST_CRASH_TIME_KEY,System.currentTimeMillis());
        }else{
            long now = System.currentTimeMillis();
            if(now - firstCrashTime > 1 * 60 * 60 * 1000){
                PrefsHelper.putDefaultLong(BaseApplication.getAppContext(),FIRST_CRASH_TIME_KEY,now);
            }else{
                deleteOldCrashLogs(now);
                CacheCleaner.clearAllCaches(BaseApplication.getAppContext());
            }
        }

    }

    /**
     * Deletes regular files last modified more than two hours (7,200,000 ms) before now;
     * subdirectories and newer logs stay, and a missing directory is a no-op.
     */
    private void deleteOldCrashLogs(long now) throws Exception {
        File directory = new File(CRASH_LOG_DIR);
        if(directory.exists() && directory.isDirectory()){
            File[] files = directory.listFiles();
            if(files != null && files.length > 0){
                for(File file : files){
                    if(now - file.lastModified() > 2 * 60 * 60 * 1000){
                        if(file.isFile()){
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    public static CrashHandler getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
                return instance;
            }
        }
    }

    private String getTimestamp() {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.CHINESE);
        return sdf.format(now);
    }

    private void writeCrashLog(Throwable throwable) {
        FileWriter fw = null;
        PrintWriter pw = null;
        Writer writer = null;
        try {
            StringBuilder crashReport = new StringBuilder();
            writer = new StringWriter();
        	pw = new PrintWriter(writer);
        	throwable.printStackTrace(pw);
        	Throwable cause = throwable.getCause();
        	int i = 0;
        	// printStackTrace already includes the cause chain; this loop appends each cause again
        	// and stops after 21 causes, so a cyclic chain cannot loop forever.
        	while (cause != null && i <= 20) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
                i++;
        	}
        	crashReport.append(writer.toString() + "\n");
            crashReport.append("UserClientId : ");
            crashReport.append(AppSession.clientId+"\n");
            crashReport.append("User-Agent : ");
            crashReport.append(AppSession.userAgent);
            // Only non-debug builds send the report, with client id and user agent, to
            // MobclickAgent; the file below is written in both cases.
            if (!AppSession.isDebug) {
                // 非Debug状态，上报错误信息
                MobclickAgent.reportError(BaseApplication.getAppContext(), crashReport.toString());
            }
            // 写入文件日志
            String crashFileName = getTimestamp() + "_crash.log";

            File dir = new File(CRASH_LOG_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File crashFile = new File(dir, crashFileName);
            fw = new FileWriter(crashFile);
            fw.write(crashReport.toString());
            fw.close();
        } catch (Exception e) {
            // 写日志失败时忽略
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (pw != null) {
                pw.close();
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 崩溃的次数
     */
    public int getCrashCount() {
        return crashCount;
    }

    /**
     * Saves the previous default handler before replacing it, so uncaughtException can still
     * delegate to it.
     */
    public void install() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void handleException(Exception e) {
        // Crash files for these exceptions are written only in debug builds; exception types other
        // than the two below are just logged.
        Logger.logError("dev------handleException"+e.toString());
        //write crash log to file
        if(AppSession.isDebug){
            writeCrashLog(e);
        }
        if(e instanceof JSException) {
            // A JSException triggers a non-forced update check and, outside debug, an error event;
            // no reload happens.
            ReactUpdater.getInstance().checkUpdate(false);
            if(!AppSession.isDebug) {
                Logger.logError("dev------JSException"+e.toString());
                SensorsTracker.logError(null, "RN", e.toString());
            }
        }else if(e instanceof JavascriptException){
            Logger.logError("dev------JavascriptException"+e.toString());
            // A missing callable module marks Base as not loaded and posts a reload unless one is
            // running or the context is not ready; these errors do not count toward crashCount.
            if (e.toString().contains("not a registered callable module")) {

                if (!ReactNativeManager.isReloading() && ReactNativeManager.getInstance().isContextReady()) {
                    //重新加载bundle
                    Map<String,Boolean> bundles = BundleLoader.getInstance().getLoadedBundles();
                    if(bundles!=null) {
                        bundles.put("Base",false);
                    }
                    mainHandler.post(reloadRunnable);
                }
                if(!AppSession.isDebug) {
                    SensorsTracker.logWarn(null,"RN", e.toString());
                }
            } else {
                // Allows three reload attempts (crashCount 0, 1 and 2), counted even when the
                // reload is skipped; from the fourth error on a forced update check replaces the
                // reload.
                if (crashCount < 3) {
                    if (!ReactNativeManager.isReloading() && ReactNativeManager.getInstance().isContextReady()) {
                        //重新加载bundle
                        Map<String,Boolean> bundles = BundleLoader.getInstance().getLoadedBundles();
                        if(bundles!=null) {
                            bundles.put("Base",false);
                        }
                        mainHandler.post(reloadRunnable);
                    }
                    crashCount++;
                }else{
                    //更新Bundle
                    ReactUpdater.getInstance().checkUpdate(true);
                    if(!AppSession.isDebug) {
                        SensorsTracker.logError(null, "RN", e.toString());
                    }
                }
            }
        }
    }

    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            ReactNativeManager.getInstance().reloadBundle(true);
        }
    };

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            Logger.logError("dev------uncaughtException");
            writeCrashLog(throwable);
            checkCrashLoop();
            // Delegating leaves termination to the saved handler; without one, this waits three
            // seconds, notifies both analytics agents, kills its own process and exits with status
            // 1.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            } else {
                SystemClock.sleep(3000);
                MobclickAgent.onKillProcess(BaseApplication.getAppContext());
                TrackAgent.currentEvent().onKillProcess();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Shares one lazily created main-looper Handler and runs tasks on the main thread, either inline
 * when the caller is already there or by posting.
 */
package eltelor.android.view.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler 与切回主线程执行
 */
public class HandlerUtil {

    private static Handler mainHandler;

    /**
     * synchronized, so concurrent first calls from worker threads create only one Handler.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 在主线程执行：已在主线程时直接执行，否则投递到主线程
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the task finishes before this method returns; from another thread it
        // only runs later, after posting.
        if (isMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }
}

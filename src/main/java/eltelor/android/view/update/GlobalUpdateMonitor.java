/*
 * Listens to both module update managers and turns React update results into work on the React
 * runtime. It acts only on React status changes. A finished asset unzip starts the React context.
 * A successful update marks the Common bundle as not loaded and then reloads. Both actions are
 * posted to the main thread. Call registerListeners and unregisterListeners on the same instance
 * so that the removal matches the earlier add.
 */
package eltelor.android.view.update;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

import eltelor.android.view.h5.util.LogUtil;
import eltelor.android.view.model.LCBModuleInfo;
import eltelor.android.view.reactnative.provider.LCBBundleLoader;
import eltelor.android.view.reactnative.provider.ReactInstanceManagerProvider;
import eltelor.android.view.update.interfaces.IModuleUpdateListener;

public class GlobalUpdateMonitor implements IModuleUpdateListener {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * There is one monitor per thread, not per process: getInstance on two threads returns two
     * monitors, and each can be registered separately.
     */
    private static ThreadLocal<GlobalUpdateMonitor> threadLocalMonitor = new ThreadLocal<>();

    public static GlobalUpdateMonitor getInstance() {
        GlobalUpdateMonitor globalUpdateMonitor = threadLocalMonitor.get();
        if (globalUpdateMonitor == null) {
            globalUpdateMonitor = new GlobalUpdateMonitor();
            threadLocalMonitor.set(globalUpdateMonitor);
        }
        return globalUpdateMonitor;
    }

    @Override
    public void onUpdateStatusChange(UpdateStatus status, StatusType statusType, List<LCBModuleInfo> updatedModuleList) {
        LogUtil.e("onUpdateStatusChange statusType:" + statusType + " isFirstStart:" + status.isFirstStart() + " status:" + status);
        if (statusType != StatusType.React) {
            return;
        }
        // Statuses other than the three handled below are ignored.
        switch (status) {
            case ASSET_UNZIP_SUCCESS:
                LogUtil.e("switch case status:" + status);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ReactInstanceManagerProvider.getInstance().initReactContext();
                    }
                });
                break;
            case UPDATE_SUCCESS_INIT:
            case UPDATE_SUCCESS:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Boolean> bundleMap = LCBBundleLoader.getInstance().getLoadedBundles();
                        if (bundleMap != null) {
                            // Setting Common to false makes the loaded-bundle record show the main
                            // bundle as not loaded before reloadBundle runs.
                            bundleMap.put("Common", false);
                        }
                        ReactInstanceManagerProvider.getInstance().reloadBundle();
                    }
                });
                break;
        }
    }

    /**
     * 注册监听器
     */
    public void registerListeners() {
        HybridModuleUpdateManager.loadLocalVersion().addListener(this);
        ReactModuleUpdateManager.loadLocalVersion().addListener(this);
    }

    /**
     * 解除注册监听器
     */
    public void unregisterListeners() {
        HybridModuleUpdateManager.loadLocalVersion().removeListener(this);
        ReactModuleUpdateManager.loadLocalVersion().removeListener(this);
    }
}

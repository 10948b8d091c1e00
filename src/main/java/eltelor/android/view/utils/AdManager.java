/*
 * Lazily created singleton whose only job is to hand out TTAdNative loaders from the TTAdSdk
 * manager for a given context.
 */
package eltelor.android.view.utils;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲广告管理：提供广告加载对象
 */
public class AdManager {
    /**
     * volatile, so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    private static volatile AdManager instance;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 创建广告加载对象
     */
    public TTAdNative createAdNative(Context context) {
        // Each call asks the SDK for a fresh loader; nothing is cached here.
        TTAdManager adManager = TTAdSdk.getAdManager();
        return adManager.createAdNative(context);
    }
}

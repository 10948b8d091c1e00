/*
 * Sets up the Sophix hot-patch SDK with the app context, version and debug flag, then asks it to
 * query for and load a new patch. loadNewPatch can be called again later to repeat that query. The
 * load-status listener deletes every installed patch when the callback reports code 13.
 */
package eltelor.android.view.patch;

import android.app.Application;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import eltelor.android.view.BuildConfig;

/**
 * 热修复管理类
 */

public class LCBPatchManager {
    /**
     * 初始化热修复
     *
     * @param appVersion  app版本号
     * @param application Application
     */
    public static void init(String appVersion, Application application) {
        // All builder settings are applied before initialize(), and initialize() runs before the
        // first loadNewPatch() call below.
        SophixManager.getInstance().setContext(application)
                .setAppVersion(appVersion)
                .setAesKey(null)
                .setEnableDebug(BuildConfig.debugFlag)
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(int mode, int code, String info, int handlePatchVersion) {
                        // 补丁加载回调通知
                        if (code == 13) {
                            // 删除所有补丁
                            SophixManager.getInstance().cleanPatches();
                        }
                    }

                }).initialize();

        // 查询并加载补丁
        loadNewPatch();
    }

    /**
     * 加载新的补丁文件
     */
    public static void loadNewPatch() {
        SophixManager.getInstance().queryAndLoadNewPatch();
    }


}

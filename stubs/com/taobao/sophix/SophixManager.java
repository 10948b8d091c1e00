// Stand-in for Sophix hot-fix (com.taobao.sophix, not served). There is no patch server here: a patch
// query reports "no new patch" (code 6) through the load listener, and no patch is ever loaded.
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {
    private static final int MODE_LOAD = 0;
    private static final int CODE_REQ_NOUPDATE = 6;
    private static final SophixManager instance = new SophixManager();

    private Application application;
    private String appVersion;
    private String aesKey;
    private boolean enableDebug;
    private PatchLoadStatusListener listener;

    public static SophixManager getInstance() {
        return instance;
    }

    public SophixManager setContext(Application application) {
        this.application = application;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setAesKey(String aesKey) {
        this.aesKey = aesKey;
        return this;
    }

    public SophixManager setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
    }

    public void queryAndLoadNewPatch() {
        if (listener != null) {
            listener.onLoad(MODE_LOAD, CODE_REQ_NOUPDATE, "no new patch", 0);
        }
    }

    public void cleanPatches() {
    }
}

/*
 * Stand-in for the Shanyan (Chuanglan) one-click carrier login SDK's OneKeyLoginManager (not served here).
 * No carrier number can be had: openLoginAuth reports through the OpenLoginAuthListener that the
 * authorisation page is not available (code 1023), so callers fall back to their SMS login.
 */
package com.chuanglan.shanyan_sdk;

import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {

    /** Code the SDK reports when the one-click authorisation cannot be offered. */
    private static final int CODE_NOT_AVAILABLE = 1023;

    private static OneKeyLoginManager instance;

    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;
    private OpenLoginAuthListener openLoginAuthListener;
    private OneKeyLoginListener oneKeyLoginListener;

    private OneKeyLoginManager() {
    }

    public static synchronized OneKeyLoginManager getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginManager();
        }
        return instance;
    }

    public void setAuthThemeConfig(ShanYanUIConfig portraitConfig, ShanYanUIConfig landscapeConfig) {
        this.portraitConfig = portraitConfig;
        this.landscapeConfig = landscapeConfig;
    }

    public void openLoginAuth(boolean finishOnLogin, OpenLoginAuthListener openLoginAuthListener,
                              OneKeyLoginListener oneKeyLoginListener) {
        this.openLoginAuthListener = openLoginAuthListener;
        this.oneKeyLoginListener = oneKeyLoginListener;
        if (openLoginAuthListener != null) {
            openLoginAuthListener.getOpenLoginAuthStatus(CODE_NOT_AVAILABLE,
                    "{\"innerCode\":" + CODE_NOT_AVAILABLE + ",\"innerDesc\":\"one-click login is not available\"}");
        }
    }

    public void finishAuthActivity() {
        // no authorisation page is ever shown
    }

    public void removeAllListener() {
        openLoginAuthListener = null;
        oneKeyLoginListener = null;
    }
}

/*
 * Entry point that lazily creates one MLink bound to the application instance; synchronized so
 * concurrent first calls share it.
 */
package com.lorvirex;

import com.lorvirex.mlink.MLink;

import eltelor.android.view.base.BaseApplication;

/**
 * SDK 入口
 */
public class VelteLioSDK {

    private static MLink mLink;

    public static synchronized MLink getMLink() {
        if (mLink == null) {
            mLink = new MLink(BaseApplication.getInstance());
        }
        return mLink;
    }
}

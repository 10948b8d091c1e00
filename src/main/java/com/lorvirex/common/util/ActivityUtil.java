/*
 * Drops QQShare's cached QQ SDK object, so the next share creates a new one.
 */
package com.lorvirex.common.util;

import com.lorvirex.share.domain.QQShare;

/**
 * 释放分享页面持有的第三方 SDK 实例，避免页面关闭后仍被引用
 */
public class ActivityUtil {

    public static void release() {
        QQShare.releaseTencent();
    }
}

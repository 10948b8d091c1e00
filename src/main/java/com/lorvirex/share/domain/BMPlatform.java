/*
 * Share targets; getPlatformName maps each one to its display string and null to "".
 */
package com.lorvirex.share.domain;

/**
 * 分享平台
 */
public enum BMPlatform {
    PLATFORM_QQ,
    PLATFORM_QZONE,
    PLATFORM_SINAWEIBO;

    public static String getPlatformName(BMPlatform platform) {
        if (platform == null) {
            return "";
        }
        switch (platform) {
            case PLATFORM_QQ:
                return "QQ";
            case PLATFORM_QZONE:
                return "Qzone";
            case PLATFORM_SINAWEIBO:
                return "SinaWeibo";
            // None of the three constants reaches this branch; it gives the method a return on
            // every path.
            default:
                return "";
        }
    }
}

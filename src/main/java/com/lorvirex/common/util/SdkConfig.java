/*
 * Eager singleton holding the app identifiers that QQShare and WeiboShare pass to their SDKs; both
 * are fixed values with no setter.
 */
package com.lorvirex.common.util;

/**
 * SDK 配置：分享所用的第三方平台应用 key
 */
public class SdkConfig {

    private static final SdkConfig instance = new SdkConfig();

    private final String weiboAppKey = "YOUR_WEIBO_APP_KEY";

    private final String qqAppId = "YOUR_QQ_APP_ID";

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return instance;
    }

    public String getWeiboAppKey() {
        return weiboAppKey;
    }

    public String getQQAppId() {
        return qqAppId;
    }
}

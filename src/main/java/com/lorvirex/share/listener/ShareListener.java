/*
 * Share outcome callbacks; QQShare calls one of them when a share ends and then closes its page.
 */
package com.lorvirex.share.listener;

import com.lorvirex.share.ShareError;

/**
 * 分享结果回调
 */
public interface ShareListener {

    void onSuccess(String platformName);

    void onCancel();

    void onError(ShareError error);
}

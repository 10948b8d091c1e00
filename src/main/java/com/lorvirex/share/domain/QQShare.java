/*
 * Sends a QQ friend or Qzone share through the QQ SDK for the Activity it is built with. When the
 * share completes, fails or is cancelled, it reports to the listener and finishes that Activity.
 * The SDK object is created once from SdkConfig's app id and cached in a static field;
 * ActivityUtil.release clears it, and the next share then creates a new one. Both share methods
 * start from the same base parameters and differ only in how the image is passed.
 */
package com.lorvirex.share.domain;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorvirex.common.util.SdkConfig;
import com.lorvirex.share.ShareError;
import com.lorvirex.share.listener.ShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享到 QQ 好友或 QQ 空间，结果通过 ShareListener 回调，完成后关闭分享页面
 */
public class QQShare {

    /**
     * Static, so every QQShare instance shares it; it is created from the application context, not
     * from the Activity.
     */
    private static Tencent tencent;

    private final Activity activity;
    private final String platformName;
    private final ShareListener listener;
    private final ShareData shareData;

    public QQShare(Activity activity, String platformName, ShareListener listener, ShareData shareData) {
        this.activity = activity;
        this.platformName = platformName;
        this.listener = listener;
        this.shareData = shareData;
    }

    public static void releaseTencent() {
        tencent = null;
    }

    private static Tencent getTencent(Activity activity) {
        if (tencent == null) {
            tencent = Tencent.createInstance(SdkConfig.getInstance().getQQAppId(), activity.getApplicationContext());
        }
        return tencent;
    }

    private Bundle buildParams() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // Without shareData only the request type is sent.
        if (shareData != null) {
            params.putString("title", shareData.getTitle());
            params.putString("summary", shareData.getText());
            params.putString("targetUrl", shareData.getUrl());
        }
        return params;
    }

    public void shareToQQ() {
        Bundle params = buildParams();
        // A QQ friend share takes one image URL as a string, added only when it is non-empty.
        if (shareData != null && !TextUtils.isEmpty(shareData.getImageUrl())) {
            params.putString("imageUrl", shareData.getImageUrl());
        }
        getTencent(activity).shareToQQ(activity, params, uiListener);
    }

    public void shareToQzone() {
        Bundle params = buildParams();
        // Qzone takes a list under the same key; when there is no image, an empty list is still
        // sent.
        ArrayList<String> imageUrls = new ArrayList<>();
        if (shareData != null && !TextUtils.isEmpty(shareData.getImageUrl())) {
            imageUrls.add(shareData.getImageUrl());
        }
        params.putStringArrayList("imageUrl", imageUrls);
        getTencent(activity).shareToQzone(activity, params, uiListener);
    }

    /**
     * Each terminal callback finishes the Activity even without a listener, so the share page
     * closes on success, error or cancel; onWarning leaves it open.
     */
    private final IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (listener != null) {
                listener.onSuccess(platformName);
            }
            activity.finish();
        }

        @Override
        public void onError(UiError error) {
            if (listener != null) {
                ShareError shareError = new ShareError();
                // A null error still reaches the listener, with "" as its message.
                shareError.setMessage(error == null ? "" : error.errorMessage);
                listener.onError(shareError);
            }
            activity.finish();
        }

        @Override
        public void onCancel() {
            if (listener != null) {
                listener.onCancel();
            }
            activity.finish();
        }

        @Override
        public void onWarning(int code) {
        }
    };
}

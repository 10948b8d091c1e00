/*
 * Posts the share to Weibo as plain text. Title, text and URL are joined with single spaces,
 * skipping empty parts, and sent through a new Weibo share API registered with SdkConfig's app
 * key. share returns once the request is handed to the SDK; its result is not checked here.
 */
package com.lorvirex.share.domain;

import android.app.Activity;
import android.text.TextUtils;

import com.lorvirex.common.util.SdkConfig;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 分享到新浪微博：标题、文字和链接作为一条微博发送，结果由微博回调分享页面
 */
public class WeiboShare {

    private final Activity activity;
    private final ShareData shareData;

    public WeiboShare(Activity activity, ShareData shareData) {
        this.activity = activity;
        this.shareData = shareData;
    }

    public void share() {
        // A new API object is created on every call; nothing is cached between shares.
        IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, SdkConfig.getInstance().getWeiboAppKey());
        weiboShareAPI.registerApp();

        StringBuilder text = new StringBuilder();
        if (shareData != null) {
            if (!TextUtils.isEmpty(shareData.getTitle())) {
                text.append(shareData.getTitle());
            }
            if (!TextUtils.isEmpty(shareData.getText())) {
                // The separator is added before each later part, so a missing title leaves a
                // leading space: text "Hi" and URL "u" build " Hi u".
                text.append(' ').append(shareData.getText());
            }
            if (!TextUtils.isEmpty(shareData.getUrl())) {
                text.append(' ').append(shareData.getUrl());
            }
        }
        TextObject textObject = new TextObject();
        // trim removes that leading space, so " Hi u" is sent as "Hi u".
        textObject.text = text.toString().trim();

        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = textObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds is the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        weiboShareAPI.sendRequest(activity, request);
    }
}

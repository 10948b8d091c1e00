/*
 * Stand-in for the Sina Weibo SDK's WeiboShareSDK (not served here). There is no Weibo app: the API it makes
 * reports Weibo as not installed and supporting no API level, sends nothing, and answers a share request
 * with a failed response ("Weibo is not available").
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return -1;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                if (activity instanceof IWeiboHandler.Response) {
                    BaseResponse failed = new BaseResponse();
                    failed.errCode = 2;
                    failed.errMsg = "Weibo is not available";
                    ((IWeiboHandler.Response) activity).onResponse(failed);
                }
                return false;
            }
        };
    }
}

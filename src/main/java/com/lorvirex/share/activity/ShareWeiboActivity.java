/*
 * Delegate that runs a Sina Weibo share for a host Activity and reports the result to a static
 * listener. onCreate hides the title bar and calls doShare, which builds and registers the Weibo
 * API with the app key from SdkConfig and starts the share only if the Weibo app is installed. The
 * result comes back as a new intent: onNewIntent passes it to the Weibo API, which calls
 * onResponse on this object. onResponse tells the listener and always finishes the host. The
 * caller sets shareData and listener before launch, and onDestroy clears them.
 */
package com.lorvirex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.lorvirex.common.base.ActivityCallback;
import com.lorvirex.common.util.ActivityUtil;
import com.lorvirex.common.util.Logger;
import com.lorvirex.common.util.SdkConfig;
import com.lorvirex.share.ShareError;
import com.lorvirex.share.listener.ShareListener;
import com.lorvirex.share.domain.BMPlatform;
import com.lorvirex.share.domain.ShareData;
import com.lorvirex.share.domain.WeiboShare;

public class ShareWeiboActivity implements IWeiboHandler.Response, ActivityCallback {

    /**
     * Static so the caller can set it before the host starts; reset to null in onDestroy.
     */
    public static ShareData shareData;
    public static ShareListener listener;
    private Activity mActivity;
    private IWeiboShareAPI iWeiboShareAPI;
    private BMPlatform platform;

    public ShareWeiboActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public void onCreate() {
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        doShare();
    }

    protected void doShare() {
        Bundle bundle = mActivity.getIntent().getExtras();
        // Kept in a field because onNewIntent checks it later to decide whether to route the
        // response.
        platform = (BMPlatform) bundle.get("platform");
        String value = SdkConfig.getInstance().getWeiboAppKey();
        iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, value);
        // The app is registered before the install check and the share, which both use this API
        // instance.
        iWeiboShareAPI.registerApp();
        if (iWeiboShareAPI.isWeiboAppInstalled()) {
            WeiboShare sinaShare = new WeiboShare(mActivity, shareData);
            sinaShare.share();
        } else {
            // Without the Weibo app no share happens, and the activity closes without any listener
            // callback.
            Toast.makeText(mActivity, "Unable to open Weibo.", Toast.LENGTH_SHORT).show();
            Logger.d("There is no Weibo or the version is too low");
            mActivity.finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent is stored first, so getIntent returns the latest one.
        mActivity.setIntent(intent);
        // Only Sina Weibo responses are handed to the SDK; for other platforms the intent is
        // stored but ignored.
        if(platform == BMPlatform.PLATFORM_SINAWEIBO){
            iWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Code 0 reports onSuccess with the Weibo platform name, 1 reports onCancel and 2 reports
        // onError with the SDK message. Any other code skips the listener.
        switch (baseResponse.errCode) {
            case 0:
                if (listener != null) {
                    ShareError errorInfo = new ShareError();
                    errorInfo.setMessage(baseResponse.errMsg);
                    listener.onSuccess(BMPlatform.getPlatformName(BMPlatform.PLATFORM_SINAWEIBO));
                }
                break;
            case 1:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case 2:
                // This exact message makes the code register the app again instead of reporting an
                // error, so the listener gets no callback for it.
                if ("auth faild!!!!".equals(baseResponse.errMsg)) {
                    iWeiboShareAPI.registerApp();
                } else {
                    if (listener != null) {
                        ShareError errorInfo = new ShareError();
                        errorInfo.setMessage(baseResponse.errMsg);
                        listener.onError(errorInfo);
                    }
                }
                break;
        }
        // Runs for every error code, including the re-register case and codes not listed.
        mActivity.finish();
    }

    @Override
    public void onDestroy() {
        ActivityUtil.release();
        shareData = null;
        listener = null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRestart() {
        // When the host restarts after being stopped, it is finished instead of waiting for a
        // response.
        ActivityUtil.release();
        mActivity.finish();
    }

    @Override
    public void onBackPressed() {
    }
}

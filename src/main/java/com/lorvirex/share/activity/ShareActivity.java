/*
 * Delegate that runs a QQ or Qzone share for a host Activity through the ActivityCallback hooks.
 * The caller fills the static shareData and listener before the host starts. onCreate hides the
 * title bar and then shares by the "platform" extra of the launching intent. onDestroy clears both
 * statics so the next share starts empty.
 */
package com.lorvirex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.lorvirex.common.base.ActivityCallback;
import com.lorvirex.common.util.ActivityUtil;
import com.lorvirex.share.listener.ShareListener;
import com.lorvirex.share.domain.BMPlatform;
import com.lorvirex.share.domain.QQShare;
import com.lorvirex.share.domain.ShareData;
import com.lorvirex.share.domain.WeiboShare;

public class ShareActivity implements ActivityCallback {

    /**
     * Static so it can be set before the host activity exists; reset to null in onDestroy,
     * together with listener.
     */
    public static ShareData shareData;
    public static ShareListener listener;
    private Activity mActivity;
    private IWeiboShareAPI iWeiboShareAPI;
    private WeiboShare sinaShare;

    public ShareActivity(Activity act) {
        this.mActivity = act;
    }

    @Override
    public void onCreate() {
        // Android requires window features to be requested before content is added, so this runs
        // before anything else in onCreate.
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        doShare();
    }

    @Override
    public void onResume() {
    }

    protected void doShare() {
        // The launching intent must carry extras; a missing or null "platform" entry makes doShare
        // return without sharing.
        Bundle bundle = mActivity.getIntent().getExtras();
        BMPlatform bmPlatform = (BMPlatform) bundle.get("platform");
        if(bmPlatform == null) return ;
        // Only QQ and Qzone are handled here; any other platform value does nothing.
        switch (bmPlatform) {
            case PLATFORM_QQ:
                // The second argument picks the target name, and the matching shareToQQ or
                // shareToQzone call starts the share.
                QQShare qqShare = new QQShare(mActivity, "QQ", listener, shareData);
                qqShare.shareToQQ();
                break;
            case PLATFORM_QZONE:
                QQShare qzoneShare = new QQShare(mActivity, "Qzone", listener, shareData);
                qzoneShare.shareToQzone();
                break;
        }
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
    public void onNewIntent(Intent arg0) {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRestart() {
        // When the host restarts after being stopped, it is finished rather than sharing again.
        ActivityUtil.release();
        mActivity.finish();
    }

    @Override
    public void onBackPressed() {
    }
}

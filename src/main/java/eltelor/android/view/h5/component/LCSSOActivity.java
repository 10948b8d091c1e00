/*
 * Activity that, on a click, starts Weibo single sign-on and creates the Weibo share API. A valid
 * token received by AuthListener then triggers shareToWeibo, which sends a fixed text message.
 * Share results come back through handleWeiboResponse, called in onClick with the launch intent
 * and in onNewIntent, and onResponse shows them as toasts. onActivityResult forwards the sign-on
 * result to the SsoHandler. shareApi and ssoHandler are created only in onClick, and onNewIntent
 * and shareToWeibo both rely on shareApi.
 */
package eltelor.android.view.h5.component;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 发布到新浪微博
 *
 */
public class LCSSOActivity extends FragmentActivity  implements View.OnClickListener,IWeiboHandler.Response{

    private AuthInfo authInfo;
    private SsoHandler ssoHandler;
    private IWeiboShareAPI shareApi;
    private boolean weiboInstalled;
    private int sdkVersion;
    Oauth2AccessToken accessToken;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2130968622);
    }

    /**
     * Each click replaces the AuthInfo and SsoHandler and restarts authorization with the scopes
     * listed below. The same call also sets shareApi and the cached install and version fields.
     */
    @Override public void onClick(View v) {
        // 配置第三方授权登录信息
        this.authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write," +  // 邮箱授权|私信读取|私信写入
                        "friendships_groups_read,friendships_groups_write," +  // 关注读取|关注写入
                        "statuses_to_me_read,follow_app_official_microblog," +  // 微博读取|关注应用官方帐号
                        "invitation_write"); // 邀请写入
        ssoHandler = new SsoHandler(LCSSOActivity.this, authInfo);

        ssoHandler.authorize(new AuthListener(this));

        // 实例化分享 API
        shareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        shareApi.registerApp();

        // 处理请求intent
        shareApi.handleWeiboResponse(this.getIntent(), this);
        // Cached at click time and read later by shareToWeibo.
        weiboInstalled = shareApi.isWeiboAppInstalled();
        sdkVersion = shareApi.getWeiboAppSupportAPI();
    }

    /**
     * 分享
     */
    final void shareToWeibo() {
        if (!weiboInstalled) {
            Toast.makeText(this, "没有安装新浪微博客户端", Toast.LENGTH_LONG).show();
            return;
        }
        if (!shareApi.isWeiboAppSupportAPI()) {
            Toast.makeText(this, "SDK不支持", Toast.LENGTH_SHORT).show();
            return;
        }

        // The request is sent only when the Weibo app reports a supported API level of at least
        // 10351. Below that level the method returns silently, with no toast.
        if (sdkVersion >= 10351) {
            // 1. 初始化微博的分享消息
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

            TextObject textObject = new TextObject();
            textObject.text = "分享消息";

            weiboMessage.textObject = textObject;

            // 2. 初始化从第三方到微博的消息请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            // 3. 发送请求消息到微博
            shareApi.sendRequest(this, request);
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shareApi.handleWeiboResponse(intent, this);
    }

    // 点击过微博，最终返回结果调用
    @Override public void onResponse(BaseResponse baseResponse) {
        // errCode 0, 1 and 2 show success, cancel and failure toasts, and the failure toast
        // appends errMsg. Any other code shows nothing.
        switch (baseResponse.errCode) {
            case 0:
                Toast.makeText(this, "成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(this, "取消", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, "失败" + baseResponse.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        if (ssoHandler != null) {
            // The sign-on result reaches the SsoHandler only through this call. The call is
            // skipped when no click has created a handler yet.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Static nested class that holds an explicit reference to the activity and uses it to store
     * the token, show toasts and call shareToWeibo.
     */
    static class AuthListener implements WeiboAuthListener {

        final LCSSOActivity activity;

        AuthListener(LCSSOActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(Bundle values) {
            this.activity.accessToken = Oauth2AccessToken.parseAccessToken(values);
            // Sharing starts only when the parsed token is session-valid. Otherwise the failure
            // goes to standard output and no toast is shown.
            if (this.activity.accessToken.isSessionValid()) {
                Toast.makeText(this.activity, "获取token成功", Toast.LENGTH_SHORT).show();
                this.activity.shareToWeibo();
            } else {
                System.out.println("认证失败");
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(this.activity, "取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(this.activity,
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }
    }
}

/*
 * Receives WeChat SDK responses and routes them. A successful auth response yields a code.
 * Depending on a stored preference, that code either starts a WeChat login through
 * ThirdLoginManager or goes to H5PluginBridge to bind WeChat. A failed auth response cancels the
 * login. Share responses report success or failure to H5ShareHelper. The login path shows the
 * login screen's loading overlay, and its callbacks hide it, except when an already-bound account
 * completes login.
 */
package eltelor.android.view.wxapi;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.plugin.H5PluginBridge;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.H5ShareHelper;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.LoginActivity;
import eltelor.android.view.login.LoginManager;
import eltelor.android.view.login.ThirdLoginManager;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.utils.ThirdLoginUtil;

import org.json.JSONObject;

/**
 * 功能：用于微信授权与微信分享后的回调
 */
public class WXEntryActivity extends WXCallbackActivity {

    /**
     * 将微信code交给第三方登录管理处理
     *
     * @param code 微信code
     */
    private void forwardWechatCode(String code) {
        // Empty codes are ignored here; loginWithWechat would otherwise report them as a cancelled
        // login.
        if (!StringUtils.isEmpty(code)) {
            loginWithWechat(code);
        }
    }

    /**
     * 通过微信code获取信息
     *
     * @param code 微信code
     */
    private void loginWithWechat(String code) {
        if (!StringUtils.isEmpty(code)) {
            // The login activity may be null, so every overlay call below checks it first.
            final LoginActivity loginActivity = BaseApplication.getInstance().getLoginActivity();

            if (null != loginActivity) {
                loginActivity.showLoadingOverlay();
            }

            ThirdLoginManager.getInstance().loginWithWechat(code,
                    new ThirdLoginManager.ThirdLoginCallback() {
                        @Override
                        public void onSuccess(int code, Bundle responses) {
                            // Result code 1 means the WeChat account is already bound, so the
                            // response bundle becomes JSON and login is completed. Any other code
                            // hides the overlay and opens the number binding screen instead.
                            // Exceptions are only logged.
                            try {
                                // 1：该微信已绑定
                                if (code == 1) {
                                    JSONObject obj = ThirdLoginManager.getInstance()
                                            .bundleToJson(responses);
                                    Logger.logDebug("wechat_bound" + obj.toString());
                                    ThirdLoginUtil.getInstance(WXEntryActivity.this)
                                            .completeThirdLogin(obj);
                                } else {
                                    if (null != loginActivity) {
                                        loginActivity.hideLoadingOverlay();
                                    }

                                    ThirdLoginManager.getInstance().openBoundNumActivity(responses);
                                }
                            } catch (Exception e) {
                                Logger.logDebug(e.toString());
                            }
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            try {
                                // A failed WeChat login is reported as a cancellation. A dialog
                                // appears on the current activity only when the failure carries a
                                // message.
                                LoginManager.getInstance().onLoginCancelled();

                                if (null != loginActivity) {
                                    loginActivity.hideLoadingOverlay();
                                }

                                if (!StringUtils.isEmpty(message)) {
                                    DialogUtils.showDialog(BaseApplication.getInstance().getCurrentActivity(),
                                            message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // An empty code is treated as a cancelled login.
            LoginManager.getInstance().onLoginCancelled();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Auth responses close this activity first, and any error code is treated as a cancelled
        // login.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            this.finish();

            if (resp.errCode != BaseResp.ErrCode.ERR_OK) { //取消或者拒绝都会返回errCode -4和 -2
                LoginManager.getInstance().onLoginCancelled();
            } else {
                // Round-tripping through a Bundle turns the generic response into a SendAuth.Resp
                // so its code field can be read.
                Bundle bundle = new Bundle();
                resp.toBundle(bundle);
                SendAuth.Resp wxResp = new SendAuth.Resp(bundle);
                // A stored type of 0, which is also the default when the preference is absent,
                // means login. Any other value means binding WeChat.
                String code = wxResp.code;

                //区分绑定手机的微信还是登陆的微信
                if (PrefsHelper.getDefaultInt(WXEntryActivity.this,
                        "prefs_open_wechat_type", 0) == 0) {
                    Logger.logDebug("wechat_info_login");
                    loginWithWechat(code);
                } else {
                    Logger.logDebug("wechat_info_bind" + code);
                    H5PluginBridge.getInstance().bindWechat(code);
                }

                // The type is reset to 0 after each successful auth, so a later auth defaults to
                // login unless the value is set again.
                PrefsHelper.putDefaultInt(WXEntryActivity.this,
                        "prefs_open_wechat_type", 0);
            }
        }

        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            this.finish();
            H5ShareHelper.getInstance().onShareResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
        }

        // Also closes the activity for response types that neither branch handles.
        this.finish();
    }

}

/*
 * Drives third-party sign-in through the WeChat and QQ SDKs and hands the outcome to the login
 * screen and LoginManager. For QQ, loginQQ passes the listener to the SDK, and the listener's
 * subclass calls handleQqAuthResult. That method stores the token on the shared Tencent client and
 * asks ThirdLoginManager for a server login, which either ends in completeThirdLogin or opens the
 * phone-binding page. For WeChat, this class only sends the auth request. State lives in static
 * fields shared by every caller, and loginQQ must run before a QQ result arrives because
 * handleQqAuthResult uses tencent.
 */
package eltelor.android.view.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.UUID;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.LoadingDialogHelper;
import eltelor.android.view.login.LoginActivity;
import eltelor.android.view.login.LoginManager;
import eltelor.android.view.login.ThirdLoginManager;

import org.json.JSONObject;

/**
 * 类描述：第三方登録工具类（目前集成了微信和QQ登录）
 */

public class ThirdLoginUtil {

    private static IWXAPI wxApi;//微信
    public static Tencent tencent;//qq登录
    private static ThirdLoginUtil instance;
    /**
     * Context for the WeChat API and for resources; both the constructor and getInstance overwrite
     * it, so it holds whichever Context was passed most recently.
     */
    private static Context context;
    /**
     * Toggle that loginQQ reads when a QQ session is already valid; loginQQ alternates it and
     * onCancel resets it.
     */
    private static boolean logoutPending;
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Listener passed to every QQ login call; it is an AuthSwitchListener, so successful responses
     * reach handleQqAuthResult.
     */
    public IUiListener listener;

    /**
     * Lazily creates the shared instance, then stores ctx as the Context whenever it differs. The
     * first call's constructor has already stored ctx, so, provided ctx is not null, equals always
     * has a stored value to run on.
     */
    public static ThirdLoginUtil getInstance(Context ctx) {
        if (instance == null) {
            instance = new ThirdLoginUtil(ctx);
        }
        // 当前传入的Context与保存的Context不相同的时候,就进行更新操作
        if (!context.equals(ctx)) {
            context = ctx;
        }

        return instance;
    }

    public ThirdLoginUtil(Context context) {
        this.listener = new AuthSwitchListener(this);
        // The this. qualifier still writes the static field, so building any further instance also
        // changes the Context the singleton uses.
        this.context = context;
    }

    public void loginWeChat() {
        // 封装数据
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Each request carries a new random UUID as its state value.
        req.state = UUID.randomUUID().toString();

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        }
        // Registration repeats on every call, not only when the API object is first created.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // When WeChat is not installed, no request is sent, so this branch shows a toast and
        // clears the login screen's loading overlay itself.
        if (!wxApi.isWXAppInstalled()) {
            final Resources resources = context.getResources();
            final Toast toast = Toast.makeText(BaseApplication.getInstance(), resources.getString(R.string.weixin_not_installed_attention), Toast.LENGTH_SHORT);
            toast.show();
            LoginActivity mLoginActivity = BaseApplication.getInstance().getLoginActivity();
            mLoginActivity.hideLoadingOverlay();
        } else {
            // 向微信发送电请求
            wxApi.sendReq(req);
        }
    }

    /**
     * 启动QQ登录
     */
    public void loginQQ(Activity mActivity) {
        Logger.logDebug("startQQ");
        // A null Activity ends the call before the SDK client is created or the toggle changes.
        if (mActivity == null) {
            return;
        }
        // The Tencent client is built once from the application Context and is reused by
        // handleQqAuthResult.
        if (tencent == null) {
            //参数1 申请的AppId，参数2 Context 上下文
            tencent = Tencent.createInstance(QQ_APP_ID, mActivity.getApplicationContext());
        }

        //判断是否登录了QQ
        if (!tencent.isSessionValid()) {
            //login 监听qq登录是否被拒绝or异常
            tencent.login(mActivity, "all", listener);
            // A login from an invalid session always resets the toggle.
            logoutPending = false;
            Logger.logDebug("SDKQQAgentPref, FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        } else {//已经登录
            // With a valid session, taps alternate between two actions. Example: flag false gives
            // a plain login and sets the flag to true; the next tap logs out, logs in again and
            // sets the flag back to false.
            if (logoutPending) {
                tencent.logout(mActivity);
                tencent.login(mActivity, "all", listener);
                logoutPending = false;
                Logger.logDebug("SDKQQAgentPref ,FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
            } else {
                Logger.logDebug("logout" + SystemClock.elapsedRealtime());
                tencent.login(mActivity, "all", listener);
                logoutPending = true;
            }
        }
    }

    /**
     * 处理qq成功的返回结果
     */
    public static void handleQqAuthResult(JSONObject object) {

        // A missing key makes getString throw, and the catch only prints it, so an incomplete
        // response leaves any overlay or dialog as it was.
        try {
            String strToken = object.getString("access_token");
            String expires = object.getString("expires_in");
            String openId = object.getString("openid");
            // The SDK is updated and a server login is started only when the token, expiry and
            // openid are all non-empty; otherwise only the loading dialog is dismissed.
            if (!TextUtils.isEmpty(strToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                // tencent must already exist from loginQQ, because this method does not create it.
                tencent.setAccessToken(strToken, expires);
                tencent.setOpenId(openId);
                // QQ 授权成功
                final LoginActivity mLoginActivity = BaseApplication.getInstance().getLoginActivity();
                if (mLoginActivity != null)
                    mLoginActivity.showLoadingOverlay();
                // loginState 1 means the account is ready, so the bundle is converted to JSON and
                // goes to completeThirdLogin. Any other state hides the overlay and opens the
                // phone-binding page with the same bundle.
                ThirdLoginManager.getInstance().loginWithQQ(strToken, openId, new ThirdLoginManager.ThirdLoginCallback() {
                    @Override
                    public void onSuccess(int loginState, Bundle bundle) {
                        if (loginState == 1) {
                            JSONObject jsonObject = ThirdLoginManager.getInstance().bundleToJson(bundle);
                            // The singleton is looked up again with the current Context, which
                            // stores that Context before completion runs.
                            ThirdLoginUtil.getInstance(BaseApplication.getInstance().getCurrentContext()).completeThirdLogin(jsonObject);
                        } else {// 还没有绑定手机号码
                            if (mLoginActivity != null)
                                mLoginActivity.hideLoadingOverlay();
                            Logger.logDebug("未绑定手机号码，正在跳转到绑定页面");
                            ThirdLoginManager.getInstance().openBoundNumActivity(bundle);

                        }
                    }

                    @Override
                    public void onFailure(int loginState, String data) {
                        // A non-empty failure message appears in a dialog on the current Activity;
                        // the overlay is hidden in either case.
                        if(!StringUtils.isEmpty (data))
                        {
                            DialogUtils.showDialog (BaseApplication.getInstance().getCurrentActivity(), data);
                        }
                        if (mLoginActivity != null)
                            mLoginActivity.hideLoadingOverlay();
                    }
                });
            } else {
                //关闭dialog
                LoadingDialogHelper.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 登录成功通知H5
     */

    public void completeThirdLogin(final JSONObject orig) {
        try {
            // A null result skips the login handoff and only dismisses the loading dialog.
            if (orig != null) {
                // After 600 ms on HandlerUtil's handler, the result goes to LoginManager first.
                // Then the login screen, if it still exists, has its overlay hidden and is
                // finished.
                HandlerUtil.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoginManager.getInstance().handleLoginResult(orig);
                        LoginActivity activity = BaseApplication.getInstance().getLoginActivity();
                        if (activity != null) {
                            activity.hideLoadingOverlay();
                            activity.finish();
                        }
                        Logger.logDebug("第三方平台登陆完毕，回调给H5的数据为：" + String.valueOf(orig));
                    }
                }, 600);
            } else {
                //关闭dialog
                LoadingDialogHelper.dismiss();
            }
        } catch (Exception e) {
            Logger.logDebug(e.toString());
        }
    }

    /**
     * 自定义IUiListener监听类
     */
    public class BaseUiListener implements IUiListener {

        /**
         * Screens the SDK response: null or an empty JSON object stops here, and a non-JSON object
         * makes the cast throw, which is caught. Anything else goes to doComplete. The class is
         * non-static, so each listener belongs to a ThirdLoginUtil instance.
         */
        @Override
        public void onComplete(Object response) {
            try {
                Logger.logDebug("ThirdLoginUtil  QQ BaseUiListener doComplete");
                if (null == response) {
                    return;
                }
                JSONObject jsonResponse = (JSONObject) response;
                if (jsonResponse.length() == 0) {
                    return;
                }
                doComplete((JSONObject) response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The default hook only logs; subclasses such as AuthSwitchListener override it to act on
         * the JSON.
         */
        protected void doComplete(JSONObject values) {
            Logger.logDebug("ThirdLoginUtil  QQ BaseUiListener doComplete");
        }

        /**
         * Error and cancel both dismiss the login screen's wait dialog and show a dialog only when
         * AppSession.isDebug is set. Any exception inside is caught and printed, so none escapes
         * into the SDK.
         */
        @Override
        public void onError(UiError e) {
            try {
                Logger.logDebug("ThirdLoginUtil  QQ BaseUiListener onError" + e);
                LoginActivity mLoginActivity = BaseApplication.getInstance().getLoginActivity();
                mLoginActivity.dismissWaitDialog();
                if (AppSession.isDebug) {
                    DialogUtils.showDialog(BaseApplication.getInstance().getCurrentActivity(), "onError: " + e.errorDetail);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            try {
                Logger.logDebug("ThirdLoginUtil  QQ BaseUiListener onCancel");
                LoginActivity mLoginActivity = BaseApplication.getInstance().getLoginActivity();
                mLoginActivity.dismissWaitDialog();
                if (AppSession.isDebug) {
                    DialogUtils.showDialog(BaseApplication.getInstance().getCurrentActivity(), "用户取消");
                }
                // Cancelling clears the toggle, so the next tap with a valid session makes a plain
                // login rather than a logout and re-login.
                if (logoutPending) logoutPending = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onWarning(int arg0) {
            Logger.logDebug("ThirdLoginUtil  QQ BaseUiListener onWarning");
        }
    }

}

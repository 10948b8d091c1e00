/*
 * Runs the app's login screen. On create it applies the one-key login UI config and immediately
 * opens the SDK authorization page; if that page cannot open, it switches to LCLoginActivity. When
 * the user completes one-key login, the SDK result is a JSON string whose token is exchanged
 * through ThirdLoginManager.flashLogin. The server reply is then passed to
 * LoginManager.handleLoginResult, which also finishes this activity. Buttons start WeChat or
 * mobile-number login, and QQ results come back through onActivityResult. One wait dialog is
 * shared by every flow and is dismissed on pause, restart and destroy, and on resume after a
 * WeChat hand-off.
 */
package eltelor.android.view.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMShareAPI;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.event.PageEvent;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.widget.LoadingDialogHelper;
import eltelor.android.view.utils.ShanYanUiConfigUtils;
import eltelor.android.view.utils.ThirdLoginUtil;
import eltelor.android.view.widget.ResizableImageView;

import org.json.JSONException;

/**
 * 登录界面
 */

public class LoginActivity extends BaseFragmentActivityForMW implements View.OnClickListener{
    /**
     * Message ids for the auto-scroll loop in onHandleMessage. Each case re-posts its own id, so
     * once one is sent it repeats every 8 ms until the message is removed.
     */
    private static final int MSG_SCROLL_FIRST = 0x10001;
    private static final int MSG_SCROLL_SECOND = 0x10011;

    private ScrollView scrollView;
    private ImageView headerImage;
    private LinearLayout contentLayout;
    private ResizableImageView logoImage;
    
    /**
     * Created lazily by showWaitDialog and reused afterwards. It is not cancelable, so the user
     * cannot close it by back or outside touch while a login call runs.
     */
    private Dialog waitDialog;
    /**
     * Set just before handing off to WeChat, because no callback in this class closes the wait
     * dialog for that flow; onResume checks it when the user comes back.
     */
    private boolean wechatLoginPending = false;

    /**
     * Exchanges a one-key token for a session. On success the loading overlay is dropped and shown
     * again 700 ms later on the handler, while LoginManager processes the reply. On failure the
     * message is posted to the handler, and this activity is finished on the UI thread.
     */
    private void loginWithToken(final Activity activity, String token) {
        showWaitDialog();
        ThirdLoginManager.getInstance().flashLogin(token, new ThirdLoginManager.LoginCallback() {
            @Override
            public void onSuccess(int code, org.json.JSONObject object) {
                LoadingDialogHelper.dismiss();
                final org.json.JSONObject object1 = object;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogHelper.show(activity);
                        Logger.logError("LOGIN_INFO");
                        LoginManager.getInstance().handleLoginResult(object1);
                    }
                }, 700);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Any queued message with the same what is removed first, so only the latest
                // failure message stays queued.
                handler.removeMessages(-2023406815);
                handler.obtainMessage(-2023406815, message).sendToTarget();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog();
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * Only the token field of the SDK's JSON string is forwarded. If parsing fails or the field is
     * absent, an empty token is still passed on, and the server call decides the outcome.
     */
    private void handleShanyanToken(final Activity activity, int code, String token) {
        Logger.logError("shanyan---token:   ");
        String mToken = "";
        try {
            org.json.JSONObject obj = new org.json.JSONObject(token);
            if (obj.has("token")) {
                mToken = obj.getString("token");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loginWithToken(activity, mToken);
    }

    /**
     * Sets the authorization page's UI config before opening it, then starts one-key login with
     * this activity as host.
     */
    private void initView() {
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ShanYanUiConfigUtils.createLoginUiConfig(getApplicationContext()), null);
        startOneClickLogin(this);
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so lifecycle callbacks
     * can call it repeatedly.
     */
    public void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Closes the shared LoadingDialogHelper overlay, which is separate from waitDialog.
     * LoginManager calls this before finishing the activity.
     */
    public void hideLoadingOverlay() {
        LoadingDialogHelper.dismiss();
    }

    /**
     * The first listener reports whether the authorization page opened; any code other than 1000
     * opens LCLoginActivity and finishes the host. The second listener reports the user's login
     * action: 1000 passes the result to handleShanyanToken, and any other code finishes the host
     * and tears down the SDK page and its listeners.
     */
    public void startOneClickLogin(final Activity activity) {
        showWaitDialog();
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                try {
                    if (code != 1000 && activity != null) {
                        LoginActivity.this.startActivity(new Intent(activity, LCLoginActivity.class));
                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                try {
                    if (code == 1000) {
                        handleShanyanToken(activity, code, result);
                    } else {
                        if (activity != null) {
                            activity.finish();
                        }
                        OneKeyLoginManager.getInstance().finishAuthActivity();
                        OneKeyLoginManager.getInstance().removeAllListener();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On each tick the view scrolls down one pixel; when the offset equals the logo height it
     * jumps back to the top, which makes an endless loop. Both ids behave the same.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case MSG_SCROLL_FIRST:
                if (scrollView.getScrollY() == logoImage.getHeight()) {
                    scrollView.scrollTo(0, 0);
                } else {
                    scrollView.scrollBy(0, 1);
                }
                handler.sendEmptyMessageDelayed(MSG_SCROLL_FIRST, 8);
                break;
            case MSG_SCROLL_SECOND:
                if (scrollView.getScrollY() == logoImage.getHeight()) {
                    scrollView.scrollTo(0, 0);
                } else {
                    scrollView.scrollBy(0, 1);
                }
                handler.sendEmptyMessageDelayed(MSG_SCROLL_SECOND, 8);
                break;
        }
    }

    /**
     * Inflates the dialog once and shows it only when hidden, so back-to-back calls from
     * startOneClickLogin and loginWithToken leave a single dialog on screen. Exceptions are
     * printed and ignored.
     */
    public void showWaitDialog() {
        try {
            if (waitDialog == null) {
                waitDialog = new Dialog(this, R.style.Dialog);
                waitDialog.setContentView(View.inflate(this, R.layout.layout_wait_dialog, null));
                waitDialog.setCancelable(false);
                waitDialog.setCanceledOnTouchOutside(false);
            }
            if (!waitDialog.isShowing()) {
                waitDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingOverlay() {
        LoadingDialogHelper.show(this);
    }

    /**
     * Checks for the WeChat app first. If it is missing, a toast is shown and the dialog is
     * closed. Otherwise the pending flag is set before handing off to ThirdLoginUtil, so onResume
     * can clear the dialog when the user returns.
     */
    public void loginWithWechat() {
        try {
            showWaitDialog();
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            if (!api.isWXAppInstalled()) {
                Resources res = getResources();
                Toast.makeText(BaseApplication.getInstance(), res.getString(R.string.weixin_not_installed_attention), Toast.LENGTH_SHORT).show();
                dismissWaitDialog();
                return;
            }

            wechatLoginPending = true;
            ThirdLoginUtil.getInstance(this).loginWeChat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results with request code 11101 go to the Tencent login handler together with
     * ThirdLoginUtil's listener, creating a Tencent instance if ThirdLoginUtil holds none. Every
     * result also reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11101) {
            Tencent tencent = ThirdLoginUtil.tencent;
            if (tencent == null) {
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            }
            try {
                tencent.handleLoginData(data, ThirdLoginUtil.getInstance(LoginActivity.this).listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The back icon finishes the page and reports a cancel, so a waiting JS callback receives a
     * failure. The mobile button opens LCLoginActivity without finishing this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                LoginManager.getInstance().onLoginCancelled();
                break;
            case R.id.btn_login_wechat:
                EventTracker.sendEvent(this, "login_weixin");
                SensorsTracker.trackOrderClick("\u5fae\u4fe1\u767b\u5f55");
                loginWithWechat();
                break;
            case R.id.btn_login_mobile:
                EventTracker.sendEvent(this, "lcb_login");
                SensorsTracker.trackOrderClick("\u624b\u673a\u53f7\u7801\u767b\u5f55");
                startActivity(new Intent(LoginActivity.this, LCLoginActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Registers itself with BaseApplication so LoginManager can later find and finish it. initView
     * then starts one-key login straight away, with no tap needed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        BaseApplication.getInstance().setLoginActivity(this);
        EventTracker2.reportPid("10023");
        setPageName("10023");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API and both dialogs. SDK teardown errors are ignored, so destroy
        // always completes.
        UMShareAPI.get(this).release();
        LoadingDialogHelper.dismiss();
        dismissWaitDialog();
        PageEvent.onPagePause(this);
        try {
            OneKeyLoginManager.getInstance().finishAuthActivity();
            OneKeyLoginManager.getInstance().removeAllListener();
        } catch (Exception e) {
        }
    }

    /**
     * The back key does the same as the icon_back button, finish plus onLoginCancelled, and
     * consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            LoginManager.getInstance().onLoginCancelled();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the wait dialog when the screen leaves the foreground, for example during the
        // hand-off to another app.
        dismissWaitDialog();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dismissWaitDialog();
    }

    /**
     * After a WeChat hand-off the user returns here. The flag makes sure the wait dialog is closed
     * once and then reset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PageEvent.onPageResume(this);
        if (wechatLoginPending) {
            dismissWaitDialog();
            wechatLoginPending = false;
        }
    }

}

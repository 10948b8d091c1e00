/*
 * Runs the native phone login screen that an H5 page opens through H5LoginPlugin: the user signs
 * in with a phone number plus an SMS or voice code, or through QQ, Weibo or WeChat. onClick reads
 * the inputs, clears pending handler work, then either calls a request method or posts a message
 * code to the handler, which dispatches to requestSmsCode, requestVoiceCode, requestSmsLogin, the
 * countdown, the captcha dialog or an error tip. LoginHttpManager callbacks post back through the
 * same handler so UI changes run on its thread. When the server demands a picture captcha,
 * loginMode (200 for SMS, 0 for voice) decides which request verifyCaptcha retries. A successful
 * SMS login reports to H5LoginPlugin.onLoginSuccess and finishes; the back key or back button
 * reports onLoginFailed.
 */
package eltelor.android.view.h5.component.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import eltelor.android.view.LCConfig;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.component.BaseApplication;
import eltelor.android.view.h5.manager.LoginHttpManager;
import eltelor.android.view.h5.plugin.H5LoginPlugin;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.LogUtil;
import eltelor.android.view.h5.util.StringUtil;
import eltelor.android.view.h5.widget.CustomDialog;
import eltelor.android.view.h5.widget.LCAlertDialog;
import eltelor.android.view.h5.widget.LCEditText;
import eltelor.android.view.h5.widget.LCValidationButton;
import eltelor.android.view.utils.ThirdLoginUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5--原生通用的登录页面，支持图片验证码
 */
public class LCLoginActivity extends BaseFragmentActivityForMW implements View.OnClickListener, LCValidationButton.LCTimeOutListener {
    /**
     * Button that requests the SMS code; this activity registers as its LCTimeOutListener, so its
     * timeout comes back through showTimeOutDialog.
     */
    LCValidationButton validationButton;
    RelativeLayout voiceLayout, voiceTipLayout;
    Button loginButton;
    TextView voiceTipText;
    /**
     * Built lazily by showCaptchaDialog and reused while non-null; only message 65544 sets it back
     * to null, which forces a rebuild on the next show.
     */
    Dialog captchaDialog;
    ImageView captchaImage;
    EditText captchaInput;
    /**
     * Shared by SMS login and the QQ, Weibo and WeChat logins; onResume and onDestroy dismiss it.
     */
    private Dialog loadingDialog;
    private LCEditText phoneEdit, passwordEdit;
    // 0表示发完语音信息显示，200表示显示倒计时
    int loginMode = 0;
    String captchaId;                   // 图形验证码id
    /**
     * Trimmed text the user typed into the captcha dialog.
     */
    String captchaCode;
    /**
     * "result" field from a voice request made with a captcha; when non-empty, message 65542 shows
     * it in place of msg.obj.
     */
    String voiceCode;
    /**
     * Refreshed by readInputs at the start of every onClick; the request methods read these
     * fields, not the edit views.
     */
    private String phone, password;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes with no case are ignored.
            switch (msg.what) {
                case 65539:// 请求失败提示
                    // A failure with a null message gives no tip.
                    if (msg.obj != null)
                        UIUtils.a(LCLoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
                    break;
				case 65540:// 短信验证
                    requestSmsCode();
					break;
                case 65541:// 语音验证
                    requestVoiceCode();
                    break;
                case 65552:// 手机登陆
                    MobclickAgent.a(LCLoginActivity.this, "lcb_login");
                    requestSmsLogin();
                    break;
                case 65542:// 语音验证成功
                    // Without a captcha-backed voiceCode, the text comes from msg.obj, the
                    // server's "result" string; an empty value keeps whatever text was shown
                    // before.
                    if (StringUtil.isEmpty(voiceCode)) {
                        if (msg.obj != null) {
                            String value = msg.obj.toString();
                            if (!StringUtil.isEmpty(value))
                                voiceTipText.setText(value);
                        }
                    } else
                        voiceTipText.setText(voiceCode);
                    voiceTipLayout.setVisibility(View.VISIBLE);
                    // Re-enables the voice entry that requestVoiceCode disabled before its
                    // request.
                    voiceLayout.setClickable(true);
                    break;
                case 65545:// 开始倒计时
                    startCountdown();
                    break;
                case 65543:// 需要图形验证码
                    // msg.obj is the token from needGraphisValidationCode; it becomes the
                    // captchaId used in the image URL and sent back with the typed code.
                    captchaId = msg.obj.toString();
                    // The voice request has ended by asking for a captcha, so the entry is usable
                    // again.
                    voiceLayout.setClickable(true);
                    showCaptchaDialog();
                    break;
                case 65544:// 关闭图形验证码弹窗
					// Sent by the dialog's cancel button; dropping the reference means the next
					// showCaptchaDialog builds a fresh dialog.
					if (captchaDialog != null && captchaDialog.isShowing()) {
						captchaDialog.dismiss();
                        captchaDialog = null;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because every findViewById there depends
        // on it.
        setContentView(R.layout.h5_activity_login);
        BaseApplication.getInstance().addActivity(this);
        initViews();
    }

    private void initViews() {
        // 标题
		RelativeLayout rlTitlebar = (RelativeLayout) findViewById(R.id.titlebar);
        View tvTitle = rlTitlebar.findViewById(R.id.title);
        rlTitlebar.setVisibility(View.VISIBLE);
        ((TextView) tvTitle.findViewById(R.id.title)).setText(R.string.h5_txt_login);
        rlTitlebar.findViewById(R.id.submit);
        rlTitlebar.findViewById(R.id.back).setOnClickListener(this);
        // 输入
        phoneEdit = (LCEditText) findViewById(R.id.phone_edit);
        passwordEdit = (LCEditText) findViewById(R.id.password_edit);
        // 布局
        validationButton = (LCValidationButton) findViewById(R.id.validate);
        loginButton = (Button) findViewById(R.id.login);
        voiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
        voiceTipLayout = (RelativeLayout) findViewById(R.id.voice_tip_layout);
        voiceTipText = (TextView) findViewById(R.id.voice_tip_text);
        // 监听
        phoneEdit.setOnClickListener(this);
        passwordEdit.setOnClickListener(this);
        // Timeouts from the validation button arrive in showTimeOutDialog.
        validationButton.setLCTimeOutListener(this);
        validationButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        voiceTipLayout.setOnClickListener(this);
        findViewById(R.id.privacy_layout).setOnClickListener(this);
        // 右上角
        rlTitlebar.findViewById(R.id.submit).setOnClickListener(this);
        rlTitlebar.findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.iv_login_wx).setOnClickListener(this);
        findViewById(R.id.iv_login_wb).setOnClickListener(this);
        findViewById(R.id.iv_login_qq).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.log("LCLoginActivity:keyCode:" + keyCode);
        // The back key is always consumed: the plugin is told the login failed before the activity
        // finishes, so the H5 caller always gets an outcome, and returning true keeps super from
        // handling it as well.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // back键
                H5LoginPlugin.getInstance().onLoginFailed();
                finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /******************************************** 校验 ********************************************/

    private void readInputs() {
        // Trimming means a number typed with stray spaces still passes checkPhone; a null view
        // leaves the previous value in place.
        if (phoneEdit != null)
            phone = phoneEdit.getEditorText().trim();
        if (passwordEdit != null)
            password = passwordEdit.getEditorText().trim();
    }

    /**
     * Returns true only for a non-empty string that StringUtil.isPhoneNumber accepts; the empty
     * and malformed cases each pass a different tip string to UIUtils and log, then return false.
     */
    private boolean checkPhone(String phoneNumber) {
        boolean flag = false;
        if (StringUtil.isEmpty(phoneNumber)) {
            // 手机号码为空
            UIUtils.a(this, R.string.h5_tip_null_phone, Toast.LENGTH_SHORT);
            LogUtil.log("LCLoginActivity:手机号码为空");
        } else if (StringUtil.isPhoneNumber(phoneNumber))
            flag = true;
        else {
            // 手机号码不正确
            UIUtils.a(this, R.string.h5_tip_error_phone, Toast.LENGTH_SHORT);
            LogUtil.log("LCLoginActivity:手机号码不正确");
        }
        return flag;
    }

    /*********************************************** loading *******************************************/
    @Override
    protected void onResume() {
        // Returning from a third-party login app or another screen resumes here, which clears any
        // spinner left by showLoading.
        super.onResume();
        LogUtil.log("LCLoginActivity:onResume");
        dismissLoading();
    }

    @Override
    public void showLoading() {
        try {
            // Built once and reused; it cannot be cancelled by back or by an outside touch, so it
            // stays up until code dismisses it. Exceptions while building or showing it are only
            // printed.
            if (loadingDialog == null) {
                loadingDialog = new Dialog(this, R.style.h5_style_progress_loading);
                loadingDialog.setContentView(View.inflate(this, R.layout.h5_view_common_loading, null));
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoading() {
        // Does nothing when the dialog was never built or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**************************************** SSO回调 ******************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QQ and Weibo checks are independent, and super still receives every result
        // afterwards.
        LogUtil.log("LCLoginActivity:LCLoginActivity onActivityResult  requestCode " + requestCode + " resultCode " + resultCode);
        // QQ登录回调
        if (requestCode == 11101) {
            // When ThirdLoginUtil holds no Tencent instance, a new one is created with the
            // application context, and the result data goes to it together with ThirdLoginUtil's
            // shared qqLoginListener.
            Tencent tencent = ThirdLoginUtil.tencent;
            if (tencent == null)
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            tencent.a(data, ThirdLoginUtil.getInstance((Context) this).qqLoginListener);
        }

        // 微博SSO授权回调
        if (requestCode == 32973) {
            // The SSO handler exists only once ThirdLoginUtil has set it up; when it is null the
            // Weibo result is skipped.
            SsoHandler ssoHandler = ThirdLoginUtil.getInstance((Context) this).ssoHandler;
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loginByQq() {
        // The spinner is shown first; it is cleared when the activity resumes after the QQ flow
        // returns. Exceptions from starting the login are only printed.
        try {
            showLoading();
            ThirdLoginUtil.getInstance((Context) this).qqLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginByWeibo() {
        // Same pattern as the QQ login: the spinner goes up, then ThirdLoginUtil starts the Weibo
        // flow, and onResume clears the spinner on return.
        try {
            showLoading();
            ThirdLoginUtil.getInstance((Context) this).weiboLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginByWeChat() {
        try {
            showLoading();
            // A new WeChat API object is created on each tap and used only to check whether the
            // app is installed.
            IWXAPI weChatApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            // 判断是否安装了微信
            boolean installed = weChatApi.isWXAppInstalled();
            // No WeChat login starts in this branch, so the spinner is dismissed here instead of
            // waiting for onResume; the tip goes through the application context.
            if (!installed) {// 提示用户安装微信
                Resources resources = getResources();
                Toast.makeText(BaseApplication.getInstance(), resources.getString(R.string.h5_tip_no_weichat), Toast
                        .LENGTH_SHORT).show();
                dismissLoading();
            } else
                ThirdLoginUtil.getInstance((Context) this).weChatLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************* 初始化View监听 **********************************************/

    @Override
    public void onClick(View view) {
        // Inputs are read first so every request path below sees the current text.
        readInputs();
        // Drops every queued message and posted runnable, so a new tap cancels work still waiting
        // from an earlier one, including the 700 ms delayed success step in requestSmsLogin if it
        // has not yet run.
        handler.removeCallbacksAndMessages(null);
        switch (view.getId()) {
            case R.id.iv_login_qq:
                loginByQq();
                break;
            case R.id.iv_login_wb:
                loginByWeibo();
                break;
            case R.id.iv_login_wx:
                loginByWeChat();
                break;
            case R.id.voice_layout:
                // Setting mode 0 here makes a captcha demanded by this request retry the voice
                // code.
                loginMode = 0;
                requestVoiceCode();
                break;
            case R.id.login:
                // 手机登录
                handler.sendEmptyMessage(65552);
                break;
            case R.id.validate:
                // 获取短信验证码
                loginMode = 200;
                handler.sendEmptyMessage(65540);
				break;
            case R.id.back:
                // onBackPressed runs before the plugin is told about the failure.
                onBackPressed();
                H5LoginPlugin.getInstance().onLoginFailed();
                break;
            case R.id.privacy_layout:
                openUserAgreement();
                break;
        }
    }

    /****************************************** 短信 语音 图片验证码 ************************************************/
    public void showAlert() {
        // Public wrappers around the static LCAlertDialog show and dismiss.
        LCAlertDialog.show(this);
    }

    public void hideAlert() {
        LCAlertDialog.dismiss();
    }

    // socket语音验证码
    final void requestVoiceCode() {
        // An invalid phone stops here after checkPhone's tip, with no request sent.
        if (!checkPhone(phone))
            return;
        // Disabled to block repeat taps; doFail, message 65542 and message 65543 each re-enable
        // it.
        voiceLayout.setClickable(false);
        LoginHttpManager.getInstance().requestVoiceCode(phone, new LoginHttpManager.SmsLoginHttpCallBack() {
            @Override
            protected void needGraphisValidationCode(String token) {
                LogUtil.log("LCLoginActivity:语音验证码:======needGraphisValidationCode======");
                // A captcha asked for during a voice request must retry the voice request, so the
                // mode is reset to 0 before the dialog opens.
                loginMode = 0;
                handler.removeMessages(65543);
                handler.obtainMessage(65543, token).sendToTarget();
            }

            @Override
            public void doFail(int code, String msg) {
                LogUtil.log("LCLoginActivity:voiceValidate:======doFail======");
                voiceLayout.setClickable(true);
                handler.removeMessages(65539);
                handler.obtainMessage(65539, msg).sendToTarget();
            }

            @Override
            public void doSuccess(int code, JSONObject json) {
                LogUtil.log("LCLoginActivity:语音验证码:======doSuccess======");
                handler.removeMessages(65542);
                // optString yields an empty string when "result" is missing, and the handler then
                // keeps the previous tip text.
                handler.obtainMessage(65542, json.optString("result")).sendToTarget();
            }
        });
    }

    /********************************************* 短信登录 *****************************************************/
    // 短信登陆 socket
    final void requestSmsLogin() {
        // An invalid phone gets two messages, checkPhone's tip and the DialogUtils message; an
        // empty code field gets one message and no request.
        if (checkPhone(phone)) {

            if (StringUtil.isEmpty(password))
                DialogUtils.showMessage(getResources().getString(R.string.h5_tip_input_code));
            else {
            // 获取 ：1.手机号码 2.短信验证码
            loginButton.setClickable(false);
            showLoading();
                LoginHttpManager.getInstance().smsLogin(phone, password, new LoginHttpManager.SmsLoginHttpCallBack() {
                @Override
                public void doFail(int code, String msg) {
                    // The error tip goes through the handler, while the spinner and button are
                    // restored on the UI thread.
                    handler.removeMessages(65539);
                    handler.obtainMessage(65539, msg).sendToTarget();
                    runOnUiThread(new Runnable() {
                        @Override
                            public void run() {
                            dismissLoading();
                                if (loginButton != null) {
                                    loginButton.setClickable(true);
                                }
                            }
                        });
                }

                @Override
                public void doSuccess(int code, final JSONObject json) {
                    // On success the button is re-enabled at once, but the loading dialog stays
                    // up; onDestroy dismisses it after finish.
                    LCAlertDialog.dismiss();
                        // 短信验证成功
                        if (loginButton != null) {
                            loginButton.setClickable(true);
                        }
                        // Posted on the handler, so a removeCallbacksAndMessages in onClick or
                        // onDestroy before the 700 ms pass cancels the finish and the success
                        // report.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LCAlertDialog.show(LCLoginActivity.this);
                                // finish runs before the plugin receives the server's JSON object
                                // unchanged.
                                LCLoginActivity.this.finish();
                                // 获取用户已登陆状态返回给h5页面
                                H5LoginPlugin.getInstance().onLoginSuccess(json);
                                LogUtil.log("LCLoginActivity handler LCLoginActivity.this.finish()");
                            }
                        }, 700);
                    }
                });
            }
        } else
            DialogUtils.showMessageRes(this, R.string.h5_tip_phone_invalid);
    }

    /********************************************* 短信验证码 *****************************************************/
// 短信验证码 socket
    final void requestSmsCode() {
        // An invalid phone only gets checkPhone's tip; nothing is sent.
        if (checkPhone(phone)) {
            LoginHttpManager.getInstance().requestSmsCode(phone, new LoginHttpManager.SmsLoginHttpCallBack() {

                @Override
                public void doFail(int code, final String msg) {
                    LogUtil.log("LCLoginActivity:======短信验证码=====doFail:" + msg);
                    // Once any captcha has been demanded, captchaId is non-empty, and this
                    // callback then shows no tip and leaves the button as it is.
                    if (!StringUtil.isEmpty(captchaId)) {
                        // 图形验证码不为空
                    } else {
                        // 第一次获取短信验证码 开启事件
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (validationButton != null)
                                    validationButton.setClickable(true);
                                UIUtils.a(LCLoginActivity.this, msg, Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }

                @Override
                public void doSuccess(int code, JSONObject json) {
                    LogUtil.log("LCLoginActivity:======短信验证码=====doSuccess:" + json);
                    // Success starts the countdown through message 65545, with any earlier copy of
                    // that message removed first.
                    handler.removeMessages(65545);
                    handler.sendEmptyMessage(65545);
                }

                @Override
                protected void needGraphisValidationCode(final String token) {
                    // 需要填入图形验证码
                    LogUtil.log("LCLoginActivity:======短信验证码=====需要图片验证码，token:" + token);
                    // Mode 200 makes verifyCaptcha resend the SMS code with the captcha.
                    loginMode = 200;
                    handler.removeMessages(65543);
                    handler.obtainMessage(65543, token).sendToTarget();
                }
            });
        }
    }

    final void startCountdown() {
        validationButton.showTimeOut();
        // Focus moves to the code field so the SMS code can be typed right away.
        passwordEdit.requestFocus();
    }


    // 图形验证码
    final void showCaptchaDialog() {
        // The dialog is built once, while each call clears the input and reloads the image. For
        // example, a captchaId of "abc" loads the base URL followed by "captcha/abc" into
        // captchaImage through Picasso.
        try {
            if (captchaDialog == null) {
                captchaDialog = new Dialog(this, R.style.h5_style_progress_loading);
                View view = View.inflate(this, R.layout.h5_view_common_capthcha, null);
                captchaImage = (ImageView) view.findViewById(R.id.hifive_captcha_image);
                captchaInput = (EditText) view.findViewById(R.id.hifive_captcha_input);
                TextView refreshButton = (TextView) view.findViewById(R.id.cancel);
                TextView confirmButton = (TextView) view.findViewById(R.id.confirm_done);
                captchaDialog.setContentView(view);
                // Back can close the dialog, but an outside touch cannot; closing it with back
                // keeps captchaDialog non-null, so it is reused.
                captchaDialog.setCancelable(true);
                captchaDialog.setCanceledOnTouchOutside(false);
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Despite its name, this button only posts 65544, which closes the dialog
                        // and drops the reference.
                        handler.sendEmptyMessage(65544);
                    }
                });
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed code is checked together with the current captchaId.
                        captchaCode = captchaInput.getText().toString().trim();
                        verifyCaptcha(captchaCode, captchaId);
                    }
                });
            }
            captchaInput.setText("");
            String url = LCConfig.getInstance().getBaseUrl() + "captcha/" + captchaId;
            LogUtil.log("LCLoginActivity:图形验证码的url:" + url);
            Picasso.with(this).load(url).into(captchaImage);
            if (!captchaDialog.isShowing()) {
                captchaDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void verifyCaptcha(String code, String cde) {
        // When the code or the token is empty, a tip is shown and the dialog stays open.
        if (StringUtil.isEmpty(code))
            UIUtils.a(this, R.string.h5_tip_input_code, Toast.LENGTH_SHORT);
        else if (StringUtil.isEmpty(cde)) {
            UIUtils.a(this, R.string.h5_tip_plz_refresh_captcha, Toast.LENGTH_SHORT);
            LogUtil.log("LCLoginActivity:图片验证码token为空");
        } else {
            // Past both checks the dialog is hidden but kept for reuse, and the request follows
            // the mode.
            if (captchaDialog != null && captchaDialog.isShowing())
                captchaDialog.dismiss();
            // SMS path: success starts the countdown, while failure posts 65540, which reruns
            // requestSmsCode and can reopen the captcha dialog with a new token.
            if (loginMode == 200)
                LoginHttpManager.getInstance().requestSmsCodeWithCaptcha(phone, cde, code, new LoginHttpManager.SmsGraphisHttpCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        handler.removeMessages(65545);
                        handler.sendEmptyMessage(65545);
                    }

                    @Override
                    public void onFail(String msg) {
                        handler.removeMessages(65540);
                        handler.sendEmptyMessage(65540);
                    }
                });
            else
                LoginHttpManager.getInstance().requestVoiceCodeWithCaptcha(phone, cde, code, new LoginHttpManager.SmsGraphisHttpCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            voiceCode = object.optString("result");
                            handler.removeMessages(65542);
                            handler.sendEmptyMessage(65542);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        handler.removeMessages(65541);
                        handler.sendEmptyMessage(65541);
                    }
                });
        }
    }

    // 用户协议
    private void openUserAgreement() {
        // The page settings go into a nested Bundle stored under the "localArgu" extra, not onto
        // the intent directly.
        Intent intent = new Intent(this, LCUserAgreementActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("local", true);
        bundle.putString("localPath", "file:///android_asset/userservice.html");
        bundle.putString("title", "示例应用用户协议");
        bundle.putBoolean("bGoneFlag", true);
        intent.putExtra("localArgu", bundle);
        startActivity(intent);
    }
    // timeout retry

    @Override
    public void showTimeOutDialog() {
        try {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(R.string.h5_tip_cut_operate);
            builder.setPositiveButton(R.string.h5_txt_reget_check_code, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) {
                        dialog.dismiss();
                        voiceLayout.performClick();
                    }
                }
            });
            builder.setNegativeButton(R.string.h5_txt_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            CustomDialog normalDialog = builder.create();
            normalDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The alert and loading dialogs are dismissed so they do not outlive the activity's
        // window, and queued handler work is cleared so no callback touches the destroyed views.
        super.onDestroy();
        LCAlertDialog.dismiss();
        dismissLoading();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}

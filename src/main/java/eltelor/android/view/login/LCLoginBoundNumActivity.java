/*
 * Binds a mobile number for a user arriving from third-party authorization: it reads a
 * ThirdLoginModel from the intent extras, shows the URL-decoded third-party nickname, lets the
 * user request an SMS or voice verification code, and submits the number and code through
 * ThirdLoginManager.bindMobile. Network callbacks post what codes on handler, and onHandleMessage
 * dispatches them to update the nickname label, the voice-code notice and a picture-captcha
 * dialog. When a code request answers onVerifyRequired, captchaAction records which request raised
 * it (1 SMS, 2 voice), so submitBind can repeat that request with the captcha token and the typed
 * answer. On a successful bind the token, userInfo and oauthUser JSON are merged into the server
 * result before the page finishes and LoginManager.handleLoginResult receives it.
 */
package eltelor.android.view.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.net.URLDecoder;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.activities.SwipeBackActivity;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.CommonDialog;
import eltelor.android.view.h5.widget.LCEditText;
import eltelor.android.view.h5.widget.LCTimeButton;
import eltelor.android.view.model.ThirdLoginModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, countdown-timeout listener and password text watcher, so
 * onClick, showRetryDialog and onTextChanged receive events from the views wired up in initView.
 */
public class LCLoginBoundNumActivity extends SwipeBackActivity implements View.OnClickListener, LCTimeButton.TimeoutListener, TextWatcher {
    /**
     * Private what codes that the callbacks below put on handler messages; onHandleMessage
     * switches on them.
     */
    private static final int LOGIN_SEND_VOICEACCESS_FAIL = 65539;
    private static final int LOGIN_SEND_VOICE_ACCESS = 65542;
    private static final int LOGIN_VALIDATE_CHECK = 65543;
    private static final int LOGIN_HIDDEN_VALIDATE_CHDE = 65544;
    private static final int LOGIN_CHANGE_NICKNAME = 65552;

    private String logTag = "LCLoginBoundNumActivity";
    private LCEditText mobileEdit;
    private LCEditText passwordEdit;
    private LCTimeButton verifyCodeButton;
    private CheckBox serviceCheckBox, protocolCheckBox;
    private TextView loginButton, protocolText;
    /**
     * userJson, userInfoJson and oauthUserJson are parsed from thirdLoginModel in submit; the
     * latter two are merged into the bind result, while userJson only supplies registerIp.
     */
    private JSONObject userJson = null;
    private String registerIp = "";
    private CommonDialog tipsDialog;
    private JSONObject userInfoJson = null;
    private JSONObject oauthUserJson = null;
    private RelativeLayout voiceCodeLayout, phoneTipsLayout;
    private ImageView backIcon;
    private TextView nicknameText, phoneNumText;
    private String mobileNumber, voiceResult;
    private View marginView;
    private ThirdLoginModel thirdLoginModel;

    /**
     * Third-party token copied from thirdLoginModel in submit; while it stays empty, bindMobile
     * receives an empty token and none is added to the result.
     */
    private String token = "";

    /**
     * 第三方授权跳转过来
     */
    private void readThirdLoginData() {
        Bundle bundle = getIntent().getExtras();
        // An intent without extras leaves thirdLoginModel null, which makes sendNickname do
        // nothing and makes submit bind with an empty registerIp and token.
        if (bundle == null) {
            return;
        }
        thirdLoginModel = (ThirdLoginModel) bundle.getSerializable("data");
        if (thirdLoginModel != null) {
            Logger.logError(logTag + "==>" + thirdLoginModel.toString());
        }
    }

    /**
     * Only clickability changes, not appearance, so the button looks the same whether or not taps
     * reach submit.
     */
    private void setLoginEnabled(boolean isEnable) {
        loginButton.setClickable(isEnable);
    }

    /**
     * 发送昵称
     */
    private void sendNickname() {
        // Runs on every onResume, so returning to the page reparses oauthUser and posts the
        // nickname again; LOGIN_CHANGE_NICKNAME is handled by sendChangeNickname.
        if (thirdLoginModel != null && thirdLoginModel.getOauthUser() != null) {
            try {
                JSONObject object = new JSONObject(thirdLoginModel.getOauthUser());
                Message msg = new Message();
                // A missing nickname key posts an empty string, which sendChangeNickname ignores,
                // leaving the label hidden.
                msg.obj = object.has("nickname") ? object.optString("nickname") : "";
                msg.what = LOGIN_CHANGE_NICKNAME;
                handler.sendMessage(msg);
            } catch (JSONException e) {
                // Malformed oauthUser JSON only prints the stack trace; no message is posted.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logError(logTag + " super.onCreate 前 " + System.currentTimeMillis());
        super.onCreate(savedInstanceState);
        Logger.logError(logTag + " super.onCreate 后 " + System.currentTimeMillis());
        setContentView(R.layout.activity_boundnum_bind);
        // initView runs before readThirdLoginData, and both complete before onResume, so
        // sendNickname sees the loaded model and a non-null nicknameText.
        initView();
        readThirdLoginData();
        setPageName("10072");
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendNickname();
    }

    private void initView() {
        backIcon = (ImageView) findViewById(R.id.icon_back);
        nicknameText = (TextView) findViewById(R.id.loginickname);
        // Stays hidden until sendChangeNickname has a decoded, non-empty nickname to show.
        nicknameText.setVisibility(View.GONE);
        mobileEdit = (LCEditText) findViewById(R.id.mobilenum);
        mobileEdit.setOnClickListener(this);
        passwordEdit = (LCEditText) findViewById(R.id.passwordtext);

        marginView = findViewById(R.id.view_margin);
        setMarinTop2(marginView);

        passwordEdit.setOnClickListener(this);
        verifyCodeButton = (LCTimeButton) findViewById(R.id.verificationcodebutton);
        verifyCodeButton.setOnClickListener(this);
        verifyCodeButton.setLcTimeOutListener(this);

        //返回
        backIcon.setOnClickListener(this);
        // The countdown button is given a label for before the countdown, a suffix for while it
        // runs, and a length of 60 * 1000, i.e. 60000.
        verifyCodeButton.setTextAfter("秒").setTextBefore("获取验证码").setLenght(60 * 1000);
        protocolCheckBox = (CheckBox) findViewById(R.id.userprotocolImg);
        phoneTipsLayout = (RelativeLayout) findViewById(R.id.phonenumtipsLayout);
        phoneNumText = (TextView) findViewById(R.id.phonenum);
        phoneTipsLayout.setOnClickListener(this);
        serviceCheckBox = (CheckBox) findViewById(R.id.userservice_checkbox);
        serviceCheckBox.setOnClickListener(this);
        // Starts checked; submit consults protocolCheckBox, not this box.
        serviceCheckBox.setChecked(true);
        loginButton = (TextView) findViewById(R.id.layout_login_button);
        loginButton.setOnClickListener(this);
        protocolText = (TextView) findViewById(R.id.userprotocolContent);
        //添加语音验证码、
        voiceCodeLayout = (RelativeLayout) findViewById(R.id.voiceverificationcodeLayout);
        voiceCodeLayout.setOnClickListener(this);
        // Only the password field reports text changes to this activity, so onTextChanged
        // re-evaluates the login button on password edits alone.
        passwordEdit.setEditorWatchListener(this);
        // The span ranges are fixed character offsets into login_know_protocol, characters 6 to 14
        // for the user agreement and 16 to 24 for the privacy policy (end exclusive), so rewording
        // that string requires new offsets.
        SpannableStringBuilder spannableStr = new SpannableStringBuilder(getResources().getString(R.string.login_know_protocol));
        // LinkMovementMethod is what lets taps on the ClickableSpans reach their onClick methods.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        spannableStr.setSpan(new UserAgreementSpan(), 6, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new PrivacyPolicySpan(), 16, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        protocolText.setText(spannableStr);
    }

    /**
     * Span over the user-agreement words; it records a click event and opens the same page as
     * openUserAgreement.
     */
    private class UserAgreementSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            SensorsTracker.trackOrderClick("示例车服用户协议");
            openUserAgreement();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overriding without calling the base method sets only the link colour, so the span
            // text is not underlined.
            ds.setColor(ContextCompat.getColor(LCLoginBoundNumActivity.this, R.color.login_get_code));
        }
    }

    private class PrivacyPolicySpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            SensorsTracker.trackOrderClick("示例车服隐私政策");
            // Uses the same extras layout as openUserAgreement, a Bundle under localArgu holding
            // local, localPath, title and bGoneFlag, differing only in page path and title.
            Intent intent = new Intent(LCLoginBoundNumActivity.this, LCUserAgreementActivity.class);
            Bundle data = new Bundle();
            data.putBoolean("local", true);
            data.putString("localPath", "https://m.autohelper.example/qq/user/privacy/index");
            data.putString("title", "示例车服隐私政策");
            data.putBoolean("bGoneFlag", true);
            intent.putExtra("localArgu", data);
            LCLoginBoundNumActivity.this.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(LCLoginBoundNumActivity.this, R.color.login_get_code));
        }
    }

    private void openUserAgreement() {
        // Packs the page path, title and two flags into one Bundle stored under the localArgu
        // extra; the privacy span uses the same keys.
        Intent intent = new Intent(LCLoginBoundNumActivity.this, LCUserAgreementActivity.class);
        Bundle data = new Bundle();
        data.putBoolean("local", true);
        data.putString("localPath", "https://m.autohelper.example/qq/user/protocol/index");
        data.putString("title", "示例车服用户协议");
        data.putBoolean("bGoneFlag", true);
        intent.putExtra("localArgu", data);
        LCLoginBoundNumActivity.this.startActivity(intent);
    }

    private void setupTitleBar(View titleBarView) {
        // Clicks on the left title button reach onClick, which shares the finish case with
        // icon_back.
        titleBarView.findViewById(R.id.common_titleview_btn_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_titleview_btn_left:
            case R.id.icon_back:
                finish();
                break;
            case R.id.layout_login_button:
                submit();
                break;
            case R.id.userprotocolContent:
                SensorsTracker.trackOrderClick("用户协议");
                openUserAgreement();
                break;
            case R.id.verificationcodebutton:
                // mobileNumber is re-read on each request, so later callbacks and submitBind use
                // the number present when a code was last requested.
                mobileNumber = mobileEdit.getEditorText();
                if (!StringUtils.isEmpty(mobileNumber)) {
                    passwordEdit.requestFocus();
                    if (verifyCodeButton != null) {
                        // Starts the countdown and blocks further taps before the request goes
                        // out; a failure puts the button back through resetState.
                        verifyCodeButton.setIsStartTimer(true);
                        verifyCodeButton.setClickable(false);
                    }
                    requestValidateCode();
                    break;
                }
                // With an empty number the timer flag is cleared so no countdown runs, and only a
                // toast is shown.
                verifyCodeButton.setIsStartTimer(false);
                DialogUtils.showToast("手机号不能为空");
                break;
            case R.id.voiceverificationcodeLayout:
                SensorsTracker.trackOrderClick("语音验证码");
                mobileNumber = mobileEdit.getEditorText();
                if (!StringUtils.isEmpty(mobileNumber)) {
                    // The voice entry stays unclickable until sendVoiceAccess, a failure callback
                    // or a captcha prompt makes it clickable again.
                    voiceCodeLayout.setClickable(false);
                    requestVoiceCode();
                    break;
                }
                DialogUtils.showToast("手机号不能为空");
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void requestValidateCode() {
        // Sends empty captcha token and answer on the first attempt; if the server asks for a
        // picture captcha, onVerifyRequired opens the dialog and submitBind repeats the call with
        // both filled in.
        ThirdLoginManager.getInstance().sendBindSms(mobileNumber, "", "",
                new ThirdLoginManager.LoginCallback() {
                    @Override
                    public void onSuccess(int code, final JSONObject json) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                verifyCodeButton.setClickable(false);
                            }
                        });
                    }

                    @Override
                    protected void onVerifyRequired(String captchaToken) {
                        // Removing any pending LOGIN_VALIDATE_CHECK first keeps only the newest
                        // captcha token queued.
                        handler.removeMessages(LOGIN_VALIDATE_CHECK);
                        handler.obtainMessage(LOGIN_VALIDATE_CHECK, captchaToken).sendToTarget();
                        // Marks the SMS request as the captcha source, so submitBind resends
                        // through sendBindSms.
                        captchaAction = 1;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (verifyCodeButton != null) {
                            // Posting to the button runs resetState on the view's UI thread rather
                            // than on the callback's thread.
                            verifyCodeButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    verifyCodeButton.resetState();
                                }
                            });
                        }

                        // Empty server messages show nothing; others appear as a toast in the
                        // current context.
                        if (!StringUtils.isEmpty(message)) {
                            DialogUtils.showToastText(BaseApplication.getInstance().getCurrentContext(), message);
                        }
                    }
                });
    }

    /**
     * 获取语音验证码
     */
    private void requestVoiceCode() {
        ThirdLoginManager.getInstance().sendBindVoiceSms(mobileNumber, "", "",
                new ThirdLoginManager.LoginCallback() {
                    @Override
                    public void onSuccess(int code, JSONObject json) {
                        handler.removeMessages(LOGIN_SEND_VOICE_ACCESS);
                        handler.sendEmptyMessage(LOGIN_SEND_VOICE_ACCESS);
                        // voiceResult holds the server's result text, which sendVoiceAccess puts
                        // into phoneNumText.
                        voiceResult = json.optString("result");
                    }

                    @Override
                    protected void onVerifyRequired(String captchaToken) {
                        handler.removeMessages(LOGIN_VALIDATE_CHECK);
                        handler.obtainMessage(LOGIN_VALIDATE_CHECK, captchaToken).sendToTarget();
                        // Marks the voice request as the captcha source, so submitBind resends
                        // through sendBindVoiceSms.
                        captchaAction = 2;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        voiceCodeLayout.setClickable(true);
                        handler.removeMessages(LOGIN_SEND_VOICEACCESS_FAIL);
                        handler.obtainMessage(LOGIN_SEND_VOICEACCESS_FAIL, message)
                                .sendToTarget();
                    }
                });
    }


    @Override
    public void showRetryDialog() {
        try {
            tipsDialog = new CommonDialog(this);
            CommonDialog.AlertDialogBuilder alertBuilder = new CommonDialog.AlertDialogBuilder(this);
            alertBuilder.setTitle(R.string.login_dialog_tips).setPositiveButton(R.string.login_wait_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (tipsDialog != null) {
                        tipsDialog.dismiss();
                    }
                }
            }).setNegativeButton(R.string.login_validate_by_voice, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (tipsDialog != null) {
                        tipsDialog.dismiss();
                        voiceCodeLayout.performClick();
                    }
                }
            });
            // create() replaces the CommonDialog built above, so tipsDialog refers to the dialog
            // that is shown and that both buttons dismiss.
            tipsDialog = alertBuilder.create();
            tipsDialog.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only logged.
            Logger.logError(e.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enables login only when both the password text s and the mobile text are non-empty; for
        // example mobile empty and password 1 keeps it disabled. Mobile edits do not call this, so
        // the state stays as last computed from a password edit.
        if (s != null && s.length() > 0 && mobileEdit.getEditorText() != null && mobileEdit.getEditorText().length() > 0) {
            setLoginEnabled(true);
        } else {
            setLoginEnabled(false);
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Base handling runs first, then codes posted by the callbacks in this class are
        // dispatched; other codes fall through unchanged.
        super.onHandleMessage(msg);
        switch (msg.what) {
            case LOGIN_CHANGE_NICKNAME:
                sendChangeNickname(msg);
                break;
            case LOGIN_SEND_VOICE_ACCESS:
                sendVoiceAccess();
                break;
            case LOGIN_VALIDATE_CHECK:
                showValidateCheckDialog(msg);
                break;
            case LOGIN_HIDDEN_VALIDATE_CHDE:
                // Nulling the dialog after the cancel button makes showCaptchaDialog build a fresh
                // one on the next prompt.
                if (captchaDialog != null && captchaDialog.isShowing()) {
                    captchaDialog.dismiss();
                    captchaDialog = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示第三方昵称
     */
    private void sendChangeNickname(Message msg) {
        // msg.obj is the nickname string posted by sendNickname, possibly empty.
        String nickname = (String) msg.obj;
        if (!StringUtils.isEmpty(nickname)) {
            try {
                // Decodes percent escapes as UTF-8, e.g. Tom%20Lee becomes Tom Lee; a malformed
                // escape throws, is caught below, and leaves the label hidden.
                String nicknameU = URLDecoder
                        .decode(nickname, "utf-8");
                if (!StringUtils.isEmpty(nicknameU)) {
                    // Formatted through R.string.nickname with StringUtils.toDisplayText applied
                    // to the decoded name.
                    nicknameText.setText(String.format(BaseApplication.getInstance().getBaseContext().getString(R.string.nickname),
                            StringUtils.toDisplayText(nicknameU)));
                    nicknameText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 语音验证码结果
     */
    private void sendVoiceAccess() {
        // Puts the last voiceResult into phoneNumText, then shows a custom-layout toast centred
        // vertically and stretched across the width.
        phoneNumText.setText(voiceResult);
        Toast toast = new Toast(this);
        toast.setView(View.inflate(this, R.layout.layout_toast, null));
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.show();
        // Restores the voice entry that onClick made unclickable before the request.
        voiceCodeLayout.setClickable(true);
    }

    /**
     * captchaToken names the captcha image and is sent back together with validateCode, the answer
     * typed into the dialog.
     */
    private String captchaToken, validateCode;
    private Dialog captchaDialog;
    ImageView captchaImage;
    EditText captchaInput;
    //图形验证码触发来源：1 短信验证码接口，2 语音验证码接口
    int captchaAction = 0;

    /**
     * 验证图片验证码
     */
    private void showValidateCheckDialog(Message msg) {
        // The token arrives as msg.obj from onVerifyRequired; the voice entry is made clickable so
        // the user can retry if the captcha is abandoned.
        captchaToken = msg.obj.toString();
        voiceCodeLayout.setClickable(true);
        showCaptchaDialog();
    }

    /**
     * 验证图片验证码
     */
    private void showCaptchaDialog() {
        try {
            // The dialog and its views are built once and reused until the cancel path nulls
            // captchaDialog; the back key dismisses without nulling, so the same instance is shown
            // again next time.
            if (captchaDialog == null) {
                captchaDialog = new Dialog(this, R.style.Dialog);
                View view = View.inflate(this, R.layout.dialog_sms_pic, null);
                captchaImage = (ImageView) view.findViewById(R.id.image_code);
                captchaInput = (EditText) view.findViewById(R.id.edit_input);
                TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancel);
                TextView btnOK = (TextView) view.findViewById(R.id.btn_ok);
                captchaDialog.setContentView(view);
                captchaDialog.setCancelable(true);//按返回键消失
                captchaDialog.setCanceledOnTouchOutside(false);//点击外部不消失

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.sendEmptyMessage(LOGIN_HIDDEN_VALIDATE_CHDE);
                    }
                });

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed answer is checked by submitBind, so spaces alone count as
                        // empty.
                        validateCode = captchaInput.getText().toString().trim();
                        submitBind();
                    }
                });
            }

            // Each prompt clears the previous answer and loads the image for the current token
            // from the SOA base URL plus captcha/ plus the token.
            captchaInput.setText("");
            String captchaUrl = AppSession.getInstance().getSoaUrl() + "captcha/" + captchaToken;
            Glide.with(this).load(captchaUrl).dontAnimate().into(captchaImage);

            // When the dialog is already up, dismissing and showing it again redisplays it with
            // the new image and cleared input.
            if (!captchaDialog.isShowing()) {
                captchaDialog.show();
            } else {
                captchaDialog.dismiss();
                captchaDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 带图形验证码重新请求短信或语音验证码
     */
    private void submitBind() {
        // Both checks keep the dialog open and only show a message, so nothing is sent without an
        // answer and a token.
        if (StringUtils.isEmpty(validateCode)) {
            DialogUtils.showMessageRes(this, R.string.login_validate_code_not_null);
            return;
        }
        if (StringUtils.isEmpty(captchaToken)) {
            DialogUtils.showMessageRes(this, R.string.login_validate_token_not_null);
            return;
        }


        // Dismissed but not nulled, so the next prompt reuses this dialog.
        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.dismiss();
        }

        // Repeats whichever request raised the captcha; with captchaAction still 0 nothing is
        // sent.
        if (captchaAction == 1) {
            ThirdLoginManager.getInstance().sendBindSms(mobileNumber, captchaToken, validateCode, new ThirdLoginManager.LoginCallback() {
                @Override
                public void onSuccess(int code, JSONObject json) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the verify button becomes clickable again from the UI
                            // thread.
                            verifyCodeButton.setClickable(true);
                        }
                    });
                }

                @Override
                protected void onVerifyRequired(String captchaToken) {
                    // A further captcha demand reopens the dialog with the new token, so the loop
                    // repeats until the server accepts or fails.
                    handler.removeMessages(LOGIN_VALIDATE_CHECK);
                    handler.obtainMessage(LOGIN_VALIDATE_CHECK, captchaToken).sendToTarget();
                    captchaAction = 1;
                }

                @Override
                public void onFailure(int code, String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            verifyCodeButton.setClickable(true);
                        }
                    });
                    if (!StringUtils.isEmpty(message)) {
                        DialogUtils.showToastText(BaseApplication.getInstance().getCurrentContext(), message);
                    }
                }
            });
        } else if (captchaAction == 2) {
            ThirdLoginManager.getInstance().sendBindVoiceSms(mobileNumber, captchaToken, validateCode, new ThirdLoginManager.LoginCallback() {
                @Override
                public void onSuccess(int code, JSONObject json) {
                    // Voice success schedules sendVoiceAccess, which shows voiceResult and makes
                    // the voice entry clickable.
                    handler.removeMessages(LOGIN_SEND_VOICE_ACCESS);
                    handler.sendEmptyMessage(LOGIN_SEND_VOICE_ACCESS);
                }

                @Override
                protected void onVerifyRequired(String captchaToken) {
                    handler.removeMessages(LOGIN_VALIDATE_CHECK);
                    handler.obtainMessage(LOGIN_VALIDATE_CHECK, captchaToken).sendToTarget();
                    captchaAction = 2;
                }

                @Override
                public void onFailure(int code, String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            voiceCodeLayout.setClickable(true);
                        }
                    });
                    // The server message is queued on handler under LOGIN_SEND_VOICEACCESS_FAIL,
                    // replacing any such message still pending.
                    handler.removeMessages(LOGIN_SEND_VOICEACCESS_FAIL);
                    handler.obtainMessage(LOGIN_SEND_VOICEACCESS_FAIL, message).sendToTarget();
                }
            });
        }

    }

    /**
     * 绑定手机号并完成第三方登录
     */
    private void submit() {
        // Only protocolCheckBox gates binding; when it is unchecked a toast appears and nothing is
        // sent.
        if (protocolCheckBox.isChecked()) {
            mobileNumber = mobileEdit.getEditorText();
            String password = passwordEdit.getEditorText();

            // passwordEdit carries the verification code, as the empty-field toast below says;
            // both it and the number must be non-empty.
            if (!StringUtils.isEmpty(mobileNumber) && !StringUtils.isEmpty(password)) {
                try {
                    // Parses the stored user, userInfo and oauthUser strings; a parse failure
                    // skips the rest of this block, but the bind below still runs with whatever
                    // registerIp and token were already set.
                    if (thirdLoginModel != null) {
                        if (thirdLoginModel.getUser() != null) {
                            userJson = new JSONObject(
                                    thirdLoginModel.getUser());
                        }
                        if (thirdLoginModel.getUserInfo() != null) {
                            userInfoJson = new JSONObject(
                                    thirdLoginModel.getUserInfo());
                        }
                        if (thirdLoginModel.getOauthUser() != null) {
                            oauthUserJson = new JSONObject(thirdLoginModel.getOauthUser());
                        }

                        if (userJson != null && userJson.has("registerIp")) {
                            registerIp = userJson.optString("registerIp");
                        }
                        if (!StringUtils.isEmpty(thirdLoginModel.getToken())) {
                            token = thirdLoginModel.getToken();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (loginButton != null) {
                    // Blocks repeat submissions until a callback makes the button clickable again
                    // 700 ms later.
                    loginButton.setClickable(false);
                }

                //绑定手机号
                ThirdLoginManager.getInstance().bindMobile(mobileNumber, password, registerIp, token, new ThirdLoginManager.LoginCallback() {
                    @Override
                    public void onSuccess(int code, final JSONObject json) {
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (loginButton != null) {
                                        loginButton.setClickable(true);
                                    }
                                    if (json != null) {
                                        JSONObject jsonObject = null;
                                        try {
                                            // getJSONObject returns the nested object itself, so
                                            // putting token, userInfo and oauthUser into
                                            // jsonObject also changes what json carries to
                                            // handleLoginResult; a missing or non-object result
                                            // skips the merge.
                                            jsonObject = json.getJSONObject("result");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (jsonObject != null) {
                                            try {
                                                // The token is added only when non-empty, and
                                                // userInfo and oauthUser only when they parsed in
                                                // submit.
                                                if (!StringUtils.isEmpty(token)) {
                                                    jsonObject.put("token", token);
                                                }
                                                if (userInfoJson != null) {
                                                    jsonObject.put("userInfo", userInfoJson);
                                                }
                                                if (oauthUserJson != null) {
                                                    jsonObject.put("oauthUser", oauthUserJson);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // The page finishes before the merged result is handed to
                                    // LoginManager.handleLoginResult.
                                    finish();
                                    LoginManager.getInstance().handleLoginResult(json);
                                    Logger.logError(logTag + " handler LCLoginBoundNumActivity.this.finish()");
                                }
                            }, 700);
                        }

                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Re-enabling waits 700 ms as on the success path, while the message toast
                        // appears at once.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (loginButton != null) {
                                    loginButton.setClickable(true);
                                }
                            }
                        }, 700);
                        if (!StringUtils.isEmpty(message)) {
                            DialogUtils.showToastText(BaseApplication.getInstance().getCurrentContext(), message);
                        }

                    }
                });
            } else {
                DialogUtils.showToast("手机号和验证码不能为空");
            }
        } else {
            DialogUtils.showToast("登录前请阅读并勾选同意以下条款");
        }
    }
}

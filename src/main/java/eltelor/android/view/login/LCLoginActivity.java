/*
 * Phone-number login screen: the user enters a mobile number, asks for an SMS or voice
 * verification code, and submits that code to log in. Clicks and ThirdLoginManager callbacks
 * mostly post message codes to the handler, and onHandleMessage turns them into requests, the
 * countdown, the validation dialog or toasts. The request and login methods read the phone number
 * from a cached field, so readInputs has to run before them. A successful login closes the screen
 * after a short delay and passes the user info to LoginManager, while the close button or back
 * reports cancellation instead. Typing a six-character code with the agreement box ticked logs in
 * without a tap.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.CommonDialog;
import eltelor.android.view.h5.widget.LCEditText;
import eltelor.android.view.h5.widget.LCValidationButton;
import eltelor.android.view.h5.widget.LoadingDialogHelper;

import org.json.JSONObject;

/**
 * Acts as the listener for its own views' clicks, the code button's countdown timeout and the code
 * field's text changes.
 */
public class LCLoginActivity extends BaseFragmentActivityForMW implements View.OnClickListener,
      LCValidationButton.OnTimeoutListener, TextWatcher {
   /**
    * Message codes dispatched in onHandleMessage; onClick drops every pending message before
    * posting a new one, so a queued countdown or dialog from an earlier request is lost when the
    * user taps again.
    */
   private static final int MSG_REQUEST_SMS_CODE = 0x10004;
   private static final int MSG_REQUEST_VOICE_CODE = 0x10005;
   private static final int MSG_WAIT_AGAIN = 0x10006;
   private static final int MSG_SHOW_VALIDATE_DIALOG = 0x10007;
   private static final int MSG_COUNTDOWN = 0x10009;
   private static final int MSG_DO_LOGIN = 0x10010;

   private static final int MSG_READ_PROTOCOL_TIP = 0x10100;

   /**
    * Sent in arg1 of a validate-dialog message to mark an SMS request; any other value, such as
    * the 0 sent by requestVoiceCode, makes showValidateDialog use the voice variant.
    */
   private static final int SMS_CODE_TYPE = 200;

   private LCEditText mobileEdit;
   private LCEditText codeEdit;
   private LCValidationButton codeButton;
   private TextView loginButton;
   private RelativeLayout voiceCodeLayout;
   private RelativeLayout phoneTipsLayout;

   /**
    * Filled, trimmed, by readInputs; requestSmsCode, requestVoiceCode and doLogin take the number
    * from here rather than from the field.
    */
   private String phoneNumber;
   private String smsCode;
   /**
    * Built lazily by showWaitDialog and reused afterwards; closed on resume, on destroy and on
    * login failure.
    */
   private Dialog waitDialog;
   private TextView protocolText;

   private LinearLayout rootLayout;
   private ScrollView scrollView;

   private ImageView closeButton;

   private CheckBox protocolCheckBox;

   private View marginView;
   private ImageView logoImage;

   private boolean isPhoneValid(String phone) {
      return StringUtils.isPhoneNumber(phone);
   }

   private void openUserAgreement() {
      Intent protocolintent = new Intent(this, LCUserAgreementActivity.class);
      Bundle arguBundle = new Bundle();
      arguBundle.putBoolean("local", true);
      arguBundle.putString("localPath", "https://m.carapp.example/qq/user/protocol/index");
      arguBundle.putString("title", "示例车服用户协议");
      arguBundle.putBoolean("bGoneFlag", true);
      protocolintent.putExtra("localArgu", arguBundle);
      startActivity(protocolintent);
   }

   public void dismissWaitDialog() {
      if (waitDialog != null && waitDialog.isShowing()) {
         waitDialog.dismiss();
      }
   }

   public void dismissLoadingDialog() {
      LoadingDialogHelper.dismiss();
   }

   /**
    * A view that is null is skipped, leaving the previously cached value in place.
    */
   private void readInputs() {
      if (mobileEdit != null) {
         phoneNumber = mobileEdit.getEditorText().trim();
      }
      if (codeEdit != null) {
         smsCode = codeEdit.getEditorText().trim();
      }
   }

   /**
    * The countdown starts only after the request succeeds; on failure the code button becomes
    * clickable again and the server message is shown as a toast. View work on failure is wrapped
    * in runOnUiThread, and the other outcomes post to the handler instead of touching views
    * directly.
    */
   private void requestSmsCode() {
      if (isPhoneValid(phoneNumber)) {
         ThirdLoginManager.getInstance().sendLoginSmsForResult(phoneNumber, "", "",
               new ThirdLoginManager.LoginCallback() {
                  @Override
                  public void onFailure(int error, final String message) {
                     runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           if (codeButton != null) {
                              codeButton.setClickable(true);
                           }
                           DialogUtils.showToastText(LCLoginActivity.this, message);
                        }
                     });
                  }

                  @Override
                  public void onSuccess(int error, JSONObject userInfo) {
                     // Removing first keeps at most one countdown message queued.
                     handler.removeMessages(MSG_COUNTDOWN);
                     handler.sendEmptyMessage(MSG_COUNTDOWN);
                  }

                  @Override
                  protected void onVerifyRequired(final String info) {
                     // An extra check is required; after one second the handler opens the
                     // validation dialog with this info and the SMS type.
                     Message msg = Message.obtain();
                     msg.what = MSG_SHOW_VALIDATE_DIALOG;
                     msg.obj = info;
                     msg.arg1 = SMS_CODE_TYPE;
                     handler.sendMessageDelayed(msg, 1000);
                  }
               });

      } else {
         DialogUtils.showMessageRes(this, R.string.login_enter_correct_mobile);
      }
   }

   /**
    * Only clickability is changed, so taps are ignored while the view itself stays enabled.
    */
   private void setLoginButtonEnabled(boolean clickable) {
      loginButton.setClickable(clickable);
   }

   /**
    * The type picks the SMS or voice dialog. Whatever the result, action and validationId are
    * ignored and the flow resumes: the countdown for SMS, the "wait again" toast for voice.
    */
   private void showValidateDialog(final String info, final int type) {
      LoginValidateDialog.show(this, phoneNumber, info, type == SMS_CODE_TYPE ? LoginValidateDialog.ValidateType.SMS : LoginValidateDialog.ValidateType.VOICE, new LoginValidateDialog.ValidateCallback() {
         @Override
         public void onValidateResult(boolean action, String validationId) {
            if (type == SMS_CODE_TYPE) {
               handler.removeMessages(MSG_COUNTDOWN);
               handler.sendEmptyMessage(MSG_COUNTDOWN);
            } else {
               handler.removeMessages(MSG_WAIT_AGAIN);
               handler.sendEmptyMessage(MSG_WAIT_AGAIN);
            }
         }
      });
   }

   /**
    * Focus moves to the code field so the user can type the code as soon as the countdown begins.
    */
   private void onCountdownStart() {
      codeButton.startCountDown();
      codeEdit.requestFocus();
   }

   /**
    * The code is read straight from the field here, untrimmed, while the phone number comes from
    * the cached field; onClick and onTextChanged both run readInputs before calling this.
    */
   private void doLogin() {
      if (isPhoneValid(phoneNumber)) {
         smsCode = codeEdit.getEditorText();
         if (StringUtils.isEmpty(smsCode)) {
            DialogUtils.showToast(getResources().getString(R.string.login_validate_code_not_null));
            return;
         }

         // do login
         setLoginButtonEnabled(false);
         // The button is blocked and the wait dialog shown before the network call, so a second
         // tap cannot start a second login; failure restores both.
         showWaitDialog();

         ThirdLoginManager.getInstance().loginWithSms(phoneNumber, smsCode, new ThirdLoginManager.LoginCallback() {
            @Override
            public void onFailure(int error, final String message) {
               // Any pending message with the same code is removed before the failure text is
               // posted, so only the latest one stays queued.
               handler.removeMessages(-2023406815);
               handler.obtainMessage(-2023406815, message).sendToTarget();
               runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     dismissWaitDialog();
                     if (loginButton != null) {
                        setLoginButtonEnabled(true);
                     }
                  }
               });
            }

            @Override
            public void onSuccess(int error, final JSONObject userInfo) {

               // The closing work runs 700 ms later through the handler, so a click in that
               // window, which makes onClick clear all handler callbacks, cancels it and the
               // screen stays open.
               dismissLoadingDialog();
               handler.postDelayed(new Runnable() {

                  @Override
                  public void run() {
                     LoadingDialogHelper.dismiss();
                     LCLoginActivity.this.finish();
                     Logger.logError("LOGIN_INFO" + userInfo);
                     LoginManager.getInstance().handleLoginResult(userInfo);
                     Logger.logError("LCLoginActivity handler LCLoginActivity.this.finish()");
                  }

               }, 700);
            }
         });
      } else {
         DialogUtils.showMessageRes(this, R.string.login_enter_correct_mobile);
      }
   }

   /**
    * The voice entry is blocked until the request resolves; failure, success (through the
    * wait-again message) or a validation dialog makes it clickable again.
    */
   private void requestVoiceCode() {
      if (isPhoneValid(phoneNumber)) {
         voiceCodeLayout.setClickable(false);
         ThirdLoginManager.getInstance().sendLoginVoiceSmsForResult(phoneNumber, "", "",
               new ThirdLoginManager.LoginCallback() {
                  @Override
                  public void onFailure(int error, final String message) {
                     runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           voiceCodeLayout.setClickable(true);
                        }
                     });

                     handler.removeMessages(-2023406815);
                     handler.obtainMessage(-2023406815, message).sendToTarget();
                  }

                  @Override
                  public void onSuccess(int error, JSONObject userInfo) {
                     handler.removeMessages(MSG_WAIT_AGAIN);
                     handler.sendEmptyMessage(MSG_WAIT_AGAIN);
                  }

                  @Override
                  protected void onVerifyRequired(final String info) {
                     Message msg = Message.obtain();
                     msg.what = MSG_SHOW_VALIDATE_DIALOG;
                     // 0 is not SMS_CODE_TYPE, so showValidateDialog opens the voice variant.
                     msg.arg1 = 0;
                     msg.obj = info;
                     handler.sendMessageDelayed(msg, 1000);
                  }
               });
      } else {
         DialogUtils.showMessageRes(this, R.string.login_enter_correct_mobile);
      }
   }

   /**
    * Runs when the code button's countdown ends. Choosing voice calls performClick on the voice
    * layout, so the request goes through onClick exactly like a real tap: inputs are cached,
    * pending messages dropped and the click tracked.
    */
   @Override
   public void onTimeout() {
      // show dialog
      try {
         CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(this);
         builder.setTitle(R.string.login_dialog_tips);
         builder.setPositiveButton(
               R.string.login_validate_by_voice,
               new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     if (dialog != null) {
                        dialog.dismiss();
                        voiceCodeLayout.performClick();
                     }
                  }

               });
         builder.setNegativeButton(
               R.string.login_wait_again,
               new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     if (dialog != null) {
                        dialog.dismiss();
                     }
                  }
               });
         builder.create().show();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The dialog is built once and can be cancelled neither by back nor by an outside touch, so
    * only dismissWaitDialog closes it; any exception while building or showing is printed and
    * ignored.
    */
   public void showWaitDialog() {
      try {
         if (waitDialog == null) {
            waitDialog = new Dialog(this, R.style.Dialog);
            View waitView = View.inflate(this, R.layout.layout_wait_dialog, null);
            waitDialog.setContentView(waitView);
            waitDialog.setCancelable(false);
            waitDialog.setCanceledOnTouchOutside(false);
         }
         if (!waitDialog.isShowing()) {
            waitDialog.show();
            loginButton.setClickable(false);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Closes only the shared loading dialog, like dismissLoadingDialog; waitDialog is untouched.
    */
   public void hideWaitDialog() {
      LoadingDialogHelper.dismiss();
   }

   /**
    * Every click first caches both inputs and clears all pending handler messages and callbacks,
    * including a delayed validation dialog or the post-login close. Clicks on the phone field,
    * code field, phone tips and the three social layouts match no case and do nothing more.
    */
   @Override
   public void onClick(View v) {
      readInputs();
      handler.removeCallbacksAndMessages(null);
      switch (v.getId()) {
         case R.id.iv_close:
            this.finish();
            LoginManager.getInstance().onLoginCancelled();
            break;
         case R.id.verificationcodebutton:
            EventTracker.sendEvent(this, "voicecaptcha");
            handler.sendEmptyMessage(MSG_REQUEST_SMS_CODE);
            break;
         case R.id.layout_login_button:
            // Login is refused until the agreement box is ticked; the tip is posted through the
            // handler rather than shown directly.
            if (!protocolCheckBox.isChecked()) {
               handler.sendEmptyMessage(MSG_READ_PROTOCOL_TIP);
               return;
            }
            EventTracker.sendEvent(LCLoginActivity.this, "lcb_login");
            SensorsTracker.trackOrderClick("手机号码登录");
            doLogin();
            break;
         case R.id.voiceverificationcodeLayout:
            SensorsTracker.trackOrderClick("语音验证码");
            requestVoiceCode();
            break;
      }
   }

   /**
    * 初始化信息
    */
   private void initView() {
      closeButton = (ImageView) findViewById(R.id.iv_close);
      mobileEdit = (LCEditText) findViewById(R.id.mobilenum);
      marginView = findViewById(R.id.view_margin);
      protocolCheckBox = (CheckBox) findViewById(R.id.userprotocolImg);
      setMarinTop2(marginView);

      codeEdit = (LCEditText) findViewById(R.id.passwordtext);
      codeButton = (LCValidationButton) findViewById(R.id.verificationcodebutton);
      loginButton = (TextView) findViewById(R.id.layout_login_button);
      loginButton.setClickable(true);
      voiceCodeLayout = (RelativeLayout) findViewById(R.id.voiceverificationcodeLayout);
      phoneTipsLayout = (RelativeLayout) findViewById(R.id.phonenumtipsLayout);
      rootLayout = (LinearLayout) findViewById(R.id.ll_root);
      scrollView = (ScrollView) findViewById(R.id.sv_root);
      // 消费scrollview的触摸事件，禁止滚动
      scrollView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            return true;
         }
      });

      mobileEdit.setOnClickListener(this);
      closeButton.setOnClickListener(this);
      codeEdit.setOnClickListener(this);
      codeEdit.setEditorWatchListener(this);
      codeButton.setLCTimeOutListener(this);
      codeButton.setOnClickListener(this);
      loginButton.setOnClickListener(this);
      voiceCodeLayout.setOnClickListener(this);
      phoneTipsLayout.setOnClickListener(this);
      protocolText = (TextView) findViewById(R.id.userprotocolContent);
      findViewById(R.id.weixinlayout).setOnClickListener(this);
      findViewById(R.id.qqLoginlayout).setOnClickListener(this);
      findViewById(R.id.weibolayout).setOnClickListener(this);
      // Starts unclickable; onTextChanged makes it clickable once both fields hold text.
      setLoginButtonEnabled(false);
      SpannableStringBuilder spanner = null;
      String protocol = getResources().getString(R.string.login_know_protocol);

      spanner = new SpannableStringBuilder(protocol);
      // Without LinkMovementMethod the clickable spans below would not receive taps.
      protocolText.setMovementMethod(LinkMovementMethod.getInstance());
      // The link ranges are fixed character offsets into login_know_protocol, [6,15) for the
      // agreement and [16,25) for the privacy policy; they must match that string's text, and an
      // end past its length makes setSpan throw.
      int startIndex1 = 6;
      int endIndex1 = 15;
      int startIndex2 = 16;
      int endIndex2 = 25;
      spanner.setSpan(new UserAgreementSpan(), startIndex1, endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      spanner.setSpan(new PrivacyPolicySpan(), startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      protocolText.setText(spanner);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_login_white);

      EventTracker2.reportPid("10121");

      // The same page id as reported above, kept in pageName.
      String currentPageUri = "10121";
      pageName = currentPageUri;

      initView();

   }


   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Releases the share API instance for this activity and closes both kinds of dialog so
      // neither outlives the window.
      UMShareAPI.get(this).release();
      LoadingDialogHelper.dismiss();
      dismissWaitDialog();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {

      // Back behaves like the close button; returning true keeps the default back handling from
      // also running.
      if (KeyEvent.KEYCODE_BACK == keyCode) {
         this.finish();
         LoginManager.getInstance().onLoginCancelled();
         return true;
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Closes a wait dialog still showing when the screen comes back to the front.
      dismissWaitDialog();
   }

   @Override
   public void afterTextChanged(Editable s) {
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   /**
    * Registered only on the code field. The login button is clickable while both fields have text;
    * when the code reaches six characters, e.g. "123456", the inputs are cached and, if the box is
    * ticked, login starts without a tap.
    */
   @Override
   public void onTextChanged(CharSequence s, int start, int arg2, int arg3) {
      if (s != null && s.length() > 0 && mobileEdit.getEditorText() != null && mobileEdit.getEditorText().length() > 0) {
         setLoginButtonEnabled(true);
         if (s.length() == 6) {
            readInputs();
            if (protocolCheckBox.isChecked()) {
               doLogin();
            }
         }

      } else {
         setLoginButtonEnabled(false);
      }
   }

   /**
    * Opens the privacy page with the same bundle keys as openUserAgreement; updateDrawState only
    * sets the color and skips the default styling, so the link is drawn without an underline.
    */
   private class PrivacyPolicySpan extends ClickableSpan {
      @Override
      public void onClick(android.view.View widget) {
         SensorsTracker.trackOrderClick("示例车服隐私政策");
         Intent protocolintent = new Intent(LCLoginActivity.this, LCUserAgreementActivity.class);
         Bundle arguBundle = new Bundle();
         arguBundle.putBoolean("local", true);
         arguBundle.putString("localPath", "https://m.carapp.example/qq/user/privacy/index");
         arguBundle.putString("title", "示例车服隐私政策");
         arguBundle.putBoolean("bGoneFlag", true);
         protocolintent.putExtra("localArgu", arguBundle);
         LCLoginActivity.this.startActivity(protocolintent);
      }

      @Override
      public void updateDrawState(TextPaint ds) {
         ds.setColor(ContextCompat.getColor(LCLoginActivity.this, R.color.login_get_code));
      }
   }

   private class UserAgreementSpan extends ClickableSpan {
      @Override
      public void onClick(android.view.View widget) {
         SensorsTracker.trackOrderClick("示例车服用户协议");
         openUserAgreement();
      }

      @Override
      public void updateDrawState(TextPaint ds) {
         ds.setColor(ContextCompat.getColor(LCLoginActivity.this, R.color.login_get_code));
      }
   }

   /**
    * The parent handles the message first; then only this screen's own codes are acted on and any
    * other is ignored here.
    */
   @Override
   protected void onHandleMessage(Message msg) {
      super.onHandleMessage(msg);
      switch (msg.what) {
         case MSG_REQUEST_SMS_CODE:
            requestSmsCode();
            break;
         case MSG_REQUEST_VOICE_CODE:
            requestVoiceCode();
            break;
         case MSG_WAIT_AGAIN: {
            // A toast with a custom layout, stretched across the screen width and centered
            // vertically; the voice entry becomes clickable again.
            Toast toast = new Toast(this);
            View view = View.inflate(this, R.layout.layout_toast, null);
            toast.setView(view);
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            voiceCodeLayout.setClickable(true);
            break;
         }
         case MSG_SHOW_VALIDATE_DIALOG:
            // Drops any duplicate dialog message still queued, so a single dialog opens; msg.obj
            // must be non-null here because toString is called on it.
            handler.removeMessages(MSG_SHOW_VALIDATE_DIALOG);
            // For voice sms, enable voice click
            voiceCodeLayout.setClickable(true);
            showValidateDialog(msg.obj.toString(), msg.arg1);
            break;
         case MSG_COUNTDOWN:
            onCountdownStart();
            break;
         case MSG_DO_LOGIN:
            doLogin();
            break;
         case MSG_READ_PROTOCOL_TIP:
            DialogUtils.showToast("登录前请阅读并勾选同意以下条款");
            break;
         default:
            break;
      }
   }
}

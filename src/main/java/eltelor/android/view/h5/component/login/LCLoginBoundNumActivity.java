/*
 * Runs the screen that binds a phone number to a third-party login passed in the intent as a
 * ThirdLoginModel, then hands the bind result to H5LoginPlugin. onCreate builds the views and
 * reads the model, and onResume posts the third-party nickname to the shared handler for display.
 * The user can request an SMS code through the countdown button, or a voice code through
 * voiceValidate. The voice request may first require a graphic captcha, which showCaptchaDialog
 * collects and sendSmsWithCaptcha submits. The login button sends phone, code, registerIp and
 * token to bindPhone. On success the model's token, userInfo and oauthUser are merged into the
 * response, the activity finishes after a delay, and the plugin is told the login succeeded.
 * Network callbacks reach the UI mostly by posting message codes to the handler field, which also
 * carries the captcha token.
 */
package eltelor.android.view.h5.component.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.utils.UIUtils;
import com.squareup.picasso.Picasso;

import java.net.URLDecoder;

import eltelor.android.view.LCConfig;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.component.BaseApplication;
import eltelor.android.view.h5.manager.LoginHttpManager;
import eltelor.android.view.h5.manager.LoginHttpManager.SmsGraphisHttpCallBack;
import eltelor.android.view.h5.manager.LoginHttpManager.SmsLoginHttpCallBack;
import eltelor.android.view.h5.model.ThirdLoginModel;
import eltelor.android.view.h5.plugin.H5LoginPlugin;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.LogUtil;
import eltelor.android.view.h5.util.StringUtil;
import eltelor.android.view.h5.widget.CustomDialog;
import eltelor.android.view.h5.widget.LCEditText;
import eltelor.android.view.h5.widget.LCTimeButton;
import eltelor.android.view.h5.widget.LCTimeButton.LcTimeOutListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every view wired in initViews and bindTitleBar, and onClick
 * routes each click by view id.
 */
public class LCLoginBoundNumActivity extends BaseFragmentActivityForMW implements View.OnClickListener, LcTimeOutListener {
	String               logTag      = "LCLoginBoundNumActivity";

	private LCEditText   phoneInput;
	private LCEditText   codeInput;

	LCTimeButton         getCodeButton;
	private CheckBox     agreementCheckBox;
	Button               loginButton;

	RelativeLayout       voiceResultLayout, voiceLayout;
	TextView             voiceResultText;
	/**
	 * Set only in the captcha path from the response's "result" field. The voice-success handler
	 * case shows whatever value it currently holds, which is null before any captcha request
	 * succeeds.
	 */
	String			     voiceResult;

	CustomDialog		 customDialog;

	/**
	 * Built lazily and reused by showCaptchaDialog; the cancel message nulls it so the next call
	 * rebuilds it.
	 */
	Dialog               captchaDialog;
	ImageView 		     captchaImage;
	EditText 		     captchaInput;
	String				 graphicCode;
	/**
	 * Set by the handler from the needGraphisValidationCode callback, just before
	 * showCaptchaDialog uses it to build the image URL.
	 */
	String               captchaToken;
	TextView             nicknameText; //三方账号昵称
	/**
	 * Refreshed from the input on each SMS, bind or voice click. voiceValidate and
	 * sendSmsWithCaptcha use this stored value, so the captcha request goes to the number read
	 * when the voice button was pressed.
	 */
	private String       phone;
	/**
	 * Read once in bindTitleBar; when true the title bar's right view is hidden instead of being
	 * given a click listener.
	 */
	private boolean      hideAgreement = false;
	private ThirdLoginModel thirdLoginModel;
	private JSONObject       userJson = null;
	/**
	 * Stays empty unless the model's user JSON has "registerIp", and bindPhone then receives the
	 * empty string.
	 */
	private String registerIp="";
	JSONObject 			 userInfoJson = null;//把userInfo的json串保存下来传给h5
	JSONObject 			 oauthUserJson = null;//把oauthUser的json串保存下来传给h5
	String 				 token="";//三方登录数据中的token

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.log(logTag + " super.onCreate 前 " + System.currentTimeMillis());
		super.onCreate(savedInstanceState);
		LogUtil.log(logTag + " super.onCreate 后 " + System.currentTimeMillis());
		// The layout must be set before initViews looks up its views. readIntentData runs before
		// onResume, so showNickname sees the model.
		this.setContentView(R.layout.activity_login_bound_num);
		this.initViews();
		readIntentData();
	}

	private void initViews() {
		RelativeLayout t = (RelativeLayout) findViewById(R.id.ln_titlebar);
		View v = t.findViewById(R.id.webviewBack_layout_id);
		t.setVisibility(View.VISIBLE);
		// findViewById on a view whose own id matches returns that view, so txt is v itself cast
		// to TextView.
		TextView txt = (TextView) v.findViewById(R.id.webviewBack_layout_id);
		txt.setText(R.string.login_bind_phone);
		bindTitleBar(t);

		nicknameText = (TextView) findViewById(R.id.user_nickname);//昵称
		nicknameText.setVisibility(View.GONE);

		phoneInput = (LCEditText) findViewById(R.id.login_input_phone);
		phoneInput.setOnClickListener(this);

		codeInput = (LCEditText) findViewById(R.id.register_input_smsvalidatecode);
		codeInput.setOnClickListener(this);

		getCodeButton = (LCTimeButton) findViewById(R.id.button_smsvalidatecode);
		getCodeButton.setOnClickListener(this);
		getCodeButton.setLcTimeOutListener(this);
		// Countdown length is 1000*60 = 60000 ms, i.e. 60 seconds.
		getCodeButton.setTextAfter("秒").setTextBefore("获取验证码").setLength(1000*60L);

		voiceResultLayout = (RelativeLayout)findViewById(R.id.register_voice_result_layout);
		voiceResultText = (TextView)findViewById(R.id.register_voice_result_text);
		voiceResultLayout.setOnClickListener(this);

		agreementCheckBox = (CheckBox) findViewById(R.id.login_use_agreement);
		agreementCheckBox.setOnClickListener(this);
		// Checked by default, so login is blocked only if the user unchecks it.
		agreementCheckBox.setChecked(true);

		loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(this);

		findViewById(R.id.login_use_agreement_link).setOnClickListener(this);

		voiceLayout = (RelativeLayout)findViewById(R.id.register_voice_layout);
		voiceLayout.setOnClickListener(this);
	}

	/**
	 * Expects a Serializable under "data". With no extras or no such key, thirdLoginModel stays
	 * null, and login then sends an empty registerIp and token and merges nothing into the
	 * response.
	 */
	private void readIntentData() {
		Bundle argu = getIntent().getExtras();
		if (argu != null) {
			thirdLoginModel = (ThirdLoginModel)argu.getSerializable("data");
			if (thirdLoginModel != null) {
				LogUtil.log("LCLoginBoundNumActivity==>"+thirdLoginModel.toString());
			}
		}
	}

	/**
	 * Parses oauthUser as JSON and posts its "nickname" under code 65552. A missing key posts "",
	 * which the handler ignores, leaving the label hidden. Malformed JSON is caught and nothing is
	 * posted.
	 */
	private void showNickname() {
		if ((thirdLoginModel != null) && (thirdLoginModel.getOauthUser() != null)) {
			try {
				JSONObject nickJson = new JSONObject(thirdLoginModel.getOauthUser());
				Message msg = new Message();
				String nickName = "";
				if (nickJson.has("nickname")) {
					nickName = nickJson.optString("nickname");
				}
				msg.obj = nickName;
				msg.what = 65552;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		LogUtil.log(logTag + " super.onResume 前 " + System.currentTimeMillis());
		super.onResume();
		// Runs on every resume, so the nickname is re-posted each time the screen returns to the
		// foreground.
		showNickname();
		LogUtil.log(logTag + " super.onResume 后 " + System.currentTimeMillis());
		BaseApplication.getInstance().onActivityResume();
	}

	@Override
	protected void onPause() {
		LogUtil.log(logTag + " super.onPause 前 " + System.currentTimeMillis());
		super.onPause();
		LogUtil.log(logTag + " super.onPause 后 " + System.currentTimeMillis());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.log("onNewIntent" + intent + "  intent : " + System.currentTimeMillis());
		super.onNewIntent(intent);
	}

	/**
	 * Back is handled like the title back arrow, running onBackPressed and reporting a cancel to
	 * the plugin, but the method still returns false. Other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			onBackPressed();
			H5LoginPlugin.getInstance().onLoginCancel();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void bindTitleBar(View titleBarView) {
		View useAgreementView = titleBarView.findViewById(R.id.webviewRight_layout_id);
		if (hideAgreement) {
			useAgreementView.setVisibility(View.GONE);
		} else {
			useAgreementView.setOnClickListener(this);
		}
		View backView = titleBarView.findViewById(R.id.webviewBack_iv);
		backView.setOnClickListener(this);
	}

	/**
	 * Only five ids have cases. Clicks on the inputs, the checkbox, the voice result layout and
	 * the title bar's right view reach default and do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_smsvalidatecode://发送手机验证码
			phone = phoneInput.getEditorText();
			if (!StringUtil.isEmpty(phone)) {
				codeInput.requestFocus();
				// The timer and disabled state are set before the request is sent; doFail
				// re-enables the button and doSuccess re-enables clicking.
				if (getCodeButton != null) {
					getCodeButton.setIsStartTimer(true);
					getCodeButton.setClickable(false);
				}
				LoginHttpManager.getInstance().requestSmsCode(phone, new SmsLoginHttpCallBack() {
					@Override
					public void doFail(int errorNo, String errorMsg) {
						if (getCodeButton != null) {
							getCodeButton.setClickable(true);
						}
						if (!StringUtil.isEmpty(errorMsg)) {
							DialogUtils.showMessage(
									BaseApplication.getInstance().getContext(),
									errorMsg);
						}
					}

					@Override
					public void doSuccess(int statusCode, JSONObject response) {
						getCodeButton.setClickable(true);
					}
				});
			} else {
				// With no phone the start-timer flag is cleared and only a message is shown.
				getCodeButton.setIsStartTimer(false);
				DialogUtils.showMessage("手机号不能为空");
			}
			break;
		case R.id.login_use_agreement_link://使用用户协议
			openUserAgreement();
			break;
		case R.id.login_button://登陆
			boolean f = agreementCheckBox.isChecked();//是否同意协议
			if (!f) {
				DialogUtils.showMessage("亲,请同意用户协议");
			} else {
				phone = phoneInput.getEditorText();
				String vcode = codeInput.getEditorText();
				// Both fields must be non-empty; otherwise the else branch shows a message and
				// nothing is sent.
				if(!StringUtil.isEmpty(phone) && !StringUtil.isEmpty(vcode)){
					// One catch covers all parsing. If the user string is malformed, the steps
					// after it are skipped, and userInfoJson, oauthUserJson, registerIp and token
					// keep their earlier values, which persist across presses.
					try {
						if(thirdLoginModel!=null){
							if (thirdLoginModel.getUser() != null) {
								userJson = new JSONObject(thirdLoginModel.getUser());
							}

							if (thirdLoginModel.getUserInfo() != null) {
								userInfoJson = new JSONObject(thirdLoginModel.getUserInfo());
							}

							if (thirdLoginModel.getOauthUser() != null) {
								oauthUserJson = new JSONObject(thirdLoginModel.getOauthUser());
							}
							if(userJson!=null&&userJson.has("registerIp")){
								registerIp=userJson.optString("registerIp");
							}
							if(!StringUtil.isEmpty(thirdLoginModel.getToken())){
								token = thirdLoginModel.getToken();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (loginButton != null) {
						// Disabled while bindPhone is pending so repeated taps don't send
						// duplicate binds; both callbacks re-enable it.
						loginButton.setClickable(false);
					}
					LoginHttpManager.getInstance().bindPhone(
							phone,
							vcode,
							registerIp,
							token,
							new SmsLoginHttpCallBack() {
								@Override
								public void doFail(int errorNo, String errorMsg) {
									if (loginButton != null) {
										loginButton.setClickable(true);
									}
									// Failure reports a cancel to the plugin, but the activity
									// stays open for a retry.
									H5LoginPlugin.getInstance().onLoginCancel();
									if (!StringUtil.isEmpty(errorMsg)) {
										DialogUtils.showMessage(
												BaseApplication.getInstance().getContext(),
												errorMsg);
									}
								}

								@Override
								public void doSuccess(int statusCode, final JSONObject response) {
									// The button is re-enabled at once, and finishing and
									// reporting run 700 ms later.
									if (handler != null) {
										if (loginButton != null) {
											loginButton.setClickable(true);
										}
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												// 登录成功后处理
												if (response != null) {
													JSONObject responseObject = null;
													try {
														// org.json returns the nested object itself, so the
														// puts below change the response passed to
														// onLoginSuccess. For example, {"result":{"uid":1}}
														// gains token, userInfo and oauthUser inside
														// "result". Without "result" the response is passed
														// unchanged.
														responseObject = response.getJSONObject("result");
													} catch (JSONException e) {
														e.printStackTrace();
													}
													if (responseObject != null) {
														try {
															if(!StringUtil.isEmpty(token)){
																responseObject.put("token", token);
															}
															if (userInfoJson!= null) {
																responseObject.put("userInfo", userInfoJson);
															}
															if (oauthUserJson != null) {
																responseObject.put("oauthUser", oauthUserJson);
															}
														} catch (Exception e) {
															e.printStackTrace();
														}

													}
												}
												//登录成功
												LCLoginBoundNumActivity.this.finish();
												H5LoginPlugin.getInstance().onLoginSuccess(response);
												LogUtil.log("LCLoginBoundNumActivity handler LCLoginBoundNumActivity.this.finish()");
											}
										}, 700);
									}
								}
							});
				} else {
					DialogUtils.showMessage("手机号和验证码不能为空");
				}
			}
			break;
		case R.id.webviewBack_iv://返回
			// Same cancel path as the hardware back key.
			onBackPressed();//系统
			H5LoginPlugin.getInstance().onLoginCancel();
			break;
		case R.id.register_voice_layout://语音验证码
			phone = phoneInput.getEditorText();
			if (!StringUtil.isEmpty(phone)) {
				// Kept unclickable until a callback re-enables it: doFail directly, or the
				// handler's success or captcha case.
				voiceLayout.setClickable(false);
				voiceValidate();
			} else {
				DialogUtils.showMessage("手机号不能为空");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each call clears the input, loads the captcha image from the product server URL + "captcha/"
	 * + captchaToken with Picasso, and shows the dialog if it isn't already showing. Any exception
	 * is only printed.
	 */
	final void showCaptchaDialog() {
		try {
			if (captchaDialog == null) {
				captchaDialog = new Dialog(LCLoginBoundNumActivity.this, R.style.captchaDialog);
				View view = View.inflate(LCLoginBoundNumActivity.this, R.layout.captcha_dialog, null);
				captchaImage = (ImageView) view.findViewById(R.id.captcha_image);
				captchaInput = (EditText) view.findViewById(R.id.captcha_input);
				TextView cancel = (TextView) view.findViewById(R.id.dialog_captcha_cancel);
				TextView confirm = (TextView) view.findViewById(R.id.dialog_captcha_confirm);
				captchaDialog.setContentView(view);
				// The back key can cancel the dialog, but touching outside it cannot.
				captchaDialog.setCancelable(true);
				captchaDialog.setCanceledOnTouchOutside(false);
				cancel.setOnClickListener(new 	View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Goes through the handler, which dismisses the dialog and drops it so the
						// next captcha request inflates a fresh one.
						handler.sendEmptyMessage(65544);
					}
				});
				//确定发送语音验证码
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						graphicCode = captchaInput.getText().toString().trim();
						sendSmsWithCaptcha(graphicCode, captchaToken);
					}
				});
			}
			captchaInput.setText("");
			String captchaStr = LCConfig.getInstance().getProductServerUrl() + "captcha/" + captchaToken;
			LogUtil.log(logTag + "图形验证码的url:" + captchaStr);
			Picasso.with(LCLoginBoundNumActivity.this).load(captchaStr).into(captchaImage);
			if (!captchaDialog.isShowing()){
				captchaDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//语音验证码
	private void voiceValidate(){
		// Each callback removes pending messages of its own code before posting, so at most one of
		// each waits in the queue.
		LogUtil.log(logTag + "voiceValidate");
		LoginHttpManager.getInstance().requestVoiceCode(phone, new SmsLoginHttpCallBack() {
			@Override
			public void doFail(int errorNo, String errorMsg) {
				LogUtil.log(logTag + "voiceValidate:" + "======doFail======");
				voiceLayout.setClickable(true);
				handler.removeMessages(65539);
				handler.obtainMessage(65539, errorMsg).sendToTarget();
			}
			@Override public void doSuccess(int statusCode, JSONObject response) {
				LogUtil.log(logTag + "语音验证码:" + "======doSuccess======");
				handler.removeMessages(65542);
				handler.sendEmptyMessage(65542);
			}
			@Override
			protected void needGraphisValidationCode(String cToken) {
				LogUtil.log(logTag + "语音验证码:" + "======needGraphisValidationCode======");
				handler.removeMessages(65543);
				handler.obtainMessage(65543, cToken).sendToTarget();
			}
		});
	}

	/**
	 * 用图形验证码去获取语音验证码
	 * */
	final void sendSmsWithCaptcha(String captchaCode, String captchaToken){
		// An empty captcha or token shows a toast and leaves the dialog open. Only when both are
		// present is the dialog dismissed and the request sent. The captchaToken parameter shadows
		// the field.
		if (StringUtil.isEmpty(captchaCode)) {
			UIUtils.showToast(LCLoginBoundNumActivity.this, R.string.request_captcha_empty, Toast.LENGTH_SHORT);
		} else if (StringUtil.isEmpty(captchaToken)){
			UIUtils.showToast(LCLoginBoundNumActivity.this, R.string.captcha_invalid_token, Toast.LENGTH_SHORT);
			LogUtil.log(logTag + "图片验证码token为空");
		} else {
			if ( captchaDialog != null && captchaDialog.isShowing()) {
				captchaDialog.dismiss();
			}
			LoginHttpManager.getInstance().requestVoiceCodeWithCaptcha(phone, captchaToken, captchaCode, new SmsGraphisHttpCallBack(){
				@Override
				public void doSuccess(String errorMsg) {
					try {
						// The string passed to doSuccess is parsed as JSON and its "result" is
						// kept for display. A parse failure is printed and nothing is posted.
						JSONObject resObj = new JSONObject(errorMsg);
						voiceResult = resObj.optString("result");
						handler.removeMessages(65542);
						handler.sendEmptyMessage(65542);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void doFail(String errorMsg) {
					handler.removeMessages(65541);
					// The handler's switch has no case for 65541, so this message reaches default.
					handler.sendEmptyMessage(65541);
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 65542://语音验证码获取成功
				voiceResultText.setText(voiceResult);
				voiceResultLayout.setVisibility(View.VISIBLE);
				voiceLayout.setClickable(true);
				break;
			case 65544://关闭图形验证码的dialog
				if (captchaDialog != null && captchaDialog.isShowing()) {
					captchaDialog.dismiss();
					captchaDialog = null;
				}
				break;
			case 65543://获取图形验证码
				// The token arrives as msg.obj from needGraphisValidationCode, and voiceLayout is
				// re-enabled before the dialog opens.
				captchaToken = msg.obj.toString();
				voiceLayout.setClickable(true);
				showCaptchaDialog();
				break;
			case 65539://显示错误信息
				if(msg.obj!=null){
					UIUtils.showToast(LCLoginBoundNumActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
				}
				break;
			case 65552://显示三方账号昵称
				// The nickname is URL-decoded as UTF-8. If decoding fails, the label is made
				// visible but its text is left unchanged.
				String nickname = (String) msg.obj;
				if (!StringUtil.isEmpty(nickname)){
					nicknameText.setVisibility(View.VISIBLE);
					String decodeNickName = null;
					try {
						decodeNickName = URLDecoder.decode(nickname,
								"utf-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!StringUtil.isEmpty(decodeNickName)) {
						decodeNickName = decodeNickName.replaceAll("u", "\\\\u");
						nicknameText.setText(BaseApplication.getInstance().getBaseContext().getString(R.string.login_third_bound_account, StringUtil.decodeUnicode(decodeNickName)));
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Opens the bundled asset page, passing all options in a nested Bundle under "localArgu".
	 */
	private void openUserAgreement(){
		Intent intent = new Intent(LCLoginBoundNumActivity.this,LCUserAgreementActivity.class);
		Bundle localArg = new Bundle();
		localArg.putBoolean("local", true);
		localArg.putString("localPath", "file:///android_asset/userservice.html");
		localArg.putString("title", "示例应用用户协议");
		localArg.putBoolean("bGoneFlag", true);
		intent.putExtra("localArgu", localArg);
		startActivity(intent);
	}

	/**
	 * 倒计时结束时弹出语音验证码提示框
	 */
	@Override
	public void showConfirmDialog() {
		try {
			// This instance is replaced by builder.create() below; the button handlers dismiss
			// whichever dialog the field holds at click time.
			customDialog = new CustomDialog(LCLoginBoundNumActivity.this);
			CustomDialog.Builder builder = new CustomDialog.Builder(LCLoginBoundNumActivity.this);
			builder.setMessage(R.string.request_toast_validatevoice)
			.setPositiveButton(R.string.action_validatevoice, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					if (LCLoginBoundNumActivity.this.customDialog != null){
						customDialog.dismiss();
						// performClick re-runs the voice branch of onClick, re-reading the phone
						// input and requiring it to be non-empty.
						voiceLayout.performClick();
					}
				}
			})
			.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (LCLoginBoundNumActivity.this.customDialog != null){
						customDialog.dismiss();
					}
				}
			});
			this.customDialog = builder.create();
			this.customDialog.show();	
		} catch (Exception e) {
			LogUtil.log(e.toString());
		}
	}
}

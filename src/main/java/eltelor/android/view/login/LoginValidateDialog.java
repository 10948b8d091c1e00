/*
 * Dialog fragment that shows a captcha image for a mobile number and collects the typed code to
 * complete an SMS or voice-code request. Its arguments carry the mobile, captcha token and type.
 * The image is loaded from the server's captcha path for the token, and tapping it asks for a new
 * send, which can return a fresh token that reloads the image. Confirming sends the typed code and
 * the current token through ThirdLoginManager. Success dismisses the dialog and reports to the
 * ValidateCallback, while failure shows the message, clears the input and requests again.
 */
package eltelor.android.view.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseDialogFragment;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.utils.HandlerUtil;

import org.json.JSONException;

public class LoginValidateDialog extends BaseDialogFragment {
    private static final String TAG = LoginValidateDialog.class.getSimpleName();
    private static final String EXTRA_MOBILE = "extra_mobile";
    private static final String EXTRA_CAPTCHA_TOKEN = "extra_captchaToken";
    private static final String EXTRA_TYPE = "extra_type";

    private ImageView captchaImage;

    private EditText codeInput;

    private String mobile;

    /**
     * Replaced by onVerifyRequired, so verifyCode always sends the newest token.
     */
    private String captchaToken;

    /**
     * Stays null when no arguments were set, and then sendCode and verifyCode do nothing.
     */
    private ValidateType type;

    /**
     * Set through setCallback and not stored in the arguments bundle.
     */
    private ValidateCallback callback;

    interface ValidateCallback {
        void onValidateResult(boolean success, String result);
    }

    enum ValidateType {
        SMS,
        VOICE
    }

    /**
     * The type is stored as a Serializable, which every Java enum is.
     */
    public static LoginValidateDialog newInstance(String mobile, String captchaToken, ValidateType type) {
        LoginValidateDialog dialog = new LoginValidateDialog();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MOBILE, mobile);
        bundle.putString(EXTRA_CAPTCHA_TOKEN, captchaToken);
        bundle.putSerializable(EXTRA_TYPE, type);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mobile = bundle.getString(EXTRA_MOBILE);
            captchaToken = bundle.getString(EXTRA_CAPTCHA_TOKEN);
            type = (ValidateType) bundle.getSerializable(EXTRA_TYPE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        smsListener = null;
        captchaListener = null;
    }

    /**
     * Builds the view, wires the cancel, OK and image taps, and starts loading the captcha before
     * returning. An empty code shows a message instead of sending a request.
     */
    @Override
    protected View createContentView(LayoutInflater inflater) {
        View dialogView = View.inflate(activity, R.layout.dialog_sms_pic, null);
        captchaImage = (ImageView) dialogView.findViewById(R.id.image_code);
        codeInput = (EditText) dialogView.findViewById(R.id.edit_input);
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeInput != null) {
                    String code = codeInput.getText().toString();
                    if (StringUtils.isEmpty(code)) {
                        DialogUtils.showMessageRes(activity, R.string.login_validate_code_not_null);
                    } else {
                        verifyCode(code);
                    }
                }
            }
        });
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        loadCaptcha();
        return dialogView;
    }

    /**
     * The callback is attached before showing. The fragment is shown only while the activity is
     * neither finishing nor destroyed; otherwise it is created and dropped.
     */
    public static void show(FragmentActivity activity, String mobile, String captchaToken, ValidateType type, ValidateCallback callback) {
        final LoginValidateDialog dialog = LoginValidateDialog.newInstance(mobile, captchaToken, type);
        dialog.setCallback(callback);
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show(activity.getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Asks for a new code with empty captcha fields. The reply goes to captchaListener, whose
     * onVerifyRequired supplies a new token.
     */
    private void sendCode() {
        if (ValidateType.SMS.equals(type)) {
            ThirdLoginManager.getInstance().sendLoginSmsForResult(mobile, "", "", captchaListener);
        } else if (ValidateType.VOICE.equals(type)) {
            ThirdLoginManager.getInstance().sendLoginVoiceSmsForResult(mobile, "", "", captchaListener);
        }
    }

    /**
     * Sends the typed code with the current captcha token; the outcome arrives on smsListener.
     */
    private void verifyCode(String code) {
        if (ValidateType.SMS.equals(type)) {
            ThirdLoginManager.getInstance().sendLoginSms(mobile, captchaToken, code, smsListener);
        } else if (ValidateType.VOICE.equals(type)) {
            ThirdLoginManager.getInstance().sendLoginVoiceSms(mobile, captchaToken, code, smsListener);
        }
    }

    /**
     * The URL is the SOA base, then captcha/, then the token; for a token abc it becomes base +
     * "captcha/abc". Nothing loads for an empty token or a finishing activity, and Glide is called
     * on the main thread.
     */
    private void loadCaptcha() {
        if (StringUtils.isNotEmpty(captchaToken)) {
            final String captchaUrl = AppSession.getInstance().getSoaUrl() + "captcha/" + captchaToken;
            if (activity == null || activity.isFinishing()) {
                return;
            }
            HandlerUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    com.bumptech.glide.Glide.with(activity).load(captchaUrl).dontAnimate().into(captchaImage);
                }
            });
        }
    }

    public void setCallback(ValidateCallback callback) {
        this.callback = callback;
    }

    /**
     * Success is ignored. Failures are shown as a toast on the main thread, and a verification
     * demand swaps in the new token and reloads the image.
     */
    protected ThirdLoginManager.LoginCallback captchaListener = new ThirdLoginManager.LoginCallback() {
        @Override
        public void onSuccess(int errorCode, org.json.JSONObject object) {

        }

        @Override
        public void onFailure(int errorCode, final String message) {
            HandlerUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showToastText(activity, message);
                }
            });
        }

        @Override
        protected void onVerifyRequired(String verifyToken) {
            super.onVerifyRequired(verifyToken);
            captchaToken = verifyToken;
            loadCaptcha();
        }
    };

    /**
     * On success the dialog closes first. SMS then reports an empty result, while VOICE reports
     * the reply's result field, or an empty string when the JSON cannot be parsed.
     */
    protected ThirdLoginManager.CaptchaCallback smsListener = new ThirdLoginManager.CaptchaCallback() {
        @Override
        public void onSuccess(final String result) {
            HandlerUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    if (callback == null) {
                        return;
                    }
                    if (ValidateType.SMS.equals(type)) {
                        callback.onValidateResult(true, "");
                    } else if (ValidateType.VOICE.equals(type)) {
                        try {
                            org.json.JSONObject obj = new org.json.JSONObject(result);
                            callback.onValidateResult(true, obj.optString("result"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onValidateResult(true, "");
                        }
                    }
                }
            });
        }

        @Override
        public void onFailure(final String response) {
            HandlerUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        DialogUtils.showToastText(activity, response);
                    }
                    if (codeInput != null) {
                        codeInput.setText("");
                    }
                }
            });
            sendCode();
        }
    };

}

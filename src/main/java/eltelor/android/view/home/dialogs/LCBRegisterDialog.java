/*
 * A dialog for logging in or registering with a mobile number and an SMS code, drawn over a
 * background bitmap that comes in through the arguments. It moves through its steps by toggling
 * layouts: phone entry, then code entry with the entered number shown, then a result view for new
 * or existing users. requestCaptcha asks for an SMS; if the server requires a picture captcha,
 * showCaptchaDialog collects it and CaptchaConfirmListener resends the request, reporting back
 * through onCaptchaSuccess or onCaptchaError. Network callbacks pass their view work through the
 * shared handler or runOnUiThread.
 */
package eltelor.android.view.home.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseDialogFragment;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.LCValidationButton;
import eltelor.android.view.home.fragments.LCHomeFragment;
import eltelor.android.view.login.LoginManager;
import eltelor.android.view.login.ThirdLoginManager;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.utils.HandlerUtil;

import org.json.JSONObject;

public class LCBRegisterDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String EXTRA_BITMAP_KEY = "extra_bitmap";
    private static final String EXTRA_MODEL_KEY = "extra_model";

    private Bitmap bitmap;
    private HomeCommonModel model;
    private LinearLayout contentLayout;

    private EditText mobileInput; // 手机号输入框
    private EditText codeInput; // 验证码输入框
    private LCValidationButton validateButton; // 获取验证码按钮
    private TextView startTipsView; // 系统的提示文字
    private TextView modifyView; // 修改手机号的按钮
    private TextView phoneView; // 显示输入的手机号
    /**
     * Package-private, like closeIcon below, so the watcher classes can click or toggle it.
     */
    TextView actionButton; // 底部的按钮
    ImageView closeIcon; // 手机号输入框右边的清除按键
    private View mobileLayout; // 显示手机号和“修改”按钮的布局
    private View validateLayout; // 输入验证码的布局
    private View phoneInputLayout; // 输入手机号的布局

    /**
     * Posts view updates from the login callbacks. Both posts are skipped if this is null.
     */
    private Handler handler = HandlerUtil.getHandler();
    
    /**
     * Resolved once, when the class is loaded, from the application's resources. BaseApplication
     * must therefore exist before this class is first used.
     */
    private final static String layerTitle;
    static {
        layerTitle = BaseApplication.getInstance().getResources().getString(R.string.sensors_layer_adv);
    }

    /**
     * The bitmap travels as a Parcelable in the arguments. The model must be non-null because
     * absoluteUrl is read here.
     */
    public static LCBRegisterDialog newInstance(Bitmap bitmap, HomeCommonModel model) {
        LCBRegisterDialog instance = new LCBRegisterDialog();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_BITMAP_KEY, bitmap);
        args.putString("extra_show_tag", model.absoluteUrl);
        args.putSerializable(EXTRA_MODEL_KEY, model);
        instance.setArguments(args);
        return instance;
    }

    /**
     * 快速登录注册
     */
    private void registerWithCode(String code) {
        String phone = this.getMobile();
        ThirdLoginManager.getInstance().loginWithSms(phone, code, new ThirdLoginManager.LoginCallback() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A null response body is ignored: no login is stored and the dialog stays on the
                // code step.
                if (response != null) {
                    LoginManager.getInstance().handleLoginResult(response);

                    // 刷新首页数据
                    if (activity instanceof MainActivity) {
                        LCHomeFragment homeFragment = ((MainActivity) activity).getHomeFragment();
                        if (homeFragment != null) {
                            homeFragment.refreshHome(true);
                        }
                    }

                    // optJSONObject gives null when "result" is missing or is not an object, and
                    // showResult then leaves the layout unchanged.
                    final JSONObject data = response.optJSONObject("result");
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showResult(data, contentLayout, actionButton);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 请求短信
     */
    private void requestCaptcha() {
        // The first request carries an empty captcha key and text; a picture captcha is sent only
        // after onVerifyRequired.
        ThirdLoginManager.getInstance().sendLoginSmsForResult(getMobile(), "", "", new ThirdLoginManager.LoginCallback() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A sent SMS starts the resend countdown on the validate button.
                startCountDown();
            }

            @Override
            protected void onVerifyRequired(final String captchaKey) {
                super.onVerifyRequired(captchaKey);

                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showCaptchaDialog(captchaKey);
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces every child of the content layout with the new-user or old-user layout, chosen by
     * the "new" flag (false when missing). It also rewires the action button so its next click
     * only dismisses and no longer submits. A null result changes nothing.
     */
    private void showResult(JSONObject result, LinearLayout parentLayout, TextView actionButton) {
        if (result != null) {
            parentLayout.removeAllViews();
            View resultLayout;
            final boolean isNewUser = result.optBoolean("new");
            if (isNewUser) {
                resultLayout = inflater.inflate(R.layout.home_register_dialog_new_user, null);
                actionButton.setText(R.string.home_text_use_now);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            } else {
                resultLayout = inflater.inflate(R.layout.home_register_dialog_old_user, null);
                actionButton.setText(R.string.home_text_get_it);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
            parentLayout.addView(resultLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 弹窗输入图片验证码
     */
    private void showCaptchaDialog(String key) {
        try {
            // A fresh Dialog is built on every call. The back key cancels it, but a touch outside
            // does not.
            final Dialog dialog = new Dialog(activity, R.style.Dialog);
            View view = inflater.inflate(R.layout.dialog_sms_pic, null);
            final ImageView imgCode = (ImageView) view.findViewById(R.id.image_code);
            final EditText input = (EditText) view.findViewById(R.id.edit_input);
            TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
            TextView ok = (TextView) view.findViewById(R.id.btn_ok);

            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // The listener keeps a reference to this dialog so that onCaptchaSuccess or
            // onCaptchaError can dismiss it later.
            ok.setOnClickListener(new CaptchaConfirmListener(this, input, key, dialog));
            input.setText("");
            // 从服务端加载图片验证码
            String url = AppSession.getInstance().getSoaUrl() + "captcha/" + key;
            if (activity != null && !activity.isFinishing()) {
                Glide.with(activity).load(url).into(imgCode);
            }

            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示提示信息
     */
    final void showToast(final String content) {
        // An empty message, or a missing or finishing activity, produces no toast. Otherwise the
        // toast is posted to the UI thread, so this can be called from network callbacks.
        if (StringUtils.isEmpty(content) || activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new ToastRunnable(this, content));
    }

    /**
     * 开始计时
     */
    private void startCountDown() {
        // Same guard as showToast: with no live activity the countdown never starts.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                validateButton.startCountDown();
            }
        });

    }

    /**
     * 获取手机号
     */
    final String getMobile() {
        // Leading and trailing spaces are dropped. Before the views exist this returns an empty
        // string, which submit rejects as an invalid number.
        return this.mobileInput != null ? mobileInput.getText().toString().trim() : "";
    }

    final String getStringById(int id) {
        // Returns an empty string when there is no activity, and showToast then drops the message
        // silently.
        return activity != null ? activity.getResources().getString(id) : "";
    }

    /**
     * A two-step action on the bottom button. The first click checks the phone number and switches
     * to the code step. A click while the code layout is visible requires a code and starts
     * registerWithCode, which only sends the request; execution then continues through the steps
     * below, which clear the code field.
     */
    void submit() {
        String phone = this.getMobile();
        try {
            // The number must be non-empty and pass StringUtils.isMobileNumber, otherwise a toast
            // is shown and nothing changes.
            if (StringUtils.isEmpty(phone) || !StringUtils.isMobileNumber(phone)) {
                showToast(getStringById(R.string.login_enter_correct_mobile));
                return;
            }

            // 如果已经是输入状态
            String code = codeInput.getText().toString();
            // Code-layout visibility serves as the step marker: GONE means the phone step and
            // VISIBLE means the code step.
            if (validateLayout.getVisibility() == View.VISIBLE) {
                if (StringUtils.isEmpty(code)) {
                    showToast(getStringById(R.string.login_pwd_hint));
                    return;
                }
                registerWithCode(code);
            }

            // 隐藏提示和输入框
            startTipsView.setVisibility(View.GONE);
            phoneInputLayout.setVisibility(View.GONE);

            // 设置按钮的文本
            actionButton.setText(getStringById(R.string.complete));
            phoneView.setText(getMobile());

            // 显示输入的手机号
            mobileLayout.setVisibility(View.VISIBLE);

            // 清空验证码输入框
            codeInput.setText("");
            // 显示验证码输入布局
            validateLayout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // Views are null before createContentView runs; the resulting exception is printed and
            // the click does nothing.
            e.printStackTrace();
        }
    }

    /**
     * On the UI thread, this dismisses the captcha dialog, shows the error, resets the validate
     * button and requests the SMS again. The new request may return a new captcha key and open a
     * new dialog.
     */
    void onCaptchaError(final Dialog dialog, final String errorMessage) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                showToast(errorMessage);
                validateButton.reset();
                // 图片验证码验证不对，重新请求
                requestCaptcha();
            }
        });
    }

    /**
     * An accepted captcha ends the same way as a direct SMS success: the captcha dialog closes and
     * the resend countdown starts.
     */
    void onCaptchaSuccess(final Dialog dialog) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                validateButton.startCountDown();
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.register_gift_dialog, null);

        view.findViewById(R.id.closeDialog).setOnClickListener(this);

        // 背景图layout
        ImageView bg = (ImageView) view.findViewById(R.id.bg);
        // The background uses the bitmap read from the arguments. onDestroyView recycles it, so
        // each new view depends on the arguments still holding a usable bitmap.
        bg.setImageBitmap(bitmap);

        // 各个功能布局及组件
        contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
        mobileInput = (EditText) view.findViewById(R.id.editText);
        closeIcon = (ImageView) view.findViewById(R.id.close);
        actionButton = (TextView) view.findViewById(R.id.button);
        startTipsView = (TextView) view.findViewById(R.id.startTips);
        mobileLayout = view.findViewById(R.id.mobileLayout);
        validateLayout = view.findViewById(R.id.validateLayout);
        // The code input is looked up inside the validate layout, and the phone and modify texts
        // inside the mobile layout.
        codeInput = (EditText) validateLayout.findViewById(R.id.validateText);
        codeInput.addTextChangedListener(new CodeAutoSubmitWatcher(this));
        phoneInputLayout = view.findViewById(R.id.phoneInputLayout);
        validateButton = (LCValidationButton) view.findViewById(R.id.validateButton);
        phoneView = (TextView) mobileLayout.findViewById(R.id.phoneText);
        modifyView = (TextView) mobileLayout.findViewById(R.id.modifyText);
        modifyView.setOnClickListener(this);
        // The five views share this fragment as their listener, and onClick dispatches on the view
        // id.
        validateButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        mobileInput.addTextChangedListener(new ClearIconWatcher(this));

        return view;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        bitmap = arguments.getParcelable(EXTRA_BITMAP_KEY);
        model = (HomeCommonModel) arguments.getSerializable(EXTRA_MODEL_KEY);
    }

    @Override
    protected void trackClose() {
        // Nothing is recorded when the model argument was absent.
        if(model != null) {
            EventTracker.trackClose(activity, model.pageId);
            SensorsTracker.trackLayerShown(layerTitle,BaseApplication.getInstance().getResources().getString(R.string.sensors_close) );
        }
    }

    @Override
    protected void trackShow() {
        if(model != null) {
            EventTracker.trackShow(activity, model.pageId);
            SensorsTracker.trackLayerHidden(layerTitle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close: // 清除手机号输入框
                if (mobileInput != null) {
                    mobileInput.setText("");
                }
                break;
            case R.id.button: // 底部按钮
                submit();
                break;
            case R.id.modifyText: // 修改手机号
                showPhoneInput();
                break;
            // Dismisses the dialog first, then records the close.
            case R.id.closeDialog: // 关闭对话框
                dismiss();
                trackClose();
                break;
            case R.id.validateButton: // 获取验证码
                requestCaptcha();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // 销毁视图的时候顺带资源也回收及置空
        super.onDestroyView();
        // The argument bitmap is recycled when the view is destroyed and then set to null, so a
        // second call skips it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Undoes the first step of submit: hides the number and code layouts, shows the tips and the
     * phone input, and restores the button text. The code input keeps whatever text it holds.
     */
    private void showPhoneInput() {
        try {
            mobileLayout.setVisibility(View.GONE);
            startTipsView.setVisibility(View.VISIBLE);
            validateLayout.setVisibility(View.GONE);
            phoneInputLayout.setVisibility(View.VISIBLE);
            actionButton.setText(getStringById(R.string.home_text_button));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A TextWatcher whose methods do nothing. It is an inner (non-static) class, so subclasses
     * must call owner.super().
     */
    class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}

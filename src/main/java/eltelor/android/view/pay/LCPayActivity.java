/*
 * Runs the checkout screen. It reads an order from the launching intent's "data" JSON, shows the
 * allowed payment methods and loads the user's wallet balance. It then starts the chosen payment
 * in one of two ways: by posting to an app_pay endpoint and handing the reply to a payment SDK, or
 * by opening a wap_choose page in the in-app web container. Checkbox listeners keep at most one
 * non-balance method checked and keep txt_need_to_pay equal to the order amount minus any selected
 * balance; all amounts are integer cents shown with two decimals. Network callbacks hand UI work
 * back through the base class handler using the MSG_ codes, and the pay button goes through a
 * delayed MSG_START_PAY message before submitPayment picks a method. When payment ends or is
 * cancelled, notifyPayResult builds a status URL, finishes the previous activity and sends the URL
 * to it or to a new page.
 */
package eltelor.android.view.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.unionpay.UPPayAssistEx;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseDialogFragment;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.base.OnConfirmActionCallback;
import eltelor.android.view.base.SimpleConfirmDialog;
import eltelor.android.view.h5.activity.H5OtherContainer;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.plugin.PaymentOrderManager;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.CommonDialog;
import eltelor.android.view.h5.widget.waterwaveprogress.DisplayUtils;
import eltelor.android.view.home.HomeDialogController;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.pay.alipay.AliPayModel;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.ResponseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 * 支持余额、微信、支付宝、银联、云闪付、农行、工行支付，手机中没有对应的客户端时使用H5支付界面
 *
 * 微信支付调用如下接口：/pay/app_pay/7.htm
 * 支付宝支付调用如下接口：/pay/app_pay/52.htm，未安装客户端时使用/pay/wap_choose/{order}/4.htm
 * 云闪付调用如下接口：/pay/app_pay/9.htm
 * 余额支付调用如下接口：/pay/app_pay/12.htm
 * 银联支付调用如下接口：/pay/wap_choose/{order}/8.htm
 * 农行支付调用如下接口：/pay/wap_choose/{order}/11.htm
 * 工行支付调用如下接口：/pay/wap_choose/{order}/15.htm
 * 选择了余额时，余额通过参数balancePayAmount一起传递
 */
public class LCPayActivity extends BaseFragmentActivityForMW implements View.OnClickListener {

    /**
     * Form field names posted to the app_pay endpoints: the payment token goes under ORDER_KEY
     * and, when balance is used, an amount in cents under BALANCE_PAY_AMOUNT_KEY, which openH5Page
     * also appends as a query parameter.
     */
    private final static String ORDER_KEY = "order";
    private final static String BALANCE_PAY_AMOUNT_KEY = "balancePayAmount";

    /**
     * Paths appended to hostUrl and posted as forms; 7, 52 and 9 return data that this class hands
     * to a payment SDK, while 12 completes a balance-only payment.
     */
    public final static String APP_PAY_7_PATH = "/pay/app_pay/7.htm";
    public final static String APP_PAY_52_PATH = "/pay/app_pay/52.htm";
    public final static String APP_PAY_9_PATH = "/pay/app_pay/9.htm";
    public final static String APP_PAY_12_PATH = "/pay/app_pay/12.htm";

    /**
     * Web payment URLs are built as hostUrl + WAP_CHOOSE_PATH + paymentToken + one suffix, e.g.
     * host + "/pay/wap_choose/" + token + "/11.htm"; openH5Page may then add a balance query.
     */
    public final static String WAP_CHOOSE_PATH = "/pay/wap_choose/";
    public final static String WAP_8_SUFFIX = "/8.htm";
    public final static String WAP_4_SUFFIX = "/4.htm";
    public final static String WAP_11_SUFFIX = "/11.htm";
    public final static String WAP_15_SUFFIX = "/15.htm"; //工行wap支付

    // 可用支付方式数量大于该值加一时，显示"更多支付方式"
    private static final int MAX_VISIBLE_METHODS = 2;

    @BindView(R.id.text_account_balance)
    public TextView txt_account_balance;//账户余额
    @BindView(R.id.txt_order_amount)
    public TextView txt_order_amount;//需要支付的金额
    @BindView(R.id.text_need_to_pay)
    public TextView txt_need_to_pay; //需要使用其它支付方式支付的金额
    @BindView(R.id.text_balance)
    public TextView txt_user_balance;//用户的余额

    @BindView(R.id.layout_balance)
    public LinearLayout layout_balance; //余额支付布局
    @BindView(R.id.rly_balance)
    public RelativeLayout rly_balance; //具体的余额布局
    @BindView(R.id.select_balance)
    public CheckBox select_balance; //是否选择使用余额支付
    @BindView(R.id.layout_weixin_pay)
    public RelativeLayout layout_weixin_pay; //微信支付布局
    @BindView(R.id.select_weixin)
    public CheckBox select_weixin;// 选择微信
    @BindView(R.id.layout_ali_pay)
    public RelativeLayout layout_ali_pay; //支付宝支付布局
    @BindView(R.id.select_alipay)
    public CheckBox select_alipay;//选择支付宝支付
    @BindView(R.id.layout_union_pay)
    public RelativeLayout layout_union_pay; //银联支付布局
    @BindView(R.id.select_union_pay)
    public CheckBox select_union_pay; //选择银联支付
    @BindView(R.id.layout_yunshan_pay)
    public RelativeLayout layout_yunshan_pay; //云闪付布局(优先APP)
    @BindView(R.id.select_yunshan_pay)
    public CheckBox select_yunshan_pay; //选择云闪付
    @BindView(R.id.txt_order_name)
    public TextView txt_order_name; //订单名称

    @BindView(R.id.rly_need_to_pay)
    public RelativeLayout rly_need_to_pay;//还需支付 Layout

    @BindView(R.id.layout_more_pay)
    public RelativeLayout layout_more_pay; //更多支付方式
    @BindView(R.id.layout_icbc_pay)
    public RelativeLayout layout_icbc_pay; //工行支付
    @BindView(R.id.select_icbc)
    public CheckBox select_icbc;//工行支付
    @BindView(R.id.layout_nonghang_pay)
    public RelativeLayout layout_nonghang_pay; //农行支付
    @BindView(R.id.select_acbank)
    public CheckBox select_acbank;//选择农行支付
    @BindView(R.id.txt_pay_title)
    public TextView txt_pay_title; //支付标题

    @BindView(R.id.tips_no_balance)
    public TextView tips_no_balance;//无余额提示

    /**
     * Message codes handled in onHandleMessage; network callbacks post these rather than updating
     * views themselves.
     */
    private static final int MSG_LOAD_BALANCE = 0x123;  //余额加载完成
    private static final int MSG_START_PAY = 0x124;     //开始支付消息
    private static final int MSG_DISMISS_LOADING = 0x125; //关闭加载界面
    private static final int MSG_BALANCE_UPDATED = 0x126; //账户余额更新了

    /**
     * Values of paySource; only PAY_TYPE_RECHARGE is compared in this class, switching the title
     * and hiding the amount-still-due rows.
     */
    private static final int PAY_TYPE_NONE = 0;
    private static final int PAY_TYPE_ONLINE = 1;
    private static final int PAY_TYPE_RECHARGE = 2;

    /**
     * Taken from the intent JSON or, if that value is empty, from LoginCacheHelper; sent with the
     * balance request and used when saving the weixin order.
     */
    private String userToken;   //身份令牌
    private String paymentToken = ""; //支付令牌
    /**
     * Used both for the displayed total and, in payByBalance, as the balance amount to charge.
     */
    private int orderAmount = 0;  //需要支付的金额，以分为单位。
    /**
     * In cents. It starts at 0, so until loadAccountBalance answers (or when it fails) the balance
     * row click does nothing. MSG_BALANCE_UPDATED also replaces it.
     */
    private int accountBalance = 0; //用户账户余额
    /**
     * On cancel, notifyPayResult uses cancelUrl if it is non-empty and otherwise falls back to
     * returnUrl with a failure status.
     */
    private String returnUrl;//支付完成后的返回的URL
    private String cancelUrl;//支付取消要跳转的URL
    private int paySource = 0; //支付来源，2为充值
    private PaymentOrderManager payPlugin;
    /**
     * Mirrors select_balance through onCheckedChanged. Every pay path reads it to decide whether
     * balance is combined with the chosen method.
     */
    private boolean balanceSelected = false;
    /**
     * Set to true only in updateBalanceUi when balance is at least the order amount, and never
     * reset afterwards. While it is true, checking balance clears every method and checking a
     * method clears balance.
     */
    private boolean balanceCoversAmount; //余额是否可以抵全部支付金额

    /**
     * Filled from the union pay app response's returnUrl; onActivityResult uses it when the result
     * is success.
     */
    private String payResultUrl;
    /**
     * Both this and paymentCode are set from a successful balance payment response and appended to
     * the success URL in notifyPayResult.
     */
    private String platformId;//支付渠道id
    private String paymentCode;//交易号
    /**
     * Read once in initViews; when false, the weixin row stays hidden and the default method falls
     * back to select_alipay.
     */
    private boolean weixinInstalled; //微信是否安装

    private HttpClient apiClient; //网络请求

    //支付接口的域名
    public static String hostUrl = "";

    //选择一个默认的支付方式
    private void selectDefaultPayMethod() {
        // Acts only when none of these five method boxes is checked. It is called after balance is
        // unchecked or found to cover only part of the order, so that a method is picked for the
        // remainder.
        if (!select_weixin.isChecked()
                && !select_alipay.isChecked()
                && !select_union_pay.isChecked()
                && !select_yunshan_pay.isChecked() && !select_acbank.isChecked()) {

            // Weixin is preferred only when installed, since its row is otherwise hidden;
            // setChecked(true) re-enters onCheckedChanged, which unchecks the other methods.
            if (weixinInstalled) {
                select_weixin.setChecked(true);
            } else {
                select_alipay.setChecked(true);
            }
        }
    }


    /**
     * ButterKnife binds this to all seven boxes. Any programmatic setChecked that changes state
     * also fires it, so calls made here re-enter this method; unchecking a method box is ignored,
     * which keeps those cascades short.
     */
    @OnCheckedChanged({R.id.select_weixin, R.id.select_balance, R.id.select_alipay, R.id.select_union_pay,
            R.id.select_yunshan_pay, R.id.select_acbank, R.id.select_icbc})
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.select_weixin:// 选择微信
                if (isChecked) {
                    // Checking a method unchecks the other five method boxes (their false events
                    // do nothing). If the balance alone would cover the order, balance is
                    // unchecked too, so a covering balance and a method are not left checked
                    // together.
                    uncheckOtherMethods(select_weixin);
                    resetBalanceSelection();
                }
                break;
            case R.id.select_alipay:// 选择支付宝
                if (isChecked) {
                    uncheckOtherMethods(select_alipay);
                    resetBalanceSelection();


                }
                break;
            case R.id.select_union_pay:// 选择银联
                if (isChecked) {
                    uncheckOtherMethods(select_union_pay);
                    resetBalanceSelection();
                }
                break;
            case R.id.select_yunshan_pay:// 选择云闪付
                if (isChecked) {
                    uncheckOtherMethods(select_yunshan_pay);
                    resetBalanceSelection();
                }
                break;
            case R.id.select_acbank: // 选择农行支付
                if (isChecked) {
                    uncheckOtherMethods(select_acbank);
                    resetBalanceSelection();
                }
                break;
            case R.id.select_icbc: //选择工行支付
                if (isChecked) {
                    uncheckOtherMethods(select_icbc);
                    resetBalanceSelection();
                }
                break;
            case R.id.select_balance:
                // balanceSelected follows the box before either branch runs, so the pay paths
                // always see the current state.
                balanceSelected = isChecked;
                if (isChecked) { //选择余额支付
                    // Full cover: all six method boxes are cleared and their false events do
                    // nothing, so balance remains the only choice and submitPayment takes the
                    // payByBalance path.
                    if (balanceCoversAmount) {
                        select_weixin.setChecked(false);
                        select_alipay.setChecked(false);
                        select_union_pay.setChecked(false);
                        select_yunshan_pay.setChecked(false);
                        select_acbank.setChecked(false);//农行支付
                        select_icbc.setChecked(false);// 工行支付
                        txt_need_to_pay.setText("0.00");
                    } else {
                        // Partial cover: e.g. orderAmount 12345 and accountBalance 5000 give 7345
                        // cents, shown as 73.45 for the checked method to pay.
                        int amount = orderAmount - accountBalance;
                        String strAmount = formatMoney(amount / 100.0);
                        txt_need_to_pay.setText(strAmount);
                    }
                } else {//非选择余额支付
                    // Without balance the whole amount is due, e.g. 12345 shows 123.45, and a
                    // default method is checked if none is.
                    String strAmount = formatMoney(orderAmount / 100.0);
                    txt_need_to_pay.setText(strAmount);
                    selectDefaultPayMethod();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Row clicks forward to the matching checkbox so that onCheckedChanged does the actual work;
     * the pay button and title view are also routed here.
     */
    @OnClick({R.id.btn_pay, R.id.titleview,
            R.id.layout_balance, R.id.layout_ali_pay,
            R.id.layout_weixin_pay, R.id.layout_union_pay,
            R.id.layout_yunshan_pay, R.id.layout_nonghang_pay, R.id.layout_icbc_pay})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_balance:
                // The balance row does nothing while the balance is zero or not yet loaded. With a
                // covering balance it can only check the box, never uncheck it, so leaving balance
                // means picking another method. With a partial balance it toggles.
                if (accountBalance > 0) { // 如果账户余额大于0
                    if (balanceCoversAmount) {
                        if (!select_balance.isChecked()) {
                            select_balance.setChecked(true);
                        }
                    } else {
                        select_balance.setChecked(!select_balance.isChecked());
                    }
                } else { // 点击账户余额布局没有任何效果
                }
                break;
            case R.id.layout_weixin_pay: //点击微信支付布局
                select_weixin.setChecked(true);
                break;
            case R.id.layout_ali_pay://点击支付宝支付布局
                select_alipay.setChecked(true);
                break;
            case R.id.layout_union_pay: //点击银联支付布局
                select_union_pay.setChecked(true);
                break;
            case R.id.layout_yunshan_pay: // 点击云闪付布局
                select_yunshan_pay.setChecked(true);
                break;
            case R.id.layout_nonghang_pay: //选择农行支付
                select_acbank.setChecked(true);
                break;
            case R.id.btn_pay:
                // The pay press is deferred 500 ms through the handler. onHandleMessage then
                // removes any further queued MSG_START_PAY, so several presses within that window
                // start only one payment.
                Message msg = Message.obtain();
                msg.what = MSG_START_PAY; //发送开始支付的消息
                handler.sendMessageDelayed(msg, 500);
                break;
            case R.id.titleview:
                // The title view asks for cancel confirmation the same way the back key does.
                showCancelConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * 创建支付页面
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initViews binds the views, and views are bound before
        // parseIntentData writes into them. The activity is also pushed onto BaseApplication's
        // stack, from which notifyPayResult later takes the previous activity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        BaseApplication.getInstance().pushActivity(this);

        apiClient = HttpClient.getInstance();
        payPlugin = PaymentOrderManager.getInstance();

        // 6.0及以上系统设置占位布局的高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, a spacer view is given the status bar height, with width 0.
            findViewById(R.id.view_margin).setLayoutParams(
                    new LinearLayout.LayoutParams(0,
                            DisplayUtils.getStatusBarHeight(this)));
        }
        initViews();
        parseIntentData();

        setPageName("10083");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: any wait dialog is closed and the cancel confirmation is shown instead
        // of the activity finishing directly.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (waitDialog != null && waitDialog.isShowing()) {
                dismissWaitDialog();
            }
            showCancelConfirm();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the wait dialog whenever the activity pauses, for example when a payment app or
        // web page opens on top of it.
        dismissWaitDialog();
    }


    /**
     * 处理消息
     * @param msg
     */
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // The base class handles msg first; codes not listed here are left to it.
        switch (msg.what) {
            case MSG_LOAD_BALANCE://余额加载完成，刷新界面
                // Posted from every outcome of loadAccountBalance except the login-required one,
                // so the balance UI and loading dialog settle.
                updateBalanceUi();
                break;
            case MSG_START_PAY:
                submitPayment();  //开始支付
                if (handler.hasMessages(MSG_START_PAY)) {
                    handler.removeMessages(MSG_START_PAY);
                }
                break;
            case MSG_DISMISS_LOADING:
                dismissWaitDialog();
                break;
            case MSG_BALANCE_UPDATED: //余额已更新
                try {
                    Resources res = getResources();
                    showBalanceUpdatedDialog(res.getString(R.string.pay_balance_has_updated));
                    // arg1 carries the balance returned with a failed balance payment, in cents. A
                    // positive value refreshes the balance text; zero or less switches the row to
                    // its no-balance look.
                    accountBalance = msg.arg1;
                    if (accountBalance > 0) {
                        txt_user_balance.setText(String.valueOf(formatMoney(accountBalance / 100.0)));
                    } else {
                        txt_user_balance.setText("0");
                        txt_account_balance.setTextColor(Color.parseColor("#333333"));
                        rly_balance.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        select_balance.setVisibility(View.GONE);
                        tips_no_balance.setVisibility(View.VISIBLE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 执行网络请求，获取用户余额信息
     */
    private void loadAccountBalance() {
        // Shows the wait dialog and posts the token as JSON to the wallet balance endpoint under
        // the SOA base URL. It answers through MSG_LOAD_BALANCE, and handling that in
        // updateBalanceUi also closes the dialog.
        showWaitDialog(); //显示加载界面
        String url = AppSession.getInstance().getSoaUrl()
                + "vipwallet/member/getAccountBalance";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", userToken);
            apiClient.postJson(url, jsonObject.toString(),
                    new JsonResponseCallback() {
                        @Override
                        protected void onError(String error) {
                            super.onError(error);

                            // On error the current balance (still 0 if never loaded) is reported
                            // so the screen leaves its loading state; pending MSG_LOAD_BALANCE
                            // messages are dropped first so only one refresh runs.
                            if (handler != null) {
                                handler.removeMessages(MSG_LOAD_BALANCE);
                                Message msg = handler.obtainMessage(MSG_LOAD_BALANCE, accountBalance);
                                msg.sendToTarget();
                            }
                        }

                        @Override
                        protected void onData(JSONObject data) {
                            if (isStatusOk(data)) {
                                // result is read as an integer in cents, defaulting to 0 when
                                // absent.
                                accountBalance = data.optInt("result");
                                handler.removeMessages(MSG_LOAD_BALANCE);
                                Message msg = handler.obtainMessage(MSG_LOAD_BALANCE, accountBalance);
                                msg.sendToTarget();
                            } else if (isLoginRequired(data)) {
                                // 由基类显示的提示消息
                                Message.obtain(handler, -2023406815, getMessage(data)).sendToTarget();
                                // No balance message is sent in the login-required case, so the
                                // loading dialog is closed here instead.
                                handler.sendEmptyMessage(MSG_DISMISS_LOADING);
                            } else {
                                // Any other status keeps the previous balance.
                                handler.removeMessages(MSG_LOAD_BALANCE);
                                Message msg = handler.obtainMessage(MSG_LOAD_BALANCE, accountBalance);
                                msg.sendToTarget();
                            }
                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析跳转到支付页面时传递的参数
     */
    private void parseIntentData() {
        try {
            // Everything comes from one JSON string extra named data. If it is missing nothing is
            // read; an exception is printed, and fields not yet read keep their defaults.
            String data = getIntent().getStringExtra("data");
            if (data != null) {
                JSONObject json = new JSONObject(data);
                paymentToken = json.optString("paymentToken");
                LoginCacheHelper.getUserToken();
                // An empty userToken in the JSON falls back to the cached login token.
                userToken = TextUtils.isEmpty(json.optString("userToken")) ? LoginCacheHelper.getUserToken() : json.optString("userToken");
                returnUrl = json.optString("returnUrl");
                cancelUrl = json.optString("cancelUrl");
                // Stored in the static hostUrl, so the value stays visible to any code reading
                // LCPayActivity.hostUrl after this activity is gone.
                hostUrl = json.optString("host");
                // orderAmount must be set before setupPaymentMethods runs, because checking a box
                // there fires onCheckedChanged, which computes the amounts from it.
                orderAmount = json.optInt("amount");
                paySource = json.optInt("paySource");
                JSONArray forbid = json.optJSONArray("forbidPlatform");
                Resources res = getResources();
                txt_pay_title.setText(paySource == PAY_TYPE_RECHARGE ? res.getString(R.string.pay_user_recharge) :
                        res.getString(R.string.pay_on_line));
                setupPaymentMethods(forbid);
                // Whole amounts drop the decimals, e.g. 1200 shows 12, while 1250 goes through
                // formatMoney and shows 12.50.
                if (orderAmount % 100 == 0) { //无小数
                    txt_order_amount.setText(String.valueOf(orderAmount / 100));
                } else {
                    String strAmount = formatMoney(orderAmount / 100.0);
                    txt_order_amount.setText(strAmount);
                }
                if (paySource == PAY_TYPE_RECHARGE){//充值就显示金额，不显示支付了
                    txt_need_to_pay.setVisibility(View.GONE);
                    rly_need_to_pay.setVisibility(View.GONE);
                    findViewById(R.id.view).setVisibility(View.GONE);
                }
                String itemName = json.optString("itemName");
                // itemName replaces the layout's text only when it is non-empty.
                if (!StringUtils.isEmpty(itemName)) {
                    txt_order_name.setText(StringUtils.toDisplayText(itemName));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        // bind also attaches the @OnClick and @OnCheckedChanged handlers, so no listener in this
        // class fires before this call.
        ButterKnife.bind(this);
        weixinInstalled = AppUtils.isWeixinInstalled();
        layout_weixin_pay.setVisibility(weixinInstalled ? View.VISIBLE : View.GONE);
    }


    /**
     * Always two decimals, e.g. 73.45 stays 73.45 and 12.5 becomes 12.50; callers divide cents by
     * 100.0 first. DecimalFormat rounds half-even, which matters only for values with more than
     * two decimals.
     */
    private String formatMoney(double money) {
        return new DecimalFormat("0.00").format(money);
    }

    /**
     * 更新余额界面
     */
    private void updateBalanceUi() {
        // Runs once the balance request settles. A positive balance checks select_balance; its
        // listener fires before balanceCoversAmount is set below, so any amount text it writes is
        // replaced by the branch that follows.
        if (accountBalance > 0) {
            select_balance.setChecked(true); //选中余额支付
            txt_user_balance.setText(formatMoney(accountBalance / 100.0));
            txt_account_balance.setTextColor(Color.parseColor("#333333"));

            tips_no_balance.setVisibility(View.GONE);
            // Balance below the order: e.g. 10000 due with a 3000 balance shows 70.00 still to
            // pay, and a default method is checked for it.
            if (orderAmount > accountBalance) {
                int amount = orderAmount - accountBalance;

                String strAmount = formatMoney(amount / 100.0);

                txt_need_to_pay.setText(strAmount);
                selectDefaultPayMethod();
            } else {
                // An equal or larger balance, e.g. 5000 against 5000, covers the whole order, and
                // no method is checked here.
                this.balanceCoversAmount = true; //余额支付覆盖了订单的金额
                txt_need_to_pay.setText("0.00");
            }
        } else { //禁止余额支付选项的点击
            // Zero or negative balance: the box is made unclickable, unchecked and hidden, the
            // full amount is due, and a default method is checked.
            select_balance.setClickable(false);
            select_balance.setChecked(false);
            txt_user_balance.setText("0");
            String strAmount = formatMoney(orderAmount / 100.0);

            txt_need_to_pay.setText(strAmount);
            tips_no_balance.setVisibility(View.VISIBLE);
            select_balance.setVisibility(View.GONE);
            txt_account_balance.setTextColor(Color.parseColor("#333333"));
            rly_balance.setBackgroundColor(Color.parseColor("#FFFFFF"));
            selectDefaultPayMethod();
        }

        // Closes the dialog that loadAccountBalance opened.
        handler.sendEmptyMessage(MSG_DISMISS_LOADING);
    }

    /**
     * 显示可用的支付方式
     * @param visibleMethods
     */
    private void showAvailableMethods(List<Integer> visibleMethods) {
        // Hides all seven rows first, then reveals only those whose platform code appears in the
        // list; codes 15 and 11 are handled after the loop.
        layout_balance.setVisibility(View.GONE);
        layout_weixin_pay.setVisibility(View.GONE);
        layout_ali_pay.setVisibility(View.GONE);
        layout_union_pay.setVisibility(View.GONE);
        layout_yunshan_pay.setVisibility(View.GONE);
        layout_icbc_pay.setVisibility(View.GONE);
        layout_nonghang_pay.setVisibility(View.GONE);
        for (int code : visibleMethods) {
            switch (code) {
                case 12: //余额
                    layout_balance.setVisibility(View.VISIBLE);
                    break;
                case 1000: //支付宝
                    layout_ali_pay.setVisibility(View.VISIBLE);
                    break;
                case 9: //云闪付
                    layout_yunshan_pay.setVisibility(View.VISIBLE);
                    break;
                case 8: //银联
                    layout_union_pay.setVisibility(View.VISIBLE);
                    break;
                case 7: // 微信
                    // The weixin row also needs the app to be installed.
                    layout_weixin_pay.setVisibility(weixinInstalled ? View.VISIBLE : View.GONE);
                    break;
            }
        }
        // With MAX_VISIBLE_METHODS at 2, more than three codes show the "more" row. For example,
        // [12, 7, 1000, 11] has four codes, so the 11 row waits for that click, while [12, 1000,
        // 11] shows it at once.
        layout_more_pay.setVisibility(visibleMethods.size() > MAX_VISIBLE_METHODS + 1 ? View.VISIBLE : View.GONE);

        if (visibleMethods.size() <= MAX_VISIBLE_METHODS + 1) {
            if (visibleMethods.contains(15)) {// 工行支付
                layout_icbc_pay.setVisibility(View.VISIBLE);
            }
            if (visibleMethods.contains(11)) {// 农行支付
                layout_nonghang_pay.setVisibility(View.VISIBLE);
            }
        } else {
            // The click reveals whichever bank rows are in the list and then hides the more row
            // itself.
            final List<Integer> methodsTemp = visibleMethods;
            layout_more_pay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (methodsTemp.contains(15)) {// 工行支付
                        layout_icbc_pay.setVisibility(View.VISIBLE);
                    }
                    if (methodsTemp.contains(11)) {// 农行支付
                        layout_nonghang_pay.setVisibility(View.VISIBLE);
                    }
                    layout_more_pay.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * 根据返回值决定显示哪些支付方式
     * @param forbidPlatforms
     */
    private void setupPaymentMethods(JSONArray forbidPlatforms) {
        // With a forbid list, the visible codes come from payPlugin. Without one (or without
        // payPlugin), the layout's own rows stay as they are, the balance is still loaded, and the
        // more row reveals only the acbank row.
        if (payPlugin != null && forbidPlatforms != null) {
            List<Integer> visibleMethods = payPlugin.getVisibleStatuses(forbidPlatforms);
            if (CollectionUtils.isNotEmpty(visibleMethods)) {
                showAvailableMethods(visibleMethods);

                // A single allowed method is checked at once, and its listener then sets the
                // need-to-pay text. Codes without a case here, such as 15, or weixin when not
                // installed, leave nothing checked.
                if (visibleMethods.size() == 1) {
                    int platformId = visibleMethods.get(0);
                    switch (platformId) {
                        case 8:// 银联
                            select_union_pay.setChecked(true);
                            break;
                        case 7:// 微信
                            if (weixinInstalled) {
                                select_weixin.setChecked(true);
                            }
                            break;
                        case 1000:// 1000支付宝的platformId
                            select_alipay.setChecked(true);
                            break;
                        case 9:
                            select_yunshan_pay.setChecked(true);//云闪付
                            break;
                        case 12: // 余额
                            // select_balance is checked before the balance is loaded;
                            // balanceCoversAmount is still false, so the listener shows
                            // orderAmount minus the current balance until updateBalanceUi runs.
                            select_balance.setChecked(true);
                            break;
                        case 11:
                            select_acbank.setChecked(true); //农行支付
                            break;
                    }
                }
            } else {
                // An empty list hides every method row and the amount-still-due row.
                rly_need_to_pay.setVisibility(View.GONE);
                layout_balance.setVisibility(View.GONE);
                layout_weixin_pay.setVisibility(View.GONE);
                layout_ali_pay.setVisibility(View.GONE);
                layout_union_pay.setVisibility(View.GONE);
                layout_yunshan_pay.setVisibility(View.GONE);
                layout_more_pay.setVisibility(View.GONE);
                layout_nonghang_pay.setVisibility(View.GONE);
            }
            // The balance is fetched only when code 12 is allowed; otherwise the amount-still-due
            // row is hidden.
            if (visibleMethods.contains(12)) {
                loadAccountBalance();
            } else {
                rly_need_to_pay.setVisibility(View.GONE);
            }

        } else {
            loadAccountBalance();
            layout_more_pay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    layout_nonghang_pay.setVisibility(View.VISIBLE);
                    layout_more_pay.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showCancelConfirm() {
        // onConfirm calls notifyPayResult(0), which sends the cancel status; onCancel does
        // nothing. The callback's parcel methods write nothing.
        BaseDialogFragment dialog = SimpleConfirmDialog.newInstance(getResources().getString(R.string.pay_cancel_title),

                getResources().getString(R.string.pay_cancel),

                getResources().getString(R.string.pay_continue),
                "[show|click|close]_checkout", new OnConfirmActionCallback() {

                    @Override
                    public void onConfirm() {
                        notifyPayResult(0);//取消支付
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int flags) {
                    }

                });

        // The fragment dialog is not shown once the activity is finishing.
        if (!isFinishing()) {
            dialog.show(getSupportFragmentManager(), SimpleConfirmDialog.class.getSimpleName());
        }
    }

    /**
     *
     * @param msg 提示信息
     */
    private void showBalanceUpdatedDialog(String msg) {

        // Builds a single-button dialog that closes only through its button, since back and
        // outside touches are disabled.
        CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(this);
        builder.setMessage(msg).setPositiveButton(R.string.app_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                    }
                });

        builder.setSingleButton(Boolean.TRUE);
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


    }

    /**
     * 保证支付方式的checked只能有一个
     * @param checkBox
     */
    private void uncheckOtherMethods(CheckBox checkBox) {
        // Compares by reference and unchecks the other five of the six method boxes; each change
        // fires onCheckedChanged with false, which does nothing for these boxes. select_balance is
        // left as it is.
        if (checkBox != select_weixin) {
            select_weixin.setChecked(false);
        }
        if (checkBox != select_alipay) {
            select_alipay.setChecked(false);
        }
        if (checkBox != select_union_pay) {
            select_union_pay.setChecked(false);
        }
        if (checkBox != select_yunshan_pay) {
            select_yunshan_pay.setChecked(false);
        }
        if (checkBox != select_icbc) {
            select_icbc.setChecked(false);
        }
        if (checkBox != select_acbank) {
            select_acbank.setChecked(false);
        }
    }

    /**
     * 余额可抵全部金额时，选择其它支付方式则取消余额选择
     */
    private void resetBalanceSelection() {
        // Acts only when the balance covers the order. Unchecking select_balance re-enters
        // onCheckedChanged, whose unchecked branch writes the full amount and calls
        // selectDefaultPayMethod; the full amount is then written again here.
        if (balanceCoversAmount) {
            select_balance.setChecked(false);
            String strAmount = formatMoney(orderAmount / 100.0);
            txt_need_to_pay.setText(strAmount);
        }
    }


    /**
     * 支付结果回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the pay_result extra returned after UPPayAssistEx.startPay; a null intent is
        // ignored. On success payPlugin finishes with payResultUrl from the union pay app
        // response; fail and cancel only show a toast, and any other value does nothing.
        if (data == null) {
            return;
        }
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            PaymentOrderManager.getInstance().finishPaymentWithUrl(payResultUrl);
        } else if (str.equalsIgnoreCase("fail")) {
            DialogUtils.showToast(" 支付失败！ ");
        } else if (str.equalsIgnoreCase("cancel")) {
            DialogUtils.showToast(" 你已取消了本次订单的支付！ ");
        }
    }

    /******************************************************************************************
     * start 各种不同的支付
     ******************************************************************************************/

    /**
     * 农行H5支付
     */
    private void payByAcbank() {
        // Opens the acbank web page; openH5Page appends the balance amount when balance is also
        // selected.
        String url = LCPayActivity.hostUrl + WAP_CHOOSE_PATH + paymentToken + WAP_11_SUFFIX;
        openH5Page(url);
        EventTracker2.reportEventName("wap_choose_11");
    }

    /**
     * 支付宝支付，使用网络请求交易信息，然后执行调起支付宝
     */
    private void payByAlipay() {
        // With the app installed, the order is posted as a form and the raw JSON reply is parsed
        // into an AliPayModel for PayUtil; otherwise the web page with suffix 4 opens. Errors are
        // shown only when AppSession.isDebug is set.
        if (AppUtils.isAlipayInstalled()) {
            EventTracker2.reportEventName("app_pay_5");
            String url = LCPayActivity.hostUrl + APP_PAY_52_PATH;
            HashMap<String, String> params = new HashMap<>();
            params.put(ORDER_KEY, paymentToken);
            // The full current accountBalance is sent, not the smaller amount still due.
            if (balanceSelected) {
                params.put(BALANCE_PAY_AMOUNT_KEY, String.valueOf(accountBalance));
            }
            apiClient.postForm(url, params, new JsonResponseCallback() {

                @Override
                protected void onError(String error) {
                    if (AppSession.isDebug) {
                        Message msg = handler.obtainMessage(-2023406815,
                                "支付宝订单信息请求失败");
                        msg.sendToTarget();
                    }
                }

                @Override
                protected void onRawResponse(String response) {
                    // Non-JSON replies are ignored; a null model is reported only in debug.
                    if (ResponseUtils.isJson(response)) { //解析支付宝订单信息
                        AliPayModel plugin = payPlugin.parseAliPayModel(response);
                        if (plugin != null) {
                            PayUtil.getInstance().payByAlipay(
                                    LCPayActivity.this,
                                    plugin
                            );
                        } else {
                            if (AppSession.isDebug) {
                                Message msg = handler.obtainMessage(-2023406815,
                                        "支付宝订单信息请求失败");
                                msg.sendToTarget();
                            }
                        }
                    }
                }

            });
        } else { //支付宝客户端未安装，故使用H5支付方式
            String url = LCPayActivity.hostUrl + WAP_CHOOSE_PATH + paymentToken + WAP_4_SUFFIX;
            EventTracker2.reportEventName("wap_choose_4");
            openH5Page(url);
        }

    }

    /**
     * 余额支付
     */
    private void payByBalance() {
        // Balance-only payment: orderAmount is sent as the balance amount. submitPayment calls
        // this only when balance is checked and no method box is.
        String url = LCPayActivity.hostUrl + APP_PAY_12_PATH;
        HashMap<String, String> params = new HashMap<>();
        params.put(ORDER_KEY, paymentToken);
        params.put(BALANCE_PAY_AMOUNT_KEY, String.valueOf(orderAmount));
        showWaitDialog();
        EventTracker2.reportEventName("app_pay_12");
        apiClient.postForm(url, params, new JsonResponseCallback() {

            @Override
            protected void onError(String error) {
                handler.sendEmptyMessage(MSG_DISMISS_LOADING);
                handler.obtainMessage(-2023406815, "余额支付失败").sendToTarget();
            }

            @Override
            protected void onData(JSONObject data) {
                // The dialog closes on every response before the status is checked.
                handler.sendEmptyMessage(MSG_DISMISS_LOADING);
                if (isStatusOk(data)) {
                    // On success, paymentCode and platformId are kept for the success URL, and the
                    // result is reported on the UI thread.
                    paymentCode = data.optString("paymentCode");
                    platformId = data.optString("platformId");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyPayResult(1);
                        }
                    });

                } else {
                    // A failed status is handled as a changed balance: result carries the new
                    // balance in cents and is passed as arg1 to MSG_BALANCE_UPDATED, which shows
                    // the dialog and the updated amount.
                    int amount = data.optInt("result");
                    Message msg = Message.obtain();
                    msg.what = MSG_BALANCE_UPDATED;
                    msg.arg1 = amount;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 工行H5支付
     */
    private void payByIcbc() {

        // Same as the acbank flow, with suffix 15.
        String url = LCPayActivity.hostUrl + WAP_CHOOSE_PATH + paymentToken + WAP_15_SUFFIX;
        openH5Page(url);
        EventTracker2.reportEventName("wap_choose_15");
    }


    /**
     * 根据选择的支付方式发起支付，比如微信，支付宝，银联
     * 只选择了余额时，调用余额支付。
     */
    private void submitPayment() {
        // The amount in cents goes to payPlugin first. Balance alone is used only when
        // balanceSelected and all six method boxes are unchecked; otherwise the first checked box
        // in this order wins, and with none checked a prompt is posted.
        payPlugin.setPayAmount(String.valueOf(orderAmount));

        if (balanceSelected
                && !select_weixin.isChecked()
                && !select_alipay.isChecked()
                && !select_union_pay.isChecked()
                && !select_yunshan_pay.isChecked()
                && !select_acbank.isChecked() //农行
                && !select_icbc.isChecked()) { //工行
            //only use balance

            payByBalance();

        } else if (select_weixin.isChecked()) {
            // Only the weixin path opens the wait dialog here; its callbacks close it.
            showWaitDialog();
            payByWeixin();
        } else if (select_alipay.isChecked()) {
            payByAlipay();
        } else if (select_union_pay.isChecked()) {
            payByUnionPayH5(); // 银联支付
        } else if (select_yunshan_pay.isChecked()) {
            payByUnionPayApp(); // 云闪付
        } else if (select_acbank.isChecked()) {
            payByAcbank(); //选中农行,则调用农行H5支付
        } else if (select_icbc.isChecked()) {
            payByIcbc(); // 选中工行支付
        } else {
            handler.obtainMessage(-2023406815, "请选择支付方式").sendToTarget();
        }

        // Sent after every attempt, including when no method was chosen.
        EventTracker.sendEvent(this, "lcb_pay");
    }

    /**
     * 通知支付结果给h5页面
     * @param type 1为支付成功，0为取消支付
     */
    private void notifyPayResult(int type) {
        // Type 1 means success and 0 means cancel; any other value builds a failure URL from
        // returnUrl. URLs starting with lrn get an extra cancelledByUser=1. The separator depends
        // on a trailing "?": "page?" gives "page?status=50", while "page?a=1" gives
        // "page?a=1&status=50".
        try {
            String stringUrl = "";
            boolean success = (type == 1);//是否支付成功
            boolean cancel = (type == 0);//是否支付取消
            if (!StringUtils.isEmpty(cancelUrl) && cancel) { //取消
                if (cancelUrl.startsWith("lrn")) {
                    if (cancelUrl.endsWith("?")) {
                        stringUrl = cancelUrl + "status=50&cancelledByUser=1";
                    } else {
                        stringUrl = cancelUrl + "&status=50&cancelledByUser=1";
                    }
                } else {
                    if (cancelUrl.endsWith("?")) {
                        stringUrl = cancelUrl + "status=50";
                    } else {
                        stringUrl = cancelUrl + "&status=50";
                    }
                }
            } else if (!StringUtils.isEmpty(returnUrl)) {
                if (returnUrl.startsWith("lrn")) {
                    if (returnUrl.endsWith("?")) {
                        stringUrl = returnUrl + (success ? "status=1&cancelledByUser=1" : "status=50&cancelledByUser=1");
                    } else {
                        stringUrl = returnUrl + (success ? "&status=1&cancelledByUser=1" : "&status=50&cancelledByUser=1");
                    }
                } else {
                    if (returnUrl.endsWith("?")) {
                        stringUrl = returnUrl + (success ? "status=1" : "status=50");
                    } else {
                        stringUrl = returnUrl + (success ? "&status=1" : "&status=50");
                    }
                }
            }
            if (!StringUtils.isEmpty(stringUrl)) {
                // Success adds paymentCode, platformId, the current time in milliseconds and
                // orderAmount in cents, each joined with "&".
                if (success) {
                    StringBuffer sb = new StringBuffer(stringUrl);
                    sb.append("&paymentCode=")
                            .append(paymentCode)
                            .append("&platformId=")
                            .append(platformId)
                            .append("&paymentTime=")
                            .append(new Date().getTime())
                            .append("&payAmount=")
                            .append(orderAmount);

                    stringUrl = sb.toString();
                }
                // The previous activity on BaseApplication's stack is finished and then given the
                // URL. MainActivity redirects its H5 fragment, opens a new web page, or launches
                // ReactActivity for lrn URLs; NewWebViewActivity redirects its fragment and shows
                // the notification dialog; for ReactActivity, a new one is launched. Other
                // activity types get nothing.
                Activity act = BaseApplication.getInstance().getPreviousActivity();
                BaseApplication.getInstance().finishActivityIfPresent((FragmentActivity) act);
                if (act instanceof MainActivity) {
                    if (stringUrl.startsWith("lrn")) {
                        ReactActivity.launch(BaseApplication.getInstance().getContext(), stringUrl, null, null);
                    } else {
                        MainActivity page = (MainActivity) act;
                        if (page.getH5Fragment() != null) {
                            page.getH5Fragment().redirectTo(stringUrl);
                        } else {
                            NewWebViewActivity.launch(act, stringUrl);
                        }
                    }
                } else if (act instanceof NewWebViewActivity) {
                    NewWebViewActivity newWebViewActivity = (NewWebViewActivity) act;
                    if (newWebViewActivity.currentFragment != null) {
                        newWebViewActivity.currentFragment.redirectTo(stringUrl);
                        Logger.logError("open_dialog_new");
                    }
                    Logger.logError("open_dialog_out");
                    HomeDialogController.showNotificationDialog(newWebViewActivity, "10083", false);
                } else if (act instanceof ReactActivity) {
                    ReactActivity.launch(BaseApplication.getInstance().getContext(), stringUrl, null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 银联H5支付
     */
    private void payByUnionPayH5() {
        // Opens the union pay web page with suffix 8; payByUnionPayApp falls back to the same URL.
        try {

            String stringUrl = LCPayActivity.hostUrl + WAP_CHOOSE_PATH + paymentToken + WAP_8_SUFFIX;
            EventTracker2.reportEventName("wap_choose_8");
            openH5Page(stringUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信支付
     */
    private void payByWeixin() {
        // Balance is added only when it is both selected and positive. On a good status, the whole
        // response is saved through payPlugin with userToken before PayUtil.payByWeixin is called.
        EventTracker2.reportEventName("app_pay_7");
        String url = LCPayActivity.hostUrl + APP_PAY_7_PATH;
        HashMap<String, String> params = new HashMap<>();
        params.put(ORDER_KEY, paymentToken);

        if (balanceSelected && accountBalance > 0) {
            params.put(BALANCE_PAY_AMOUNT_KEY, String.valueOf(accountBalance));
        }
        apiClient.postForm(url, params, new JsonResponseCallback() {

            @Override
            protected void onError(String error) {
                handler.sendEmptyMessage(MSG_DISMISS_LOADING);
                if (AppSession.isDebug) {
                    Message msg = handler.obtainMessage(-2023406815,
                            "微信订单信息请求失败");
                    msg.sendToTarget();
                }
            }

            @Override
            protected void onData(JSONObject data) {
                handler.sendEmptyMessage(MSG_DISMISS_LOADING);
                if (isStatusOk(data)) {
                    payPlugin.saveOrder(userToken, data.toString());
                    PayUtil.getInstance().payByWeixin();
                } else {
                    if (AppSession.isDebug) {
                        Message msg = handler.obtainMessage(-2023406815,
                                "微信订单请求错误");
                        msg.sendToTarget();
                    }
                }
            }

            @Override
            protected void onRawResponse(String response) {
                super.onRawResponse(response);
            }
        });
    }

    /**
     * 云闪付APP支付
     */
    private void payByUnionPayApp() {
        // If the wallet app is installed, the order form is posted and the tn inside result is
        // passed to UPPayAssistEx.startPay on the handler's thread; the result comes back in
        // onActivityResult. Otherwise the web page with suffix 8 opens.
        if (UPPayAssistEx.checkWalletInstalled(this)) {
            EventTracker2.reportEventName("wap_choose_8");
            String url = LCPayActivity.hostUrl + APP_PAY_9_PATH;
            HashMap<String, String> params = new HashMap<>();
            params.put(ORDER_KEY, paymentToken);
            if (balanceSelected) {
                params.put(BALANCE_PAY_AMOUNT_KEY, String.valueOf(accountBalance));
            }
            apiClient.postForm(url, params, new JsonResponseCallback() {

                @Override
                protected void onError(String error) {
                    if (AppSession.isDebug) {
                        Message msg = handler.obtainMessage(-2023406815,
                                "云闪付订单信息请求失败");
                        msg.sendToTarget();
                    }
                }

                @Override
                protected void onRawResponse(String response) {
                    final String tn;
                    if (ResponseUtils.isJson(response)) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int errcode = json.optInt("statusCode");
                            // payResultUrl is kept for onActivityResult, and tn stays empty unless
                            // statusCode is 200.
                            payResultUrl = json.optString("returnUrl");
                            tn = errcode == 200 ? json.getJSONObject("result").optString("tn") : "";

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String mMode = "00";
                                    UPPayAssistEx.startPay(LCPayActivity.this, null, null, tn, mMode);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
        } else {
            String url = LCPayActivity.hostUrl + WAP_CHOOSE_PATH + paymentToken + WAP_8_SUFFIX;
            EventTracker2.reportEventName("wap_choose_8");
            openH5Page(url);
        }
    }


    /**
     * 调用内嵌的网页进行后台的支付
     * @param url
     */
    private void openH5Page(String url) {
        // When balance is selected, the full balance in cents is appended after "?", e.g.
        // ".../11.htm?balancePayAmount=5000"; the URL is then opened in H5OtherContainer.
        if (balanceSelected) {
            url = url + "?" + BALANCE_PAY_AMOUNT_KEY + "=" + accountBalance;
        }

        H5OtherContainer.start(this, url, "", Boolean.FALSE, false);
    }


}

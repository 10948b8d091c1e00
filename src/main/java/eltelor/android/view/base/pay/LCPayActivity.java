/*
 * Runs a checkout screen for one order. The order JSON from the launching intent fills in the
 * amount and item name, and unless paySource is 2, a wallet balance request decides whether the
 * balance alone can cover the order. The balance checkbox can be combined with at most one of four
 * external-method checkboxes, which clear each other and fall back to a default when none is left.
 * Checkout either posts a balance-only request, posts an app-pay request whose response starts a
 * client payment through PayUtil, or opens an H5 page. Balance success and the back key report the
 * outcome by loading returnUrl into the main activity's web view. Network callbacks reach the UI
 * only through UiHandler messages.
 */
package eltelor.android.view.base.pay;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.utils.UIUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;

import eltelor.android.view.LCConfig;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.base.pay.alipay.AliPayModel;
import eltelor.android.view.h5.activity.H5OtherContainer;
import eltelor.android.view.h5.component.BaseApplication;
import eltelor.android.view.h5.plugin.H5PayPlugin;
import eltelor.android.view.h5.util.LogUtil;
import eltelor.android.view.h5.util.StringUtil;
import eltelor.android.view.h5.widget.CustomDialog;
import eltelor.android.view.h5.widget.network.HTTPClient;
import eltelor.android.view.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import salemanager.lecar.com.salemanager.R;

/**
 * 支付Activity
 */
public class LCPayActivity extends BaseFragmentActivityForMW implements OnClickListener {

    //订单支付需要的参数
    String platformId, userToken, paymentCode;
    /**
     * Page the main web view is sent to when leaving. It is null until parseIntentData reads it,
     * and showResultPage does nothing while it is empty.
     */
    private String returnUrl;
    //后台服务器地址
    public static String serverHost = "";
    /**
     * The handler is an inner class that holds this activity. onDestroy clears its queued messages
     * and callbacks, so delayed runnables such as the 800 ms finish never run after destruction.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new UiHandler();
    /**
     * Order total in hundredths of the display unit. Views show orderAmount / 100.0, so 2500
     * appears as 25.00. The same raw value is sent as payAmount and as the balance-only
     * balancePayAmount.
     */
    int orderAmount = 0;//积分
    /**
     * Wallet balance in the same hundredths units. It stays 0 until the balance request succeeds
     * or UPDATE_BALANCE sets it, and it is the value sent as balancePayAmount when the balance is
     * combined with another method.
     */
    int accountBalance = 0;//用户余额(积分)
    /**
     * Read from the intent. The value 2 hides the balance rows and skips the balance request; any
     * other value loads the balance.
     */
    private int paySource = 0;

    /** 标示是否成功触发了余额支付 */
    boolean useBalance = false;

    /**
     * Set once in bindViews, before the listeners are attached. When false, it hides the WeChat
     * row and makes selectDefaultPayMethod fall back to Alipay.
     */
    private boolean wechatEnabled;
    // UI components
    private TextView amountText, itemNameText;
    TextView pointsText, pointsLabel, zeroPointsText;
    private RelativeLayout moreLayout, balanceRow;
    TextView balanceText;
    RelativeLayout pointsLayout;
    private View dividerView;
    private LinearLayout pointsRow;
    /**
     * The four external-method boxes are kept mutually exclusive by their listeners. pointsCheck
     * is independent of them and only drives useBalance.
     */
    CheckBox pointsCheck, wechatCheck, alipayCheck, unionPayCheck, agriBankCheck;

    //余额足以支付所有订单
    boolean balanceCoversAll;
    private HTTPClient httpClient;
    /**
     * Order token from the intent, sent as the order parameter or placed in the H5 URL path. It is
     * an empty string until parsed.
     */
    private String paymentToken = "";
    H5PayPlugin payPlugin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(salemanager.lecar.com.salemanager.R.layout.lc_activity_order_pay);
        BaseApplication.getInstance().addActivity(this);
        httpClient = HTTPClient.getInstance();
        payPlugin = H5PayPlugin.getInstance();
        // bindViews must run first. parseIntentData writes to amountText, itemNameText and the
        // balance views, and it uses pointsRow, which is only assigned inside bindListeners.
        bindViews();
        parseIntentData();
    }

    private void bindViews() {
        wechatEnabled = PayUtil.isWeixinInstalled();
        amountText = (TextView) findViewById(salemanager.lecar.com.salemanager.R.id.amount_text_view);
        itemNameText = (TextView) findViewById(salemanager.lecar.com.salemanager.R.id.order_name_text_view);

        // Balance part
        pointsText = (TextView) findViewById(R.id.wallet_points_text_view);
        balanceRow = (RelativeLayout) findViewById(salemanager.lecar.com.salemanager.R.id.extra_balance_layout);
        balanceText = (TextView) findViewById(salemanager.lecar.com.salemanager.R.id.extra_balance_text_view);

        pointsLabel = (TextView) findViewById(R.id.wallet_points_label_text_view);
        zeroPointsText = (TextView) findViewById(salemanager.lecar.com.salemanager.R.id.wallet_points_zero_balance_text_view);

        moreLayout = (RelativeLayout) findViewById(salemanager.lecar.com.salemanager.R.id.more_pay_methods_layout);

        //init UI components
        pointsLayout = (RelativeLayout) findViewById(salemanager.lecar.com.salemanager.R.id.wallet_points_layout);
        dividerView = findViewById(R.id.divider);
        pointsCheck = (CheckBox) findViewById(R.id.wallet_points_check_box);
        wechatCheck = (CheckBox) findViewById(R.id.wechat_pay_check_box);
        alipayCheck = (CheckBox) findViewById(R.id.alipay_check_box);
        unionPayCheck = (CheckBox) findViewById(salemanager.lecar.com.salemanager.R.id.unionpay_check_box);
        agriBankCheck = (CheckBox) findViewById(salemanager.lecar.com.salemanager.R.id.agribank_check_box);

        // Listeners are attached only after every view field is assigned, because the checkbox
        // listeners reference the other boxes and moreLayout.
        bindListeners();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        // Tapping the area outside the panel records the same analytics event as checkout, then
        // takes the normal back path.
        findViewById(salemanager.lecar.com.salemanager.R.id.lc_order_pay_touchSpaceOutside).setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                MobclickAgent.a(LCPayActivity.this, "lcb_pay");

                onBackPressed();
            }
        });

        // Only tracks the balance choice and the divider. It never touches the external-method
        // boxes, which is why the balance can be combined with one of them.
        pointsCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //isChecked==true 则表明使用余额支付
                if (isChecked) {
                    useBalance = true;
                    findViewById(R.id.divider).setVisibility(View.VISIBLE);
                } else {
                    useBalance = false;
                    //更多支付方式是展开的,那么就不做变化
                    if (!moreLayout.isShown()) {
                        findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                }
            }
        });

        // All four external-method listeners follow this pattern: checking one unchecks the other
        // three, and unchecking one asks selectDefaultPayMethod for a fallback. The
        // setChecked(false) calls fire the other listeners' else branch, but one box is already
        // checked by then, so that fallback does nothing.
        wechatCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alipayCheck.setChecked(false);
                    unionPayCheck.setChecked(false);
                    agriBankCheck.setChecked(false);
                } else {
                    // Reached when the user unchecks this box directly. With no other method
                    // checked, WeChat is checked again at once if it is available; otherwise
                    // Alipay is checked.
                    selectDefaultPayMethod();
                }
            }
        });

        alipayCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wechatCheck.setChecked(false);
                    unionPayCheck.setChecked(false);
                    agriBankCheck.setChecked(false);
                } else {
                    selectDefaultPayMethod();
                }
            }
        });

        unionPayCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wechatCheck.setChecked(false);
                    alipayCheck.setChecked(false);
                    agriBankCheck.setChecked(false);
                } else {
                    selectDefaultPayMethod();
                }
            }
        });

        agriBankCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wechatCheck.setChecked(false);
                    alipayCheck.setChecked(false);
                    unionPayCheck.setChecked(false);
                } else {
                    selectDefaultPayMethod();
                }
            }
        });

        // Set payment action
        findViewById(salemanager.lecar.com.salemanager.R.id.checkout_button).setOnClickListener(this);
        // pointsRow is assigned here rather than in bindViews, and parseIntentData relies on it
        // being set before it runs.
        pointsRow = (LinearLayout) findViewById(salemanager.lecar.com.salemanager.R.id.pay_with_balance_layout);
        pointsRow.setOnClickListener(this);
        View wechatRow = findViewById(salemanager.lecar.com.salemanager.R.id.wechat_pay_row);
        // Without WeChat installed, the row is hidden and gets no click listener. The WeChat box
        // could then only be set by selectDefaultPayMethod, which never picks it in that case.
        if (wechatEnabled) {
            wechatRow.setOnClickListener(this);
        } else {
            wechatRow.setVisibility(View.GONE);
        }
        findViewById(R.id.union_pay_row).setOnClickListener(this);
        findViewById(R.id.alipay_row).setOnClickListener(this);
        findViewById(R.id.more_pay_button).setOnClickListener(this);
        // A tap anywhere in the expanded moreLayout selects agriBankCheck, as handled in onClick.
        findViewById(salemanager.lecar.com.salemanager.R.id.more_pay_methods_layout).setOnClickListener(this);
    }

    /**
     * Pick a default payment option if none is selected
     * Wechat pay > Alipay
     */
    final void selectDefaultPayMethod() {
        // Example: with WeChat installed and no other box set, unchecking Alipay selects WeChat;
        // without WeChat installed, Alipay is re-checked. The method does nothing when any
        // external box is already checked, and it never changes pointsCheck.
        if (!wechatCheck.isChecked() && !alipayCheck.isChecked()
                && !unionPayCheck.isChecked() && !agriBankCheck.isChecked()) {
            if (wechatEnabled) {
                wechatCheck.setChecked(true);
            } else {
                alipayCheck.setChecked(true);
            }
        }
    }

    private String formatPrice(double price) {
        // Always gives two decimals: 15.0 becomes 15.00 and 0.5 becomes 0.50. DecimalFormat rounds
        // half-even by default.
        DecimalFormat myformat = new DecimalFormat("0.00");
        return myformat.format(price);
    }

    /**
     * 根据用户当前余额更新界面+默认选择支付
     */
    final void updateBalanceView() {
        // Runs on the main thread through SHOW_ORDER_MEG after the balance request. Whatever
        // paySource is, it ends by posting DISMISS_DIALOG to close the progress dialog shown by
        // fetchAccountBalance.
        LogUtil.log("LCPayActivity:paySource = " + paySource);
        if (paySource != 2) {
            LogUtil.log("LCPayActivity:订单总价积分为:" + orderAmount + ",用户当前余额(积分)为:" + accountBalance);
            // Positive balance: the balance box starts checked, which sets useBalance through its
            // listener.
            if (accountBalance > 0) {
                pointsCheck.setChecked(true);
                pointsText.setText(formatPrice(accountBalance / 100.0));
                pointsLabel.setTextColor(Color.parseColor("#404040"));
                zeroPointsText.setVisibility(View.GONE);
                // Example: orderAmount 2500 and accountBalance 1000 leave a remainder of 1500,
                // shown as 15.00. A default external method is then selected to pay that
                // remainder.
                if (orderAmount > accountBalance) {
                    //订单价格大于用户余额
                    String remainderText = formatPrice((orderAmount - accountBalance) / 100.0);
                    balanceText.setText(remainderText);
                    selectDefaultPayMethod();
                } else {
                    // When the balance covers the order, no external method is selected.
                    // startPayment therefore takes the balance-only branch unless the user picks a
                    // method.
                    balanceCoversAll = true;
                    balanceText.setText(String.valueOf("0.00"));
                }
            } else {
                // Zero or negative balance: the box is disabled and hidden, the whole order is
                // shown as the remainder, and a default external method is picked.
                pointsCheck.setClickable(false);
                pointsCheck.setChecked(false);
                pointsText.setText("0");
                balanceText.setText(formatPrice(orderAmount / 100.0));
                zeroPointsText.setVisibility(View.VISIBLE);
                pointsCheck.setVisibility(View.GONE);
                pointsLabel.setTextColor(Color.parseColor("#9A9A9A"));
                pointsLayout.setBackgroundColor(Color.parseColor("#FAFAFA"));
                selectDefaultPayMethod();
            }
        }

        handler.sendEmptyMessage(UiHandler.DISMISS_DIALOG);
    }

    /**
     * 跳转订单的支付结果页
     *
     * @param isPaySuccess 支付成功true; 支付失败false;
     */
    private void showResultPage(boolean isPaySuccess) {
        try {
            // Without a returnUrl nothing is loaded and the activity is not finished here, so a
            // back press leaves the screen open.
            if (StringUtil.isEmpty(returnUrl)) {
                LogUtil.log("LCPayActivity:returnUrl is null");
                return;
            }

            String url;
            // Example: a returnUrl ending in ? gets status=1 appended directly. Any other ending
            // gets &status=1, or status=50 with the same separator rule on failure.
            if (returnUrl.endsWith("?")) {
                url = returnUrl + (isPaySuccess ? "status=1" : "status=50");
            } else {
                url = returnUrl + (isPaySuccess ? "&status=1" : "&status=50");
            }
            LogUtil.log("LCPayActivity:正在返回支付结果页,url:" + url);
            // Success adds the payment details. paymentTime is the current time in epoch
            // milliseconds, and payAmount is the raw orderAmount in hundredths.
            if (isPaySuccess) {

                url += "&paymentCode=" + paymentCode + "&platformId=" + platformId + "&paymentTime="
                        + new Date().getTime() + "&payAmount=" + orderAmount;
            }
            LogUtil.log("LCPayActivity:resultUrl:" + url);
            // The result loads in the main activity's web view, so getMainActivity must already
            // hold that activity. Any exception here is caught below, and the activity then stays
            // open.
            BaseApplication.getInstance().getMainActivity().webView.loadUrl(url);

            //关闭支付界面,然后跳转到结果页
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Finishing 800 ms later, rather than at once, lets the web view start loading
                    // first. onDestroy removes this callback if the activity is destroyed before
                    // then.
                    LCPayActivity.this.finish();
                }
            }, 800);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the rows, the more button, the expanded layout and checkout,
        // dispatched by view id.
        switch (v.getId()) {
            case salemanager.lecar.com.salemanager.R.id.pay_with_balance_layout:
                // The balance row does nothing when the balance is zero. If the balance covers the
                // whole order, a row tap can only turn the box on; otherwise each tap toggles it.
                if (accountBalance > 0) {
                    if (balanceCoversAll) {//积分可全额支付
                        if (!pointsCheck.isChecked()) {
                            pointsCheck.setChecked(true);
                        }
                    } else {
                        pointsCheck.setChecked(!pointsCheck.isChecked());
                    }
                }

                break;
            case salemanager.lecar.com.salemanager.R.id.wechat_pay_row:
                // Row taps only check a box; the checkbox listeners then clear the others.
                wechatCheck.setChecked(true);
                break;
            case R.id.union_pay_row:
                unionPayCheck.setChecked(true);
                break;
            case R.id.alipay_row:
                alipayCheck.setChecked(true);
                break;
            case R.id.more_pay_button:
                // Expands the extra methods. The more button is hidden as part of this, so the
                // expansion happens at most once per screen.
                moreLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.dot_line_top).setVisibility(View.GONE);
                findViewById(R.id.dot_line_bottom).setVisibility(View.VISIBLE);
                findViewById(R.id.more_pay_button).setVisibility(View.GONE);
                break;
            //农业银行支付
            case salemanager.lecar.com.salemanager.R.id.more_pay_methods_layout:
                agriBankCheck.setChecked(true);
                break;
            case salemanager.lecar.com.salemanager.R.id.checkout_button:
                startPayment();
                break;
            default:
                break;
        }
    }

    /**
     * 提交订单支付
     * 勾选了积分复选框时,需要传入参数:balancePayAmount
     */
    final void startPayment() {
        LogUtil.log("LCPayActivity:是否选择了余额支付? " + useBalance);
        LogUtil.log("LCPayActivity:用户账号余额为:" + accountBalance);
        // The plugin is given the full order total, even when part of it is paid from the balance.
        payPlugin.setPayAmount(String.valueOf(orderAmount));
        // Balance-only payment needs the balance box checked and every external box clear. If any
        // external box is checked, that method runs instead, and the method itself adds the
        // balance as balancePayAmount when it is in use.
        if (useBalance
                && !(wechatCheck.isChecked() || alipayCheck.isChecked() || unionPayCheck.isChecked() || agriBankCheck.isChecked())) {
            LogUtil.log("LCPayActivity:当前支付方式:余额");
            LogUtil.log("LCPayActivity:账户余额:" + (accountBalance / 100));
            LogUtil.log("LCPayActivity:订单总价:" + orderAmount);
            payWithBalance();
        } else if (wechatCheck.isChecked()) {
            // Only this branch shows a progress dialog here; the WeChat response callback
            // dismisses it.
            showProgressDialog();
            payWithWeChat();
        } else if (alipayCheck.isChecked()) {
            // check alipay pay
            payWithAlipay();
        } else if (unionPayCheck.isChecked()) {
            //check unionpay pay
            payWithUnionPay();
        } else if (agriBankCheck.isChecked()) {
            //check agricultural bank pay
            payWithAgriBank();
        } else {
            LogUtil.log("没有选择支付方式");
            // The toast is shown on the main thread through UiHandler.
            handler.obtainMessage(UiHandler.SHOW_MESSAGE, "请选择支付方式").sendToTarget();
        }
        // The same analytics event as tapping outside the panel, recorded whichever branch ran.
        MobclickAgent.a(this, "lcb_pay");
    }

    private void parseIntentData() {
        try {
            Intent intent = getIntent();
            // The launching intent must carry the order as a JSON string under data. Without it
            // the texts stay empty and no balance is fetched.
            String data = intent.getStringExtra("data");
            if (data != null) {
                JSONObject jObject = new JSONObject(data);
                // optString and optInt return an empty string or 0 for missing keys, so a missing
                // amount shows as 0.00.
                paymentToken = jObject.optString("paymentToken");
                userToken = jObject.optString("userToken");
                returnUrl = jObject.optString("returnUrl");
                serverHost = jObject.optString("host");
                orderAmount = jObject.optInt("amount");
                paySource = jObject.optInt("paySource");
                amountText.setText(formatPrice(orderAmount / 100.0));
                // Unlike the opt calls above, getString throws JSONException if itemName is
                // absent. The catch below swallows it, so the paySource branch and the balance
                // request are skipped.
                itemNameText.setText(StringUtil.unicodeToString(jObject.getString("itemName").replaceAll("u", "\\\\u")).trim());
                // paySource 2 hides every balance view and picks a default method at once, leaving
                // useBalance false.
                if (paySource == 2) {
                    balanceText.setVisibility(View.GONE);
                    balanceRow.setVisibility(View.GONE);//扩号部分不显示
                    findViewById(R.id.balance_divider).setVisibility(View.GONE);
                    pointsRow.setVisibility(View.GONE);//我的余额
                    selectDefaultPayMethod();
                } else {
                    // Other sources fetch the balance, and updateBalanceView picks the defaults
                    // once it arrives.
                    fetchAccountBalance();
                }
                LogUtil.log("LCPayActivity:订单信息:" + data);
                LogUtil.log("LCPayActivity:returnUrl:" + returnUrl);
            } else {
                LogUtil.log("LCPayActivity:订单信息数据为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取用户余额
     */
    private void fetchAccountBalance() {
        showProgressDialog();
        // The balance endpoint comes from LCConfig, not from the serverHost read from the intent.
        String url = LCConfig.getInstance().getProductServerUrl() + "vipwallet/member/getAccountBalance";
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("appCode", 600);
            jObject.put("token", userToken);
            LogUtil.log("LCPayActivity:getAccountBalance url====" + url);
            LogUtil.log("LCPayActivity:getAccountBalance param====" + jObject.toString());
            // The callback runs off the main thread. It only writes accountBalance and posts
            // SHOW_ORDER_MEG, and the view update happens in UiHandler.
            httpClient.postJson(url, jObject.toString(), new Callback() {

                @Override
                public void onResponse(Response response) {
                    String responseString = readResponseBody(response);
                    LogUtil.log("LCPayActivity:getAccountBalance onResponse====" + responseString);

                    try {
                        if (!StringUtil.isEmpty(responseString)) {
                            JSONObject json = new JSONObject(responseString);
                            int statusCode = json.getInt("statusCode");
                            if (statusCode == UiHandler.SUCCESS) {
                                // result is the balance, in the same hundredths units as
                                // orderAmount.
                                accountBalance = json.getInt("result");
                                // Removing any pending SHOW_ORDER_MEG first keeps a single view
                                // refresh queued.
                                handler.removeMessages(UiHandler.SHOW_ORDER_MEG);
                                handler.obtainMessage(UiHandler.SHOW_ORDER_MEG, accountBalance).sendToTarget();
                            } else {
                                LogUtil.log("LCPayActivity:statusCode错误");
                                // A non-success status still refreshes the views with the current
                                // balance. That balance is 0 on first load, so the no-balance
                                // state is shown.
                                handler.obtainMessage(UiHandler.SHOW_ORDER_MEG, accountBalance).sendToTarget();
                            }
                        } else {
                            LogUtil.log("LCPayActivity:responseString is null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Request request, IOException e) {
                    LogUtil.log("LCPayActivity:getAccountBalance onFailure====");
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a showing progress dialog without leaving; otherwise it reports a
        // failed payment through showResultPage(false). The key counts as handled in both cases,
        // so the default back handling never runs for it.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismissProgressDialog();
                } else {
                    showResultPage(false);
                }
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, such as another activity coming to the front, closes the progress dialog.
        dismissProgressDialog();
    }


    /**
     * 微信支付,如果使用余额,那么需要传递参数:balancePayAmount
     */
    private void payWithWeChat() {
        // On a 200 statusCode, the response JSON and the user token go to
        // payPlugin.handleWeChatOrder before PayUtil.startWeChatPay is called.
        String url = serverHost + "/pay/app_pay/7.htm";
        LogUtil.log("LCPayActivity:微信支付:URL=>" + url);
        LogUtil.log("LCPayActivity:微信支付:paymentToken=>" + paymentToken);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order", paymentToken);

        // Only a positive balance is sent. The full accountBalance is sent, not capped at
        // orderAmount.
        if (useBalance && (accountBalance > 0)) {
            //传入用户的余额
            params.put("balancePayAmount", String.valueOf(accountBalance));
        }
        httpClient.post2(url, params, new Callback() {

            @Override
            public void onResponse(Response response) {
                // Runs on a network thread. On every response, the dialog shown in startPayment is
                // closed through the handler before the body is read.
                handler.sendEmptyMessage(UiHandler.DISMISS_DIALOG);
                if (response != null) {
                    String responseString = readResponseBody(response);
                    if (StringUtils.isNotEmpty(responseString)) {
                        try {
                            LogUtil.log("微信订单:onResponse===" + responseString);
                            JSONObject json = new JSONObject(responseString);
                            int statusCode = json.getInt("statusCode");
                            // Success is decided by the statusCode field in the body, not by the
                            // HTTP status.
                            if (statusCode == UiHandler.SUCCESS) {
                                payPlugin.handleWeChatOrder(userToken, responseString);
                                PayUtil.getInstance().startWeChatPay(null);
                            } else {
                                LogUtil.log("LCPayActivity:微信订单请求错误:" + responseString);
                                handler.obtainMessage(UiHandler.SHOW_MESSAGE, "微信订单请求错误").sendToTarget();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.obtainMessage(UiHandler.SHOW_MESSAGE, "数据解析错误").sendToTarget();
                        }
                    } else {
                        LogUtil.log("LCPayActivity:微信订单信息请求成功，但是返回值为空");
                        handler.obtainMessage(UiHandler.SHOW_MESSAGE, "微信订单请求异常").sendToTarget();
                    }
                } else {
                    LogUtil.log("LCPayActivity:微信订单信息请求成功，但是返回值为空");
                    handler.obtainMessage(UiHandler.SHOW_MESSAGE, "微信订单返回值为空").sendToTarget();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.log("LCPayActivity:微信订单信息请求失败:" + e.toString());
                handler.sendEmptyMessage(UiHandler.DISMISS_DIALOG);
                handler.obtainMessage(UiHandler.SHOW_MESSAGE, "微信订单信息请求失败").sendToTarget();
            }
        });

    }

    /**
     * okHttp获取返回的response的body值
     */
    private String readResponseBody(Response response) {
        // Returns an empty string for a null response or a failed read, so callers test for
        // emptiness rather than null.
        String responseString = "";
        if (response == null) {
            return responseString;
        }
        try {
            responseString = new String(response.body().bytes(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return responseString;
        } finally {
            try {
                // The finally block closes the body on both paths. The body can be read only once,
                // so callers must keep the returned string.
                response.body().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtil.log("LCPayActivity:#response:" + responseString);
        return responseString;
    }

    /**
     * 银联支付
     */
    private void payWithUnionPay() {
        try {
            // This method goes through an H5 page, with the token as a path segment; openPayPage
            // may add the balance as a query.
            String url = serverHost + "/pay/wap_choose/" + paymentToken
                    + "/8.htm";
            LogUtil.log("LCPayActivity:银联支付URL=>" + url);
            openPayPage(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay() {
        // If the Alipay client is installed, the server supplies order data for the client;
        // otherwise the H5 page is opened.
        if (PayUtil.isAlipayInstalled()) {
            _payByClientMobile();
        } else {
            _payByWeb();
        }
    }

    /**
     * 中国农业银行支付
     */
    private void payWithAgriBank() {
        {
            // Uses the same H5 route as payWithUnionPay and differs only in the final path
            // segment.
            String url = serverHost + "/pay/wap_choose/" + paymentToken
                    + "/11.htm";
            LogUtil.log("LCPayActivity:中国农业银行支付信息请求URL=>" + url);
            openPayPage(url);
        }
    }

    /**
     * 单独的余额支付
     */
    private void payWithBalance() {
        // Balance-only payment sends the whole orderAmount as balancePayAmount, unlike the
        // combined paths, which send accountBalance.
        String url = serverHost + "/pay/app_pay/12.htm";
        LogUtil.log("LCPayActivity:余额支付信息请求URL=>" + url);
        LogUtil.log("LCPayActivity:paymentToken:" + paymentToken);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order", paymentToken);
        //未使用人民币,全部使用积分支付
        params.put("balancePayAmount", String.valueOf(orderAmount));
        showProgressDialog();
        httpClient.post2(url, params, new Callback() {

            @Override
            public void onResponse(Response response) {
                // readResponseBody returns an empty string for a null response without touching
                // it, so calling it before the null check below is valid.
                String responseString = readResponseBody(response);
                LogUtil.log("LCPayActivity:余额支付数据返回成功" + responseString);
                if (response != null) {
                    String responseStr = responseString;
                    try {
                        if (!StringUtil.isEmpty(responseStr)) {
                            JSONObject jsonObj = new JSONObject(responseStr);
                            int statusCode = jsonObj.getInt("statusCode");
                            // On 200 the dialog closes first, and 200 ms later ShowResultRunnable
                            // shows the success result page on the main thread.
                            if (statusCode == 200) {
                                // 此处不需要知道统一订单号,所以没有解析里面的sn
                                handler.sendEmptyMessage(UiHandler.DISMISS_DIALOG);
                                handler.postDelayed(new ShowResultRunnable(), 200);
                            } else {
                                // Any other status only closes the dialog and logs. The
                                // JSONException is built for its stack trace and is never thrown.
                                handler.sendEmptyMessage(UiHandler.DISMISS_DIALOG);
                                JSONException e = new JSONException("statusCode!=200");
                                e.printStackTrace();
                                LogUtil.log("LCPayActivity:余额支付错误,statusCode:" + statusCode);
                                LogUtil.log("LCPayActivity:余额支付错误信息:" + jsonObj.optString("message"));
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors close the dialog and show a toast; this includes a missing
                        // statusCode key, because getInt throws.
                        handler.sendEmptyMessage(UiHandler.DISMISS_DIALOG);
                        handler.obtainMessage(UiHandler.SHOW_MESSAGE,
                                "余额支付数据解析错误").sendToTarget();
                        e.printStackTrace();
                        LogUtil.log("LCPayActivity:余额支付数据解析错误");
                    }
                } else {
                    handler.sendEmptyMessage(UiHandler.DISMISS_DIALOG);
                    handler.obtainMessage(UiHandler.SHOW_MESSAGE, "余额支付数据返回为空").sendToTarget();
                    LogUtil.log("LCPayActivity:余额支付数据返回为空");
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(UiHandler.DISMISS_DIALOG);
                handler.obtainMessage(UiHandler.SHOW_MESSAGE, "余额支付数据请求失败").sendToTarget();
                LogUtil.log("LCPayActivity:余额支付数据请求失败");
            }
        });
    }

    /**
     * Posted on the handler, so showResultPage runs on the main thread where the web view is
     * loaded.
     */
    class ShowResultRunnable implements Runnable {

        public void run() {
            showResultPage(true);
        }
    }
    /**
     * Client path. balancePayAmount is added whenever the balance box is checked. A null model
     * from parseAliPayModel shows a toast, while an empty body is only logged.
     */
    private void _payByClientMobile() {
        String url = serverHost + "/pay/app_pay/5.htm";
        LogUtil.log("LCPayActivity:支付宝支付信息请求URL=>" + url);
        LogUtil.log("LCPayActivity:paymentToken:" + paymentToken);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order", paymentToken);
        if (useBalance) {
            params.put("balancePayAmount", String.valueOf(accountBalance));
        }
        httpClient.post2(url, params, new Callback() {

            @Override
            public void onResponse(Response response) {
                try {
                    if (response != null) {
                        String responseStr = readResponseBody(response);
                        if (StringUtils.isNotEmpty(responseStr)) {
                            final AliPayModel result = payPlugin.parseAliPayModel(responseStr);
                            if (result != null) {
                                PayUtil.getInstance().startAliPay(LCPayActivity.this, null, result);
                            } else {
                                handler.obtainMessage(UiHandler.SHOW_MESSAGE,
                                        "支付宝订单信息请求失败").sendToTarget();
                            }
                        } else {
                            LogUtil.log("LCPayActivity:支付宝订单信息请求成功，但是返回值为空");
                        }
                    } else {
                        //在线支付信息返回为空
                        LogUtil.log("LCPayActivity:支付宝订单信息请求成功，但是返回值为空");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.log("LCPayActivity:支付宝订单信息请求失败:" + e.toString());
                handler.obtainMessage(UiHandler.SHOW_MESSAGE, "支付宝订单信息请求失败").sendToTarget();
            }
        });
    }


    private void _payByWeb() {
        // Used when the Alipay client is missing; it follows the same H5 route as the other
        // wap_choose methods.
        String url = serverHost + "/pay/wap_choose/" + paymentToken
                + "/4.htm";
        LogUtil.log("LCPayActivity:支付宝网页支付信息请求URL=>" + url);
        openPayPage(url);
    }

    /**
     * 打开Url指向的在线支付
     */
    private void openPayPage(String url) {

        // Example: with the balance selected and accountBalance 1000, a URL ending in 8.htm
        // becomes 8.htm?balancePayAmount=1000. The query is joined with ?, so the incoming url
        // must not already contain one.
        if (useBalance) {
            url += "?balancePayAmount=" + accountBalance;
            LogUtil.log("LCPayActivity:用户使用了余额支付，在线支付的url为:" + url);
        }
        // This activity is not finished here and stays beneath the H5 container.
        H5OtherContainer.start(this, url, "", true, false);
    }

    /**
     * Main-thread dispatcher for work posted by network callbacks. The what code selects the
     * action, and obj or arg1 carries its data.
     */
    private class UiHandler extends Handler {
        /** 根据用户余额刷新界面 */
        static final int SHOW_ORDER_MEG = 291;
        /** 更新用户余额 */
        static final int UPDATE_BALANCE = 294;
        static final int SHOW_MESSAGE = 4;
        /** 提交支付 */
        static final int SHOW_DIALOG = 292;
        static final int DISMISS_DIALOG = 293;
        /**
         * Compared with the statusCode field in response bodies; it is never used as a message
         * code.
         */
        static final int SUCCESS = 200;
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_ORDER_MEG:
                    updateBalanceView();
                    break;
                case SHOW_MESSAGE:
                    // Clears queued toasts, so a burst of errors shows only the message handled
                    // now.
                    if (hasMessages(SHOW_MESSAGE)) {
                        removeMessages(SHOW_MESSAGE);
                    }
                    if (msg.obj != null) {
                        UIUtils.a(LCPayActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
                    }

                    break;
                case SHOW_DIALOG:
                    // Starts payment directly. Duplicates queued behind it are dropped, so payment
                    // starts once per burst.
                    if (hasMessages(SHOW_DIALOG)) {
                        removeMessages(SHOW_DIALOG);
                    }
                    startPayment();
                    break;
                case DISMISS_DIALOG:
                    dismissProgressDialog();
                    break;
                case UPDATE_BALANCE:
                    try {
                        showMessageDialog(getResources().getString(R.string.pay_bouns_credit_success));
                        // arg1 carries the new balance in hundredths. It replaces accountBalance
                        // and the balance texts, but the checkboxes, useBalance and
                        // balanceCoversAll keep their values.
                        int myWalletPoints = msg.arg1;
                        accountBalance = myWalletPoints;
                        if (myWalletPoints > 0) {
                            pointsText.setText(String.valueOf(formatPrice(myWalletPoints / 100.0)));
                        } else {
                            pointsText.setText("0");
                            pointsLabel.setTextColor(Color.parseColor("#66000000"));
                            pointsLayout.setBackgroundColor(Color
                                    .parseColor("#05000000"));
                            pointsCheck.setVisibility(View.GONE);
                            zeroPointsText.setVisibility(View.VISIBLE);
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }

    }

    private void showMessageDialog(String message) {

        // A single-button dialog that only the OK button can close, since cancelling and outside
        // touches are both disabled.
        CustomDialog.Builder ts = new CustomDialog.Builder(LCPayActivity.this);
        ts.setMessage(message).setPositiveButton(
                R.string.text_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        ts.setSingleButton(true);
        final CustomDialog twoButtonsDialog = ts.create();
        twoButtonsDialog.setCancelable(false);
        twoButtonsDialog.setCanceledOnTouchOutside(false);
        twoButtonsDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler drops pending result pages, toasts and the delayed finish. The
        // dialog is dismissed too, so it does not outlive the window.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

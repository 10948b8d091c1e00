/*
 * Starts WeChat and Alipay payments through one lazily created singleton. For WeChat, callers fill
 * the public string fields, and payByWeixin copies them into a fresh PayReq and sends it through
 * the WeChat API. For Alipay, payByAlipay builds a signed order string from an AliPayModel, or
 * uses the model's ready result content. It runs the blocking SDK call on a new thread and posts
 * the result to a main-looper handler, which shows a toast and, on success, finishes the order
 * through PaymentOrderManager.
 */
package eltelor.android.view.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.plugin.PaymentOrderManager;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.pay.alipay.AliPayModel;
import eltelor.android.view.pay.alipay.PayResult;

public class PayUtil {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static PayUtil instance;
    /**
     * 阿里支付
     */
    private AliPayModel aliPayModel;
    /**
     * 微信支付
     */
    private PayReq payReq;
    /**
     * These public fields are read only when buildPayReq runs, so they must be set before
     * payByWeixin. They stay on the singleton from one payment to the next until overwritten.
     */
    public String packageValue = "";
    public String timeStamp = "";
    public String sign = "";
    public String payExtra = "";
    public String partnerId = "";
    public String nonceStr = "";
    public String prepayId = "";
    private static final int MSG_PAY_RESULT = 1;
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            FragmentActivity activity = BaseApplication.getInstance().getCurrentActivity();
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 is the only case that calls finishPayment. 8000 shows a pending
                    // message and leaves the order open. Any other status, including a null one,
                    // shows the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT)
                                .show();
                        PaymentOrderManager.getInstance().finishPayment();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                }
            }
        }
    };

    private PayUtil() {
    }

    /**
     * Synchronized so that two threads calling it for the first time at once cannot each create an
     * instance.
     */
    public static synchronized PayUtil getInstance() {
        if (instance == null) {
            instance = new PayUtil();
        }
        return instance;
    }

    private void buildPayReq() {
        payReq = new PayReq();
        payReq.appId = WX_APP_ID;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.packageValue = packageValue;
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = timeStamp;
        payReq.sign = sign;
    }

    public void payByWeixin() {
        Context context = BaseApplication.getInstance().getApplicationContext();
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
        // The request is rebuilt on every call, so it reflects the field values at that moment.
        buildPayReq();
        api.registerApp(WX_APP_ID);
        api.sendReq(payReq);
    }

    /**
     * 发起支付
     */
    public void payByAlipay(final Activity activity, AliPayModel model) {
        aliPayModel = model;
        // The order string is the quoted key/value list from buildAlipayOrderInfo, followed by the
        // sign and sign_type pairs. For example, partner P and sign S give
        // partner="P"&...&sign="S"&sign_type="RSA".
        String aliOrderInfo = buildAlipayOrderInfo(),
                orderInfo = aliOrderInfo + "&sign=\"" + aliPayModel.getAli_sign()
                        + "\"&" + getSignType();
        // A non-empty result content replaces the built string entirely. The built string is still
        // computed first, so the model's fields are read either way.
        if (!TextUtils.isEmpty(model.getResultContent())) {
            orderInfo = model.getResultContent();
        }
        final String payOrderInfo = orderInfo;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // PayTask.pay blocks until the Alipay flow ends. That is why it runs on its own
                // thread and hands its result string back through payHandler.
                String result = payTask.pay(payOrderInfo);
                Message message = new Message();
                message.what = MSG_PAY_RESULT;
                message.obj = result;
                payHandler.sendMessage(message);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付宝订单信息
     */
    private String buildAlipayOrderInfo() {
        StringBuilder details = new StringBuilder();
        if (aliPayModel == null) {
            return details.toString();
        }
        // partner, seller_id, out_trade_no, total_fee and notify_url are trimmed directly and must
        // be non-null. subject and body go through nullToEmpty first. The last four values are
        // appended untrimmed.
        details.append("partner=").append(
                "\"" + aliPayModel.getAli_partner().trim() + "\"");
        details.append("&seller_id=");
        details.append("\"" + aliPayModel.getAli_seller_id().trim()
                + "\"");

        details.append("&out_trade_no=");
        details.append("\"" + aliPayModel.getAli_out_trade_no().trim()
                + "\"");

        details.append("&subject=");
        details.append("\"" + StringUtils.nullToEmpty(aliPayModel.getAli_subject()).trim()
                + "\"");

        details.append("&body=");
        details.append("\"" + StringUtils.nullToEmpty(aliPayModel.getAli_body()).trim() + "\"");

        details.append("&total_fee=");
        details.append("\"" + aliPayModel.getAli_total_fee().trim() + "\"");

        details.append("&notify_url=");
        details.append("\"" + aliPayModel.getAli_notify_url().trim()
                + "\"");

        details.append("&service=");
        details.append("\"" + aliPayModel.getAli_service() + "\"");

        details.append("&payment_type=");
        details.append("\"" + aliPayModel.getAli_payment_type() + "\"");

        details.append("&_input_charset=");
        details.append("\"" + aliPayModel.getAli_input_charset() + "\"");

        details.append("&it_b_pay=");
        details.append("\"" + aliPayModel.getAli_it_b_pay() + "\"");
        return details.toString();
    }

    public String getSignType() {
        return "sign_type=\"RSA\"";
    }
}

/*
 * Calls the Alipay SDK PayTask.pay on whatever thread runs it and hands the raw result string to
 * PayUtil's handler.
 */
package eltelor.android.view.base.pay;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

class AliPayRunnable implements Runnable {
    final PayUtil util;
    final Activity activity;
    final String orderInfo;
    AliPayRunnable(PayUtil util, Activity activity, String orderInfo) {
        this.util=util;
        this.activity=activity;
        this.orderInfo=orderInfo;
    }

    @Override
    public void run() {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(activity);
        // 调用支付接口，获取支付结果
        String result = alipay.pay(orderInfo);

        Message msg = new Message();
        // A what of 1 is the only case PayResultHandler acts on; it parses msg.obj as the result
        // string.
        msg.what = 1;
        msg.obj = result;
        util.handler.sendMessage(msg);
    }
}

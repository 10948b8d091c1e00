/*
 * OkHttp callback for the balance payment request, which reports every outcome back to
 * LCPayActivity. Both onFailure and onResponse first send message 293 to the activity handler. A
 * network failure then sends message 4 with an error text. A response whose JSON statusCode is 200
 * stores paymentCode and platformId on the activity and closes it. Any other status sends message
 * 294 carrying the server's result code.
 */
package eltelor.android.view.base.pay;

import android.os.Message;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import eltelor.android.view.LCConfig;
import eltelor.android.view.h5.util.LogUtil;
import eltelor.android.view.h5.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额支付的回调
 */
class BalancePayCallback implements Callback {
    final LCPayActivity activity;

    BalancePayCallback(LCPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        LogUtil.log("LCPayActivity:余额支付失败");
        activity.handler.sendEmptyMessage(293);
        activity.handler.obtainMessage(4, "余额支付失败").sendToTarget();
    }

    @Override
    public void onResponse(Response response) {
        activity.handler.sendEmptyMessage(293);
        // An empty body is only logged, so the activity gets no message beyond 293.
        String responseString = activity.readResponseBody(response);
        // 解析
        if (!StringUtil.isEmpty(responseString)) {
            try {
                LogUtil.log("余额支付返回值:onResponse=====" + responseString);
                JSONObject responseJson = new JSONObject(responseString);
                int statusCode = responseJson.getInt("statusCode");
                if (statusCode == 200) {
                    LogUtil.log("LCPayActivity:余额支付成功");
                    activity.paymentCode = responseJson.optString("paymentCode");
                    activity.platformId = responseJson.optString("platformId");
                    // Closing goes through runOnUiThread so finish runs on the main thread rather
                    // than on the thread that delivers the callback.
                    activity.runOnUiThread(new BalancePayRunnable(this));
                } else {
                    int result = responseJson.optInt("result");
                    LogUtil.log("LCPayActivity:余额支付statusCode错误");
                    Message errMsg = Message.obtain();
                    errMsg.what = 294;
                    // The server's result code rides in arg1; optInt gives 0 when the field is
                    // missing.
                    errMsg.arg1 = result;
                    activity.handler.sendMessage(errMsg);
                }
            } catch (JSONException e) {
                // A body that is not valid JSON, or that lacks statusCode, reaches the user as
                // message 4 only when debugMode is on; otherwise it is just printed.
                if (LCConfig.debugMode) activity.handler.obtainMessage(4, e.toString()).sendToTarget();
                e.printStackTrace();
            }
        } else {
            LogUtil.log("LCPayActivity:余额支付返回值为空");
        }
    }
}

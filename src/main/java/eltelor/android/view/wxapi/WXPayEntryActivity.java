/*
 * Receives the WeChat payment result: the open SDK's IWXAPI passes the launching intent to onResp.
 * A successful payment triggers an order-status query, while a cancel or any other failure shows a
 * toast. The activity finishes itself after every response.
 */
package eltelor.android.view.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import eltelor.android.view.h5.plugin.PaymentOrderManager;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.pay.PayUtil;

/**
 * 功能：微信支付完成后的回调，支付成功时查询订单状态并打开支付结果页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, PayUtil.WX_APP_ID);
        // An intent the SDK cannot handle would leave this activity open with nothing to show, so
        // it finishes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent current when a second result reaches the running
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                PaymentOrderManager.getInstance().queryOrderStatus();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                DialogUtils.showToast(" 你已取消了本次订单的支付！ ");
            } else {
                DialogUtils.showToast(" 支付失败！ ");
            }
        }
        finish();
    }
}

/*
 * Main-looper handler that turns the raw Alipay result string sent by AliPayRunnable into user
 * feedback. Status 9000 shows success and notifies H5PayPlugin. Status 8000 shows that the result
 * is being confirmed. Any other status shows failure.
 */
package eltelor.android.view.base.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import eltelor.android.view.base.pay.alipay.PayResult;
import eltelor.android.view.h5.plugin.H5PayPlugin;
import eltelor.android.view.h5.util.LogUtil;

class PayResultHandler extends Handler
{
	final PayUtil util;
	PayResultHandler(PayUtil util, Looper mainLooper) {
		// Bound to the main looper so the toasts and plugin call run on the UI thread even though
		// the message comes from the payment thread.
		super(mainLooper);
		this.util=util;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:
				// util.activity must already be set by payAlipay, since the toasts below use it as
				// their context.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResultInfo();
				String resultStatus = payResult.getResultStatus();
				LogUtil.log("resultInfo:" + resultInfo);
				LogUtil.log("resultStatus:" + resultStatus);

				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000"))
				{
					Toast.makeText(util.activity, "支付成功",
							Toast.LENGTH_SHORT).show();
					H5PayPlugin.getInstance().notifyPaySuccess();
				} else
				{
					// "8000"代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000"))
					{

						Toast.makeText(util.activity, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else
					{
						// 其他值判断为支付失败
						Toast.makeText(util.activity, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;

			// Messages with any other what value are dropped.
			default:
				break;
		}
	};
}

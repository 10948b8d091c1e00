/*
 * Broadcast receiver that, for any intent it receives, creates a WeChat API object and registers
 * the app's WeChat id with it.
 */
package eltelor.android.view.pay.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付注册到微信
 */
public class AppRegister extends BroadcastReceiver 
{
	@Override
	public void onReceive(final Context context, Intent intent) 
	{
		// 将该app注册到微信
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
}

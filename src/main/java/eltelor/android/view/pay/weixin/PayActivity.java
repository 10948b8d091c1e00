/*
 * WeChat pay screen that shows the pay layout and registers the app id with a WeChat API object
 * created when the activity instance is constructed.
 */
package eltelor.android.view.pay.weixin;

import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseFragmentActivityForMW;

/**
 * 微信支付页面
 */
public class PayActivity extends BaseFragmentActivityForMW
{
	final IWXAPI           wxApi = WXAPIFactory.createWXAPI(this,null);
	StringBuffer           logBuffer;
	PayReq                 payRequest;
	Map<String, String>    extraParams;
	TextView               payStatusView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		// Registration runs after the layout is set, on every onCreate, including when the
		// activity is recreated.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

}

/*
 * Activity that builds a WeChat API handle, then on creation shows its layout and registers an app
 * identifier with that handle.
 */
package eltelor.android.view.base.pay.weixin;

import android.os.Bundle;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import eltelor.android.view.base.BaseFragmentActivityForMW;

public class PayActivity extends BaseFragmentActivityForMW {

	final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130968671);

		// Runs on each activity creation, using the handle built during field initialization.
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

}

package eltelor.android.view.h5.component;

import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class LCSSOActivity$AuthListener implements WeiboAuthListener {

	final LCSSOActivity activity;

	LCSSOActivity$AuthListener(LCSSOActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onComplete(Bundle paramBundle) {
		this.activity.accessToken = Oauth2AccessToken.parseAccessToken(paramBundle);
		if (this.activity.accessToken.isSessionValid()) {
			Toast.makeText(this.activity, "获取token成功", 0).show();
			this.activity.shareToWeibo();
		} else {
			System.out.println("认证失败");
		}
	}
	
	@Override
	public void onCancel() {
		Toast.makeText(this.activity, "取消", 1).show();
	}
	
	@Override
	public void onWeiboException(WeiboException paramWeiboException) {
		Toast.makeText(this.activity,
				"Auth exception : " + paramWeiboException.getMessage(), 1)
				.show();
	}
}

/*
 * Singleton that starts WeChat and Alipay payments and checks whether either app is installed. For
 * WeChat, callers fill the public static fields first, and payWeixin copies them into a fresh
 * PayReq and sends it through the WeChat SDK. For Alipay, payAlipay stores the activity, model and
 * callback, then builds a quoted key=value order string and appends the server signature and sign
 * type. The payment itself runs on a new thread through AliPayRunnable. Its result comes back to
 * the main thread through the handler created with the instance.
 */
package eltelor.android.view.base.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import eltelor.android.view.base.pay.alipay.AliPayModel;
import eltelor.android.view.h5.component.BaseApplication;
import eltelor.android.view.h5.plugin.WVJBWebViewClient.WVJBResponseCallback;
import eltelor.android.view.h5.util.LogUtil;
import eltelor.android.view.h5.util.StringUtil;

public class PayUtil {	
	/**
	 * These must be set before payWeixin, because initPayReq reads them at call time. Being
	 * static, they are shared by every caller.
	 */
	public static String 
						packageValue="",
						timeStamp="",
						sign="",
						signType="",
						partnerId="",
						nonceStr="",
						prepayId="",
						tradeNo="",
						notifyUrl="",
						returnUrl="";

	private PayReq payReq;

	private static PayUtil instance;
	private WVJBResponseCallback wxCallback=null;
	private WVJBResponseCallback aliCallback=null;
	private AliPayModel aliPayModel;
	/**
	 * Set by payAlipay and read by PayResultHandler as the toast context; it is null until the
	 * first Alipay payment.
	 */
	Activity activity=null;
	@SuppressLint("HandlerLeak")
	Handler handler=new PayResultHandler(this,Looper.getMainLooper());
	
	private PayUtil() {
		
	}
	
	/**
	 * Synchronized lazy creation means two threads calling at the same time still get one shared
	 * instance.
	 */
	public synchronized static PayUtil getInstance(){	
		if(null == instance){
			instance = new PayUtil();
		}
		return instance;
	}
		
	private void initPayReq() {
		LogUtil.log("req的值：开始");
		// A new request is built on each call, so values from an earlier payment are not reused.
		payReq = new PayReq();
		payReq.appId = "YOUR_WECHAT_APP_ID";
		LogUtil.log(" req.appId ："+payReq.appId);
		payReq.partnerId = partnerId;
		LogUtil.log(" req.partnerId ："+payReq.partnerId);
		payReq.prepayId = prepayId;
		LogUtil.log(" req.prepayId ："+payReq.prepayId);
		payReq.packageValue = packageValue;
		LogUtil.log(" req.packageValue ："+payReq.packageValue);
		payReq.nonceStr = nonceStr;
		LogUtil.log(" req.nonceStr ："+payReq.nonceStr);
		payReq.timeStamp = timeStamp;
		LogUtil.log(" req.timeStamp ："+payReq.timeStamp);
		payReq.sign = sign;
		LogUtil.log(" req.sign ："+payReq.sign);	
	}

	public void payWeixin(WVJBResponseCallback aliCallback) {
		// The parameter is named aliCallback but is kept as wxCallback for the WeChat flow.
		this.wxCallback=aliCallback;
		IWXAPI msgApi = WXAPIFactory.createWXAPI(BaseApplication.getInstance().getApplicationContext(), "YOUR_WECHAT_APP_ID");
		initPayReq();
		LogUtil.log("req value："+payReq);

		// The app id is registered with the WeChat client before the request is sent.
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		msgApi.sendReq(payReq);
	}
	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void payAlipay(Activity activity,WVJBResponseCallback aliCallback,AliPayModel aliPayModel) {
		// The model is stored before buildOrderInfo runs, because that method reads the field
		// rather than taking a parameter.
		this.activity=activity;
		this.aliPayModel=aliPayModel;
		this.aliCallback=aliCallback;
		String orderInfo = buildOrderInfo();
		String sign = this.aliPayModel.getAli_sign();
		this.aliPayModel.getAli_sign_type();
		LogUtil.log("server sign:" + sign);
		// The server signature is quoted and sign_type comes last, giving for example
		// ...&sign="abc"&sign_type="RSA".
		orderInfo =orderInfo+ "&sign="+"\"" + sign + "\"" +"&"+ getSignType();
		LogUtil.log("server orderInfo:" + orderInfo);
		// PayTask.pay blocks until the user finishes, so it runs on its own thread.
		Runnable payRunnable = new AliPayRunnable(this,activity,orderInfo);
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * build the order info. 构建订单信息
	 * 
	 */
	private String buildOrderInfo() {
		String orderInfo = "";
		// With no model the order string is empty.
		if(aliPayModel==null){return orderInfo;}
		orderInfo = "partner=" + "\"" + aliPayModel.getAli_partner().trim() + "\"";
		orderInfo = orderInfo + "&seller_id=" + "\"" + aliPayModel.getAli_seller_id().trim() + "\"";
		orderInfo = orderInfo + "&out_trade_no=" + "\"" + aliPayModel.getAli_out_trade_no().trim() + "\"";
		orderInfo = orderInfo + "&subject=" + "\"" +StringUtil.decodeUnicode(aliPayModel.getAli_subject().replaceAll("u", "\\\\u")).trim() + "\"";
		orderInfo = orderInfo + "&body=" + "\"" + StringUtil.decodeUnicode(aliPayModel.getAli_body().replaceAll("u", "\\\\u")).trim() + "\"";
		orderInfo = orderInfo + "&total_fee=" + "\"" + aliPayModel.getAli_total_fee().trim() + "\"";
		orderInfo = orderInfo + "&notify_url=" + "\"" + aliPayModel.getAli_notify_url().trim() + "\"";
		// Unlike the fields above, these last four values are inserted without trimming.
		orderInfo = orderInfo + "&service=" + "\"" + aliPayModel.getAli_service() + "\"";
		orderInfo = orderInfo + "&payment_type=" + "\"" + aliPayModel.getAli_payment_type() + "\"";
		orderInfo = orderInfo + "&_input_charset=" + "\"" + aliPayModel.getAli_input_charset() + "\"";
		orderInfo = orderInfo + "&it_b_pay=" + "\"" +aliPayModel.getAli_it_b_pay() + "\"";
		return orderInfo;
	}
	/**
	 * 检查支付宝是否安装
	 * 
	 */
	public static boolean isAlipayInstalled() {
		// Scans every installed package and stops at the first match with either Alipay package
		// name, ignoring case. It returns false when there is no match.
		final PackageManager packageManager = BaseApplication.getInstance().getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		boolean alipayin = false;
		for (int i = 0; i < pinfo.size(); i++) {
			PackageInfo pi = pinfo.get(i);
			if (pi.packageName.equalsIgnoreCase("com.alipay.android.app")||pi.packageName.equalsIgnoreCase("com.eg.android.AlipayGphone")) {
				alipayin = true;
				break;
			} else {
				continue;
			}
		}
		return alipayin;
	}
	

	/**
	 * 检查微信是否安装
	 * 
	 */
	public static boolean isWeixinInstalled() {
		// Relies on the WeChat SDK's own check instead of scanning packages.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(BaseApplication.getInstance(), "YOUR_WECHAT_APP_ID");
		return msgApi.isWXAppInstalled();
	}
	

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		// A fixed value that payAlipay appends as the last order parameter.
		return "sign_type=\"RSA\"";
	}

	
}

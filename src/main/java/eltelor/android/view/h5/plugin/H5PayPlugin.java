/*
 * Keeps the state of one payment started from a web page on a single shared object.
 * parsePayResponse or parseAliPayModel store the payment code, platform id and return URL, and
 * setPayAmount stores the amount. queryPaymentStatus or returnToWebPage then close the current
 * screen and reload the previous web screen with that URL plus status and payment parameters.
 * Because both need returnUrl, and queryPaymentStatus also needs requestBody, one of the parse
 * methods must run first. getSupportedPayTypes is separate: it filters a fixed list of pay type
 * codes by the aliases a page reports.
 */
package eltelor.android.view.h5.plugin;

import android.app.Activity;
import android.util.SparseIntArray;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.activity.H5Container;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.network.httpcallback.LCBSimpleCallBack;
import eltelor.android.view.network.httpclient.HTTPClient;
import eltelor.android.view.pay.PayUtil;
import eltelor.android.view.pay.alipay.AliPayModel;
import eltelor.android.view.utils.CollectionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * H5页面调用本地支付接口
 */

public class H5PayPlugin {

    /**
     * Created on the first getInstance call and never replaced, so every field below is shared and
     * each new payment overwrites the previous one's values.
     */
    private static H5PayPlugin instance;
    /**
     * Built only by parsePayResponse from the token, first order id, payment code and platform id,
     * and posted as-is by doQueryPaymentStatus.
     */
    private JSONObject requestBody;

    /**
     * Aliases 4 and 5 do not have codes of their own; the constructor maps both to
     * PAYMENT_TYPE_DEFAULT (1000).
     */
    private static final int PAYMENT_ALIAS_4 = 4;
    private static final int PAYMENT_ALIAS_5 = 5;
    public static final int PAYMENT_TYPE_7 = 7;
    public static final int PAYMENT_TYPE_8 = 8;
    public static final int PAYMENT_TYPE_11 = 11;
    public static final int PAYMENT_TYPE_12 = 12;

    public static final int PAYMENT_TYPE_15 = 15;

    public static final int PAYMENT_TYPE_DEFAULT = 1000;

    /**
     * Maps an alias received from a page to the pay type code it rules out; read only by
     * getSupportedPayTypes.
     */
    private SparseIntArray typeMapping = new SparseIntArray();

    private String paymentCode;// 支付CODE
    private String platformId;// 支付渠道ID
    /**
     * The same list instance is cleared, refilled and returned on every call, so a list a caller
     * kept changes on the next call.
     */
    private LinkedList<Integer> paymentTypes;
    private String returnUrl;
    private String payAmount;

    /**
     * Computed once when the class loads, so a later change to the session's SOA base URL is not
     * picked up here.
     */
    private static final String queryPaymentStatusUrl = AppSession.getInstance().getSoaUrl()
            + "mtnorder/queryPaymentStatus";

    /**
     * Code 11 maps to itself and code 15 is mapped, but 15 is not in the base list of
     * getSupportedPayTypes, so alias 15 removes nothing.
     */
    private H5PayPlugin() {
        typeMapping.put(12, PAYMENT_TYPE_12);
        typeMapping.put(7, PAYMENT_TYPE_7);
        typeMapping.put(PAYMENT_ALIAS_4, PAYMENT_TYPE_DEFAULT);
        typeMapping.put(PAYMENT_ALIAS_5, PAYMENT_TYPE_DEFAULT);
        typeMapping.put(8, PAYMENT_TYPE_8);
        typeMapping.put(15, PAYMENT_TYPE_15);
        typeMapping.put(11, 11);
    }

    public static H5PayPlugin getInstance() {
        if (instance == null) {
            instance = new H5PayPlugin();
        }
        return instance;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    /**
     * 解析调用支付接口时的返回接口
     * 
     * @param token
     * @param jsonStr
     */
    public void parsePayResponse(String token, String jsonStr) {
        // A null response leaves every stored field from the previous payment in place.
        if (jsonStr == null) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(jsonStr);

            int status = obj.optInt("statusCode");

            String retUrl = obj.optString("returnUrl");

            String platformId = obj.optString("platformId");

            String paymentCode = obj.optString("paymentCode");

            // Only the first order id is used. If "orderId" is absent, optJSONArray gives null,
            // the next line throws, and the catch at the end stops parsing before requestBody or
            // any field is replaced.
            JSONArray orderIds = obj.optJSONArray("orderId");

            String orderId = orderIds.optString(0);

            requestBody = new JSONObject();
            requestBody.put("token", token);
            requestBody.put("orderId", orderId);
            requestBody.put("paymentCode", paymentCode);
            requestBody.put("platformId", platformId);

            // These fields are stored whatever the statusCode is, so even a non-200 response sets
            // the return URL used later.
            this.paymentCode = paymentCode;

            this.platformId = platformId;

            this.returnUrl = retUrl;

            // Only a 200 response copies the result into PayUtil. getJSONObject throws if "result"
            // is missing; the catch then leaves the fields above already set.
            if (status == 200) {

                JSONObject result = obj.getJSONObject("result");
                if (result != null) {
                    PayUtil.getInstance().packageValue = result.optString("package");
                    PayUtil.getInstance().prepayId = result.optString("prepayid");
                    PayUtil.getInstance().timeStamp = result.optString("timestamp");
                    PayUtil.getInstance().sign = result.optString("sign");
                    // The "appid" value is stored in payExtra; the other keys go to fields named
                    // after them.
                    PayUtil.getInstance().payExtra = result.optString("appid");
                    PayUtil.getInstance().partnerId = result.optString("partnerid");
                    PayUtil.getInstance().nonceStr = result.optString("noncestr");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getRequestBody() {
        return requestBody;
    }

    /**
     * For example, aliases [4, 7, 99] give excluded codes [1000, 7] (99 has no mapping and is
     * skipped), so [12, 8, 11] is returned. A null array returns the full list [12, 7, 1000, 8,
     * 11].
     */
    public List<Integer> getSupportedPayTypes(JSONArray paymentAlias) {
        if (paymentTypes == null) {
            paymentTypes = new LinkedList<Integer>();
        }

        paymentTypes.clear();

        paymentTypes.add(PAYMENT_TYPE_12);
        paymentTypes.add(PAYMENT_TYPE_7);
        paymentTypes.add(1000);
        paymentTypes.add(8);
        paymentTypes.add(11);
        List<Integer> nonSupportedTypes = null;
        if (paymentAlias != null) {
            int len = paymentAlias.length();
            nonSupportedTypes = new LinkedList<Integer>();
            for (int i = 0; i < len; i++) {
                // optInt yields 0 for a non-numeric entry, and 0 is not a key, so such entries are
                // skipped.
                int alias = paymentAlias.optInt(i);
                if (typeMapping.indexOfKey(alias) >= 0) {
                    nonSupportedTypes.add(typeMapping.get(alias));
                }
            }
        }

        if (CollectionUtils.isNotEmpty(nonSupportedTypes)) {
            // removeAll drops every occurrence, so repeated aliases or two aliases mapping to 1000
            // need no special handling.
            paymentTypes.removeAll(nonSupportedTypes);
        }

        return paymentTypes;
    }

    /**
     * Unlike parsePayResponse, this updates paymentCode and platformId only on status 200, and
     * updates returnUrl only when a result object is present. It returns null for null input or
     * another status. If "result" is missing, the model already created is returned with no fields
     * set.
     */
    public AliPayModel parseAliPayModel(String responseStr) {
        if (responseStr == null) {
            return null;
        }

        AliPayModel aliPayModel = null;
        try {

            JSONObject obj = new JSONObject(responseStr);

            int status = obj.optInt("statusCode");

            if (status == 200) {

                paymentCode = obj.optString("paymentCode");

                platformId = obj.optString("platformId");

                aliPayModel = new AliPayModel();

                JSONObject result = obj.getJSONObject("result");

                if (result != null) {
                    aliPayModel.setAli_sign(result.optString("sign"));
                    aliPayModel.setAli_body(result.optString("body"));
                    aliPayModel.setAli_input_charset(result.optString("_input_charset"));
                    aliPayModel.setAli_it_b_pay(result.optString("it_b_pay"));
                    aliPayModel.setAli_subject(result.optString("subject"));
                    aliPayModel.setAli_total_fee(result.optString("total_fee"));
                    aliPayModel.setAli_service(result.optString("service"));
                    aliPayModel.setAli_notify_url(result.optString("notify_url"));
                    aliPayModel.setAli_partner(result.optString("partner"));
                    aliPayModel.setAli_seller_id(result.optString("seller_id"));
                    aliPayModel.setAli_out_trade_no(result.optString("out_trade_no"));
                    aliPayModel.setAli_payment_type(result.optString("payment_type"));

                    returnUrl = obj.optString("returnUrl");
                }

                return aliPayModel;
            }
        } catch (JSONException e) {
            // 已创建的对象照常返回
            return aliPayModel;
        }

        return null;
    }

    /**
     * Ends the activity on top unless it is already finishing; a null current activity is skipped.
     */
    private void finishCurrentActivity() {
        Activity currentActivity = BaseApplication.getInstance().getCurrentActivity();
        // 关闭当前界面
        if (currentActivity == null) {
            return;
        }
        if (currentActivity.isFinishing()) { // 已经finish了
        } else {
            currentActivity.finish();
        }
    }

    /**
     * The status query is sent and the page is notified straight after, without waiting for the
     * answer, since the callback overrides nothing. If requestBody is null, doQueryPaymentStatus
     * throws and the catch skips the notification.
     */
    public void queryPaymentStatus() {
        try {
            // For example, "pay?" becomes "pay?status=1" and "pay?a=1" becomes "pay?a=1&status=1".
            // This line requires returnUrl to be set.
            String returnUrl = isReturnUrlEndWithQuestionMark() ? (this.returnUrl + "status=1") : (this.returnUrl + "&status=1");

            doQueryPaymentStatus();

            notifyPaymentResult(returnUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same status=1 URL as queryPaymentStatus but sends no status query, and has no
     * catch around the returnUrl check.
     */
    public void returnToWebPage() {
        String returnUrl = isReturnUrlEndWithQuestionMark() ? (this.returnUrl + "status=1") : (this.returnUrl + "&status=1");

        notifyPaymentResult(returnUrl);

    }

    /**
     * Finishing first matters because the previous activity, which is looked up afterwards, is the
     * web screen to reload. Example result:
     * "pay?status=1&paymentCode=A&platformId=B&paymentTime=<epoch ms>&payAmount=9.90". A field
     * that is still null is appended as the text "null".
     */
    private void notifyPaymentResult(String returnUrl) {
        try {
            finishCurrentActivity();

            StringBuilder sb = new StringBuilder();
            sb.append(returnUrl).append("&paymentCode=").append(paymentCode).append("&platformId=")
                    .append(platformId).append("&paymentTime=").append(new Date().getTime())
                    .append("&payAmount=").append(payAmount);

            final String urlWithParams = sb.toString();
            final Activity currentActivity = BaseApplication.getInstance().getPreviousActivity();
            // The two container types expose different fragment fields and load methods.
            // runOnUiThread lets this run from a non-UI caller. Any other activity type gets no
            // reload.
            if (currentActivity != null && currentActivity instanceof NewWebViewActivity) {
                currentActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        NewWebViewActivity newWebViewActivity = (NewWebViewActivity) currentActivity;
                        if (newWebViewActivity.currentFragment != null) {
                            newWebViewActivity.currentFragment.loadNewUrl(urlWithParams);
                        }
                    }
                });

            } else if (currentActivity != null && currentActivity instanceof H5Container) {
                currentActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        H5Container h5Container = (H5Container) currentActivity;
                        if (h5Container.h5Fragment != null) {
                            h5Container.h5Fragment.loadUrl(urlWithParams);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the JSON of requestBody, which only parsePayResponse builds.
     */
    private void doQueryPaymentStatus() {
        HTTPClient.getInstance().postJson(queryPaymentStatusUrl, requestBody.toString(), new LCBSimpleCallBack() {
        });
    }

    /**
     * Needs a returnUrl stored by one of the parse methods.
     */
    private boolean isReturnUrlEndWithQuestionMark() {
        return returnUrl.endsWith("?");
    }
}

/*
 * Holds the state of one payment in progress and sends the user to a result page when it ends.
 * saveOrder or parseAliPayModel fills paymentCode, platformId and returnUrl from a server order
 * response, and setPayAmount adds the amount. finishPayment, finishPaymentWithUrl or
 * queryOrderStatus then build a URL with status=1 and pass it to openPaymentResult, which appends
 * the payment fields and redirects the screen under the checkout. A lazily made single instance
 * keeps this state between those calls.
 */
package eltelor.android.view.h5.plugin;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.SparseIntArray;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.activity.H5Fragment;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.pay.alipay.AliPayModel;
import eltelor.android.view.pay.PayUtil;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.utils.CollectionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOrderManager {

    private JSONObject orderJson;
    
    /**
     * Computed once when the class loads, from the SOA base URL AppSession returns at that moment.
     */
    private static final String PAYMENT_STATUS_URL = AppSession.getInstance().getSoaUrl() + "mtnorder/queryPaymentStatus";

    private String paymentCode;
    private String platformId;
    private String returnUrl;
    private String payAmount;

    /**
     * Maps a status code sent by the page to the code used in the visible-status list; 4 and 5
     * both map to CODE_SUCCESS, the rest to themselves.
     */
    private SparseIntArray statusMap;

    private LinkedList<Integer> hiddenStatuses;

    private static PaymentOrderManager instance;

    private PaymentOrderManager() {
        statusMap = new SparseIntArray();

        statusMap.put(12, CODE_NOT_PAID);
        statusMap.put(7, CODE_REFUNDED);
        statusMap.put(4, CODE_SUCCESS);
        statusMap.put(5, CODE_SUCCESS);
        statusMap.put(8, CODE_CLOSED);
        statusMap.put(9, CODE_FAILED);
        statusMap.put(15, CODE_PARTIAL);
        statusMap.put(11, CODE_WAITING);
    }

    public static PaymentOrderManager getInstance() {
        if (instance == null) {
            instance = new PaymentOrderManager();
        }
        return instance;
    }

    private void openPaymentResult(String url) {
        try {
            if (!StringUtils.isEmpty(url)) {
                if (url.startsWith("lrn")) {
                    // 添加status和cancelledByUser字段
                    if (url.endsWith("?")) {
                        url = url + "status=1&cancelledByUser=1";
                    } else {
                        url = url + "&status=1&cancelledByUser=1";
                    }
                } else {
                    // 添加status字段
                    if (url.endsWith("?")) {
                        url = url + "status=1";
                    } else {
                        url = url + "&status=1";
                    }
                }

                // 添加paymentCode、platformId、paymentTime和payAmount
                url = new StringBuffer(url)
                        .append("&paymentCode=")
                        .append(paymentCode)
                        .append("&platformId=")
                        .append(platformId)
                        .append("&paymentTime=")
                        .append(new Date().getTime())
                        .append("&payAmount=")
                        .append(payAmount)
                        .toString();

                // the screen below the checkout: the page that paid (payment.select remembers it)
                Activity activity = BaseApplication.getInstance().getPreviousActivity();
                // The cast fails for an activity that is not a FragmentActivity; that exception,
                // like any other here, is caught and printed, so no redirect happens.
                BaseApplication.getInstance().finishActivityIfPresent((FragmentActivity) activity);

                // Routing depends on the type of that screen: lrn URLs go to a new ReactActivity,
                // others reuse MainActivity's H5 fragment or open a new web view; any other
                // activity type gets no redirect.
                if (activity instanceof MainActivity) {
                    if (url.startsWith("lrn")) {
                        ReactActivity.launch(BaseApplication.getInstance().getContext(), url, null, null);
                    } else {
                        MainActivity mainActivity = (MainActivity) activity;

                        if (mainActivity.getH5Fragment() != null) {
                            mainActivity.getH5Fragment().redirectTo(url);
                        } else {
                            NewWebViewActivity.launch(activity, url);
                        }
                    }
                } else if (activity instanceof NewWebViewActivity) {
                    // With no current fragment the URL is dropped.
                    H5Fragment h5Fragment = ((NewWebViewActivity) activity).currentFragment;
                    if (h5Fragment != null) {
                        h5Fragment.redirectTo(url);
                    }
                } else if (activity instanceof ReactActivity) {
                    ReactActivity.launch(BaseApplication.getInstance().getContext(), url, null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs returnUrl set by saveOrder or parseAliPayModel; with it null this call throws, as it
     * has no try block.
     */
    public void finishPayment() {
        String url;
        if (returnUrl.endsWith("?")) {
            url = returnUrl + "status=1";
        } else {
            url = returnUrl + "&status=1";
        }

        openPaymentResult(url);
    }

    /**
     * Returns null for null input, a statusCode other than 200 or a parse error. paymentCode and
     * platformId are set before result is read, so a 200 response lacking result keeps those two
     * values but returns null and leaves returnUrl as it was.
     */
    public AliPayModel parseAliPayModel(String orderStr) {
        AliPayModel aliPayModel = null;
        if (orderStr != null) {
            try {
                JSONObject orderObj = new JSONObject(orderStr);

                int statusCode = orderObj.optInt("statusCode");
                if (statusCode == 200) {
                    paymentCode = orderObj.optString("paymentCode");
                    platformId = orderObj.optString("platformId");

                    aliPayModel = new AliPayModel();
                    JSONObject result = orderObj.getJSONObject("result");
                    if (result != null) {
                        String tradeNo = result.optString("alipay_trade_body");
                        aliPayModel.setResultContent(tradeNo);

                        returnUrl = orderObj.optString("returnUrl");
                    }
                }
            } catch (JSONException e) {
                // ignore parse error
            }
        }
        return aliPayModel;
    }

    /**
     * 获取订单信息的JSON对象
     *
     * @return
     */
    public JSONObject getOrderJson() {
        return orderJson;
    }

    /**
     * CODE_SUCCESS is 1000 rather than a raw code, so raw codes 4 and 5 reach it only through
     * statusMap.
     */
    public static final int CODE_NOT_PAID = 12;
    public static final int CODE_REFUNDED = 7;
    public static final int CODE_SUCCESS = 1000;
    private static final int CODE_TIMEOUT = 4;
    private static final int CODE_PROCESSING = 5;
    public static final int CODE_CLOSED = 8;
    public static final int CODE_FAILED = 9;
    public static final int CODE_PARTIAL = 15;
    public static final int CODE_WAITING = 11;

    /**
     * 获取所有需要显示的支付状态
     *
     * @param invisibleStatuses    不需要显示的状态
     * @return
     */
    public List<Integer> getVisibleStatuses(JSONArray invisibleStatuses) {
        // Example: invisibleStatuses [4, 9, 99] maps to 1000 and 9, while 99 has no entry and is
        // skipped, so the result is 12, 7, 8, 11; CODE_PARTIAL is not in the base list. The same
        // list object is cleared and refilled each call, so a list returned earlier changes on the
        // next call.
        if (hiddenStatuses == null) {
            hiddenStatuses = new LinkedList<>();
        }

        hiddenStatuses.clear();

        // 支持的所有状态
        hiddenStatuses.add(CODE_NOT_PAID);
        hiddenStatuses.add(CODE_REFUNDED);
        hiddenStatuses.add(CODE_SUCCESS);
        hiddenStatuses.add(CODE_CLOSED);
        hiddenStatuses.add(CODE_FAILED);
        hiddenStatuses.add(CODE_WAITING);

        LinkedList<Integer> itemsNotPresent = null;

        if (invisibleStatuses != null) {
            int size = invisibleStatuses.length();

            itemsNotPresent = new LinkedList<>();

            for (int i = 0; i < size; i++) {
                // optInt gives 0 for a missing or non-numeric entry, and 0 has no key in
                // statusMap, so it is ignored.
                int code = invisibleStatuses.optInt(i);

                if (statusMap.indexOfKey(code) >= 0) {
                    itemsNotPresent.add(statusMap.get(code));
                }
            }
        }

        if (CollectionUtils.isNotEmpty(itemsNotPresent)) {
            hiddenStatuses.removeAll(itemsNotPresent);
        }

        return hiddenStatuses;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    /**
     * 保存订单信息
     *
     * @param token 用户身份
     * @param orderStr    服务端返回的订单信息JSON字符串
     */
    public void saveOrder(String token, String orderStr) {
        // The order fields are copied whatever statusCode is; only a 200 response fills the
        // PayUtil fields from result.
        if (orderStr != null) {
            try {
                JSONObject orderObj = new JSONObject(orderStr);

                int statusCode = orderObj.optInt("statusCode");

                String returnUrl = orderObj.optString("returnUrl");
                String platformId = orderObj.optString("platformId");
                String paymentCode = orderObj.optString("paymentCode");
                // A missing orderId array makes this line throw; the catch below then leaves
                // orderJson and the saved fields from the previous order in place.
                String orderId = orderObj.optJSONArray("orderId").optString(0);

                orderJson = new JSONObject();
                orderJson.put("token", token);
                orderJson.put("orderId", orderId);
                orderJson.put("paymentCode", paymentCode);
                orderJson.put("platformId", platformId);

                this.paymentCode = paymentCode;
                this.platformId = platformId;
                this.returnUrl = returnUrl;

                if (statusCode == 200) {
                    JSONObject result = orderObj.getJSONObject("result");

                    if (result != null) {
                        PayUtil.getInstance().packageValue = result.optString("package");
                        PayUtil.getInstance().prepayId = result.optString("prepayid");
                        PayUtil.getInstance().timeStamp = result.optString("timestamp");
                        PayUtil.getInstance().sign = result.optString("sign");
                        PayUtil.getInstance().payExtra = result.optString("appid");
                        PayUtil.getInstance().partnerId = result.optString("partnerid");
                        PayUtil.getInstance().nonceStr = result.optString("noncestr");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求支付状态
     */
    public void queryOrderStatus() {
        // If saveOrder never ran, returnUrl or orderJson is null and the exception is caught, so
        // neither the status request nor the result page happens.
        try {
            String url;
            if (returnUrl.endsWith("?")) {
                url = returnUrl + "status=1";
            } else {
                url = returnUrl + "&status=1";
            }

            // 不等待请求结果，直接打开支付结果页
            HttpClient.getInstance().post(PAYMENT_STATUS_URL, orderJson.toString(), new JsonResponseCallback() {
            });

            openPaymentResult(url);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as finishPayment but with a caller-given base URL; a null url throws here.
     */
    public void finishPaymentWithUrl(String url) {
        String newUrl;
        if (url.endsWith("?")) {
            newUrl = url + "status=1";
        } else {
            newUrl = url + "&status=1";
        }

        openPaymentResult(newUrl);
    }
}

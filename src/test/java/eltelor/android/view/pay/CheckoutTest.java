package eltelor.android.view.pay;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.app.PayTask;


import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.h5.activity.H5OtherContainer;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.utils.PrefsHelper;

import static eltelor.android.view.home.HomeViewControllerTest.signIn;
import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checkout page a web page opens by payment.select: the balance comes from the backend, the result goes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Before
    public void pointAppAtBackend() {
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_rn_url", backend.hostUrl());
        // All three host preferences point at the backend, so every URL the page or checkout
        // builds reaches it.
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_base_url", backend.hostUrl());
    }

    private NewWebViewActivity page;
    private String token;

    /** The order page sends payment.select through the bridge; the checkout opens from the intent the app sends. */
    private LCPayActivity openCheckout(String userToken, String paymentToken, int amountInFen) throws Exception {
        page = Robolectric.buildActivity(NewWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewWebViewActivity.class).putExtra("lcb_extra_load_url", "https://m.example/order/1")).setup().get();
        JSONObject data = new JSONObject()
                .put("paymentToken", paymentToken)
                .put("userToken", userToken)
                .put("amount", amountInFen)
                .put("returnUrl", "https://m.example/order/1?x=1")
                .put("cancelUrl", "https://m.example/order/1?x=1")
                .put("host", backend.hostUrl().replaceFirst("/$", "")) // the pay paths start with '/'
                .put("forbidPlatform", new JSONArray());
        ((H5Plugin.MessageReceiver) shadowOf(page.currentFragment.webView).getJavascriptInterface(H5Plugin.INTERFACE))
                .onMessages("[{\"handlerName\":\"payment.select\",\"data\":" + data + ",\"callbackId\":\"cb_pay\"}]");
        // The bridge handles the message asynchronously, so the test waits until the page has
        // started an activity.
        idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(LCPayActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** A new user signs in and opens the checkout of an 80.00 order placed for them; returns it once the balance shows. */
    private LCPayActivity openOrderCheckout(String mobile) throws Exception {
        token = signIn(backend, mobile);
        // placeOrder returns the payment token for an 8000-fen order with the same return URL the
        // page sends.
        LCPayActivity pay = openCheckout(token, backend.placeOrder(token, 8000, "https://m.example/order/1?x=1"), 8000);
        TextView balance = pay.findViewById(R.id.text_balance);
        // The balance loads asynchronously; non-empty text means the backend has answered.
        idleUntil(() -> balance.getText().length() > 0);
        return pay;
    }

    /** Taps pay and waits until the order page is sent to its result or a toast says why not; the page's last URL. */
    private String pay(LCPayActivity pay) {
        // The page learns the result through a location.replace script loaded into its web view; a
        // failed payment shows only a toast.
        pay.findViewById(R.id.btn_pay).performClick();
        idleUntil(() -> shadowOf(page.currentFragment.webView).getLastLoadedUrl().contains("location.replace")
                || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(page.currentFragment.webView).getLastLoadedUrl();
    }

    @Test
    public void balanceFromBackendCoversPartOfTheOrder() throws Exception {
        LCPayActivity pay = openOrderCheckout("13900139002");

        // a new user has 50.00 on the account; 80.00 ordered leaves 30.00 for another method
        assertEquals("50.00", ((TextView) pay.findViewById(R.id.text_balance)).getText().toString());
        assertTrue(((CheckBox) pay.findViewById(R.id.select_balance)).isChecked());
        assertEquals("30.00", ((TextView) pay.findViewById(R.id.text_need_to_pay)).getText().toString());
        // WeChat is not installed here: Alipay is the default for the rest
        assertTrue(((CheckBox) pay.findViewById(R.id.select_alipay)).isChecked());
        // nothing forbidden: UnionPay can be chosen too
        assertTrue(pay.findViewById(R.id.layout_union_pay).isShown());
    }

    @Test
    public void unknownTokenSignsTheUserOutAndSaysSo() throws Exception {
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_user_token", "expired-token");
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "lcb_user", "{\"user\":{\"mobile\":\"13900139001\"}}");

        // no userToken in the order: the page takes the stored one, which the backend no longer knows (904)
        openCheckout("", "pay-1", 8000);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", LoginCacheHelper.getUserToken());
        assertEquals(null, LoginCacheHelper.getUserInfo());
    }

    @Test
    public void alipayCancelledLeavesTheOrderUnpaidAndPaidOnRetrySendsThePageToItsResult() throws Exception {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // The Alipay package is registered before the checkout opens, so it is present when the
        // checkout starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        LCPayActivity pay = openOrderCheckout("13900139003");

        // 50.00 from the balance, 30.00 by Alipay, which answers "cancelled": nothing goes to the page
        String unpaid = pay(pay);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(unpaid, unpaid.contains("location.replace"));
        assertFalse(pay.isFinishing());

        // Without the reset, the earlier failure toast would end the next wait at once.
        ShadowToast.reset();
        // The next Alipay call answers with resultStatus 9000.
        PayTask.setTestResult("resultStatus={9000};memo={};result={}");
        String paid = pay(pay);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // payAmount is the whole order, 8000 fen, even though 5000 came from the balance.
        assertTrue(paid, paid.contains("location.replace(\"https://m.example/order/1?x=1&status=1") && paid.contains("&payAmount=8000"));
        assertTrue(pay.isFinishing());
        // the balance part was taken once, though the payment was asked for twice
        assertEquals(0, backend.balanceOf(token));
    }

    @Test
    public void webPaymentClosesTheCheckoutAndSendsThePageToItsResult() throws Exception {
        LCPayActivity pay = openOrderCheckout("13900139004");

        // no UnionPay wallet here: 云闪付 opens the pay host's web page over the checkout
        ((CheckBox) pay.findViewById(R.id.select_yunshan_pay)).setChecked(true);
        pay.findViewById(R.id.btn_pay).performClick();
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        H5OtherContainer web = Robolectric.buildActivity(H5OtherContainer.class, shadowOf(pay).getNextStartedActivity()).setup().get();

        // the web page, once paid, hands the result URL back: the page that paid shows it, nothing stays over it
        String resultUrl = "https://m.example/order/1?x=1&status=1";
        // Navigation to the payresult scheme is simulated by hand; the return URL is encoded so
        // its ? and & stay inside one parameter.
        shadowOf(web.fragment.webView).getWebViewClient().shouldOverrideUrlLoading(web.fragment.webView,
                "ccwvjbscheme://payresult?returnUrl=" + Uri.encode(resultUrl));
        // Runs the finish calls and the page load that the intercepted URL posts to the main
        // looper.
        ShadowLooper.idleMainLooper();
        assertTrue(web.isFinishing());
        assertTrue(pay.isFinishing());
        assertEquals(resultUrl, shadowOf(page.currentFragment.webView).getLastLoadedUrl());
    }
}

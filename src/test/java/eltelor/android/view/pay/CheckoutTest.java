package eltelor.android.view.pay;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.login.ThirdLoginManager;
import eltelor.android.view.utils.PrefsHelper;

import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The checkout page opened by payment.select: the balance comes from the backend. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Before
    public void pointAppAtBackend() {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_rn_url", backend.hostUrl());
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_base_url", backend.hostUrl());
    }

    private static LCPayActivity openCheckout(String userToken, int amountInFen) throws Exception {
        JSONObject data = new JSONObject()
                .put("paymentToken", "pay-1")
                .put("userToken", userToken)
                .put("amount", amountInFen)
                .put("returnUrl", "https://m.example/order/1?x=1")
                .put("cancelUrl", "https://m.example/order/1?x=1")
                .put("host", backend.hostUrl())
                .put("forbidPlatform", new JSONArray());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LCPayActivity.class).putExtra("data", data.toString());
        return Robolectric.buildActivity(LCPayActivity.class, intent).setup().get();
    }

    /** A user signed in by SMS code, as the backend knows them: their token. */
    private static String signIn(String mobile) throws Exception {
        final String[] token = new String[1];
        final CountDownLatch sent = new CountDownLatch(1), loggedIn = new CountDownLatch(1);
        ThirdLoginManager.getInstance().sendLoginSmsForResult(mobile, "", "", new ThirdLoginManager.LoginCallback() {
            public void onSuccess(int status, JSONObject data) { sent.countDown(); }
            public void onFailure(int status, String message) { }
        });
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        ThirdLoginManager.getInstance().loginWithSms(mobile, backend.smsCodeFor(mobile), new ThirdLoginManager.LoginCallback() {
            public void onSuccess(int status, JSONObject data) {
                token[0] = data.optJSONObject("result").optString("token");
                loggedIn.countDown();
            }
            public void onFailure(int status, String message) { }
        });
        assertTrue(loggedIn.await(10, TimeUnit.SECONDS));
        return token[0];
    }

    @Test
    public void balanceFromBackendCoversPartOfTheOrder() throws Exception {
        LCPayActivity pay = openCheckout(signIn("13900139000"), 8000);
        TextView balance = pay.findViewById(R.id.text_balance);
        idleUntil(() -> balance.getText().length() > 0);

        // a new user has 50.00 on the account; 80.00 ordered leaves 30.00 for another method
        assertEquals("50.00", balance.getText().toString());
        assertTrue(((CheckBox) pay.findViewById(R.id.select_balance)).isChecked());
        assertEquals("30.00", ((TextView) pay.findViewById(R.id.text_need_to_pay)).getText().toString());
        // WeChat is not installed here: Alipay is the default for the rest
        assertTrue(((CheckBox) pay.findViewById(R.id.select_alipay)).isChecked());
    }

    @Test
    public void unknownTokenSignsTheUserOutAndSaysSo() throws Exception {
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_user_token", "expired-token");
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "lcb_user", "{\"user\":{\"mobile\":\"13900139001\"}}");

        // no userToken in the order: the page takes the stored one, which the backend no longer knows (904)
        openCheckout("", 8000);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", LoginCacheHelper.getUserToken());
        assertEquals(null, LoginCacheHelper.getUserInfo());
    }
}

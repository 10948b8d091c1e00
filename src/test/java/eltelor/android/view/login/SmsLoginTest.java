/*
 * Drives sign-in against a local test backend: an SMS code login started from a web page's
 * app.login request, a wrong code, a number that needs a captcha first, and WeChat sign-in. Each
 * test points the app at the backend through stored preferences, drives the real activities, and
 * reads codes and push bindings back from the backend. idleUntil and wechatAnswers are public so
 * other test classes can reuse them; idleUntil runs the main looper until background HTTP answers
 * have arrived. Tests check both the screens and the stored login state (token, mobile, user).
 */
package eltelor.android.view.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.h5.plugin.H5PluginBridge;
import eltelor.android.view.push.PushManager;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's app.login action: one-click login is unavailable, so the user signs in with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    /**
     * Phone number used by the first test, both typed into the page and looked up in the backend.
     */
    private static final String MOBILE = "13800138000";
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** Runs the main looper (and its delayed messages) until the background HTTP answers have led to done. */
    public static void idleUntil(BooleanSupplier done) {
        // The limit is 10 s of real time, since the HTTP answers come from real background
        // threads.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Moves the looper clock on by 1 s so delayed messages, such as a countdown step, run
            // too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // If the condition is still unmet, the looper then waits up to 200 ms for a background
            // thread to post its answer, instead of spinning.
            if (!done.getAsBoolean()) {
                ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(200);
            }
        }
        // A condition still false after the deadline fails the test with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void pageLoginFallsBackToSmsCodeAndStoresTokenAndUser() throws Exception {
        // Debug mode with the SOA and RN URLs stored in preferences points the app's requests at
        // the test backend.
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_rn_url", backend.hostUrl());
        // the device token UMengPush.init hands on once UMeng has registered the device
        PushManager.getInstance().setDeviceToken("umeng-device-1");

        // the page sends app.login through the bridge, as H5Fragment registers it
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(page);
        page.setContentView(webView);
        H5Plugin bridge = new H5Plugin(page, null, webView, null);
        bridge.registerHandler("app.login", H5PluginBridge.getInstance().login(page, false));
        ((H5Plugin.MessageReceiver) shadowOf(webView).getJavascriptInterface(H5Plugin.INTERFACE))
                .onMessages("[{\"handlerName\":\"app.login\",\"data\":{},\"callbackId\":\"cb_login\"}]");
        // Running the looper lets the bridge handle app.login, which starts the one-click login
        // activity on the page's activity.
        shadowOf(Looper.getMainLooper()).idle();

        Intent oneClick = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), oneClick.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, oneClick).setup().get();
        // the carrier login is not available: the SMS login page takes over
        Intent smsPage = shadowOf(loginActivity).getNextStartedActivity();
        assertEquals(LCLoginActivity.class.getName(), smsPage.getComponent().getClassName());
        // With one-click login unavailable the one-click activity finishes itself once it has
        // started the SMS page.
        assertTrue(loginActivity.isFinishing());

        LCLoginActivity sms = Robolectric.buildActivity(LCLoginActivity.class, smsPage).setup().get();
        ((EditText) sms.findViewById(R.id.mobilenum)).setText(MOBILE);
        sms.findViewById(R.id.verificationcodebutton).performClick();
        idleUntil(() -> !sms.findViewById(R.id.verificationcodebutton).isClickable());
        // The backend hands over the code it issued for the number, as if read from the SMS.
        String code = backend.smsCodeFor(MOBILE);
        assertNotNull(code);

        // six digits typed with the agreement ticked: the page logs in on its own
        ((CheckBox) sms.findViewById(R.id.userprotocolImg)).setChecked(true);
        ((EditText) sms.findViewById(R.id.passwordtext)).setText(code);
        // No button is pressed: typing the code with the box ticked starts the login, and the test
        // waits for the stored token.
        idleUntil(() -> !LoginCacheHelper.getUserToken().isEmpty());

        String token = LoginCacheHelper.getUserToken();
        assertTrue(sms.isFinishing());
        assertEquals(MOBILE, LoginCacheHelper.getUserMobile());
        assertEquals(MOBILE, LoginCacheHelper.getUserInfo().getJSONObject("user").getString("mobile"));
        // the page hears of the login with the token
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:wvjb._handleMessageFromObjC("));
        // The answer's argument is a JS string literal holding JSON, so it is cut out between the
        // first "(" and the last character, wrapped as {"m": ...} to let JSONObject undo the
        // string escaping, and then parsed again as the message.
        JSONObject message = new JSONObject(new JSONObject("{\"m\":" + answer.substring(answer.indexOf('(') + 1, answer.length() - 1) + "}").getString("m"));
        assertEquals("cb_login", message.getString("responseId"));
        assertEquals("success", message.getJSONObject("responseData").getString("state"));
        // The token handed to the page must be the same one stored in the login cache.
        assertEquals(token, message.getJSONObject("responseData").getJSONObject("data").getJSONObject("result").getString("token"));
        // and the push client is bound to the new user
        idleUntil(() -> backend.pushBindingFor(token) != null);
        assertEquals("umeng-device-1", backend.pushBindingFor(token).get("deviceToken").getAsString());
    }

    @Test
    public void wrongCodeShowsTheBackendMessageAndKeepsTheUserOnThePage() {
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        LCLoginActivity sms = Robolectric.buildActivity(LCLoginActivity.class).setup().get();
        ((EditText) sms.findViewById(R.id.mobilenum)).setText("13800138001");
        sms.findViewById(R.id.verificationcodebutton).performClick();
        idleUntil(() -> backend.smsCodeFor("13800138001") != null);

        // Picks a code that cannot match the issued one: "111111" if the backend issued "000000",
        // and "000000" otherwise.
        String wrong = backend.smsCodeFor("13800138001").equals("000000") ? "111111" : "000000";
        ((CheckBox) sms.findViewById(R.id.userprotocolImg)).setChecked(true);
        ((EditText) sms.findViewById(R.id.passwordtext)).setText(wrong);
        // The backend's error text reaches the user as a toast.
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(sms.isFinishing());
        // After the failure the login button is clickable again, so the user can retry.
        assertTrue(sms.findViewById(R.id.layout_login_button).isClickable());
        assertEquals("", LoginCacheHelper.getUserToken());
    }

    /**
     * Like the setup in the first two tests, but it also stores the base URL, so requests made
     * through prefs_base_url also go to the backend.
     */
    private static void pointAtBackend() {
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_base_url", backend.hostUrl());
    }

    @Test
    public void numberThatNeedsACaptchaGetsItsCodeOnceThePictureIsRead() {
        pointAtBackend();
        LCLoginActivity sms = Robolectric.buildActivity(LCLoginActivity.class).setup().get();
        ((EditText) sms.findViewById(R.id.mobilenum)).setText("13900139000");
        sms.findViewById(R.id.verificationcodebutton).performClick();
        // For this number the code request opens a captcha dialog fragment with the tag
        // "LoginValidateDialog" instead of sending an SMS.
        idleUntil(() -> sms.getSupportFragmentManager().findFragmentByTag("LoginValidateDialog") != null);
        DialogFragment captcha = (DialogFragment) sms.getSupportFragmentManager().findFragmentByTag("LoginValidateDialog");
        // The captcha picture loads in the background; it is on screen once the ImageView has a
        // drawable.
        idleUntil(() -> ((ImageView) captcha.getView().findViewById(R.id.image_code)).getDrawable() != null);
        // No SMS code exists until the captcha is answered.
        assertNull(backend.smsCodeFor("13900139000"));

        ((EditText) captcha.getView().findViewById(R.id.edit_input)).setText(backend.captchaCodeFor("13900139000"));
        // A correct captcha closes the dialog and sends the SMS, which starts the button
        // countdown.
        captcha.getView().findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> !sms.findViewById(R.id.verificationcodebutton).isClickable());
        assertNotNull(backend.smsCodeFor("13900139000"));
        assertFalse(captcha.isAdded());
    }

    /** WeChat answers the app's sign-in request as the WeChat app does: it starts WXEntryActivity with the SDK's message. */
    public static void wechatAnswers(String code) {
        // The response carries only the authorisation code; toBundle writes it into the extras the
        // SDK reads back.
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = code;
        Bundle extras = new Bundle();
        answer.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion).putExtra("_mmessage_appPackage", "com.tencent.mm")
                // the message checksum, by the SDK's own channel code that WeChat signs with
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        // Setting up the activity runs its onCreate, where the intent is handled as WeChat's
        // answer.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }

    @Test
    public void wechatSignInOfANewAccountBindsAPhoneBehindACaptchaAndLaterSignsInStraight() {
        pointAtBackend();
        LCLoginActivity login = Robolectric.buildActivity(LCLoginActivity.class).setup().get();
        // authorizeWechat gives a code the backend links to this openid, so the app's code
        // exchange resolves to that WeChat account.
        wechatAnswers(backend.authorizeWechat("wx-openid-1"));
        // A new WeChat account has no phone, so the login page moves on to the bind-number page.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        LCLoginBoundNumActivity bind = Robolectric.buildActivity(LCLoginBoundNumActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(bind.findViewById(R.id.loginickname).isShown()); // the WeChat account's nickname

        ((EditText) bind.findViewById(R.id.mobilenum)).setText("13900139001");
        bind.findViewById(R.id.verificationcodebutton).performClick();
        // Here the captcha shows as a plain dialog, so it is found through ShadowDialog rather
        // than by fragment tag.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.edit_input)).setText(backend.captchaCodeFor("13900139001"));
        captcha.findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> backend.smsCodeFor("13900139001") != null);

        ((EditText) bind.findViewById(R.id.passwordtext)).setText(backend.smsCodeFor("13900139001"));
        ((CheckBox) bind.findViewById(R.id.userprotocolImg)).setChecked(true);
        // Unlike the SMS login page in the first test, this page logs in only when the button is
        // pressed.
        bind.findViewById(R.id.layout_login_button).performClick();
        idleUntil(() -> !LoginCacheHelper.getUserToken().isEmpty());
        assertTrue(bind.isFinishing());
        assertEquals("13900139001", LoginCacheHelper.getUserMobile());

        // the account now has a phone: the next WeChat sign-in logs straight in
        String first = LoginCacheHelper.getUserToken();
        wechatAnswers(backend.authorizeWechat("wx-openid-1"));
        // A new token shows that the second sign-in stored a fresh login.
        idleUntil(() -> !LoginCacheHelper.getUserToken().equals(first));
        assertEquals("13900139001", LoginCacheHelper.getUserMobile());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

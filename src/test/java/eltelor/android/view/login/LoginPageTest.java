/*
 * Tests the SMS login page's own parts. One test follows the page's two agreement links to the
 * screens or intents they start. The other lets a web page ask for login through the H5 bridge,
 * closes the login page, and checks that the page is answered with a failure and that no token is
 * stored.
 */
package eltelor.android.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eltelor.android.view.R;
import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.h5.plugin.H5PluginBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

    /**
     * Builds the login page with no start intent, as a direct open.
     */
    private static LCLoginActivity openSmsLogin() {
        return Robolectric.buildActivity(LCLoginActivity.class).setup().get();
    }

    @Test
    public void agreementLinksOpenTheirPagesInTheAgreementScreen() {
        LCLoginActivity login = openSmsLogin();
        TextView protocol = login.findViewById(R.id.userprotocolContent);
        // The protocol text holds exactly two clickable links; links[0] is the user agreement and
        // links[1] the privacy page.
        ClickableSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[0].onClick(protocol);
        // The intent the first link started is fed back in so the agreement screen can be checked
        // with its title and the URL its web view loads.
        LCUserAgreementActivity agreement = Robolectric.buildActivity(LCUserAgreementActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("示例车服用户协议", ((TextView) agreement.findViewById(R.id.common_titleview_text)).getText().toString());
        assertEquals("https://m.carapp.example/qq/user/protocol/index",
                shadowOf((WebView) agreement.findViewById(R.id.commwebview)).getLastLoadedUrl());

        links[1].onClick(protocol);
        // For the second link only the started intent is checked: the page path travels in the
        // "localArgu" bundle under "localPath".
        Intent privacy = shadowOf(login).getNextStartedActivity();
        assertEquals("https://m.carapp.example/qq/user/privacy/index",
                privacy.getBundleExtra("localArgu").getString("localPath"));
    }

    @Test
    public void closingTheLoginPageAnswersThePageThatAskedWithFail() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(page);
        page.setContentView(webView);
        // The bridge sits on a bare activity's web view, and app.login is registered as the page
        // would have it.
        H5Plugin bridge = new H5Plugin(page, null, webView, null);
        bridge.registerHandler("app.login", H5PluginBridge.getInstance().login(page, false));
        ((H5Plugin.MessageReceiver) shadowOf(webView).getJavascriptInterface(H5Plugin.INTERFACE))
                .onMessages("[{\"handlerName\":\"app.login\",\"data\":{},\"callbackId\":\"cb_login\"}]");
        // Running the main looper lets the bridge handle the message and start the login flow
        // before the page is closed.
        shadowOf(Looper.getMainLooper()).idle();

        LCLoginActivity login = openSmsLogin();
        login.findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(login.isFinishing());
        String answer = shadowOf(webView).getLastLoadedUrl();
        // The quotes appear escaped because the JSON answer is sent inside a string literal in a
        // javascript: URL; the callbackId ties it to the request.
        assertTrue(answer, answer.contains("cb_login") && answer.contains("\\\"state\\\":\\\"fail\\\""));
        // Closing the page must leave the stored token empty.
        assertEquals("", LoginCacheHelper.getUserToken());
    }
}

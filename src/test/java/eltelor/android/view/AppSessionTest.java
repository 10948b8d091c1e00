package eltelor.android.view;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Session and configuration: which servers the app talks to, its user agent, cookies and client id. */
@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {

    private static final String UA_SUFFIX = "_eltelor_mainapp_v" + BuildConfigValues.VERSION_NAME + " nettype/";

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void release() {
        AppSession.isDebug = BuildConfigValues.DEBUG_FLAG;
    }

    @Test
    public void serverPrefsCountOnlyInADebugBuild() {
        AppSession session = AppSession.getInstance();
        PrefsHelper.putDefaultString(app, "prefs_soa_url", "http://127.0.0.1:1/gateway/");
        PrefsHelper.putDefaultString(app, "prefs_rn_url", "http://127.0.0.1:1/");

        AppSession.isDebug = false;
        assertEquals(BuildConfigValues.GATEWAY_URL, session.getSoaUrl());
        assertEquals(BuildConfigValues.HOST_URL + "/", session.getRnUrl());
        session.setSoaUrl("http://127.0.0.1:2/gateway/");
        assertEquals("http://127.0.0.1:1/gateway/", PrefsHelper.getDefaultString(app, "prefs_soa_url"));

        AppSession.isDebug = true;
        assertEquals("http://127.0.0.1:1/gateway/", session.getSoaUrl());
        assertEquals("http://127.0.0.1:1/", session.getRnUrl());
        session.setSoaUrl("http://127.0.0.1:2/gateway/");
        assertEquals("http://127.0.0.1:2/gateway/", session.getSoaUrl());
    }

    @Test
    public void userAgentIsTheWebViewsWithTheAppSuffix() {
        AppSession.userAgent = "";
        String agent = AppSession.getUserAgent();
        assertTrue(agent, agent.contains(UA_SUFFIX));
        assertFalse(agent, agent.startsWith("null"));

        WebView webView = new WebView(app);
        String original = webView.getSettings().getUserAgentString();
        AppSession.applyUserAgent(webView.getSettings());
        assertEquals(original + UA_SUFFIX, webView.getSettings().getUserAgentString().replaceFirst("nettype/.*$", "nettype/"));
        assertEquals(webView.getSettings().getUserAgentString(), AppSession.userAgent);
    }

    @Test
    public void syncCookiesGivesTheWebViewTheLoginToken() {
        PrefsHelper.putDefaultString(app, "prefs_user_token", "token-abc");
        AppSession.syncCookies();
        String cookie = CookieManager.getInstance().getCookie(BuildConfigValues.HOST_URL);
        assertTrue(String.valueOf(cookie), cookie != null && cookie.contains("token=token-abc"));
    }

    @Test
    public void startUpStartsSensorsWithTheConfiguredServerAndTakesItsAnonymousIdAsClientId() {
        assertEquals(BuildConfigValues.SENSORS_SA_URL, SensorsDataAPI.sharedInstance().getServerUrl());
        assertEquals(SensorsDataAPI.sharedInstance().getAnonymousId(), AppSession.clientId);
    }

    @Test
    public void restoreSessionKeepsTheSavedClientIdOrMakesAndSavesOne() {
        PrefsHelper.putDefaultString(app, "prefs_client_id", "saved-client");
        AppSession.clientId = "";
        AppSession.restoreSession();
        assertEquals("saved-client", AppSession.clientId);

        PrefsHelper.putDefaultString(app, "prefs_client_id", "");
        AppSession.clientId = "";
        AppSession.restoreSession();
        assertFalse(AppSession.clientId.isEmpty());
        assertEquals(AppSession.clientId, PrefsHelper.getDefaultString(app, "prefs_client_id"));
        assertFalse(AppSession.requestId.isEmpty());
    }

    @Test
    public void lcConfigUsesProductServersUnlessSwitchedToDev() {
        LCConfig config = LCConfig.getInstance();
        try {
            assertEquals("https://m.autoshop.example/webapp", config.getProductUrl());
            assertEquals("https://m.autoshop.example/gateway/", config.getProductServerUrl());
            assertEquals("https://m.autoshop.example/", config.getProductPrefixServerUrl());

            config.useDebugUrls();
            assertEquals("https://m.autoshop-dev.example/gateway/", config.getProductServerUrl());
            assertEquals("https://m.autoshop-dev.example/webapp", config.getTestUrl());
        } finally {
            config.useProductUrls();
        }
    }
}

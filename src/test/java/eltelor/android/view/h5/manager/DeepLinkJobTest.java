/*
 * Tests deep-link routing in Robolectric against a shared backend server. setUp clears the
 * process-wide tab singletons, points the saved gateway and host URLs at the server and stores a
 * two-tab layout. Each test opens screens, hands a link to BaseApplication.handleDeepLink, the
 * MLink router or UrlRouter.handleUrl, and then checks which screens finish, which intent was
 * started and which URL a WebView last loaded. forgetTabSingletons is also the @After method, so
 * the singletons are cleared both before and after every test.
 */
package eltelor.android.view.h5.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lorvirex.VelteLioSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.plugin.MLinkPlugin;
import eltelor.android.view.home.HomeTabController;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deep links: BaseApplication.handleDeepLink reusing open screens, and UrlRouter.handleUrl opening new ones. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    /**
     * One backend server serves every test in the class; setUp writes its gateway and host URLs
     * into the default preferences.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        // Clearing the singletons first makes the tab controller and fragment cache be built again
        // from the "tabs" preference written below, rather than kept from an earlier test.
        forgetTabSingletons();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_rn_url", backend.hostUrl());
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "tabs", "{\"content\":["
                + "{\"sequence\":0,\"title\":\"商城\",\"pageId\":\"10030\",\"absoluteUrl\":\"https://m.carshop.example/mall/index\"},"
                + "{\"sequence\":1,\"title\":\"违章\",\"pageId\":\"10031\",\"absoluteUrl\":\"file://local/webapp/index.html#violation/index\"}]}");
    }

    /** The tab controller and fragment cache live as long as the process; each test here is a fresh start. */
    @After
    public void forgetTabSingletons() throws Exception {
        // HomeTabFragmentManager is loaded with Class.forName instead of being imported.
        // getDeclaredField throws NoSuchFieldException if either class has no static field named
        // "instance", and that makes every test in the class fail.
        for (Class<?> type : new Class<?>[]{Class.forName("eltelor.android.view.h5.activity.HomeTabFragmentManager"), HomeTabController.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * The URL goes in the "lcb_extra_load_url" extra. setup() runs the activity through create,
     * start and resume, and idling the main looper lets posted work run before the caller inspects
     * the page.
     */
    private static NewWebViewActivity openWebPage(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWebViewActivity.class);
        intent.putExtra("lcb_extra_load_url", url);
        NewWebViewActivity page = Robolectric.buildActivity(NewWebViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return page;
    }

    @Test
    public void webDeepLinkLoadsInTheOpenWebPageAndClosesTheScreensAboveIt() {
        // Two pages are stacked, the order page first and the payment page on top of it.
        NewWebViewActivity orderPage = openWebPage("https://m.carshop.example/order/detail?id=9");
        NewWebViewActivity above = openWebPage("https://m.carshop.example/pay/confirm?id=9");

        // Finishing and loading are checked right after this call without idling the looper, so
        // the test expects handleDeepLink to do both before it returns.
        BaseApplication.getInstance().handleDeepLink("https://m.carshop.example/order/result?id=9");
        assertTrue(above.isFinishing());
        assertFalse(orderPage.isFinishing());
        // The shadow WebView records the last URL passed to loadUrl, which here must be the deep
        // link itself, loaded into the lower page's fragment.
        assertEquals("https://m.carshop.example/order/result?id=9",
                shadowOf(orderPage.currentFragment.webView).getLastLoadedUrl());
    }

    @Test
    public void reactDeepLinkToATabSwitchesTheMainScreenAndClosesTheScreensAboveIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        NewWebViewActivity above = openWebPage("https://m.carshop.example/news/1");

        BaseApplication.getInstance().handleDeepLink("lrn://page/10031");
        ShadowLooper.idleMainLooper();
        assertEquals("file://local/webapp/index.html#violation/index", main.homeTabManager.getCurrentTabUrl());
        assertTrue(above.isFinishing());
    }

    @Test
    public void mlinkToAWebPageOpensTheMainScreenWithThePageAsItsPushUrl() {
        // The callbacks are registered before routing, so the link's k=toWebUrl has a handler when
        // router runs.
        MLinkPlugin.registerMLinkCallbacks();
        // The target page is encoded so that its own '/', ':' and '?' stay inside the outer link's
        // url parameter instead of splitting its query.
        VelteLioSDK.getMLink().router(Uri.parse("https://mlink.example/a?k=toWebUrl&url=" + Uri.encode("https://m.carshop.example/news/3")));
        // The started intent is read from the application's shadow because no activity is open in
        // this test. The expected intent targets MainActivity and carries the page in
        // "lcb_extra_push_url".
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://m.carshop.example/news/3", opened.getStringExtra("lcb_extra_push_url"));
    }

    @Test
    public void urlRouterOpensReactScreensAndWebPagesWithLocalFilesReadFromTheHybridFolder() {
        NewWebViewActivity from = openWebPage("https://m.carshop.example/index");

        // A React link starts ReactActivity at once and passes the whole link, query included, as
        // its load URL.
        UrlRouter.handleUrl(from, "lrn://page/OrderDetail?orderId=12", null);
        Intent react = shadowOf(from).getNextStartedActivity();
        assertEquals(ReactActivity.class.getName(), react.getComponent().getClassName());
        assertEquals("lrn://page/OrderDetail?orderId=12", react.getStringExtra("lcb_extra_load_url"));

        // only the host names the hybrid folder: "local" later in the page path stays as it is
        UrlRouter.handleUrl(from, "lechebang://web?url=" + android.net.Uri.encode("file://local/webapp/index.html#nearby/localShops"), null);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent web = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals("file://local/webapp/index.html#nearby/localShops", web.getStringExtra("lcb_extra_load_url"));

        NewWebViewActivity local = Robolectric.buildActivity(NewWebViewActivity.class, web).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("file://" + CacheDirectory.getHybridDir().getAbsolutePath() + "/webapp/index.html#nearby/localShops",
                shadowOf(local.currentFragment.webView).getLastLoadedUrl());
    }
}

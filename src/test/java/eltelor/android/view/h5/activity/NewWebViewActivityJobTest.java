/*
 * Drives NewWebViewActivity, the stand-alone web screen, through Robolectric. It is opened for a
 * result from MainActivity's mall tab and, when closed, answers through that tab's WebView. The
 * tests also cover its loading spinner, the timeout error page with tap to reload, Back inside the
 * page before closing, and recreation without a second page fragment. Before each test the tab
 * singletons are cleared and one mall tab is saved; the tests advance ShadowLooper's clock to
 * reach the delays the screen uses.
 */
package eltelor.android.view.h5.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.home.HomeTabController;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-alone web page: opened for a result from a tab page, answering it when it closes; back inside the page. */
@RunWith(RobolectricTestRunner.class)
public class NewWebViewActivityJobTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Before
    public void setUp() throws Exception {
        forgetTabSingletons();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_rn_url", backend.hostUrl());
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "tabs", "{\"content\":["
                + "{\"sequence\":0,\"title\":\"商城\",\"pageId\":\"10030\",\"absoluteUrl\":\"https://m.carshop.example/mall/index\"}]}");
    }

    /** The tab controller and fragment cache live as long as the process; each test here is a fresh start. */
    @After
    public void forgetTabSingletons() throws Exception {
        // Only these two singletons are cleared here; HomeDialogController's is left as it is.
        for (Class<?> type : new Class<?>[]{HomeTabFragmentManager.class, HomeTabController.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void pageOpenedFromATabRunsTheTabsCallbackWhenItCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra("lcb_extra_push_url", "native://page/10030")).setup().get();
        ShadowLooper.idleMainLooper();
        H5Fragment mall = main.getH5Fragment();

        // two taps within 300 ms open only the last page
        NewWebViewActivity.launch(main, "https://m.carshop.example/coupon/1");
        // launchUrl's last argument names the JavaScript function the tab runs when this page
        // returns.
        NewWebViewActivity.launchUrl(main, "https://m.carshop.example/coupon/2", "", "", "refreshCoupons");
        // After 300 ms only one activity has been started for result, for the second request, so
        // the first tap is dropped.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewWebViewActivity.REQUEST_CODE, opened.requestCode);
        // null shows that no second start was queued.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        NewWebViewActivity page = Robolectric.buildActivity(NewWebViewActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The started page loads coupon/2, so the later request is the one that won.
        assertEquals("https://m.carshop.example/coupon/2", shadowOf(page.currentFragment.webView).getLastLoadedUrl());

        page.finish();
        // finish() sets RESULT_OK with the callback name in lcb_extra_js_name, because this page
        // was opened with one.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals("refreshCoupons", result.getStringExtra("lcb_extra_js_name"));

        // This hands the result back to MainActivity as if the system delivered it; the tab's
        // WebView then loads a javascript: URL that evaluates refreshCoupons() through
        // window.Util_a.setValue.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        String js = shadowOf(mall.webView).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:window.Util_a.setValue(") && js.contains("eval('refreshCoupons()')"));
    }

    @Test
    public void aPageStillLoadingShowsTheSpinnerThenTheErrorPageWhichReloadsOnATap() {
        String url = "https://m.carshop.example/order/list";
        NewWebViewActivity page = Robolectric.buildActivity(NewWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewWebViewActivity.class).putExtra("lcb_extra_load_url", url)).setup().get();
        WebView webView = page.currentFragment.webView;
        ViewGroup overlay = page.currentFragment.loadingView;
        // children: the WebView, then the loading, empty and error pages
        ViewGroup loading = (ViewGroup) overlay.getChildAt(1);
        ViewGroup error = (ViewGroup) overlay.getChildAt(3);
        // Calling the client directly starts the loading cycle without a real network load.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        // until the first status only the page shows
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The spinner appears only after a delay, and 500 ms is enough for it.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(loading.getChildAt(0) instanceof ProgressBar);

        // no answer within the timeout: the error page says so
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        // About 9.5 s after the start with no finished page, the error page replaces the spinner.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("加载失败，点击重新加载", ((TextView) error.getChildAt(0)).getText().toString());

        // A tap on the error page shows the spinner again and reloads the WebView once.
        error.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void backGoesBackInsideThePageThenClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWebViewActivity.class)
                .putExtra("lcb_extra_load_url", "https://m.carshop.example/order/list");
        NewWebViewActivity page = Robolectric.buildActivity(NewWebViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // With history to go back to, Back returns true, calls goBack once and keeps the screen
        // open.
        shadowOf(page.currentFragment.webView).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(page.currentFragment.webView).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // Without history, the same key closes the screen.
        shadowOf(page.currentFragment.webView).setCanGoBack(false);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(page.isFinishing());
        // opened without a callback: no result for the opener
        assertNull(shadowOf(page).getResultIntent());
    }

    @Test
    public void aRecreatedPageShowsItsPageOnce() {
        // recreate() destroys and rebuilds the activity with its saved state, as a configuration
        // change does.
        NewWebViewActivity page = Robolectric.buildActivity(NewWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewWebViewActivity.class).putExtra("lcb_extra_load_url", "https://m.carshop.example/order/list")).setup().recreate().get();
        int pages = 0;
        // Fragments restored from the saved state are counted together with any the new activity
        // added; exactly one NewFragment means the activity did not add a second one over the
        // restored fragment.
        for (Object fragment : page.getSupportFragmentManager().getFragments()) {
            pages += fragment instanceof NewFragment ? 1 : 0;
        }
        assertEquals(1, pages);
    }
}

/*
 * Robolectric tests of MainActivity, the bottom-tab screen, run against a fake backend that a
 * class rule starts once for all of them. Before each test the screen's static singletons are
 * cleared by reflection, the saved tab list is emptied, Fresco is started, and debug prefs point
 * the gateway and React host at the backend. Tests that need tabs call saveTabs before building
 * the activity. The tests then drive the screen through handleUrl, new intents carrying push URLs,
 * the page's JavaScript bridge, the Back key and the register popup. After each step they idle the
 * main looper, sometimes by a set time, so that posted and delayed work runs before the asserts.
 */
package eltelor.android.view.h5.activity;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.home.HomeDialogController;
import eltelor.android.view.home.HomeTabController;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.utils.PrefsHelper;

import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen with bottom tabs: tab switching, push URLs and the double-back exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobTest {

    /**
     * One backend serves the whole class; its gatewayUrl and hostUrl are written into prefs before
     * each test.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Before
    public void pointAppAtBackend() throws Exception {
        // Clearing here as well as in @After covers singletons left by a test class that does not
        // clear them.
        forgetTabSingletons();
        // An empty tab list stops tabs saved by an earlier test from leaking in; saveTabs runs
        // after this step and overrides it.
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "tabs", "");
        // the home tab's SimpleDraweeViews need Fresco, which React Native's FrescoModule starts on a device
        Fresco.initialize(RuntimeEnvironment.getApplication());
        AppSession.isDebug = true;
        // Point the gateway and React Native host prefs at the rule's local backend, next to the
        // debug flag set above.
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_rn_url", backend.hostUrl());
    }

    /** The tab controller and fragment cache live as long as the process; each test here is a fresh start. */
    @After
    public void forgetTabSingletons() throws Exception {
        forgetSingletons();
    }

    /** Forgets the main screen's singletons (tab controller, fragment cache, dialog controller), as a new start of the app does. */
    public static void forgetSingletons() throws Exception {
        // The fields are private statics, so reflection reaches them; HomeDialogController names
        // its field sInstance, the other two instance.
        for (Class<?> type : new Class<?>[]{HomeTabFragmentManager.class, HomeTabController.class, HomeDialogController.class}) {
            Field instance = type.getDeclaredField(type == HomeDialogController.class ? "sInstance" : "instance");
            instance.setAccessible(true);
            // A null target is used because the fields are static; the field is set to null.
            instance.set(null, null);
        }
    }

    private static MainActivity start(Intent intent) {
        // setup runs the create, start and resume steps; idling then runs what they posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static Intent mainIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /** Tabs as the server gives them and the app keeps them: two hybrid pages (the native home tab is another helper's). */
    private static void saveTabs() {
        String tabs = "{\"content\":["
                + "{\"sequence\":1,\"title\":\"商城\",\"pageId\":\"10030\",\"absoluteUrl\":\"https://m.carshop.example/mall/index\"},"
                + "{\"sequence\":2,\"title\":\"违章\",\"pageId\":\"10031\",\"absoluteUrl\":\"file://local/webapp/index.html#violation/index\"}]}";
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "tabs", tabs);
    }

    @Test
    public void nativePageUrlsSwitchToTheirTabAndOtherUrlsOpenAWebPage() throws Exception {
        saveTabs();
        // The controller is kept so that newIntent can deliver a push later, as it does for a
        // screen that is already open.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
        ShadowLooper.idleMainLooper();
        MainActivity main = controller.get();

        main.handleUrl("native://page/10030");
        ShadowLooper.idleMainLooper();
        H5Fragment mall = (H5Fragment) main.getCurrentFragment();
        assertEquals(mall, main.getH5Fragment());
        assertEquals("https://m.carshop.example/mall/index", shadowOf(mall.webView).getLastLoadedUrl());
        assertEquals("10030", main.tabLayout.getCurrentTab().pageId);

        // a local hybrid tab is read from the hybrid folder
        main.handleUrl("native://page/10031");
        ShadowLooper.idleMainLooper();
        H5Fragment violation = (H5Fragment) main.getCurrentFragment();
        assertEquals("file://" + CacheDirectory.getHybridDir().getAbsolutePath() + "/webapp/index.html#violation/index",
                shadowOf(violation.webView).getLastLoadedUrl());
        // Switching tabs hides the previous fragment rather than removing it.
        assertTrue(mall.isHidden());

        // a page id that is no tab changes nothing
        main.handleUrl("native://page/99999");
        ShadowLooper.idleMainLooper();
        assertEquals(violation, main.getCurrentFragment());

        // a push that arrives while the main screen is open comes in as a new intent
        controller.newIntent(mainIntent().putExtra("lcb_extra_push_url", "https://m.carshop.example/activity/spring"));
        // Advance the clock 300 ms so that the push, which is handled after a delay, gets
        // processed.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.carshop.example/activity/spring", web.getStringExtra("lcb_extra_load_url"));
        // a React page's push opens the React screen
        controller.newIntent(mainIntent().putExtra("lcb_extra_push_url", "lrn://page/OrderList?orderId=5"));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(ReactActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webviewUrlFromATabPageShowsTheTabBarOnlyOnTabUrls() throws Exception {
        saveTabs();
        MainActivity main = start(mainIntent());
        main.handleUrl("native://page/10030");
        ShadowLooper.idleMainLooper();
        H5Fragment mall = main.getH5Fragment();
        // The bridge object is looked up by its JavaScript name; its onMessages method is reached
        // by reflection, so the test needs no type for it.
        Object receiver = shadowOf(mall.webView).getJavascriptInterface("WVJBInterface");
        java.lang.reflect.Method onMessages = receiver.getClass().getMethod("onMessages", String.class);

        // Messages come as a JSON array of handlerName, data and callbackId, the format a page's
        // bridge sends.
        onMessages.invoke(receiver, "[{\"handlerName\":\"webview.url\",\"data\":{\"currentUrl\":"
                + "\"https://m.carshop.example/mall/goods?id=3\"},\"callbackId\":\"u1\"}]");
        ShadowLooper.idleMainLooper();
        // The reported URL is not a tab URL, so the tab bar hides.
        assertEquals(android.view.View.GONE, main.tabLayout.getVisibility());
        // The reply goes back by loading script into the WebView; the quotes are escaped because
        // the JSON sits inside a JavaScript string.
        assertTrue(shadowOf(mall.webView).getLastLoadedUrl().contains("\\\"responseId\\\":\\\"u1\\\""));

        onMessages.invoke(receiver, "[{\"handlerName\":\"webview.url\",\"data\":{\"currentUrl\":"
                + "\"https://m.carshop.example/mall/index\"},\"callbackId\":\"u2\"}]");
        ShadowLooper.idleMainLooper();
        // A tab's own URL brings the tab bar back.
        assertEquals(android.view.View.VISIBLE, main.tabLayout.getVisibility());
    }

    @Test
    public void pushUrlsChooseTheFirstTabOrTheScreenOpenedAfterASecond() {
        saveTabs();
        // UrlRouter.openFromPush builds the intent the notification starts
        UrlRouter.openFromPush(RuntimeEnvironment.getApplication(),
                "lechebang://web?url=" + android.net.Uri.encode("native://page/10031"), "1", "10031");
        Intent tabPush = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("native://page/10031", tabPush.getStringExtra("lcb_extra_push_url"));
        MainActivity onViolation = start(tabPush);
        assertEquals("10031", onViolation.tabLayout.getCurrentTab().pageId);
        assertTrue(onViolation.getCurrentFragment() instanceof H5Fragment);
        // After 1300 ms, more than the one-second delay the React case below needs, nothing has
        // started: a tab push is shown in place.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(onViolation).getNextStartedActivity());

        // Cleared singletons make the next start behave like a fresh launch.
        forgetSingletonsQuietly();
        MainActivity reactPush = start(mainIntent().putExtra("lcb_extra_push_url", "lrn://page/OrderList?orderId=5"));
        // Nothing starts at once; the React screen opens only after the clock advances by a
        // second.
        assertNull(shadowOf(reactPush).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent react = shadowOf(reactPush).getNextStartedActivity();
        assertEquals(ReactActivity.class.getName(), react.getComponent().getClassName());
        assertEquals("lrn://page/OrderList?orderId=5", react.getStringExtra("lcb_extra_load_url"));

        // a native push wrapping page.goTo carries the page in requestUrl, as navigateBar.show does
        UrlRouter.openFromPush(RuntimeEnvironment.getApplication(), "lechebang://native?url=" + android.net.Uri.encode(
                "ccwvjbscheme://page.goTo?requestUrl=" + android.net.Uri.encode("https://m.carshop.example/news/3")), "1", null);
        assertEquals("https://m.carshop.example/news/3",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("lcb_extra_push_url"));

        forgetSingletonsQuietly();
        MainActivity webPush = start(mainIntent().putExtra("lcb_extra_push_url", "https://m.carshop.example/news/3"));
        // Advancing past the one-second delay lets a plain web push open NewWebViewActivity.
        ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
        Intent web = shadowOf(webPush).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.carshop.example/news/3", web.getStringExtra("lcb_extra_load_url"));
    }

    @Test
    public void backOnTheTabBarWarnsFirstAndExitsOnTheSecondPress() {
        saveTabs();
        MainActivity main = start(mainIntent().putExtra("lcb_extra_push_url", "native://page/10030"));
        // lastBackPressTime is static and outlives earlier tests, so it is reset to make this
        // press count as the first.
        MainActivity.lastBackPressTime = 0;
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.home_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // The second press comes right after the first, so it falls within the exit window and
        // finishes the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnAWebTabThatLeftItsTabUrlGoesBackInTheVisibleTabOnly() {
        saveTabs();
        MainActivity main = start(mainIntent().putExtra("lcb_extra_push_url", "native://page/10031"));
        H5Fragment violation = main.getH5Fragment();
        main.handleUrl("native://page/10030");
        ShadowLooper.idleMainLooper();
        H5Fragment mall = main.getH5Fragment();
        assertTrue(violation.isHidden());
        // the mall page went on to a page of its own: the tab bar hides and Back is the page's
        main.setTabLayoutVisible(false);
        shadowOf(mall.webView).setCanGoBack(true);

        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Only the visible mall WebView goes back, once; the hidden violation tab is left alone.
        assertEquals(1, shadowOf(mall.webView).getGoBackInvocations());
        assertFalse(main.isFinishing());
    }

    @Test
    public void signedOutUserSignsUpInTheRegisterPopupTheHomeOffers() throws Exception {
        // the home's layers (showcase 24): the popup ad at the first start; at the next, a signed-out user's register popup
        MainActivity first = start(mainIntent());
        // idleUntil keeps idling until the popup ad dialog is attached; this start counts as the
        // first.
        idleUntil(() -> first.getSupportFragmentManager().findFragmentByTag("LCBHomeAdvDialog") != null);
        // Clearing the singletons makes the next build behave as a second start of the app.
        forgetTabSingletons();
        MainActivity main = start(mainIntent());
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("LCBRegisterDialog") != null);
        View popup = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LCBRegisterDialog")).getView();

        ((EditText) popup.findViewById(R.id.editText)).setText("13900139777");
        // Submitting the phone shows the code step, with the number echoed back.
        popup.findViewById(R.id.button).performClick();
        assertEquals("13900139777", ((TextView) popup.findViewById(R.id.phoneText)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.validateLayout).getVisibility());
        popup.findViewById(R.id.validateButton).performClick();
        // Wait until the backend has received the code request for this number.
        idleUntil(() -> backend.smsCodeFor("13900139777") != null);
        // the sixth digit submits the code: the user is signed in and the popup shows its result in place of the inputs
        ((EditText) popup.findViewById(R.id.validateText)).setText(backend.smsCodeFor("13900139777"));
        // Success means a stored user token and a popup whose phone input has been replaced by the
        // result view.
        idleUntil(() -> !LoginCacheHelper.getUserToken().isEmpty() && popup.findViewById(R.id.phoneInputLayout) == null);
    }

    /**
     * Wraps the checked exception as IllegalStateException so that callers not declaring throws
     * can use it.
     */
    private void forgetSingletonsQuietly() {
        try {
            forgetTabSingletons();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

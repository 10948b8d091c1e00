/*
 * Drives the JS-bridge actions end to end on a real NewWebViewActivity. openPage builds the page
 * and keeps its WebView and shadow. deliver hands a one-message JSON queue to the object
 * registered under H5Plugin.INTERFACE, send does the same and then idles the main looper, and
 * answerTo parses the last javascript: URL the WebView loaded and checks that it answers the
 * expected callback id. Each test gets fresh callback ids from a per-instance counter. Tests that
 * need the backend wait with ask and SmsLoginTest.idleUntil because those answers arrive off the
 * main thread. answerTo reads only the last loaded URL, so each answer must be checked before a
 * later load replaces it.
 */
package eltelor.android.view.h5.plugin;

import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eltelor.android.view.AppSession;
import eltelor.android.view.BackendRule;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.activity.share.ShareDialog;
import eltelor.android.view.home.LCSelectCityActivity;
import eltelor.android.view.login.LoginActivity;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.login.LoginManager;
import eltelor.android.view.login.ThirdLoginManager;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.pay.LCPayActivity;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static eltelor.android.view.login.SmsLoginTest.wechatAnswers;
import static org.robolectric.Shadows.shadowOf;

/**
 * The JS-bridge actions H5Fragment registers, sent the way the WebView delivers them: the page signals its queue
 * through the ccwvjbscheme URL, the queue arrives through WVJBInterface.onMessages, and each answer comes back as
 * the javascript: URL the WebView loads.
 */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeActionsJobTest {

    /**
     * Every answer is this prefix, then a quoted JSON string literal, then ")". answerTo strips
     * both ends before parsing.
     */
    private static final String ANSWER_PREFIX = "javascript:wvjb._handleMessageFromObjC(";
    /**
     * One backend server is shared by the class; only the bind test points the app at it.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    private NewWebViewActivity page;
    private WebView webView;
    private ShadowWebView shadowWeb;
    /**
     * JUnit creates a new instance for each test, so ids restart at cb_1 in every test.
     */
    private int nextId;

    @Before
    public void openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWebViewActivity.class);
        intent.putExtra("lcb_extra_load_url", "https://m.carshop.example/order/detail?id=7");
        page = Robolectric.buildActivity(NewWebViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The fragment's WebView is captured once; every answer and every eval is read from its
        // shadow.
        webView = page.currentFragment.webView;
        shadowWeb = shadowOf(webView);
    }

    /** Delivers one message as the page's queue and returns the callback id it carried. */
    private String send(String action, String data) throws Exception {
        String callbackId = deliver(action, data);
        ShadowLooper.idleMainLooper();
        return callbackId;
    }

    /** Hands the queue to the bridge as the page's JS does; the bridge dispatches it on the main thread. */
    private String deliver(String action, String data) throws Exception {
        // The pre-increment makes the first id cb_1, then cb_2, and so on.
        String callbackId = "cb_" + (++nextId);
        // data is spliced in as raw text, so callers must pass valid JSON. For example,
        // send("app.getData", "[\"coupon\"]") as the second call gives
        // [{"handlerName":"app.getData","data":["coupon"],"callbackId":"cb_2"}].
        String queue = "[{\"handlerName\":\"" + action + "\",\"data\":" + data + ",\"callbackId\":\"" + callbackId + "\"}]";
        // onMessages is found by reflection on the receiver's runtime class, so only its public
        // onMessages(String) method matters here.
        Object receiver = shadowWeb.getJavascriptInterface(H5Plugin.INTERFACE);
        // The call returns once the queue is handed over. Because the bridge dispatches on the
        // main thread, nothing is handled until the looper runs. send idles at once, while deliver
        // leaves that to the caller.
        receiver.getClass().getMethod("onMessages", String.class).invoke(receiver, queue);
        return callbackId;
    }

    /** The answer the WebView was last told to hand to the page, checked to be for callbackId. */
    private JSONObject answerTo(String callbackId) throws Exception {
        String url = shadowWeb.getLastLoadedUrl();
        assertTrue("no answer loaded: " + url, url.startsWith(ANSWER_PREFIX) && url.endsWith(")"));
        // For javascript:wvjb._handleMessageFromObjC("{\"responseId\":\"cb_1\",...}"), this keeps
        // the quoted literal. JSONTokener.nextValue unescapes it into a String, which is then
        // parsed a second time as the message object.
        String quoted = url.substring(ANSWER_PREFIX.length(), url.length() - 1);
        JSONObject message = new JSONObject((String) new JSONTokener(quoted).nextValue());
        // A stale answer left over from an earlier call fails here instead of being read as this
        // call's answer.
        assertEquals(callbackId, message.getString("responseId"));
        return message.getJSONObject("responseData");
    }

    @Test
    public void queueSignalledByTheSchemeUrlReachesTheHandlersAndDataRoundTrips() throws Exception {
        // the page signals a waiting queue; the bridge asks the page for it instead of loading the URL
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(webView, "ccwvjbscheme://__WVJB_QUEUE_MESSAGE__"));
        // Returning true keeps the WebView from navigating to the scheme URL; the bridge instead
        // loads JavaScript that fetches the queue and passes it to onMessages.
        assertEquals("javascript:window.WVJBInterface.onMessages(wvjb._fetchQueue())", shadowWeb.getLastLoadedUrl());

        // saveData takes an object of keys and values, and getData takes an array of keys. Keys
        // that were never saved are left out of the answer rather than sent as null.
        String saved = send("app.saveData", "{\"coupon\":\"C-100\",\"plate\":\"沪A12345\"}");
        assertEquals("success", answerTo(saved).getString("state"));

        String read = send("app.getData", "[\"coupon\",\"plate\",\"neverSaved\"]");
        JSONObject data = answerTo(read);
        assertEquals("success", data.getString("state"));
        assertEquals("C-100", data.getString("coupon"));
        assertEquals("沪A12345", data.getString("plate"));
        assertFalse(data.has("neverSaved"));

        // removeData drops only the listed keys, so "plate" survives the removal of "coupon".
        send("app.removeData", "[\"coupon\"]");
        JSONObject after = answerTo(send("app.getData", "[\"coupon\",\"plate\"]"));
        assertFalse(after.has("coupon"));
        assertEquals("沪A12345", after.getString("plate"));

        // an action nobody registered goes to the default handler, which does not answer
        String loadedBefore = shadowWeb.getLastLoadedUrl();
        // With no answer sent, the last loaded URL still equals the one recorded before the call.
        send("app.noSuchAction", "{}");
        assertEquals(loadedBefore, shadowWeb.getLastLoadedUrl());
    }

    @Test
    public void navigateBarSetSetsAndHidesTheTitleBar() throws Exception {
        // The title text sits inside a nested "title" object, and setting it also makes the title
        // bar visible.
        String id = send("navigateBar.set", "{\"title\":{\"text\":\"订单详情\"}}");
        assertEquals("success", answerTo(id).getString("state"));
        assertEquals(View.VISIBLE, page.currentFragment.titleView.getVisibility());
        assertEquals("订单详情", page.currentFragment.titleView.getCenterTitleText().getText().toString());

        // "hidden":true hides the title bar as GONE, so it takes no space.
        send("navigateBar.set", "{\"hidden\":true}");
        assertEquals(View.GONE, page.currentFragment.titleView.getVisibility());
    }

    @Test
    public void commentToolSetShowsTheCommentBarWhoseInputPanelSendsTheCommentToThePage() throws Exception {
        // A non-empty user token is stored. The login test below empties the same preference to
        // act logged out.
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_user_token", "token-1");
        String id = send("commentTool.set", "{\"commentInputSettings\":{\"placeholder\":\"说点什么\",\"sendCallback\":\"onCommentSend\"},"
                + "\"commentButtonSettings\":{\"count\":12,\"jsAction\":\"openComments\"}}");
        assertEquals("success", answerTo(id).getString("state"));
        View bar = page.currentFragment.commentView;
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The count is shown with one space on each side, so 12 appears as " 12 ".
        assertEquals(" 12 ", ((TextView) bar.findViewById(R.id.commentCount)).getText().toString());
        // Tapping the count area evaluates jsAction as a call with no arguments, so openComments
        // becomes eval('openComments()').
        bar.findViewById(R.id.msgLayout).performClick();
        assertTrue(shadowWeb.getLastLoadedUrl().contains("eval('openComments()')"));

        // Tapping the input field opens a separate dialog. Its send button closes the dialog and
        // passes the typed text to sendCallback as a quoted string argument.
        bar.findViewById(R.id.editText).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        ((EditText) panel.findViewById(R.id.inputEdit)).setText("服务很好");
        panel.findViewById(R.id.sendBtn).performClick();
        assertFalse(panel.isShowing());
        assertTrue(shadowWeb.getLastLoadedUrl().contains("eval('onCommentSend(\"服务很好\")')"));
    }

    @Test
    public void loginWhenLoggedOutStartsTheLoginScreenAndCancelAnswersFail() throws Exception {
        // An empty token counts as logged out, so app.login starts LoginActivity instead of
        // answering at once.
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_user_token", "");
        String id = send("app.login", "{}");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        // The cancellation reaches the page through the LoginManager singleton. Its fail answer is
        // posted, so the looper is idled before it is read.
        LoginManager.getInstance().onLoginCancelled();
        ShadowLooper.idleMainLooper();
        assertEquals("fail", answerTo(id).getString("state"));
    }

    @Test
    public void selectCityStartsTheCityPickerAndAnswersWithTheChosenCity() throws Exception {
        String id = send("app.selectCity", "{}");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(LCSelectCityActivity.class.getName(), started.getComponent().getClassName());

        CityInfo city = new CityInfo();
        city.name = "杭州";
        city.code = 10216;
        // The chosen city comes back through the CityChangeNotifier singleton, and its name and
        // code appear under data.city in the answer.
        CityChangeNotifier.getInstance().notifyCityChanged(city);
        ShadowLooper.idleMainLooper();
        JSONObject answer = answerTo(id);
        assertEquals("success", answer.getString("state"));
        assertEquals("杭州", answer.getJSONObject("data").getJSONObject("city").getString("name"));
        assertEquals(10216, answer.getJSONObject("data").getJSONObject("city").getInt("code"));
    }

    @Test
    public void shareSelectOpensTheShareSheetWhichRefusesAppsThatAreNotInstalled() throws Exception {
        send("share.select", "{\"businessparams\":{\"title\":\"洗车券\",\"url\":\"https://m.carshop.example/c\"}}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareDialog);
        assertTrue(sheet.isShowing());
        GridView grid = (GridView) sheet.findViewById(R.id.share_gridView);
        // The sheet offers four share targets in its grid.
        assertEquals(4, grid.getAdapter().getCount());

        // WeChat is not installed here: the sheet says so and stays open
        grid.performItemClick(null, 0, 0);
        // Position 0 needs an app that is not installed under Robolectric, so the tap shows the
        // not-installed toast and leaves the sheet open.
        assertEquals(page.getString(R.string.weixin_not_installed_attention), ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
    }

    @Test
    public void paymentSelectStartsCheckoutAfterTheDebounceAndRemembersWhereToReturn() throws Exception {
        String data = "{\"orderId\":\"8801\",\"amount\":\"59.00\",\"returnUrl\":\"https://m.carshop.example/order/result\"}";
        String id = send("payment.select", data);
        // Nothing starts at once because payment.select waits out a debounce first.
        assertNull(shadowOf(page).getNextStartedActivity());

        // Advancing 300 ms runs the delayed start. It opens LCPayActivity with the whole request
        // as the "data" extra and records the page as the application's previous activity, the
        // screen checkout returns to.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent checkout = shadowOf(page).getNextStartedActivity();
        assertEquals(LCPayActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("8801", new JSONObject(checkout.getStringExtra("data")).getString("orderId"));
        assertEquals(page, BaseApplication.getInstance().getPreviousActivity());
        ShadowLooper.idleMainLooper();
        // The success answer arrives only after a further idle, after checkout has started.
        assertEquals("success", answerTo(id).getString("state"));
    }

    @Test
    public void pageGoToOpensWebPagesInANewScreenAndLocalModulesInThisOne() throws Exception {
        String id = send("page.goTo", "{\"url\":\"https://m.carshop.example/coupon/list\","
                + "\"navigateBarSetting\":{\"title\":{\"text\":\"券\"}},\"returnCallback\":\"onCouponBack\"}");
        // A web URL is answered at once, and its screen is started only after the 300 ms delay.
        assertEquals("success", answerTo(id).getString("state"));
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        // The new screen is started for a result with NewWebViewActivity.REQUEST_CODE and carries
        // the URL, the return callback and the bar settings as its own extras.
        assertEquals(NewWebViewActivity.REQUEST_CODE, next.requestCode);
        assertEquals("https://m.carshop.example/coupon/list", next.intent.getStringExtra("lcb_extra_load_url"));
        assertEquals("onCouponBack", next.intent.getStringExtra("lcb_extra_returnCallback"));
        assertEquals("券", new JSONObject(next.intent.getStringExtra("lcb_extra_navigatebar_setting"))
                .getJSONObject("title").getString("text"));
        // the opened page closes: its return callback runs in this page, the first screen of the app
        NewWebViewActivity opened = Robolectric.buildActivity(NewWebViewActivity.class, next.intent).setup().get();
        // Robolectric does not route results back between activities, so the finished screen's
        // result code and intent are handed to the page by hand. The page then evaluates the
        // return callback as onCouponBack().
        opened.finish();
        shadowOf(page).receiveResult(next.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        assertTrue(shadowWeb.getLastLoadedUrl().contains("eval('onCouponBack()')"));

        // a React page opens the React screen, and the page hears so
        String react = send("page.goTo", "{\"url\":\"lrn://page/OrderDetail?id=7\"}");
        // A React URL is answered, and ReactActivity is started without the 300 ms wait.
        assertEquals("success", answerTo(react).getString("state"));
        assertEquals(ReactActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());


        // deliver leaves the dispatch queued, and runOneTask runs exactly that one task. The local
        // page is loaded before the answer's javascript: URL replaces it, which lets both be
        // checked in turn.
        String local = deliver("page.goTo", "{\"scheme\":\"file\",\"module\":\"webapp\",\"path\":\"services/index\"}");
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("file://" + CacheDirectory.getHybridDir().getAbsolutePath() + "/webapp/index.html#services/index",
                shadowWeb.getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        assertEquals("success", answerTo(local).getString("state"));
    }

    /** Sends an action whose answer comes from the backend, and waits for that answer. */
    private JSONObject ask(String action) throws Exception {
        // The id is matched together with its backslash-escaped quotes as it appears inside the
        // string literal. A bare contains("cb_1") would also match an answer to cb_10.
        String id = deliver(action, "{}");
        idleUntil(() -> shadowWeb.getLastLoadedUrl() != null && shadowWeb.getLastLoadedUrl().contains("\\\"" + id + "\\\""));
        return answerTo(id);
    }

    @Test
    public void bindWechatSendsTheUserToWechatAndItsAnswerBindsTheAccountWhichGetBindWechatThenReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSession.isDebug = true;
        // Debug mode and both URL preferences are set so that the login and bind requests below go
        // to the rule's server.
        PrefsHelper.putDefaultString(app, "prefs_soa_url", backend.gatewayUrl());
        PrefsHelper.putDefaultString(app, "prefs_base_url", backend.hostUrl());
        // a user signed in by SMS code, as the login screen does it
        ThirdLoginManager.getInstance().sendLoginSmsForResult("13800138020", "", "", null);
        // The login code is read from the server once it has recorded one for the number. The
        // successful login is passed to LoginManager, and the wait ends when a user token is
        // cached.
        idleUntil(() -> backend.smsCodeFor("13800138020") != null);
        ThirdLoginManager.getInstance().loginWithSms("13800138020", backend.smsCodeFor("13800138020"), new ThirdLoginManager.LoginCallback() {
            public void onSuccess(int status, JSONObject data) { LoginManager.getInstance().handleLoginResult(data); }
            public void onFailure(int status, String message) { }
        });
        idleUntil(() -> !LoginCacheHelper.getUserToken().isEmpty());
        JSONObject before = ask("app.getBindWechat");
        assertEquals("success", before.getString("state"));
        // Before any binding, the answer's result is an empty string.
        assertEquals("", before.getString("result"));

        // WeChat is installed, signed with WeChat's certificate (the one the SDK checks it against, read from the SDK)
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The SDK class file is read as ISO-8859-1 so each byte maps to exactly one char. The \A
        // delimiter makes next() return the whole stream as one token.
        String sdk = new Scanner(getClass().getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class"),
                "ISO-8859-1").useDelimiter("\\A").next();
        // The first run of hex digits that begins with this prefix is used as the signature of the
        // installed package.
        Matcher certificate = Pattern.compile("308202eb[0-9a-f]+").matcher(sdk);
        assertTrue(certificate.find());
        wechat.signatures = new Signature[]{new Signature(certificate.group())};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        String bind = deliver("app.bindWechat", "{}");
        ShadowLooper.idleMainLooper();
        // app.bindWechat starts an activity in the com.tencent.mm package, read from the
        // application's shadow.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // The server's authorisation for the open id is fed back as that app's answer. The bind
        // answer then carries it as providerId, and a second app.getBindWechat reports the same
        // binding.
        wechatAnswers(backend.authorizeWechat("wx-openid-1"));
        idleUntil(() -> shadowWeb.getLastLoadedUrl().contains("\\\"" + bind + "\\\""));
        assertEquals("wx-openid-1", answerTo(bind).getJSONObject("result").getString("providerId"));
        assertEquals("wx-openid-1", ask("app.getBindWechat").getJSONObject("result").getString("providerId"));
    }
}

/*
 * Runs HttpClient, the OkHttp 3 client, and its JsonResponseCallback and StreamCallback against
 * the local backend from BackendRule. Requests go through the HttpClient singleton with a Recorder
 * whose latch lets the test wait for the OkHttp thread. The login helper chains
 * sendSecurityLoginSms and smsLogin to obtain a token. The tests cover the fields that postJson
 * adds, the handling of an expired login, a network failure, a download, and two responses fed
 * straight into onResponse without the network.
 */
package eltelor.android.view.network;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.callback.StreamCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.FileUtils;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The OkHttp3 client and its callbacks, answered by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtBackend() {
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(app, "prefs_soa_url", backend.gatewayUrl());
        // getRnUrl reads this value to build the download URL in the stream test.
        PrefsHelper.putDefaultString(app, "prefs_rn_url", backend.hostUrl());
    }

    private static String gateway(String path) {
        return AppSession.getInstance().getSoaUrl() + path;
    }

    /** Records what the callback reports and lets the test wait for the OkHttp thread. */
    private static class Recorder extends JsonResponseCallback {
        /**
         * With a count of 1, the first of onData (unless login is required), onLoginExpired or
         * onError releases await, and any later count-downs have no effect.
         */
        final CountDownLatch done = new CountDownLatch(1);
        JSONObject data;
        String message;
        String error;
        boolean loginExpired;
        boolean maintenance;

        @Override
        protected void onData(JSONObject json) {
            data = json;
            message = getMessage(json);
            maintenance = isMaintenance(json);
            // When login is required, the count-down is left to onLoginExpired. await then returns
            // only after that callback has run, which is what the expiry test relies on when it
            // checks loginExpired and the cleared prefs.
            if (!isLoginRequired(json)) {
                done.countDown();
            }
        }

        @Override
        protected void onLoginExpired() {
            loginExpired = true;
            done.countDown();
        }

        @Override
        protected void onError(String msg) {
            error = msg;
            done.countDown();
        }

        Recorder await() throws InterruptedException {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * The helper uses post rather than postJson, and asserts status 200 on the SMS step so that a
     * failed send shows up here instead of as a missing code. It returns result.token from the
     * smsLogin answer.
     */
    private String login(String mobile) throws Exception {
        HttpClient client = HttpClient.getInstance();
        Recorder sms = new Recorder();
        client.post(gateway("user/sendSecurityLoginSms"), new JSONObject().put("mobile", mobile).toString(), sms);
        assertEquals(200, sms.await().data.getInt("statusCode"));
        Recorder login = new Recorder();
        client.post(gateway("user/smsLogin"),
                new JSONObject().put("mobile", mobile).put("code", backend.smsCodeFor(mobile)).toString(), login);
        return login.await().data.getJSONObject("result").getString("token");
    }

    @Test
    public void jsonPostCarriesClientIdRequestIdAndAppCodeAndHandsOverTheData() throws Exception {
        AppSession.clientId = "client-42";
        String token = login("13800000001");

        Recorder bind = new Recorder();
        // postJson is the call whose body the backend reports with the extra fields, and
        // deviceToken checks that the caller's own fields survive next to them.
        HttpClient.getInstance().postJson(gateway("push/batchBindPushClient"),
                new JSONObject().put("token", token).put("deviceToken", "dt").toString(), bind);

        assertEquals(200, bind.await().data.getInt("statusCode"));
        assertFalse(bind.loginExpired);
        com.google.gson.JsonObject sent = backend.pushBindingFor(token);
        assertEquals("client-42", sent.get("lcb_client_id").getAsString());
        assertFalse(sent.get("lcb_request_id").getAsString().isEmpty());
        assertEquals(600, sent.get("appCode").getAsInt());
        assertEquals("dt", sent.get("deviceToken").getAsString());
    }

    @Test
    public void unknownTokenClearsTheLoginCacheAndReportsLoginExpired() throws Exception {
        // The stale token and the cached user and car are seeded so that their clearing shows up
        // as empty strings afterwards.
        PrefsHelper.putDefaultString(app, "prefs_user_token", "stale-token");
        PrefsHelper.putDefaultString(app, "lcb_user", "{\"id\":1}");
        PrefsHelper.putDefaultString(app, "lcb_car", "{\"id\":2}");

        Recorder balance = new Recorder();
        HttpClient.getInstance().post(gateway("vipwallet/member/getAccountBalance"),
                new JSONObject().put("token", "stale-token").toString(), balance);

        assertTrue(balance.await().loginExpired);
        // onData still receives the 904 response and records its message before onLoginExpired
        // releases the latch.
        assertEquals(904, balance.data.getInt("statusCode"));
        assertEquals("请重新登录", balance.message);
        assertEquals("", PrefsHelper.getDefaultString(app, "prefs_user_token"));
        assertEquals("", PrefsHelper.getDefaultString(app, "lcb_user"));
        assertEquals("", PrefsHelper.getDefaultString(app, "lcb_car"));
    }

    @Test
    public void unreachableServerReportsAnIOException() throws Exception {
        // This uses the same dead-port technique: the server is stopped before the request, so the
        // callback sees an IOException.
        BackendServer gone = BackendServer.start();
        String url = gone.gatewayUrl() + "mkt/getServiceList";
        gone.stop();

        Recorder recorder = new Recorder();
        HttpClient.getInstance().post(url, "{}", recorder);

        assertTrue(recorder.await().error.startsWith("IOException:"));
        assertNull(recorder.data);
    }

    @Test
    public void badJsonIsAnErrorAndCaptchaStatusIsNeitherOkNorLoginExpired() throws Exception {
        Recorder bad = new Recorder();
        // A null Call is passed and the callback runs synchronously on the test thread, so the
        // fields are read without await. The unparsable body sets only error and leaves data null.
        bad.onResponse(null, response("<html>502 Bad Gateway</html>"));
        assertNotNull(bad.error);
        assertNull(bad.data);

        Recorder captcha = new Recorder();
        // Status 9135 is reported by isMaintenance and is not treated as login required. onData
        // therefore counts down and keeps the result string for the caller.
        captcha.onResponse(null, response("{\"statusCode\":9135,\"msg\":\"需要验证码\",\"result\":\"captcha-token\"}"));
        assertTrue(captcha.maintenance);
        assertFalse(captcha.loginExpired);
        assertEquals("captcha-token", captcha.data.getString("result"));
    }

    @Test
    public void downloadHandsTheBodyToTheStreamCallback() throws Exception {
        // readStream runs on the OkHttp thread. A write failure is stored in the AtomicReference
        // because an assertion thrown there would not fail the test. The latch is counted down
        // after the try in both cases, so a failure is reported instead of ending in a timeout.
        final File target = new File(app.getCacheDir(), "manifest.mf");
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Exception> failure = new AtomicReference<>();
        HttpClient.getInstance().downloadStream(AppSession.getInstance().getRnUrl() + "hybrid/manifest.mf",
                new StreamCallback() {
                    @Override
                    protected void readStream(InputStream stream) {
                        try {
                            FileUtils.writeStream(stream, target);
                        } catch (IOException e) {
                            failure.set(e);
                        }
                        done.countDown();
                    }
                });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(failure.get());
        // The downloaded file must parse as a JSON object with at least one key.
        JSONObject manifest = new JSONObject(FileUtils.readFile(target));
        assertTrue(manifest.length() > 0);
    }

    /**
     * Builds a 200 response with a JSON media type. The request and the protocol are set only
     * because the Builder requires them.
     */
    private static Response response(String body) {
        return new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), body))
                .build();
    }
}

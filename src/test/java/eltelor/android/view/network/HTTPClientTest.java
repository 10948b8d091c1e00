/*
 * Runs HTTPClient, the OkHttp 2 client, against the local backend from BackendRule. Each test
 * posts through the HTTPClient singleton with a fresh Recorder, blocks on the Recorder's latch,
 * and then checks what the callback received. The push-binding test also checks what the backend
 * itself received. pointAtBackend runs before every test, so gateway builds its URLs on the
 * backend's gateway address through AppSession. The last test also calls onResponse directly with
 * a handmade Response, which reaches the JSON error path without a network call.
 */
package eltelor.android.view.network;

import android.content.Context;

import com.google.gson.JsonObject;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.network.httpcallback.LCBSimpleCallBack;
import eltelor.android.view.network.httpclient.HTTPClient;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The OkHttp2 client and LCBSimpleCallBack, answered by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HTTPClientTest {

    /**
     * As a JUnit class rule, one backend serves every test in the class.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtBackend() {
        // Both settings are made before each test so that AppSession.getSoaUrl, which gateway
        // reads, resolves to the backend's gateway URL.
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(app, "prefs_soa_url", backend.gatewayUrl());
    }

    /**
     * This is plain concatenation, so the paths passed here carry no leading slash and rely on the
     * gateway URL as their prefix.
     */
    private static String gateway(String path) {
        return AppSession.getInstance().getSoaUrl() + path;
    }

    /**
     * Single use: the latch count is 1, so the first of onSuccess, onTokenInvalid or
     * onErrorMessage releases await. onJsonResponse only records the message. The fields are
     * written on the OkHttp thread and read after await, and the latch makes those writes visible.
     */
    private static class Recorder extends LCBSimpleCallBack {
        final CountDownLatch done = new CountDownLatch(1);
        JSONObject success;
        String message;
        String error;
        boolean tokenInvalid;

        @Override
        protected void onJsonResponse(JSONObject json) {
            message = getMessage(json);
        }

        @Override
        protected void onSuccess(JSONObject json) {
            success = json;
            done.countDown();
        }

        @Override
        protected void onTokenInvalid() {
            tokenInvalid = true;
            done.countDown();
        }

        @Override
        protected void onErrorMessage(String message) {
            error = message;
            done.countDown();
        }

        /**
         * The 10-second bound turns a missing callback into a failed assertion instead of a hung
         * test. Returning this lets a test chain straight to the recorded fields.
         */
        Recorder await() throws InterruptedException {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void jsonPostCarriesClientIdRequestIdAndAppCodeAndSucceeds() throws Exception {
        AppSession.clientId = "client-7";
        String mobile = "13800000002";
        HTTPClient client = HTTPClient.getInstance();
        Recorder sms = new Recorder();
        // sms.await makes sure the SMS request has finished before the test asks the backend for
        // the code that smsLogin needs.
        client.postJson(gateway("user/sendSecurityLoginSms"), new JSONObject().put("mobile", mobile).toString(), sms);
        sms.await();
        Recorder login = new Recorder();
        client.postJson(gateway("user/smsLogin"),
                new JSONObject().put("mobile", mobile).put("code", backend.smsCodeFor(mobile)).toString(), login);
        String token = login.await().success.getJSONObject("result").getString("token");

        Recorder bind = new Recorder();
        client.postJson(gateway("push/batchBindPushClient"), new JSONObject().put("token", token).toString(), bind);

        assertEquals(200, bind.await().success.getInt("statusCode"));
        // The test's body holds only the token, so lcb_client_id, lcb_request_id and appCode can
        // only have been added by postJson.
        JsonObject sent = backend.pushBindingFor(token);
        assertEquals("client-7", sent.get("lcb_client_id").getAsString());
        assertFalse(sent.get("lcb_request_id").getAsString().isEmpty());
        assertEquals(600, sent.get("appCode").getAsInt());
    }

    @Test
    public void unknownTokenIsTokenInvalidWithTheServerMessage() throws Exception {
        Recorder balance = new Recorder();
        HTTPClient.getInstance().postJson(gateway("vipwallet/member/getAccountBalance"),
                new JSONObject().put("token", "nobody").toString(), balance);

        // The message is set only in onJsonResponse, so a non-null message here shows that it ran
        // for the same response before onTokenInvalid counted down.
        assertTrue(balance.await().tokenInvalid);
        assertNull(balance.success);
        assertEquals("请重新登录", balance.message);
    }

    @Test
    public void unreachableServerAndBadJsonReachOnErrorMessage() throws Exception {
        // Starting and then stopping a server yields a URL on a port that no longer listens, so
        // the request fails with an IOException.
        BackendServer gone = BackendServer.start();
        String url = gone.gatewayUrl() + "mkt/getServiceList";
        gone.stop();

        Recorder recorder = new Recorder();
        HTTPClient.getInstance().postJson(url, "{}", recorder);

        assertTrue(recorder.await().error.startsWith("IOException:"));
        assertNull(recorder.success);

        Recorder bad = new Recorder();
        // The call runs on the test thread, so no await is needed. The Builder requires a request
        // and a protocol. The HTML body cannot be parsed, which gives a JSONException error, and
        // status 502 alone does not set tokenInvalid.
        bad.onResponse(new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(502).message("Bad Gateway")
                .body(ResponseBody.create(MediaType.parse("text/html"), "<html>502</html>"))
                .build());
        assertTrue(bad.error.startsWith("JSONException:"));
        assertNull(bad.success);
        assertFalse(bad.tokenInvalid);
    }
}

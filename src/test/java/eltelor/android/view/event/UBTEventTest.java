/*
 * Checks that UBTEvent reports reach the network as tracking GIF requests carrying their query
 * parameters. An interceptor on the shared HTTPClient puts each outgoing URL into a queue and
 * answers it with an empty 200, so the test reads what would have been sent. The interceptor is
 * removed in finally because the client is a singleton that other tests also use.
 */
package eltelor.android.view.event;

import android.net.Uri;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import eltelor.android.view.AppSession;
import eltelor.android.view.network.httpclient.HTTPClient;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UBTEventTest {

    @Test
    public void actionEventCarriesItsTrackingParametersToTheGif() throws Exception {
        // A capacity of 5 is plenty for the two reports expected here; add throws if the queue is
        // ever full.
        final BlockingQueue<Uri> sent = new ArrayBlockingQueue<>(5);
        // catches the tracking GET where it leaves the app, answering it here: no other host is reached
        Interceptor gif = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                sent.add(Uri.parse(chain.request().urlString()));
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                        .body(ResponseBody.create(null, "")).build();
            }
        };
        HTTPClient.getInstance().getClient().interceptors().add(gif);
        try {
            // The uid query parameter comes from this preference and is checked below as 1001.
            PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_uid", "1001");
            UBTEvent.reportAction("btn_pay", "10000");
            // poll waits up to 10 seconds because the report is not sent on this thread; null
            // would mean nothing arrived in time.
            Uri action = sent.poll(10, TimeUnit.SECONDS);
            assertNotNull(action);
            assertEquals("ubt.tracking.example", action.getHost());
            assertEquals("/t.gif", action.getPath());
            // e is 2 for an action and 1 for a page view, as the second half of the test shows.
            assertEquals("2", action.getQueryParameter("e"));
            assertEquals("btn_pay", action.getQueryParameter("en"));
            assertEquals("10000", action.getQueryParameter("pid"));
            assertEquals("600", action.getQueryParameter("ac"));
            assertEquals("Android", action.getQueryParameter("device_os"));
            assertEquals(AppUtils.getChannel(), action.getQueryParameter("cp"));
            assertEquals(AppSession.clientId, action.getQueryParameter("cid"));
            assertEquals("1001", action.getQueryParameter("uid"));
            assertTrue(Long.parseLong(action.getQueryParameter("t")) > 0);

            // an action without its page is not reported; the page view after it is
            UBTEvent.reportAction("btn_pay", "");
            UBTEvent.reportPageView("10023");
            // Had the action with an empty page been sent, it would be polled here first, and e
            // would read 2 instead of 1.
            Uri page = sent.poll(10, TimeUnit.SECONDS);
            assertEquals("1", page.getQueryParameter("e"));
            assertEquals("10023", page.getQueryParameter("pid"));
            assertNull(page.getQueryParameter("en"));
        } finally {
            HTTPClient.getInstance().getClient().interceptors().remove(gif);
        }
    }
}

/*
 * Drives the app's push entry points under Robolectric. A Getui message broadcast with action
 * 10001 reaches PushReceiver, which shows one notification per message whose content intent
 * carries the innermost page URL. A tap on a UMeng notification goes through the PushAgent click
 * handler and opens MainActivity with that URL. A Getui client-id broadcast with action 10002
 * makes the app post a push binding to the backend for the signed-in user. LCBNotificationService
 * shows a UMeng message and clears its static lastMessage once the notification is tapped.
 */
package eltelor.android.view.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import eltelor.android.view.AppSession;
import eltelor.android.view.BackendRule;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.utils.UMengPushUtil;

import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static eltelor.android.view.home.HomeViewControllerTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A Getui message arrives: the app shows its own notification, which opens the page the message names. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /**
     * Only the client-id binding test talks to this backend.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /**
     * The payload is JSON with a title, content and url, sent as UTF-8 bytes under action 10001.
     * The main looper is idled so that the receiver has run before the caller checks the
     * notifications.
     */
    private static void deliver(Application app, String title, String url) throws Exception {
        String payload = new JSONObject().put("title", title).put("content", "点击查看").put("url", url).toString();
        app.sendBroadcast(new Intent(app, PushReceiver.class)
                .putExtra("action", 10001)
                .putExtra("taskid", "t1")
                .putExtra("messageid", "m1")
                .putExtra("payload", payload.getBytes("UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webAndNativeMessagesOpenTheirPageFromTheNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deliver(app, "保养提醒", "lcb://web?url=" + Uri.encode("https://m.example/promo?id=1"));
        deliver(app, "订单消息", "lcb://native?url=" + Uri.encode("lrn://page/order?requestUrl=" + Uri.encode("https://m.example/order/7")));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two deliveries give two notifications, and the assertions that follow rely on them being
        // listed in delivery order.
        assertEquals(2, shown.size());
        Intent web = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.example/promo?id=1", web.getStringExtra("lcb_extra_push_url"));
        assertEquals("保养提醒", shadowOf(shown.get(0)).getContentTitle().toString());
        Intent nativePage = shadowOf(shown.get(1).contentIntent).getSavedIntent();
        assertEquals("https://m.example/order/7", nativePage.getStringExtra("lcb_extra_push_url"));
    }

    @Test
    public void umengCustomActionOpensTheMainScreenWithThePushUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // initPush runs before the click handler is taken from PushAgent, because the test counts
        // on it to have set up the app's push handling.
        UMengPushUtil.getInstance(app).initPush();
        String custom = "lcb://native?url=" + Uri.encode("lrn://page/order?requestUrl=" + Uri.encode("https://m.example/order/8"));
        // after_open go_custom makes the handler use the custom URL, and the extra must carry the
        // innermost requestUrl from it.
        UMessage message = new UMessage(new JSONObject().put("msg_id", "um-2").put("display_type", "notification")
                .put("body", new JSONObject().put("title", "订单消息").put("text", "点击查看").put("after_open", "go_custom").put("custom", custom)));
        message.clickOrDismiss = true; // what UMeng sets when the notification is tapped
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, message);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://m.example/order/8", opened.getStringExtra("lcb_extra_push_url"));
    }

    @Test
    public void getuiClientIdIsBoundWithTheAppsClientIdForTheSignedInUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The backend address is set inside this test alone, because it is the only test here that
        // makes requests.
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(app, "prefs_soa_url", backend.gatewayUrl());
        String token = signIn(backend, "13900139004");
        // the device token UMengPush.init hands on once UMeng has registered the device
        PushClientManager.getInstance().setDeviceToken("umeng-device-1");

        // Getui hands its client id to the app's receiver by its broadcast
        app.sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").setPackage(app.getPackageName())
                .putExtra("action", 10002).putExtra("clientid", "getui-cid-1"));
        // idleUntil polls until the backend holds a binding for the token. The checks that follow
        // compare lcbClientId with AppSession.clientId and the first batchs entry's clientId with
        // the Getui id.
        idleUntil(() -> backend.pushBindingFor(token) != null);

        assertEquals(AppSession.clientId, backend.pushBindingFor(token).get("lcbClientId").getAsString());
        assertEquals("getui-cid-1", backend.pushBindingFor(token).getAsJsonArray("batchs").get(0).getAsJsonObject().get("clientId").getAsString());
    }

    @Test
    public void tappingTheUmengNotificationTellsNotificationBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String body = "{\"msg_id\":\"um-1\",\"display_type\":\"notification\",\"body\":{\"title\":\"保养提醒\",\"text\":\"点击查看\",\"ticker\":\"保养提醒\",\"after_open\":\"go_app\"}}";
        // UMengPushIntentService hands a UMeng message to the app's notification service so
        Robolectric.buildService(LCBNotificationService.class, new Intent(app, LCBNotificationService.class)
                .putExtra(LCBNotificationService.EXTRA_UMENG_SERVICE, body)).create().startCommand(0, 1);
        // The service is started with the raw message body and shows one notification. Its static
        // lastMessage holds the parsed message.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("um-1", LCBNotificationService.lastMessage.msg_id);

        // Sending the content intent and idling the main looper lets the click handling run before
        // lastMessage is checked.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // the click was tracked: the message is no longer the one a new message dismisses
        assertNull(LCBNotificationService.lastMessage);
    }
}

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.utils.UMengPushUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A Getui message arrives: the app shows its own notification, which opens the page the message names. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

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
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        Application app = RuntimeEnvironment.getApplication();
        deliver(app, "保养提醒", "lcb://web?url=" + Uri.encode("https://m.example/promo?id=1"));
        deliver(app, "订单消息", "lcb://native?url=" + Uri.encode("lrn://page/order?requestUrl=" + Uri.encode("https://m.example/order/7")));

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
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
        UMengPushUtil.getInstance(app).initPush();
        String custom = "lcb://native?url=" + Uri.encode("lrn://page/order?requestUrl=" + Uri.encode("https://m.example/order/8"));
        UMessage message = new UMessage(new JSONObject().put("msg_id", "um-2").put("display_type", "notification")
                .put("body", new JSONObject().put("title", "订单消息").put("text", "点击查看").put("after_open", "go_custom").put("custom", custom)));
        message.clickOrDismiss = true; // what UMeng sets when the notification is tapped
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, message);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://m.example/order/8", opened.getStringExtra("lcb_extra_push_url"));
    }
}

/*
 * Handles the push SDK's broadcast intents, which carry an int action in their extras. One action
 * carries a message payload: the receiver sends a feedback receipt, appends the raw text to
 * receivedLog, and shows a notification that opens MainActivity, optionally with a page URL taken
 * from the payload. The other action carries the client id, which is stored in PushClientManager
 * and triggers a bind attempt.
 */
package eltelor.android.view.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.igexin.sdk.PushManager;

import eltelor.android.view.R;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.util.Logger;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Every payload received in this process is appended here as raw text, with no separator or
     * limit.
     */
    public static StringBuilder receivedLog = new StringBuilder();
    /**
     * Starts at 100 and rises by one per message. It serves as both the notification id and the
     * PendingIntent request code.
     */
    public static int notificationId = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        switch (bundle.getInt("action")) {
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                String taskId = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageid, 90001);
                Logger.logError("第三方回执接口调用" + (result ? "成功" : "失败"));
                if (payload != null) {
                    String data = new String(payload);
                    receivedLog.append(data);
                    //解析
                    JSONObject json;
                    // These defaults apply when parsing fails: empty title and content, and no
                    // URL, so a notification is still shown.
                    String url = null, title = "", content = "";
                    try {
                        json = new JSONObject(data);
                        // getString throws on a missing key, so the fields are read in order. A
                        // missing content keeps the title but also leaves url null.
                        title = json.getString("title");
                        content = json.getString("content");
                        url = json.getString("url");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    builder.setContentTitle(title);
                    builder.setContentText(content);
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    Intent intent1 = new Intent(context, MainActivity.class);
                    if (url != null) {
                        String type = Uri.parse(url).getHost();
                        if ("web".equalsIgnoreCase(type)) {
                            intent1.putExtra("lcb_extra_push_url", Uri.parse(url).getQueryParameter("url"));
                        } else if ("native".equalsIgnoreCase(type)) {
                            String url2 = Uri.parse(url).getQueryParameter("url");
                            if (url2 != null) {
                                intent1.putExtra("lcb_extra_push_url", Uri.parse(url2).getQueryParameter("requestUrl"));
                            }
                        }
                    }
                    // one request code per notification: with a shared one, each new message rewrote the page the older ones open
                    builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent1, PendingIntent.FLAG_UPDATE_CURRENT));
                    Notification notification = builder.build();
                    // Makes the notification disappear when tapped.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(notificationId, notification);
                    notificationId++;
                }
                break;
            case 10002:
                // 获取ClientID(CID)，上传到服务器进行绑定
                String cid = bundle.getString("clientid");
                // The client id is stored before the bind attempt, and the bind goes out only if
                // the other identifiers are already set.
                PushClientManager.getInstance().setClientId(cid);
                PushClientManager.getInstance().bindPushClient();
                break;
            default:
                break;
        }
    }
}

/*
 * A started service that turns one Umeng message, passed as raw JSON in an intent extra, into a
 * notification with a custom expanded layout. Before showing a new message, it reports the
 * previously shown one, kept in the static lastMessage, as dismissed; NotificationBroadcast clears
 * that field when a notification is clicked. Click and delete actions come back through
 * NotificationBroadcast via the two PendingIntents built here, each carrying the raw message JSON
 * and an action code.
 */
package eltelor.android.view.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.Random;

import eltelor.android.view.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LCBNotificationService extends Service {
    public static final String EXTRA_UMENG_SERVICE = "extra_umeng_service";

    /**
     * Shared with NotificationBroadcast. It holds the last message shown, or null after a click,
     * and decides whether the next arrival reports a dismissal first.
     */
    public static UMessage lastMessage = null;
    /**
     * Starts at 200 and grows by one per notification, so each message gets its own notification
     * slot instead of replacing the previous one.
     */
    private static int notificationId = 200;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent, and there is nothing to show then.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String umengBody = intent.getStringExtra(EXTRA_UMENG_SERVICE);
        try {
            // A malformed body raises JSONException, which is printed and leaves both lastMessage
            // and the notification shade unchanged.
            UMessage msg = new UMessage(new JSONObject(umengBody));

            if (lastMessage != null) {
                UTrack.getInstance(getApplicationContext()).setClearPrevMessage(true);
                UTrack.getInstance(getApplicationContext()).trackMsgDismissed(lastMessage);
            }
            showNotification(msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(UMessage msg) {
        Random random = new Random(System.nanoTime());
        int icon = random.nextInt();
        // Recorded before the notification is built, so the next onStartCommand treats this
        // message as the previous one.
        lastMessage = msg;
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_view);
        remoteViews.setTextViewText(R.id.notification_title, msg.title);
        remoteViews.setTextViewText(R.id.notification_text, msg.text);
        remoteViews.setImageViewBitmap(R.id.notification_large_icon,
                BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        remoteViews.setImageViewBitmap(R.id.notification_push_image,
                BitmapFactory.decodeResource(getResources(), R.drawable.lcbscreen));
        // Only the expanded view is custom; the collapsed view uses the standard title and text
        // set below.
        builder.setCustomBigContentView(remoteViews);

        builder.setAutoCancel(true)
                .setTicker(msg.ticker)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(createClickIntent(this, msg))
                .setDeleteIntent(createDismissIntent(this, msg));
        Notification n = builder.build();
        nm.notify(notificationId, n);
        notificationId += 1;
    }

    private void onMessageReceived(UMessage msg) {
    }

    private void onMessageDismissed(UMessage msg) {
    }

    private void onMessageClicked(UMessage msg) {
    }


    public PendingIntent createClickIntent(Context context, UMessage msg) {
        Intent t = new Intent();
        t.setClass(context, NotificationBroadcast.class);
        t.putExtra(NotificationBroadcast.EXTRA_MSG, msg.getRaw().toString());
        t.putExtra(NotificationBroadcast.EXTRA_ACTION, NotificationBroadcast.ACTION_CLICK);
        // The click and dismiss intents use request codes one apart. Both target the same receiver
        // and differ only in extras, which PendingIntent matching ignores. With one shared code,
        // FLAG_CANCEL_CURRENT on the second would cancel the first.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), t, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public PendingIntent createDismissIntent(Context context, UMessage msg) {
        Intent t = new Intent();
        t.setClass(context, NotificationBroadcast.class);
        t.putExtra(NotificationBroadcast.EXTRA_MSG, msg.getRaw().toString());
        t.putExtra(NotificationBroadcast.EXTRA_ACTION, NotificationBroadcast.ACTION_DISMISS);
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis() + 1, t, PendingIntent.FLAG_CANCEL_CURRENT);
    }


}

/*
 * Configures Umeng push for the app. initPush sets display limits and quiet hours, starts and
 * registers the push agent on a background thread, and installs handlers for custom messages and
 * notification clicks. A successful registration stores the device token in the PushManager
 * singleton, from which bindPushClient sends it to the server. A notification click goes through
 * parseExtra, which turns the JSON in the message's content extra into a string map, and then to
 * UrlRouter with the notification type and page id read from that map. buildNotification builds a
 * custom-layout notification on the push channel defined here.
 */
package eltelor.android.view.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import eltelor.android.view.R;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟推送帮助类
 */

public class PushConfig
{

    /**
     * 通知渠道（api 26）渠道id
     */
    public static final String CHANNEL_ID = "push_lcb";
    /**
     * 通知渠道（api 26）渠道名称
     */
    public static final String CHANNEL_NAME = "推送信息";

    /**
     * Prefix for this class's log lines.
     */
    private static final String LOG_TAG = "UMengPushUtil:";
    /**
     * Keys looked up in the map that parseExtra builds, not in the raw message extras.
     */
    private static final String KEY_NOTIFICATION_TYPE = "notificationType";
    private static final String KEY_PAGE_ID = "pageId";

    /**
     * Returns null for a null message and an empty map when there is no content extra. Otherwise
     * every top-level key of the content JSON is copied with its value turned to text, e.g.
     * {"pageId":12} gives pageId="12", and a nested object becomes its JSON text. Invalid JSON is
     * logged and yields an empty map, since parsing fails before any key is copied.
     */
    private static Map<String, String> parseExtra(UMessage uMessage)
    {
        if (uMessage == null) return null;
        Map<String, String> extras = uMessage.extra;
        Map<String, String> result = new HashMap<>();
        String content = extras == null ? null : extras.get("content");
        if (content == null) return result;
        try
        {
            JSONObject jsonObject = new JSONObject(content);
            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); )
            {
                String key = iterator.next();
                Object value = jsonObject.get(key);
                if (value != null)
                    result.put(key, value.toString());
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Formats the current local time as 24-hour hour:minute without zero padding, so 09:05 comes
     * out as "9:5".
     */
    private static String currentTimeText()
    {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        return hour + ":" + minute;

    }

    /**
     * Returns an empty string when the map is null but null when the map lacks the key, so callers
     * can get either.
     */
    private static String getNotificationType(Map<String, String> extra)
    {
        String notificationType = "";
        if (extra != null)
        {
            notificationType = extra.get(KEY_NOTIFICATION_TYPE);
            Logger.logError("notificationType:" + notificationType);
        }
        return notificationType;
    }

    /**
     * Same rules as getNotificationType: an empty string for a null map, null for a missing pageId
     * key.
     */
    private static String getPageId(Map<String, String> extra)
    {
        String pageId = "";
        if (extra != null)
        {
            pageId = extra.get(KEY_PAGE_ID);
            Logger.logError("pageId:" + pageId);
        }
        return pageId;
    }

    /**
     * init push
     *
     * @param application context used to obtain the PushAgent
     */
    public static void initPush(Context application)
    {
        // The settings below are applied on the calling thread, before the background thread
        // starts and registers the agent.
        final PushAgent pushAgent = PushAgent.getInstance(application);
        pushAgent.setPushCheck(false);
        // 设置通知栏最多显示的通知数量
        pushAgent.setDisplayNotificationNumber(5);
        // 设置免打扰时段
        pushAgent.setNoDisturbMode(24, 0, 7, 0);
        // 在子线程中启动推送并注册获取deviceToken
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // onAppStart runs before register, both on the background thread, so neither
                // blocks the caller of initPush.
                pushAgent.onAppStart();
                pushAgent.register(new IUmengRegisterCallback()
                {
                    // 注册失败
                    @Override
                    public void onFailure(String s, String s1)
                    {
                        // The two failure strings are only logged; nothing retries the
                        // registration here.
                        Logger.logError("注册失败：-------->  \" + \"s:\" " + s + " \",s1:\" " + s1);
                    }

                    // 注册成功
                    @Override
                    public void onSuccess(String s)
                    {
                        // A null or empty token is ignored, so PushManager keeps whatever token it
                        // already held.
                        if (!StringUtils.isEmpty(s))
                        {
                            Logger.logError("deviceToken---" + s);
                            //保存推送设备的token
                            PushManager.getInstance().setDeviceToken(s);
                        }
                    }
                });
            }
        }).start();

        pushAgent.setMessageHandler(new UmengMessageHandler()
        {

            /**
             * 自定义消息：上报消息点击统计
             */
            @Override
            public void dealWithCustomMessage(final Context appContext, final UMessage msg)
            {
                // new Handler() binds to the looper of the thread running this callback, so the
                // report is queued on that thread; the constructor throws if that thread has no
                // looper.
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Reports the custom message through UTrack click tracking; no
                        // notification is built on this path.
                        UTrack.getInstance(appContext).trackMsgClick(msg);
                    }
                });
            }

            @Override
            public Notification getNotification(Context context, UMessage msg)
            {
                // Only logs the message; the notification itself comes from the default
                // UmengMessageHandler.
                Logger.logError(LOG_TAG + "getNotification:" + StringUtils.toText(msg));
                return super.getNotification(context, msg);
            }
        });

        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler()
        {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg)
            {
                // A null message is ignored; otherwise the custom field and the two extra values
                // go to UrlRouter, where type and page id may be null or empty as described above.
                if (msg != null)
                {
                    Map<String, String> extra = parseExtra(msg);
                    UrlRouter.openFromPush(context, msg.custom, getNotificationType(extra), getPageId(extra));
                }
            }

        });
    }


    /**
     * On Android 8 (API 26) and later it first registers the CHANNEL_ID channel with high
     * importance, which does not create a second channel when repeated, then builds on that
     * channel; older versions use the channel-less builder. The content is a custom RemoteViews
     * layout with the launcher icon, message title, text and current time, and the notification
     * cancels itself when tapped.
     */
    private static Notification buildNotification(Context context, UMessage msg)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isOreo = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            isOreo = true;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(mChannel);
        }
        // The channel-less builder is replaced on Oreo because notifications posted without a
        // channel are not shown there.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        if (isOreo)
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.push_notification);
        builder.setContent(remoteViews);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(msg.ticker);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        //通知栏显示的内容
        remoteViews.setImageViewResource(R.id.push_icon, R.mipmap.ic_launcher);//同小图标
        remoteViews.setTextViewText(R.id.pushTitle, msg.title);
        remoteViews.setTextViewText(R.id.pushContent, msg.text);
        remoteViews.setTextViewText(R.id.pushTime, currentTimeText());

        return builder.build();
    }
}

/*
 * Configures Umeng push for the app. initPush turns logging and push checks on or off with debug
 * mode, caps how many notifications stay displayed, and installs two handlers. The message handler
 * toasts custom messages and builds notifications, using a custom layout for builder_id 1. The
 * click handler sends custom actions to openPushUrl, which opens MainActivity with the URL taken
 * from the message. All of them use the context kept by the singleton.
 */
package eltelor.android.view.utils;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import eltelor.android.view.LCConfig;
import eltelor.android.view.R;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;

public class UMengPushUtil {

    /**
     * Created lazily. Only the context from the first getInstance call is kept; later contexts are
     * ignored.
     */
    private static UMengPushUtil instance = null;
    Context context;

    private UMengPushUtil(Context context) {
        this.context = context;
    }

    public static UMengPushUtil getInstance(Context context) {
        if (instance == null) {
            instance = new UMengPushUtil(context);
        }
        return instance;
    }

    public void initPush() {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        if (LCConfig.debugMode) {
            UMConfigure.setLogEnabled(true);
            mPushAgent.setPushCheck(true);
        } else {
            UMConfigure.setLogEnabled(false);
            mPushAgent.setPushCheck(false);
        }

        // Limits the push notifications shown at the same time to 5.
        mPushAgent.setDisplayNotificationNumber(5);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                Logger.logDebug("UMengPushUtil:dealWithCustomMessage:custom=" + msg.custom);
                // The Handler binds to the looper of the thread running this callback. The click
                // is tracked with the singleton's context, while the toast uses the callback's
                // context.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        UTrack.getInstance(UMengPushUtil.this.context).trackMsgClick(msg);
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Logger.logDebug("UMengPushUtil:getNotification:" + StringUtils.objectToString(msg));
                Notification notification = null;
                // builder_id arrives with the push message. Only 1 selects the custom RemoteViews
                // layout; any other value falls back to the library's default notification.
                switch (msg.builder_id) {

                    case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                                context);
                        RemoteViews myNotificationView = new RemoteViews(
                                context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
                                getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon,
                                getSmallIconId(context, msg));
                        // The small icon is also set on the builder because Android only shows a
                        // notification that has one. Auto-cancel removes the notification when it
                        // is tapped.
                        builder.setContent(myNotificationView)
                                .setSmallIcon(getSmallIconId(context, msg))
                                .setTicker(msg.ticker).setAutoCancel(true);
                        notification = builder.build();
                        break;
                    default:
                        // 其他builder_id使用默认通知样式
                        notification = super.getNotification(context, msg);
                        break;
                }
                return notification;
            }
        };
        //使用自定义的MessageHandler
        mPushAgent.setMessageHandler(messageHandler);


        /**
         * 自定义行为的回调处理
         */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Logger.logDebug("UMengPushUtil:================dealWithCustomAction================"
                        + StringUtils.objectToString(msg));
                //友盟自定义push跳转，需要在这里写跳转界面代码。
                openPushUrl(msg);

            }
        };

        //使用自定义的NotificationHandler
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * Example: a custom value of the form "<scheme>://web?url=<page>" sends <page> as the URL to
     * load. For "<scheme>://native?url=<inner>", <inner> is parsed as a second URI and its
     * requestUrl parameter is sent, flagged as a native push. Any other host still starts
     * MainActivity, but with no URL. An empty custom value does nothing.
     */
    private void openPushUrl(UMessage msg) {
        String url = msg.custom;
        if (!StringUtils.isEmpty(url)) {
            try {
                Intent pushIntent = new Intent(context, MainActivity.class);
                // NEW_TASK is required because the stored context may not be an Activity, and
                // Android rejects startActivity from a non-Activity context without it.
                pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                String host = Uri.parse(url).getHost();
                if ("web".equalsIgnoreCase(host)) {
                    String webUrl = Uri.parse(url).getQueryParameter("url");
                    Logger.logDebug("UMengPushUtil:======push url: webUrl======" + webUrl);
                    pushIntent.putExtra("lcb_extra_push_url", webUrl);
                } else if ("native".equalsIgnoreCase(host)) {
                    // If the outer url parameter is missing, Uri.parse(null) throws
                    // NullPointerException. The catch below absorbs it, and no activity starts.
                    String requestUrl = Uri.parse(Uri.parse(url).getQueryParameter("url"))
                            .getQueryParameter("requestUrl");
                    Logger.logDebug("UMengPushUtil:======push url: requestUrl======" + requestUrl);
                    pushIntent.putExtra("lcb_extra_push_url", requestUrl);
                    pushIntent.putExtra("is native push", true);
                }

                context.startActivity(pushIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}

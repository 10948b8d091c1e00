/*
 * Configures the Umeng push agent: logging off, at most five notifications shown, and a no-disturb
 * window. It then registers on a background thread and stores the returned device token. Custom
 * messages are tracked as clicked, and notifications with a custom action are routed by their
 * custom field through UrlRouter.
 */
package eltelor.android.view.push;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.commonsdk.UMConfigure;

import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;

public class UMengPush {
    private static final String TAG = "UMengPushUtil:";

    public static void init(final Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        UMConfigure.setLogEnabled(false);
        mPushAgent.setPushCheck(false);
        mPushAgent.setDisplayNotificationNumber(5);//latest n
        mPushAgent.setNoDisturbMode(24, 0, 7, 0);//no disturb from 0:00 to 7:00
        // onAppStart and register run on a new thread, so init returns before registration
        // finishes, and the token arrives later through onSuccess.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mPushAgent.onAppStart();
                mPushAgent.register(new IUmengRegisterCallback() {
                    @Override
                    public void onSuccess(String s) {
                        // An empty token is ignored and leaves any earlier token in place.
                        if (!StringUtils.isEmpty(s)) {
                            PushClientManager.getInstance().setDeviceToken(s);
                            // the login binds the push client through PushManager, which needs the same token
                            PushManager.getInstance().setDeviceToken(s);
                        }
                    }

                    @Override
                    public void onFailure(String s, String s1) {

                    }
                });
            }
        }).start();

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // new Handler() binds to the looper of the thread running this callback, and the
                // tracking call is queued there rather than run inline.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        UTrack.getInstance(context).trackMsgClick(msg);
                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Logger.logError(TAG + "getNotification:" + StringUtils.toJson(msg));
                // Logs the message as JSON and keeps the SDK's default notification.
                return super.getNotification(context, msg);
            }
        };
        mPushAgent.setMessageHandler(messageHandler);


        /**
         * 自定义行为 CustomAction function:
         * 处理友盟后台自定义action消息
         * 点击后的回调
         * */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Null messages are skipped; otherwise msg.custom is handed to UrlRouter with two
                // null arguments.
                if (msg != null) {
                    UrlRouter.openFromPush(context, msg.custom, null, null);
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

}

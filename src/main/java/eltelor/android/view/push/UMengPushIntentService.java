/*
 * Receives each Umeng message in its body extra, logs its fields, and forwards the unchanged JSON
 * to LCBNotificationService, which builds the notification.
 */
package eltelor.android.view.push;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import eltelor.android.view.h5.util.Logger;

import org.json.JSONObject;

public class UMengPushIntentService extends UmengMessageService {
    private static final String TAG = "UMengPushIntentService ";

    @Override
    public void onMessage(Context context, final Intent intent) {
        try {
            String umengBody = intent.getStringExtra("body");
            // Parsing here only serves the log lines. A failure, including a missing body, is
            // logged, and the message is dropped before the service is started.
            UMessage msg = new UMessage(new JSONObject(umengBody));
            Logger.logError(TAG + "message=" + umengBody);
            Logger.logError(TAG + "custom=" + msg.custom);
            Logger.logError(TAG + "title=" + msg.title);
            Logger.logError(TAG + "text=" + msg.text);
            Intent intent2 = new Intent();
            intent2.setClass(context, LCBNotificationService.class);
            // The raw string is passed rather than the parsed object, so the service parses it
            // again.
            intent2.putExtra(LCBNotificationService.EXTRA_UMENG_SERVICE, umengBody);
            context.startService(intent2);
        } catch (Exception e) {
            Logger.logError(TAG + e.getMessage());
        }
    }
}

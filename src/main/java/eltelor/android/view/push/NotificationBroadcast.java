/*
 * Receives the click and dismiss intents built by LCBNotificationService, rebuilds the Umeng
 * message from its JSON extra and reports the matching event to UTrack.
 */
package eltelor.android.view.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import eltelor.android.view.h5.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBroadcast extends BroadcastReceiver {


    public static final int ACTION_UNKNOWN = -1;

    public static final int ACTION_CLICK = 10;

    public static final int ACTION_DISMISS = 11;

    public static final String EXTRA_MSG = "MSG";
    public static final String EXTRA_ACTION = "ACTION";
    private final static String TAG = NotificationBroadcast.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra(EXTRA_MSG);
        // An intent without the action extra gets ACTION_UNKNOWN, which matches no case, so
        // nothing is tracked.
        int action = intent.getIntExtra(EXTRA_ACTION, ACTION_UNKNOWN);
        try {
            UMessage umMessage = new UMessage(new JSONObject(msg));
            switch (action) {
                case ACTION_CLICK:
                    Logger.logError(TAG + "click notification");
                    UTrack.getInstance(context).setClearPrevMessage(true);
                    // Clearing the shared field means the next incoming message will not report
                    // this clicked one as dismissed. The dismiss branch leaves the field set.
                    LCBNotificationService.lastMessage = null;
                    UTrack.getInstance(context).trackMsgClick(umMessage);
                    break;

                case ACTION_DISMISS:
                    Logger.logError(TAG + "dismiss notification");
                    UTrack.getInstance(context).setClearPrevMessage(true);
                    UTrack.getInstance(context).trackMsgDismissed(umMessage);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

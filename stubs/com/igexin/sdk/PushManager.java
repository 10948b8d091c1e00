/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (not served here). There is no Getui service:
 * the receipt for a delivered message (action 90001..90999) is only checked and logged.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    /** Reports that message messageId of task taskId got action actionId; true when the receipt was taken. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        if (context == null || taskId == null || messageId == null || actionId < 90001 || actionId > 90999) {
            return false;
        }
        Log.d("Getui", "feedback " + taskId + "/" + messageId + " action " + actionId);
        return true;
    }
}

/*
 * Lazy singleton that runs one registered callback on the main thread 300 ms after postSafeAction.
 * Each post replaces the stored callback, so only the most recent one runs. When several posts are
 * pending, the first message to arrive removes the rest, so the callback runs once per burst.
 */
package eltelor.android.view.h5.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LocalSafeActionHandler {
    private final static int MSG_SAFE_ACTION = 0X202;
    private final static int SAFE_ACTION_DELAY_MS = 300;
    private static LocalSafeActionHandler instance = null;
    private SafeActionHandler safeActionHandler;
    public static LocalSafeActionHandler getInstance() {
        if (instance == null) {
            synchronized (LocalSafeActionHandler.class) {
                instance = new LocalSafeActionHandler();
            }
        }
        return instance;
    }
    private LocalSafeActionHandler () {

    }
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_SAFE_ACTION == msg.what) {
                // Dropping the queued duplicates makes a burst of posts run the callback once, 300
                // ms after the earliest post in the burst.
                if (handler.hasMessages(MSG_SAFE_ACTION)) {
                    handler.removeMessages(MSG_SAFE_ACTION);
                }
                if (safeActionHandler != null) {
                    safeActionHandler.onSafeAction();
                }
            }
        }
    };
    public void postSafeAction(SafeActionHandler safeActionHandler) {
        if (handler != null) {
            // The callback stays stored after it runs; a later post replaces it, and it is never
            // cleared.
            this.safeActionHandler = safeActionHandler;
            handler.sendEmptyMessageDelayed(MSG_SAFE_ACTION, SAFE_ACTION_DELAY_MS);
        }
    }
    public  interface SafeActionHandler {
        void onSafeAction();
    }
}

/*
 * Runs a UI action on the main thread after a 300 ms delay, and runs only the task posted last in
 * that window. post overwrites one shared callback field and queues a delayed message each time.
 * When the first message arrives, handleMessage drops the others and runs the stored task. For
 * example, post A at 0 ms and B at 100 ms: B runs at 300 ms, and the message due at 400 ms is
 * removed.
 */
package eltelor.android.view.h5.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ActionDebouncer {

    private static ActionDebouncer instance;

    public interface DebounceTask {
        void run();
    }

    private static final int DELAY_MILLIS = 300;
    private static final int WHAT_DELAYED_ACTION = 0x202;

    private DebounceTask callback;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (WHAT_DELAYED_ACTION == msg.what) {
                if (handler.hasMessages(WHAT_DELAYED_ACTION))
                    handler.removeMessages(WHAT_DELAYED_ACTION);
                if (null != callback) {
                    callback.run();
                }
            }
        }
    };

    private ActionDebouncer() {
    }

    public static ActionDebouncer getInstance() {
        if (null == instance) {
            synchronized (ActionDebouncer.class) {
                instance = new ActionDebouncer();
            }
        }
        return instance;
    }

    public void post(DebounceTask task) {
        if (null != handler) {
            callback = task;
            handler.sendEmptyMessageDelayed(WHAT_DELAYED_ACTION, DELAY_MILLIS);
        }
    }
}

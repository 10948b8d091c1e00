/*
 * Delivers messages on the main looper to a callback held only through a weak reference, so a
 * message waiting in the queue does not keep the callback object alive.
 */
package eltelor.android.view.h5.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程 Handler：把消息交给回调处理，只弱引用回调（通常是 Activity），避免泄漏
 */
public class MessageHandler extends Handler {

    public interface HandlerCallback {
        void handleMessage(Message msg);
    }

    private final WeakReference<HandlerCallback> callback;

    public MessageHandler(HandlerCallback callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // If the callback has already been collected, the message is dropped without any error.
        HandlerCallback target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}

/*
 * Click handler that asks the activity handler to process message 292 half a second later instead
 * of at once. Each click queues its own message.
 */
package eltelor.android.view.base.pay;

import android.os.Message;
import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final LCPayActivity activity;

    ReloadClickListener(LCPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Message msg = Message.obtain();
        msg.what = 292;
        activity.handler.sendMessageDelayed(msg, 500);
    }
}

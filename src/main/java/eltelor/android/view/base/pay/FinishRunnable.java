/*
 * Wraps a finish call on the pay activity so the close can be run as a task.
 */
package eltelor.android.view.base.pay;

class FinishRunnable implements Runnable {

    final LCPayActivity activity;

    FinishRunnable(LCPayActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        activity.finish();
    }
}

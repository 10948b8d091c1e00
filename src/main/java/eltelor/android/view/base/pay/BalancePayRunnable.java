/*
 * Closes the pay activity, reached through the callback that posted this runnable.
 */
package eltelor.android.view.base.pay;

class BalancePayRunnable implements Runnable {

    final BalancePayCallback holder;

    BalancePayRunnable(BalancePayCallback holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.activity.finish();
    }
}

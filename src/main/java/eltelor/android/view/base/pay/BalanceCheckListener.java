/*
 * Tracks whether the account balance is used for the order and updates the amount shown in
 * balanceText.
 */
package eltelor.android.view.base.pay;

import android.widget.CompoundButton;

class BalanceCheckListener implements CompoundButton.OnCheckedChangeListener {

    final LCPayActivity activity;

    BalanceCheckListener(LCPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // useBalance is updated before any early work, so it always matches the box even when
        // other boxes are cleared below.
        activity.useBalance = isChecked;
        String balanceStr;
        if (isChecked) {
            if (activity.balanceCoversAll) {
                activity.wechatCheck.setChecked(false);
                activity.alipayCheck.setChecked(false);
                activity.unionPayCheck.setChecked(false);
                activity.agriBankCheck.setChecked(false);
                // When the balance alone pays for the order, all four outside channels are cleared
                // and nothing is left to pay.
                balanceStr = String.valueOf("0.00");
            } else {
                // Only part is covered, so the remainder is shown: orderAmount 5000 and
                // accountBalance 2000 give (5000 - 2000) / 100 = 30.00.
                balanceStr = activity.formatAmount(
                        (activity.orderAmount - activity.accountBalance) / 100D);
            }
            activity.balanceText.setText(balanceStr);
        } else {
            balanceStr = activity.formatAmount(activity.orderAmount / 100D);
            activity.balanceText.setText(balanceStr);
            // With the balance off, the full amount is shown again and a default outside channel
            // is picked, so at least one method is offered.
            activity.selectDefaultPayMethod();
        }
    }

}

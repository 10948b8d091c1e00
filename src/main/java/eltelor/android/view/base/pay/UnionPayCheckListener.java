/*
 * When UnionPay is checked, unchecks the Alipay, WeChat and agricultural bank boxes so only one
 * outside channel stays selected. If balanceCoversAll is set, it also unchecks pointsCheck and
 * shows the full order amount, so 9900 becomes 99.00. Unchecking does nothing.
 */
package eltelor.android.view.base.pay;

import android.widget.CompoundButton;

/**
 * 银联支付
 */
class UnionPayCheckListener implements CompoundButton.OnCheckedChangeListener {

    final LCPayActivity activity;

    UnionPayCheckListener(LCPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.alipayCheck.setChecked(false);
            activity.wechatCheck.setChecked(false);
            activity.agriBankCheck.setChecked(false);
            if (activity.balanceCoversAll) {
                activity.pointsCheck.setChecked(false);
                activity.balanceText.setText(activity.formatAmount(activity.orderAmount / 100D));
            }
        }
    }
}

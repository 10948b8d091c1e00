/*
 * When Alipay is checked, unchecks the WeChat, UnionPay and agricultural bank boxes so one outside
 * channel stays selected. If balanceCoversAll is set, it also unchecks pointsCheck and resets
 * balanceText to the full amount, so 5000 shows as 50.00.
 */
package eltelor.android.view.base.pay;

import android.widget.CompoundButton;

class AlipayCheckListener implements CompoundButton.OnCheckedChangeListener {

    final LCPayActivity activity;

    AlipayCheckListener(LCPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.wechatCheck.setChecked(false);
            activity.unionPayCheck.setChecked(false);
            activity.agriBankCheck.setChecked(false);

            if (activity.balanceCoversAll) {
                activity.pointsCheck.setChecked(false);
                activity.balanceText.setText(activity.formatAmount(activity.orderAmount / 100D));
            }
        }
    }
}

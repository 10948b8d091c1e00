/*
 * When the agricultural bank box is checked, unchecks the Alipay, UnionPay and WeChat boxes so
 * only one outside channel stays selected. If balanceCoversAll is set, it also unchecks
 * pointsCheck and shows the full order amount divided by 100, so 12345 shows as 123.45. Unchecking
 * the box does nothing here.
 */
package eltelor.android.view.base.pay;

import android.widget.CompoundButton;

/**
 * 农业银行支付
 */
class AgriBankCheckListener implements CompoundButton.OnCheckedChangeListener {

    final LCPayActivity activity;

    AgriBankCheckListener(LCPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.alipayCheck.setChecked(false);
            activity.unionPayCheck.setChecked(false);
            activity.wechatCheck.setChecked(false);
            if (activity.balanceCoversAll) {
                activity.pointsCheck.setChecked(false);
                activity.balanceText.setText(activity.formatAmount(activity.orderAmount / 100D));
            }
        }
    }
}

/*
 * Click handler that records an event, tries to open a target built from the "url" or "pn" values
 * in the float view's dt, and then dismisses the float view whatever happened.
 */
package cn.veltelio;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

/**
 * 点击浮窗返回上一个应用：上一页参数中有url时打开url，否则启动上一个应用的包
 */
class FloatViewClickListener implements View.OnClickListener {
    private final MWFloatView floatView;

    FloatViewClickListener(MWFloatView floatView) {
        this.floatView = floatView;
    }

    @Override
    public void onClick(View v) {
        EventTracker.onEvent("abab");
        // A null dt makes both values null, so no intent is built and only the dismissal happens.
        String url = floatView.dt == null ? null : floatView.dt.optString("url");
        String packageName = floatView.dt == null ? null : floatView.dt.optString("pn");
        Intent intent = null;
        // A non-empty url wins over the package name.
        if (!TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (!TextUtils.isEmpty(packageName)) {
            intent = floatView.mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Launch failures are caught and logged so that dismiss still runs.
            try {
                floatView.mContext.startActivity(intent);
            } catch (Exception e) {
                cn.veltelio.common.log.Logger.warn("return to previous app failed: " + e);
            }
        }
        floatView.dismiss();
    }
}

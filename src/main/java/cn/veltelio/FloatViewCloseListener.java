/*
 * Close-button handler that calls hide on the float view instead of dismissing it directly.
 */
package cn.veltelio;

import android.view.View;

/**
 * 关闭浮窗
 */
class FloatViewCloseListener implements View.OnClickListener {
    private final MWFloatView floatView;

    FloatViewCloseListener(MWFloatView floatView) {
        this.floatView = floatView;
    }

    @Override
    public void onClick(View v) {
        floatView.hide();
    }
}

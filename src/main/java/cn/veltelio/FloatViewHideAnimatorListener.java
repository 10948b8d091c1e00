/*
 * Calls dismiss on the float view once the hide animation ends, tying removal to the end of the
 * animation rather than its start.
 */
package cn.veltelio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * 浮窗滑出动画结束后移除浮窗
 */
class FloatViewHideAnimatorListener extends AnimatorListenerAdapter {
    private final MWFloatView floatView;

    FloatViewHideAnimatorListener(MWFloatView floatView) {
        this.floatView = floatView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        floatView.dismiss();
    }
}

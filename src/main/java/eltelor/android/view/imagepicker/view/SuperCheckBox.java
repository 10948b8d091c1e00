/*
 * Check box that plays the click sound even when no click listener handles the click.
 */
package eltelor.android.view.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.CheckBox;

/**
 * 没有点击监听时也播放点击音效的复选框
 */
public class SuperCheckBox extends CheckBox {

    public SuperCheckBox(Context context) {
        super(context);
    }

    public SuperCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * super.performClick returns false when no OnClickListener ran, and only then is the click
     * sound played here, so it never plays twice.
     */
    @Override
    public boolean performClick() {
        boolean ret = super.performClick();
        if (!ret) {
            this.playSoundEffect(SoundEffectConstants.CLICK);
        }
        return ret;
    }
}

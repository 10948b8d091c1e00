/*
 * Horizontal LinearLayout whose children are centred vertically; it adds no behaviour beyond that
 * setup.
 */
package cn.veltelio.mlink.aba;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * 返回浮窗的容器（横向）
 */
public class MWLayout extends LinearLayout {

    public MWLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}

/*
 * A horizontal LinearLayout whose first child is wired up as the back button.
 */
package eltelor.android.view.h5.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 通用标题栏：第一个子 View 是左侧的返回按钮
 */
public class CommonTitleBar extends LinearLayout {

    public CommonTitleBar(Context context) {
        super(context);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLeftBtnOnclickListener(OnClickListener listener) {
        // With no children, the listener is dropped without notice, so call this after the
        // children have been added or inflated.
        if (getChildCount() > 0) {
            getChildAt(0).setOnClickListener(listener);
        }
    }
}

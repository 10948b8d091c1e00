/*
 * A FrameLayout that inflates layout_home_service into itself only when built through its
 * one-argument constructor. The attribute-set constructors used for XML inflation just call the
 * superclass and add no content.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import eltelor.android.view.R;

public class HomeServiceLayout extends FrameLayout {
    Context mContext;

    public HomeServiceLayout(Context context) {
        this(context, null);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.layout_home_service, HomeServiceLayout.this);
    }

    public HomeServiceLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HomeServiceLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}

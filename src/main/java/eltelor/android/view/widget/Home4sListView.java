/*
 * Inflates the item_home_4s layout into itself and adds no behaviour beyond that. The one- and
 * three-argument constructors each inflate it directly, and the two-argument constructor delegates
 * to the three-argument one with a zero default style, so every construction path inflates the
 * layout once.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import eltelor.android.view.R;

/**
 * 首页展示列表
 */

public class Home4sListView extends FrameLayout {
    private Context context;

    public Home4sListView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_home_4s, this);
    }

    public Home4sListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Home4sListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_home_4s, this);
    }
}

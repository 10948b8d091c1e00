/*
 * Builds a ticket row view. Only the one-argument constructor inflates item_ticket into itself;
 * the constructors that take attributes call only the LinearLayout super constructor and add no
 * children.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import eltelor.android.view.R;

public class LCBTicketItem extends LinearLayout {

    private Context mContext;

    public LCBTicketItem(Context context) {
        super(context);

        mContext = context;

        LayoutInflater.from(mContext).inflate(R.layout.item_ticket, this);
    }

    public LCBTicketItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LCBTicketItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

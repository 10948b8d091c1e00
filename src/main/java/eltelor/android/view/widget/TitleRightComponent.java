/*
 * Builds a title-bar control from the title_component layout that shows either an icon or a text
 * label, plus an optional badge. The constructor inflates the layout into this view and hides all
 * three parts. initializeComponent then reveals the chosen parts, makes the whole control visible
 * and installs a click handler. That handler forwards clickType and clickParam to LCBTitleView
 * before calling the optional listener.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eltelor.android.view.R;
import eltelor.android.view.h5.activity.title.LCBTitleView;

public class TitleRightComponent extends RelativeLayout {
    private Context mContext;

    private ImageView mIconView;
    private TextView mTextView;
    private View mBadgeView;

    public TitleRightComponent(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here, so init always runs and the child views are
     * found before initializeComponent uses them.
     */
    public TitleRightComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.title_component, this);
        mIconView = (ImageView) findViewById(R.id.icon);
        mTextView = (TextView) findViewById(R.id.text);
        mBadgeView = findViewById(R.id.badge);

        mIconView.setVisibility(GONE);
        mTextView.setVisibility(GONE);
        mBadgeView.setVisibility(GONE);
    }

    public void initializeComponent(int iconRes, String text, boolean showBadge, final String clickType, final String clickParam, final OnClickListener clickListener) {
        // A positive resource id takes precedence over text; otherwise the text view is shown,
        // even when the text is empty.
        if (iconRes > 0) {
            mIconView.setImageResource(iconRes);
            mIconView.setVisibility(VISIBLE);
            mTextView.setVisibility(GONE);
        } else {
            mTextView.setText(text);
            mTextView.setVisibility(VISIBLE);
            mIconView.setVisibility(GONE);
        }
        mBadgeView.setVisibility(showBadge ? VISIBLE : GONE);

        setVisibility(VISIBLE);
        // Each call replaces the previous click handler.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LCBTitleView.onClickEvent(mContext, clickType, clickParam);
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }
}

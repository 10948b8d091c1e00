/*
 * ScrollView that forwards each scroll position change to one optional listener, after the
 * platform has handled it.
 */
package eltelor.android.view.h5.widget.scanner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置变化的ScrollView
 */
public class LCScrollView extends ScrollView {
    private ScrollChangedListener scrollChangedListener;

    public LCScrollView(Context context) {
        super(context);
    }

    public LCScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * There is a single listener slot: a new listener replaces the old one, and null stops
     * forwarding.
     */
    public void setScrollChangedListener(ScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    /**
     * The framework calls this whenever the scroll offset changes; l and t are the new horizontal
     * and vertical offsets, oldl and oldt the previous ones.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface ScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}

/*
 * Uses an LCScrollView as the pullable content and judges its edges from its scroll offset and its
 * first child's height.
 */
package eltelor.android.view.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import eltelor.android.view.h5.widget.scanner.view.LCScrollView;

/**
 * 内容为LCScrollView的下拉刷新容器
 */
public class PullToRefreshScrollView extends PullToRefreshBase<LCScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected LCScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new LCScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        LCScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        if (child == null) {
            return true;
        }
        // Example: a 1500 px child in a 600 px view reaches the bottom at offset 900. With no
        // child, the view counts as being at both edges.
        return scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
    }
}

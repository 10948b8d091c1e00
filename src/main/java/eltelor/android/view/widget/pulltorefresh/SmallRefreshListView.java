/*
 * Adds nothing to PullToRefreshListView: both constructors pass straight through, so it behaves
 * the same under another class name.
 */
package eltelor.android.view.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 品牌筛选弹窗中的下拉刷新列表
 */
public class SmallRefreshListView extends PullToRefreshListView {

    public SmallRefreshListView(Context context) {
        super(context);
    }

    public SmallRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

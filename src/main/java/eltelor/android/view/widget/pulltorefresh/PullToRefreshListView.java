/*
 * Supplies a ListView as the pullable content and judges from its visible rows whether it sits at
 * its top or bottom edge. setAdapter, setOnItemClickListener and setEmptyView pass straight
 * through to that list.
 */
package eltelor.android.view.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 内容为ListView的下拉刷新容器
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // as in the library the callers were written for, the pull header is the list's first row (position 0)
        listView.addHeaderView(new View(context), null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // A list with no rows counts as being at both edges, so either pull is allowed.
        if (listView.getCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        // The list is at the top when row 0 is showing and its top edge has not moved above the
        // list's top padding. A null child counts as ready.
        return listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        int count = listView.getCount();
        if (count == 0) {
            return true;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // The list is at the bottom when the last row is showing and its bottom edge lies within
        // the list's height minus its bottom padding.
        return listView.getLastVisiblePosition() == count - 1
                && (last == null || last.getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * 列表为空时显示的view
     */
    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }
}

/*
 * Vertical LinearLayout that lays out every adapter item as a child view, so it has no scrolling
 * or recycling of its own and can sit inside a scroll container. It observes the adapter and
 * rebuilds its children on every change, offering the existing child at each position as the
 * convertView. A click on an item reports its position to the ItemClickListener.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 不滚动的列表：把adapter的所有条目纵向排开，放在ScrollView中使用
 */
public class NoScrollListView extends LinearLayout {
    private ListAdapter adapter;
    private ItemClickListener itemClickListener;
    /**
     * Both a change and an invalidation trigger a full rebuild.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataChanged();
        }
    };

    public NoScrollListView(Context context) {
        this(context, null);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so it stops rebuilding this view once replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Rebuilds at once; a null adapter removes all children.
        notifyDataChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 按adapter当前数据重建条目
     */
    public void notifyDataChanged() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child already at position i is offered for reuse, so an adapter that returns
            // convertView leaves that view in place.
            View convertView = i < getChildCount() ? getChildAt(i) : null;
            View itemView = adapter.getView(i, convertView, this);
            // A different view replaces the old child at the same index, which keeps the children
            // in adapter order.
            if (itemView != convertView) {
                if (convertView != null) {
                    removeViewAt(i);
                }
                addView(itemView, i);
            }
            final int position = i;
            // The listener is reattached on every rebuild and reads itemClickListener only when
            // clicked, so a listener set later still applies.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
        // Children left over from a longer earlier list are removed: going from 5 items to 3
        // removes children 3 and 4.
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}

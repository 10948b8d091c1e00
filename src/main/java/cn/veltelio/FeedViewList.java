/*
 * Lists ViewGroups keyed by view id rather than by identity or position. add skips a view whose id
 * is already present but still returns true, and get takes a view id, returning null when none
 * matches.
 */
package cn.veltelio;

import android.view.ViewGroup;

import cn.veltelio.common.util.CheckUtils;

import java.util.ArrayList;

class FeedViewList<V> extends ArrayList<ViewGroup> {

    public boolean contains(ViewGroup view) {
        boolean has = false;
        if (CheckUtils.isNotEmpty(this)) {
            for (ViewGroup groupView : this) {
                // Views without an explicit id share one id value, so only the first of them is
                // kept.
                if (view.getId() == groupView.getId()) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    @Override
    public boolean add(ViewGroup view) {
        return contains(view) || super.add(view);
    }

    @Override
    public ViewGroup get(int position) {
        if (CheckUtils.isNotEmpty(this))
            for (ViewGroup groupView : this) {
                if (position == groupView.getId()) {
                    return groupView;
                }
            }
        return null;
    }
}

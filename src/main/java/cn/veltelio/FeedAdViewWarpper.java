/*
 * Keeps, per ad key, the host ViewGroups that may receive a rendered feed ad, so an asynchronous
 * response can find its container again by view id. Each addGroup call rebuilds that key's list,
 * keeping only earlier views that still have a parent.
 */
package cn.veltelio;

import android.view.ViewGroup;

import cn.veltelio.common.domain.response.Marketing;
import cn.veltelio.common.util.CheckUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FeedAdViewWarpper {

    private static WeakHashMap<String, FeedViewList<ViewGroup>> viewLists = new WeakHashMap<String, FeedViewList<ViewGroup>>();

    private static Map<String, List<Marketing>> marketingCache = new HashMap<String, List<Marketing>>();

    public static ViewGroup getGroup(String mwKey, int viewId) {
        if (viewLists == null)
            return null;
        FeedViewList<ViewGroup> viewList = viewLists.get(mwKey);
        if (CheckUtils.isNotEmpty(viewList))
            return viewList.get(viewId);
        else
            return null;
    }

    /**
     * An adParent without a parent yet is not registered, so a later getGroup for its id returns
     * null and no ad is rendered into it.
     */
    public static void addGroup(String key, ViewGroup adParent) {
        if (viewLists == null)
            viewLists = new WeakHashMap<String, FeedViewList<ViewGroup>>();
        FeedViewList<ViewGroup> viewList = new FeedViewList<ViewGroup>();
        if (viewLists.containsKey(key)) {
            List<ViewGroup> lastList = viewLists.get(key);
            if (CheckUtils.isNotEmpty(lastList)) {
                for (ViewGroup item : lastList) {
                    if (item.getParent() != null)
                        viewList.add(item);
                }
            }
        }
        if (adParent.getParent() != null)
            viewList.add(adParent);
        viewLists.put(key, viewList);

    }

}

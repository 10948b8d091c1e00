/*
 * Fills three fixed item slots, with two dividers between them, from the start of a result list.
 * An empty result hides the whole view. Otherwise, a NewsListAdapter supplies each row's type,
 * LCBNewsItem.getItemView rebuilds the slot, and the adapter binds it. Unused slots and dividers
 * are hidden. Each shown slot opens its article in a web view when tapped.
 */
package eltelor.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.home.adapter.NewsListAdapter;
import eltelor.android.view.model.NewsModel;
import eltelor.android.view.utils.CollectionUtils;

/**
 * Shows up to three articles without a ListView.<br/>
 * The items are bound with NewsListAdapter#bindNewsItem, the same as the items of the real list.
 */

public class LCBNotSupportArticleList extends LinearLayout {

    public LCBNotSupportArticleList(Context context) {
        this(context, null);
    }

    /**
     * Caches the three slots and two dividers; refreshList uses all five without null checks.
     */
    public LCBNotSupportArticleList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_city_not_support_article, this);

        item1 = (LCBNewsItem) findViewById(R.id.item1);
        item2 = (LCBNewsItem) findViewById(R.id.item2);
        item3 = (LCBNewsItem) findViewById(R.id.item3);

        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
    }

    private LCBNewsItem item1;
    private LCBNewsItem item2;
    private LCBNewsItem item3;
    private View divider1;
    private View divider2;

    /**
     * Items after the third are ignored, and each shown item is cast to NewsModel. For example,
     * two items show divider1 and hide item3 and divider2. One item hides both dividers and both
     * later slots. A new adapter is created on each call.
     */
    public void refreshList(ArrayList<Object> result, String pageFrom) {
        if (CollectionUtils.isNotEmpty(result)) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            NewsListAdapter adapter = new NewsListAdapter(getContext(), null, pageFrom);
            adapter.setItems(result);


            // The first slot's visibility is never changed here, so it keeps the layout's setting.
            item1.getItemView(adapter.getItemViewType(0));
            adapter.bindNewsItem(0, (NewsModel) result.get(0), item1.getViewHolder());
            item1.setOnClickListener(new OnItemClickListener((NewsModel) result.get(0)));


            if (result.size() >= 2) {
                item2.setVisibility(VISIBLE);
                item2.getItemView(adapter.getItemViewType(1));
                adapter.bindNewsItem(1, (NewsModel) result.get(1), item2.getViewHolder());
                item2.setOnClickListener(new OnItemClickListener((NewsModel) result.get(1)));

                if (divider1.getVisibility() != VISIBLE) {
                    divider1.setVisibility(VISIBLE);
                }

                if (result.size() >= 3) {
                    item3.setVisibility(VISIBLE);
                    item3.getItemView(adapter.getItemViewType(2));
                    adapter.bindNewsItem(2, (NewsModel) result.get(2), item3.getViewHolder());
                    item3.setOnClickListener(new OnItemClickListener((NewsModel) result.get(2)));

                    if (divider2.getVisibility() != VISIBLE) {
                        divider2.setVisibility(VISIBLE);
                    }
                } else {
                    divider2.setVisibility(GONE);
                    item3.setVisibility(GONE);
                }
            } else {
                divider1.setVisibility(GONE);
                divider2.setVisibility(GONE);
                item2.setVisibility(GONE);
                item3.setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Holds one slot's article. A click sends an event named by the article id, then opens the
     * detail URL built from the session base URL and that id. A failed Activity cast or launch is
     * caught and printed.
     */
    private class OnItemClickListener implements OnClickListener {

        private NewsModel newsModel;

        public OnItemClickListener(NewsModel newsModel) {
            this.newsModel = newsModel;
        }

        @Override
        public void onClick(View v) {
            try {
                EventTracker.sendEvent(getContext(), "" + newsModel.id);
                String url = AppSession.getInstance().getBaseUrl() + "article/detail?id=" + newsModel.id;
                NewWebViewActivity.launch((Activity) getContext(), url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

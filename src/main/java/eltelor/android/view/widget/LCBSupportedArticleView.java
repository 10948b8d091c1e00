/*
 * Builds a home card with a logo and a scrolling text list of articles. Each refresh removes all
 * children, inflates the layout again, and restarts scrolling on the new list view. Scrolling also
 * stops when the view is detached from the window. Tapping the logo asks the main activity to open
 * the article page.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.model.HomeCommonModel;

public class LCBSupportedArticleView extends LinearLayout {

    public LCBSupportedArticleView(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout, with the list and divider hidden. The
     * one-argument constructor leaves the view empty until refreshAllViews runs.
     */
    public LCBSupportedArticleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDefaultView(context, false);
    }

    /**
     * Navigation is skipped when the application holds no main activity, but the event is sent in
     * every case.
     */
    private void goToArticleList() {
        MainActivity context = BaseApplication.getInstance().getMainActivity();
        if (context != null) {
            context.goToPage2("14001");
        }
        EventTracker.sendEvent(context, "14001");
    }

    private void initDefaultView(Context context, boolean hasArticle) {
        LayoutInflater.from(context).inflate(R.layout.layout_supported_article, this);

        scrollUpTextView = (HomeAutoScrollUpTextView) findViewById(R.id.adv_text_list);
        findViewById(R.id.logo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goToArticleList();
            }
        });

        // One flag shows or hides both the list and its divider.
        findViewById(R.id.articleList).setVisibility(hasArticle ? VISIBLE : GONE);
        findViewById(R.id.divider).setVisibility(hasArticle ? VISIBLE : GONE);
    }


    private HomeAutoScrollUpTextView scrollUpTextView;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }

    public void refreshAllViews(boolean hasArticle, List<HomeCommonModel> result,
                                HomeAutoScrollUpTextView.OnItemClickListener onItemClickListener) {
        // Clearing first keeps repeated refreshes from stacking layouts. The re-inflation also
        // points scrollUpTextView at the new instance. With hasArticle false, nothing scrolls and
        // the list stays hidden.
        removeAllViews();
        initDefaultView(getContext(), hasArticle);

        if (hasArticle) {
            if (scrollUpTextView != null) {
                scrollUpTextView.stopScroll();
                scrollUpTextView.initView(result, onItemClickListener);
                scrollUpTextView.startScroll();
            }
        }
    }

    public void stopScroll() {
        if (scrollUpTextView != null) {
            scrollUpTextView.stopScroll();
        }
    }
}

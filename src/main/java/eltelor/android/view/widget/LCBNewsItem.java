/*
 * Wraps one news row. It inflates one of three row layouts into itself by view type and records
 * the row's child views in a NewsListAdapter.NewsViewHolder. The adapter's binding code can then
 * fill the row like a list row.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eltelor.android.view.R;
import eltelor.android.view.home.adapter.NewsListAdapter;

public class LCBNewsItem extends RelativeLayout {

    NewsListAdapter.NewsViewHolder picViewHolder;

    public LCBNewsItem(Context context) {
        super(context);
    }

    public LCBNewsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Clears earlier content so one view can switch types. Types 0, 1 and 2 choose the image,
     * large-image and multi-image layouts; any other type inflates nothing. The holder is rebuilt
     * on each call, and ids missing from the chosen layout leave their fields null. Returns this.
     */
    public LCBNewsItem getItemView(int viewType) {

        removeAllViews();

        switch (viewType) {
            case 0:
                LayoutInflater.from(getContext()).inflate(R.layout.item_img_news, this);

                break;
            case 1:
                LayoutInflater.from(getContext()).inflate(R.layout.item_large_image, this);

                break;
            case 2:
                LayoutInflater.from(getContext()).inflate(R.layout.item_compound_imgs, this);

                break;
        }


        picViewHolder = new NewsListAdapter.NewsViewHolder();
        picViewHolder.title = (TextView) findViewById(R.id.txt_title);
        picViewHolder.divider = findViewById(R.id.bgGrayLine);
        picViewHolder.pageViewCount = (TextView) findViewById(R.id.txt_view_count);
        picViewHolder.author = (TextView) findViewById(R.id.txt_from);
        picViewHolder.previewImage = (NewsRoundImageView) findViewById(R.id.image_news);
        picViewHolder.largeImage = (NewsRoundImageView) findViewById(R.id.large_image);
        picViewHolder.badge = (TextView) findViewById(R.id.txt_label);
        picViewHolder.smallImage1 = (NewsRoundImageView) findViewById(R.id.image1);
        picViewHolder.smallImage2 = (NewsRoundImageView) findViewById(R.id.image2);
        picViewHolder.smallImage3 = (NewsRoundImageView) findViewById(R.id.image3);

        return this;


    }

    /**
     * Null until getItemView has run once.
     */
    public NewsListAdapter.NewsViewHolder getViewHolder() {
        return picViewHolder;
    }
}

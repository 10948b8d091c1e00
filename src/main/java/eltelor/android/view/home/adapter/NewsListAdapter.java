/*
 * Shows a mixed list of NewsModel articles and feed ads in one ListView. getItemViewType sorts
 * each item into a layout type: news items use their preview_type, and ads are mapped from their
 * image mode to types 3 to 6. getView sends ads to the FeedAdRenderer2 singleton and news to
 * getNewsView. News rows are built by LCBNewsItem, and bindNewsItem then fills the text, page-view
 * count and divider and loads sized preview images through Universal Image Loader. The items list
 * is shared with the caller and is changed in place by replaceItems and appendItems.
 */
package eltelor.android.view.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.NewsModel;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.DensityUtils;
import eltelor.android.view.widget.LCBNewsItem;
import eltelor.android.view.widget.NewsRoundImageView;

/**
 * 新闻列表
 */
public class NewsListAdapter extends BaseAdapter {
    /**
     * Must exceed every value getItemViewType returns: 0 to 2 for news previews and 3 to 6 for
     * ads, seven types in all.
     */
    private static final int TYPE_COUNT = 7;

    private static final int TYPE_GROUP_PIC = 3;
    private static final int TYPE_SMALL_PIC = 4;
    private static final int TYPE_LARGE_PIC = 5;
    private static final int TYPE_LARGE_VIDEO = 6;

    private Context context;
    private ArrayList<Object> items;
    /**
     * Large-preview size in pixels, computed once in initSizes.
     */
    private int fullWidth;
    private int fullHeight;

    /**
     * Size of each small preview, used by both the single-image and the three-image layouts.
     */
    private int imageWidth;
    private int imageHeight;
    private String from;//列表所在页面，为 home 时隐藏分隔线

    public NewsListAdapter(final Context context, final ArrayList<Object> items, String from) {
        this.context = context;
        this.items = items;
        this.from = from;
        initSizes();
    }

    /**
     * Computes the sizes from the screen width. At 1080px and 3x density, fullWidth = 1080 − 90 =
     * 990 and fullHeight = round(990 × 19 / 34) = 553. imageWidth = round((1080 − 150) × 0.333) =
     * 310, and imageHeight = 310 × 3 / 4 = 232, truncated by integer division before rounding.
     */
    private void initSizes() {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        fullWidth = Math.round(screenWidth- DensityUtils.dpToPx(30.0F));
        fullHeight = Math.round(fullWidth * 19 / 34.0f);

        imageWidth = Math.round((screenWidth- DensityUtils.dpToPx(50.0F)) * 0.333f);
        imageHeight = Math.round(imageWidth * 3 / 4);
    }

    /**
     * Rounds to one decimal with DecimalFormat's default half-even mode, so 1.2345 gives 1.2.
     */
    private static String formatOneDecimal(final float num) {
        final DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(num);
    }

    /**
     * Creates a fresh LCBNewsItem layout when there is no convertView. The ListView only hands
     * back views of the same type, so for preview types 0 to 2 the tag is a NewsViewHolder. Any
     * other type gets a null holder, which bindNewsItem ignores.
     */
    private View getNewsView(View convertView, ViewGroup container, int position, NewsModel newsItem) {
        int itemViewType = getItemViewType(position);
        View itemView;
        NewsViewHolder holder;
        if (convertView == null) {
            LCBNewsItem item = new LCBNewsItem(context);
            itemView = item.getItemView(itemViewType);
            holder = item.getViewHolder();
            itemView.setTag(holder);
        } else {
            switch (itemViewType) {
                case 0:
                case 1:
                case 2:
                    holder = (NewsViewHolder) convertView.getTag();
                    break;
                default:
                    holder = null;
            }
            itemView = convertView;
        }
        bindNewsItem(position, newsItem, holder);
        return itemView;
    }

    // Bind news item to ListView item
    public void bindNewsItem(final int position, final NewsModel newsItem,
                             final NewsViewHolder holder) {
        // Returns early on a missing holder or item, so unhandled types still yield a row.
        if (holder == null || newsItem == null) {
            return;
        }
        bindTextFields(holder, newsItem);
        // from must be non-null. Only the home page hides the divider, and both branches set it
        // because rows are recycled.
        if(from.equals("home")){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.title.setText(newsItem.title);      //标题
        holder.author.setText(newsItem.author);  //     作者

        // Rows cache images in memory and on disk, show the default news drawable while loading,
        // and decode as ARGB_4444, which uses two bytes per pixel instead of four.
        final DisplayImageOptions displayCriteria = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(BaseApplication.getInstance().getResources().getDrawable(R.drawable.default_news))
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();
        bindImages(holder, newsItem, getItemViewType(position), displayCriteria);

    }

    /**
     * Resizes and loads the image views of the layout chosen by the item's view type. Sizes are
     * reapplied on every bind because recycled rows may carry other values.
     */
    private void bindImages(NewsViewHolder holder, NewsModel newsItem, int itemViewType, DisplayImageOptions displayCriteria) {
        switch (itemViewType) {
            case 0:
                // has only one preview image
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.previewImage
                        .getLayoutParams();
                params.width = imageWidth;
                params.height = imageHeight;
                // Adds a 3dp gap on the left only when the item has a label.
                params.leftMargin = StringUtils.isNotEmpty(newsItem.label) ? DensityUtils.dpToPx(3.0F) : 0;
                holder.previewImage.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(newsItem.preview_img,
                        holder.previewImage, displayCriteria);
                break;
            case 1:
                // has a large preview image
                ViewGroup.LayoutParams layoutParams = holder.largeImage.getLayoutParams();
                layoutParams.width = fullWidth;
                layoutParams.height = fullHeight;
                holder.largeImage.setLayoutParams(layoutParams);
                // An empty large-image URL skips loading.
                if (StringUtils.isNotEmpty(newsItem.preview_large_img)) {
                    Log.e("car_url",newsItem.preview_large_img);
                    ImageLoader.getInstance().displayImage(newsItem.preview_large_img,
                            holder.largeImage, displayCriteria);
                }
                break;
            case 2:
                // has 3 preview images

                List<String> preview_list_img = newsItem.preview_list_img;

                ViewGroup.LayoutParams layoutParams1 = holder.smallImage1.getLayoutParams();
                layoutParams1.width = imageWidth;
                layoutParams1.height = imageHeight;
                holder.smallImage1.setLayoutParams(layoutParams1);

                ViewGroup.LayoutParams layoutParams2 = holder.smallImage2.getLayoutParams();
                layoutParams2.width = imageWidth;
                layoutParams2.height = imageHeight;
                holder.smallImage2.setLayoutParams(layoutParams2);

                ViewGroup.LayoutParams layoutParams3 = holder.smallImage3.getLayoutParams();
                layoutParams3.width = imageWidth;
                layoutParams3.height = imageHeight;
                holder.smallImage3.setLayoutParams(layoutParams3);

                // The first URL is loaded whenever the list is non-empty; the second and third are
                // loaded only when present and non-empty.
                if (CollectionUtils.isNotEmpty(preview_list_img)) {
                    ImageLoader.getInstance().displayImage(preview_list_img.get(0), holder.smallImage1, displayCriteria);

                    if (preview_list_img.size() > 1 && StringUtils.isNotEmpty(preview_list_img.get(1)))
                        ImageLoader.getInstance().displayImage(preview_list_img.get(1), holder.smallImage2, displayCriteria);

                    if (preview_list_img.size() > 2 && StringUtils.isNotEmpty(preview_list_img.get(2)))
                        ImageLoader.getInstance().displayImage(preview_list_img.get(2), holder.smallImage3, displayCriteria);
                }
                break;
        }
    }

    /**
     * The item must be a NewsModel here; any other non-ad object fails the cast.
     */
    private int getPreviewType(final int position) {
        final NewsModel newsItem = (NewsModel) getItem(position);
        return newsItem.preview_type;
    }

    private void bindTextFields(final NewsViewHolder holder, final NewsModel newsItem) {
        if (holder == null || newsItem == null) {
            return;
        }
        holder.author.setText(newsItem.author);
        holder.title.setText(newsItem.title);

        // The badge is hidden on every bind when the layout has one.
        setPageView(holder.pageViewCount, newsItem.page_view);

        // hide badge text
        if (holder.badge != null) {
            holder.badge.setVisibility(View.GONE);
        }
    }

    /**
     * Counts up to 10000 are shown as they are. Counts up to 100000 are shown in units of ten
     * thousand with one decimal and the 万 suffix, so 15000 gives 1.5万 and 100000 gives 10.0万.
     * Anything above that shows a fixed 10万+.
     */
    private void setPageView(TextView tv, int pageView) {
        if (tv != null) {
            if (pageView <= 10000) {
                tv.setText(String.valueOf(pageView));
            } else if (pageView <= 100000) {
                tv.setText(formatOneDecimal((float) pageView / 10000) + "万");
            } else {
                tv.setText("10万+");
            }
        }
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Ads map image mode 2 to small, 3 to large, 4 to group and 5 to video. Any other mode returns
     * IGNORE_ITEM_VIEW_TYPE, so the row is not recycled and getView returns an empty View for it.
     */
    @Override
    public int getItemViewType(int position) {

        if (getItem(position) instanceof TTFeedAd) {
            TTNativeAd ttFeedAd = (TTFeedAd) getItem(position);
            if(ttFeedAd==null){
                return getPreviewType(position);
            }
            if (ttFeedAd.getImageMode() == 2) {
                return TYPE_SMALL_PIC;
            }
            if (ttFeedAd.getImageMode() == 3) {
                return TYPE_LARGE_PIC;
            }
            if (ttFeedAd.getImageMode() == 4) {
                return TYPE_GROUP_PIC;
            }
            if (ttFeedAd.getImageMode() == 5) {
                return TYPE_LARGE_VIDEO;
            }
            return IGNORE_ITEM_VIEW_TYPE;
        }
        return getPreviewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        if (getItem(position) instanceof TTFeedAd) {
            // Every ad row is rendered with ad position 14001 and with this adapter's Context,
            // which is set on the shared renderer just before rendering.
            FeedAdRenderer2 feedAdRenderer = FeedAdRenderer2.getInstance();
            feedAdRenderer.setContext(context);
            TTFeedAd ttFeedAd = (TTFeedAd) getItem(position);
            switch (getItemViewType(position)) {
                case TYPE_SMALL_PIC:
                    return feedAdRenderer.getSmallPicView(convertView, container, R.layout.listitem_ad_small_pic,ttFeedAd,"14001");
                case TYPE_LARGE_PIC:
                    return feedAdRenderer.getLargePicView(convertView, container, R.layout.listitem_ad_large_pic,ttFeedAd,"14001");
                case TYPE_GROUP_PIC:
                    return feedAdRenderer.getGroupPicView(convertView, container, R.layout.listitem_ad_group_pic,ttFeedAd,"14001");
                case TYPE_LARGE_VIDEO:
                    return feedAdRenderer.getVideoView(convertView, container, R.layout.listitem_ad_large_video,ttFeedAd,"14001");
            }
            // Ads with an unhandled image mode get an empty placeholder view.
            return new View(container.getContext());
        }
        return getNewsView(convertView, container, position, (NewsModel) getItem(position));
    }

    /**
     * Null or empty input is ignored, so this cannot clear the list. Otherwise the current list
     * object is emptied and refilled, which also changes the caller's list, and then the view
     * refreshes.
     */
    public void replaceItems(final ArrayList<Object> items) {
        if (items != null && items.size() > 0 && this.items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Same guard as replaceItems; new items go at the end.
     */
    public void appendItems(final ArrayList<Object> items) {
        if (items != null && items.size() > 0 && this.items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Swaps the list reference without notifying, so call notifyDataSetChanged afterwards.
     */
    public void setItems(final ArrayList<Object> items) {
        this.items = items;
    }

    /**
     * Class holding the view for single news item in list
     */
    public final static class NewsViewHolder {
        /**
         * The text view to display text of author.
         */
        public TextView author;
        /**
         * The text view to display title of news.
         */
        public TextView title;
        /**
         * The image view to display preview image of news.
         */
        public NewsRoundImageView previewImage;
        /**
         * The image view to display preview image of news.
         */
        public NewsRoundImageView largeImage;

        /**
         * The image view to display preview image of news.
         */
        public NewsRoundImageView smallImage1;
        public NewsRoundImageView smallImage2;
        public NewsRoundImageView smallImage3;

        /**
         * The text view to display count of page view.
         */
        public TextView pageViewCount;
        /**
         * The text view for badge text.
         */
        public TextView badge;

        /**
         * Hidden on the home page and shown elsewhere by bindNewsItem.
         */
        public View divider;
    }

}

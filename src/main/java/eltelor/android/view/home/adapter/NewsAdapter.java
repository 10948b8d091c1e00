/*
 * Feeds a ListView with news rows in three layouts chosen by each item's preview_type: 0 is a left
 * cover image, 1 is one large image and 2 is three images in a row. The constructor measures the
 * screen once to size the large and cover images. getView builds a row through LCBNewsItem on
 * first use, keeps its PicViewHolder as the view tag, and rebinds text, read count, label and
 * images on every call. The adapter owns its item list, which appendNews and replaceNews change
 * before refreshing the list.
 */
package eltelor.android.view.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import eltelor.android.view.h5.util.DeviceUtil;
import eltelor.android.view.widget.LCBNewsItem;

/**
 * 资讯listview的Adapter
 */
public class NewsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NewsModel> newsList;
    /**
     * Pixel sizes computed once in the constructor from the screen width at that moment; nothing
     * here recomputes them later.
     */
    private int coverWidth, coverHeight, fullWidth, fullHeight;
    /**
     * Must cover every preview_type value (0, 1, 2), because ListView keeps a separate recycle
     * pool for each type below this count.
     */
    private static final int VIEW_TYPE_COUNT = 3;

    public NewsAdapter(Context context, ArrayList<NewsModel> newsList) {
        super();
        this.context = context;
        computeImageSizes();
        // Copies the caller's items into the adapter's own list, so later changes to the passed
        // list do not reach the adapter; a null or empty argument leaves it empty.
        this.newsList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(newsList)) {
            this.newsList.addAll(newsList);
        }
    }

    private void computeImageSizes() {
        // 屏幕宽度
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 计算大图，三图时的图片.
        // 左边留15dp边距，右边也留15dp边距，图片宽高比23:10.
        fullWidth = Math.round(screenWidth - DeviceUtil.dpToPx(30.0f));
        // Example: on a 1080 px screen where 30 dp is 90 px, fullWidth is 990 and fullHeight is
        // round(9900 / 23) = 430.
        fullHeight = Math.round(10f * fullWidth / 23f);

        // 封面图片尺寸
        // 左右边距及图片间隙共50dp.
        int coverGap = Math.round(DeviceUtil.dpToPx(50.0f));
        // Three covers share the width left after 50 dp of margins and gaps: with 50 dp as 150 px
        // on a 1080 px screen, 0.333 × 930 rounds to 310.
        coverWidth = Math.round(0.333f * (screenWidth - coverGap));
        // 4:3的放大比例
        coverHeight = Math.round(coverWidth * 3 / 4);
    }

    public void appendNews(ArrayList<NewsModel> arrayList) {
        // Null or empty input is ignored: nothing is appended and no refresh happens.
        if (null != arrayList
                && arrayList.size() > 0
                && null != newsList) {
            newsList.addAll(arrayList);
            notifyDataSetChanged();
        }
    }

    /**
     * An empty list is ignored here as well, so this cannot clear the adapter and the old items
     * stay on screen.
     */
    public void replaceNews(ArrayList<NewsModel> arrayList) {
        if (null != arrayList
                && arrayList.size() > 0
                && null != newsList) {
            newsList.clear();
            newsList.addAll(arrayList);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live internal list, so a caller that edits it must call notifyDataSetChanged
     * itself.
     */
    public ArrayList<NewsModel> getNewsList() {
        return newsList;
    }

    @Override
    public int getCount() {
        return null == newsList ? 0 : newsList.size();
    }

    public NewsModel getNews(int position) {
        return null == newsList ? null : newsList.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getNews(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        NewsModel news = getNews(position);
        // A null item maps to type 0. Any other preview_type must stay within 0..2 because
        // ListView indexes its recycle pools by this value.
        return null == news ? 0 : news.preview_type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsModel news = getNews(position);
        PicViewHolder viewHolder = null;
        int viewType = getItemViewType(position);
        if (null == convertView) {
            LCBNewsItem newsItem = new LCBNewsItem(context);
            // The new row's layout depends on viewType, and its holder is stored as the tag so
            // recycled rows skip the view lookup.
            convertView = newsItem.createView(viewType);
            viewHolder = newsItem.getViewHolder();
            convertView.setTag(viewHolder);
        } else {
            // 0: 左侧封面, 1: 大图, 2: 三图
            if (viewType == 0
                    || viewType == 1
                    || viewType == 2) {
                // ListView hands back only a view of the same type, so the tag's holder fits this
                // layout. For any other type the holder stays null and the binding below does
                // nothing.
                viewHolder = (PicViewHolder) convertView.getTag();
            }
        }

        bindViewHolder(position, news, viewHolder);
        return convertView;
    }

    public void bindViewHolder(int position, NewsModel news, PicViewHolder viewHolder) {
        if (null == viewHolder || null == news) {
            return;
        }
        bindInfo(viewHolder, news);
        viewHolder.title.setText(news.title);
        viewHolder.author.setText(news.author);

        // Options are rebuilt on every bind. Images are kept in memory and disk caches,
        // default_news shows while loading, and ARGB_4444 uses half the memory per pixel of
        // ARGB_8888.
        DisplayImageOptions options =new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageOnLoading(BaseApplication.getInstance().getResources().getDrawable(R.drawable.default_news))
            .bitmapConfig(Bitmap.Config.ARGB_4444)
            .build();
        loadImages(viewHolder, news, getItemViewType(position), options);
    }

    private void bindInfo(PicViewHolder holder, NewsModel newsInfo) {
        if (null == holder || null == newsInfo) {
            return;
        }
        holder.author.setText(newsInfo.author);
        holder.title.setText(newsInfo.title);
        setCountText(holder.pageView, newsInfo.page_view);
        //控制标签图片
        if(holder.label!=null){
            if(StringUtils.isNotEmpty(newsInfo.label)){
                holder.label.setText(newsInfo.label);
                holder.label.setVisibility(View.VISIBLE);
            } else{
                holder.label.setVisibility(View.GONE);
            }
        }
    }

    private void setCountText(TextView tv, int count) {
        if (null == tv) {
            return;
        }
        // Example: 9999 shows "9999", 10000 still shows "10000", 12345 becomes 1.2345 and shows
        // "1.2万", 100000 shows "10.0万", and 100001 or more shows "10万+".
        if (count <= 10000) {
            tv.setText(String.valueOf(count));
        } else if (count <= 100000) {
            tv.setText(formatWan(count / 10000.0f) + "万");
        } else {
            tv.setText("10万+");
        }
    }

    private static String formatWan(float f) {
        // The "0.0" pattern always prints exactly one decimal place with half-even rounding, and
        // the decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(f);
    }

    private void loadImages(PicViewHolder holder, NewsModel newsInfo, int viewType, DisplayImageOptions options) {
        switch (viewType) {
            case 1:
                // The size is set before loading, so the placeholder and the image both fill the
                // full-width 23:10 box.
                ViewGroup.LayoutParams params = holder.largeImage.getLayoutParams();
                params.width = fullWidth;
                params.height = fullHeight;
                holder.largeImage.setLayoutParams(params);
                if (StringUtils.isNotEmpty(newsInfo.preview_large_img)) {
                    ImageLoader.getInstance().displayImage(
                            newsInfo.preview_large_img, holder.largeImage,
                            options);
                }
                break;

            case 2:
                List<String> listString = newsInfo.preview_list_img;
                ViewGroup.LayoutParams params1 = holder.listImage1.getLayoutParams();
                params1.width = coverWidth;
                params1.height = coverHeight;
                holder.listImage1.setLayoutParams(params1);
                
                ViewGroup.LayoutParams params2 = holder.listImage2.getLayoutParams();
                params2.width = coverWidth;
                params2.height = coverHeight;
                holder.listImage2.setLayoutParams(params2);
                
                ViewGroup.LayoutParams params3 = holder.listImage3.getLayoutParams();
                params3.width = coverWidth;
                params3.height = coverHeight;
                holder.listImage3.setLayoutParams(params3);
                
                // The first URL is loaded whenever the list is non-empty. The second and third are
                // loaded only when present and non-empty.
                if (CollectionUtils.isNotEmpty(listString)) {
                    ImageLoader.getInstance().displayImage(
                            listString.get(0), holder.listImage1,
                            options);
                    if (listString.size() > 1 && StringUtils.isNotEmpty(listString.get(1))) {
                        ImageLoader.getInstance().displayImage(
                                listString.get(1), holder.listImage2,
                                options);
                    }
                    if (listString.size() > 2 && StringUtils.isNotEmpty(listString.get(2))) {
                        ImageLoader.getInstance().displayImage(
                                listString.get(2), holder.listImage3,
                                options);
                    }
                }
                break;


            case 0:
                // The cast requires coverImage to sit in a RelativeLayout; any other parent's
                // params would throw ClassCastException.
                RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
                coverParams.width = coverWidth;// 宽度已计算
                coverParams.height = coverHeight;//高度等比例计算
                if(StringUtils.isNotEmpty(newsInfo.label)){
                    // A 3 dp left margin separates the cover from a visible label, and no label
                    // means no margin.
                    coverParams.leftMargin = DeviceUtil.dpToPx(3);
                } else{
                    coverParams.leftMargin = 0;
                }
                holder.coverImage.setLayoutParams(coverParams);


                // The cover URL goes to the loader with no emptiness check, unlike the large and
                // list images.
                ImageLoader.getInstance().displayImage(
                        newsInfo.preview_img, holder.coverImage,
                        options);
                break;
        }
    }

    /**
     * Holds a row's child views as filled in by LCBNewsItem. title and author are set for every
     * type, pageView and label may be null, and loadImages reads only the image fields of the
     * row's own layout.
     */
    public static final class PicViewHolder {
        public ImageView coverImage;
        public ImageView largeImage;
        public TextView title;//标题
        public TextView author;//作者信息
        public TextView pageView;//阅读量
        public ImageView listImage1, listImage2, listImage3;
        public TextView label;
    }
}

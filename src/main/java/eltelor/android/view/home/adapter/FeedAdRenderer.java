/*
 * Renders ad-SDK feed ads into list rows in four layouts: group (three images), large, small and
 * video. Each get*View method inflates its layout once and caches a view holder in the row's tag,
 * or reuses the holder of a recycled row. It then calls bindAdData to set the texts, pick the
 * clickable views and register them with the SDK, and finally loads images or attaches the video
 * view. A singleton holds the context and image loader set by init, plus a map that ties each
 * holder to its latest download listener.
 */
package eltelor.android.view.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import query.core.ImageLoader2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import eltelor.android.view.R;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.utils.DensityUtils;

public class FeedAdRenderer {
    private static FeedAdRenderer instance;
    private int adCounter = 0;
    /**
     * Set only by init, so every get*View call fails until init has run; for download ads it is
     * also cast to Activity.
     */
    private Context context;
    private ImageLoader2 imageLoader;

    // 记录每个 ViewHolder 当前绑定的下载监听，避免复用后旧监听更新按钮文字
    private Map<AdViewHolder, TTAppDownloadListener> downloadListeners = new WeakHashMap<AdViewHolder, TTAppDownloadListener>();

    /**
     * Shared binding step for all four layouts, where layoutType only decides where text goes. The
     * large layout puts the description into the title view and leaves the description view
     * untouched. The other layouts show the description under a title, and the title falls back to
     * a fixed source label when the SDK gives none.
     */
    private void bindAdData(View convertView, final AdViewHolder viewHolder, final TTFeedAd item, String pageId, String layoutType) {
        // 标题显示
        if("largeView".equals(layoutType)) { //大图样式不显示描述
            viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.service_black999));
            viewHolder.title.setText(item.getDescription());
        }else{
            viewHolder.description.setText(item.getDescription());
            viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.service_black999));
            viewHolder.title.setText((item.getTitle() == null) ? "广告来源" : item.getTitle());
        }

        TextView button = viewHolder.downloadButton;
        ImageView imageView = viewHolder.imageView;
        List<View> clickViews = new ArrayList<>();
        // The interaction type picks the clickable view. Type 4 shows the download button instead
        // of the image, gives the SDK the activity for the download and binds a listener that
        // keeps the button label in step with download progress. Types 2, 3, 5 and any other value
        // show the image and make it the click target.
        switch (item.getInteractionType()) {
            case 4:
                try {
                    // The cast throws if init got a non-Activity context; the exception is printed
                    // and binding carries on without that activity.
                    item.setActivityForDownloadApp((Activity) context);
                } catch (Exception e){
                    e.printStackTrace();
                }
                button.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                clickViews.clear();
                clickViews.add(viewHolder.downloadButton);
                bindClickListeners(viewHolder, convertView, clickViews, item, pageId);
                bindDownloadListener(viewHolder.downloadButton, viewHolder, item);
                break;
            case 2:
            case 3:
                imageView.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                clickViews.clear();
                clickViews.add(viewHolder.imageView);
                bindClickListeners(viewHolder, convertView, clickViews, item, pageId);
                break;
            case 5:
            default:
                imageView.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
                clickViews.clear();
                clickViews.add(viewHolder.imageView);
                bindClickListeners(viewHolder, convertView, clickViews, item, pageId);
        }
    }

    /**
     * Maps the page id to the ad slot id and page name sent with tracking events. Ids 10000, 14001
     * and 14004 each have a pair, and any other id sends two empty strings. pageId must not be
     * null, since equals is called on it.
     */
    private void bindClickListeners(AdViewHolder viewHolder, View convertView, List<View> clickViews,
                                    final TTFeedAd item, String pageId) {
        String positionId = "";
        String pageName = "";

        if (pageId.equals("10000")) {
            positionId = "YOUR_HOME_AD_SLOT_ID";
            pageName = "首页";
        } else if (pageId.equals("14001")) {
            positionId = "YOUR_HEADLINE_AD_SLOT_ID";
            pageName = "头条";
        } else if (pageId.equals("14004")) {
            positionId = "YOUR_REVIEW_AD_SLOT_ID";
            pageName = "评价";
        }

        // 第一个点击 View 作为创意区域，下载按钮额外加入点击区域
        List<View> creativeViewList = new ArrayList<>();
        // clickViews must hold at least one view; bindAdData passes exactly one, which becomes the
        // only creative view. The download button is then added to the click list, so the SDK
        // registers it as clickable whatever the interaction type.
        creativeViewList.add(clickViews.get(0));
        clickViews.add(viewHolder.downloadButton);

        String finalPositionId = positionId;
        String finalPageName = pageName;
        // convertView must be a ViewGroup, the inflated row root. Clicks on the creative view and
        // on the other click views arrive through separate callbacks but are tracked as the same
        // click event, while each show is tracked as a view event.
        item.registerViewForInteraction((ViewGroup) convertView, creativeViewList, clickViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    SensorsTracker.trackAdClick(pageId, finalPositionId, ad.getTitle() , finalPageName);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    SensorsTracker.trackAdClick(pageId, finalPositionId, ad.getTitle() , finalPageName);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    SensorsTracker.trackAdView(pageId, finalPositionId, ad.getTitle() , finalPageName);
                }
            }
        });
    }

    /**
     * convertView must be null or a row returned earlier by this same method, because its tag is
     * cast to GroupAdViewHolder. The images load only when the ad lists at least three; with
     * fewer, the row is returned after text and click binding alone.
     */
    public View getGroupAdView(View convertView, ViewGroup parent, int layoutId, @NonNull TTFeedAd item, String pageId) {
        GroupAdViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            viewHolder = new GroupAdViewHolder();

            viewHolder.imageView = convertView.findViewById(R.id.listItemClickIv);
            viewHolder.title = convertView.findViewById(R.id.tv_listitem_ad_title);
            viewHolder.description = convertView.findViewById(R.id.tv_listitem_ad_desc);

            viewHolder.image1 = convertView.findViewById(R.id.iv_listitem_image1);
            viewHolder.image2 = convertView.findViewById(R.id.iv_listitem_image2);
            viewHolder.image3 = convertView.findViewById(R.id.iv_listitem_image3);

            viewHolder.downloadButton = convertView.findViewById(R.id.download_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupAdViewHolder) convertView.getTag();
        }
        bindAdData(convertView, viewHolder, item, pageId,"groupView");
        if (item.getImageList() == null || item.getImageList().size() < 3) {
            return convertView;
        }
        TTImage image1 = item.getImageList().get(0);
        TTImage image2 = item.getImageList().get(1);
        TTImage image3 = item.getImageList().get(2);

        // A null or invalid image leaves its view as it was.
        if (image1 != null && image1.isValid()) {
            imageLoader.bind(viewHolder.image1).loadImage(image1.getImageUrl());
        }
        if (image2 != null && image2.isValid()) {
            imageLoader.bind(viewHolder.image2).loadImage(image2.getImageUrl());
        }
        if (image3 != null && image3.isValid()) {
            imageLoader.bind(viewHolder.image3).loadImage(image3.getImageUrl());
        }
        return convertView;
    }

    /**
     * Uses the same reuse rule as the group row but loads only the first image, and skips the load
     * when the list is null or empty.
     */
    public View getLargeAdView(View convertView, ViewGroup parent, int layoutId, @NonNull TTFeedAd item, String pageId) {
        LargeAdViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            viewHolder = new LargeAdViewHolder();

            viewHolder.imageView = convertView.findViewById(R.id.listItemClickIv);
            viewHolder.title = convertView.findViewById(R.id.tv_listitem_ad_title);
            viewHolder.description = convertView.findViewById(R.id.tv_listitem_ad_desc);

            // 调整大图布局使 宽:高=16:9 (根据需求可自定义该比例)
            viewHolder.image = convertView.findViewById(R.id.iv_listitem_image);
            ViewGroup.LayoutParams layoutParams = viewHolder.image.getLayoutParams();
            // The height is (screen width − 18dp) / 1.78, close to 16:9. For a 1080px screen where
            // 18dp converts to 54px, this gives (1080 − 54) / 1.78 ≈ 576px. It runs only on
            // inflation, so recycled rows keep the height they got then.
            layoutParams.height = (int) ((DensityUtils.getScreenWidth() - DensityUtils.dp2px(18.0F)) / 1.78);
            viewHolder.image.setLayoutParams(layoutParams);

            viewHolder.downloadButton = convertView.findViewById(R.id.download_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LargeAdViewHolder) convertView.getTag();
        }
        bindAdData(convertView, viewHolder, item, pageId, "largeView");
        if (item.getImageList() == null || item.getImageList().isEmpty()) {
            return convertView;
        }
        TTImage image = item.getImageList().get(0);
        if (image != null && image.isValid()) {
            imageLoader.bind(viewHolder.image).loadImage(image.getImageUrl());
        }
        return convertView;
    }

    /**
     * Binds like the large row, with only the first image, but the image view is not resized.
     */
    public View getSmallAdView(View convertView, ViewGroup parent, int layoutId, @NonNull TTFeedAd ad, String pageId) {
        SmallAdViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            viewHolder = new SmallAdViewHolder();

            viewHolder.imageView = convertView.findViewById(R.id.listItemClickIv);
            viewHolder.title = convertView.findViewById(R.id.tv_listitem_ad_title);
            viewHolder.description = convertView.findViewById(R.id.tv_listitem_ad_desc);
            viewHolder.image = convertView.findViewById(R.id.iv_listitem_image);
            viewHolder.downloadButton = convertView.findViewById(R.id.download_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SmallAdViewHolder) convertView.getTag();
        }

        bindAdData(convertView, viewHolder, ad, pageId, "smallView");
        if (ad.getImageList() == null || ad.getImageList().isEmpty()) {
            return convertView;
        }
        TTImage image = ad.getImageList().get(0);
        if (image != null && image.isValid()) {
            imageLoader.bind(viewHolder.image).loadImage(image.getImageUrl());
        }

        return convertView;
    }

    /**
     * Unlike the image rows, the whole build sits in a catch that prints any exception and returns
     * convertView as it stands at that point.
     */
    public View getVideoAdView(View convertView, ViewGroup parent, int layoutId, @NonNull TTFeedAd item, String pageId) {
        try {
            VideoAdViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
                viewHolder = new VideoAdViewHolder();

                viewHolder.title = convertView.findViewById(R.id.tv_listitem_ad_title);
                viewHolder.imageView = convertView.findViewById(R.id.listItemClickIv);
                viewHolder.description = convertView.findViewById(R.id.tv_listitem_ad_desc);

                viewHolder.videoContainer = convertView.findViewById(R.id.iv_listitem_video);

                viewHolder.downloadButton = convertView.findViewById(R.id.download_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VideoAdViewHolder) convertView.getTag();
            }
            bindAdData(convertView, viewHolder, item, pageId, "videoView");

            if (viewHolder.videoContainer != null) {
                View video = item.getAdView();
                // A View can have only one parent, so the SDK's video view is attached only when
                // it is free. If it still sits in another row's container it stays there, and this
                // container keeps its old content.
                if (video != null && video.getParent() == null) {
                    viewHolder.videoContainer.removeAllViews();
                    viewHolder.videoContainer.addView(video);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * The holder and button are held weakly because the ad object keeps the listener, so a
     * listener that outlives its row does not pin the row's views in memory. Putting it into
     * downloadListeners makes it the current listener for the holder, replacing any listener bound
     * earlier for another ad.
     */
    private void bindDownloadListener(final TextView button, final AdViewHolder holder, final TTFeedAd ad) {
        final WeakReference<AdViewHolder> holderRef = new WeakReference<>(holder);
        final WeakReference<TextView> buttonRef = new WeakReference<>(button);
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                if (!isCurrent()) {
                    return;
                }
                setLabel("下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrent()) {
                    return;
                }
                if (totalBytes <= 0L) {
                    setLabel("下载中");
                } else {
                    setLabel("下载中");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrent()) {
                    return;
                }
                if (totalBytes <= 0L) {
                    setLabel("继续");
                } else {
                    setLabel("继续");
                }

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isCurrent()) {
                    return;
                }
                setLabel("下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isCurrent()) {
                    return;
                }
                setLabel("打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isCurrent()) {
                    return;
                }
                setLabel("安装");
            }

            // A callback counts only while its holder is still reachable and the map still points
            // to this exact listener. Once the row is rebound to another download ad, callbacks
            // from the older ad return without touching the button.
            private boolean isCurrent() {
                AdViewHolder current = holderRef.get();
                return current != null && downloadListeners.get(current) == this;
            }

            // If the button has already been collected, the label change is dropped.
            private void setLabel(String text) {
                TextView target = buttonRef.get();
                if (target != null) {
                    target.setText(text);
                }
            }
        };
        ad.setDownloadListener(downloadListener);
        downloadListeners.put(holder, downloadListener);
    }

    /**
     * Must run before any get*View call; calling it again swaps the context and creates a new
     * image loader for rows bound afterwards.
     */
    public void init(Context context) {
        this.context = context;
        imageLoader = new ImageLoader2(context);
    }

    /**
     * Lazily creates the single shared renderer under a class lock; it has no context until init
     * is called.
     */
    public static FeedAdRenderer getInstance() {
        synchronized (FeedAdRenderer.class) {
            if (instance == null)
                instance = new FeedAdRenderer();
        }
        return instance;
    }

    private FeedAdRenderer() {

    }

    /**
     * Views shared by every row type, looked up once when the row is inflated; a view is null if
     * the layout lacks its id.
     */
    public static class AdViewHolder {
        ImageView imageView;
        TextView title;//广告的标题
        TextView description;//广告的描述
        TextView downloadButton;//下载或打开按钮
    }

    public static class GroupAdViewHolder extends AdViewHolder {
        ImageView image1;//图片1
        ImageView image2;//图片2
        ImageView image3;//图片3
    }

    public static class SmallAdViewHolder extends AdViewHolder {
        ImageView image;//小图
    }

    public static class LargeAdViewHolder extends AdViewHolder {
        ImageView image;//大图
    }

    /**
     * The frame into which the SDK's own video view is inserted.
     */
    public static class VideoAdViewHolder extends AdViewHolder {
        FrameLayout videoContainer;
    }
}

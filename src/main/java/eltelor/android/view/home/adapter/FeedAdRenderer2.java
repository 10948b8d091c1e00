/*
 * Renders feed ads from the ad SDK into list rows in four layouts: small picture, large picture,
 * three-picture group and video. A shared singleton holds the Context set through setContext,
 * which must be called before any get*View method because inflation, colors, Glide loading and the
 * download Activity all use it. Each get*View inflates a row or reuses one through a holder kept
 * in the view tag, and bindAd then fills the text and chooses the click target.
 * registerInteraction wires click and exposure tracking, and for download ads bindDownloadListener
 * keeps the button label in step with download progress. The downloadListeners map ties each
 * holder to its latest listener so that stale listeners fall silent.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import eltelor.android.view.R;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.utils.DensityUtils;
import eltelor.android.view.widget.RoundedCornerTransformAlt;

/**
 * One instance serves every list, and setContext overwrites context, so rows are rendered with
 * whichever Context was set last.
 */
public class FeedAdRenderer2 {
    private Context context;
    private static FeedAdRenderer2 instance;
    private int count = 0;

    /**
     * Weak keys let a holder's entry be dropped once the holder is collected. The value for a
     * holder is the listener stored most recently, which is what isActiveListener checks.
     */
    private Map<BaseAdViewHolder, TTAppDownloadListener> downloadListeners = new WeakHashMap<>();

    private FeedAdRenderer2() {
    }

    /**
     * Maps adPosition to a tracking slot id and name, then registers the row: the first entry of
     * views becomes the click view, and views, with downloadText appended, become the creative
     * views. adPosition must be non-null, and a position other than the three listed leaves the
     * slot id and name empty. For a download ad views is [downloadText], so the creative list
     * becomes [downloadText, downloadText]; otherwise it is [clickIcon, downloadText].
     */
    private void registerInteraction(BaseAdViewHolder holder, View view, List<View> views, TTFeedAd ad, String adPosition) {
        String slotId = "" ;
        String slotName = "" ;
        if(adPosition.equals("10000")){
            slotId = "916644230" ;
            slotName = "首页" ;
        }else if(adPosition.equals("14001")){
            slotId = "916644725" ;
            slotName = "头条" ;
        }else if(adPosition.equals("14004")){
            slotId = "916644135" ;
            slotName = "评价" ;
        }

        List<View> clickViews = new ArrayList<>();
        clickViews.add(views.get(0));
        views.add(holder.downloadText);
        // Copied into effectively final locals so the anonymous listener can capture them.
        String finalSlotId = slotId;
        String finalSlotName = slotName;
        // All three callbacks report through SensorsTracker with the same position, slot and ad
        // title: both click kinds log a click, and onAdShow logs an exposure.
        ad.registerViewForInteraction((ViewGroup) view, clickViews, views, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    // 广告点击埋点
                    SensorsTracker.trackAdClick(adPosition,
                            finalSlotId,
                            ad.getTitle(),
                            finalSlotName);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    // 广告点击埋点
                    SensorsTracker.trackAdClick(adPosition,
                            finalSlotId,
                            ad.getTitle(),
                            finalSlotName);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    // 广告信息流曝光埋点
                    SensorsTracker.trackAdView(adPosition,
                            finalSlotId,
                            ad.getTitle(),
                            finalSlotName);
                }
            }
        });
    }




    /**
     * Fills the shared holder fields and picks the interaction setup from ad.getInteractionType().
     * Type 4 shows downloadText, hides clickIcon and attaches a download listener, while every
     * other type shows clickIcon and hides downloadText. Visibility is set in both branches
     * because holders are reused across ads of different types.
     */
    private void bindAd(View view, BaseAdViewHolder holder, TTFeedAd ad, String adPosition) {
        holder.description.setText(ad.getDescription());
        holder.title.setTextColor(ContextCompat.getColor(context, R.color.service_black999));
        // A null title falls back to a fixed placeholder label, so a recycled row never keeps the
        // previous ad's title.
        holder.title.setText(ad.getTitle() == null ? "广告来源" : ad.getTitle());

        TextView closeView = holder.downloadText;
        ImageView icon = holder.clickIcon;
        List<View> views = new ArrayList<>();
        int interactionType = ad.getInteractionType();
        switch (interactionType) {
            case 4: // 下载类广告
                // The cast needs the current Context to be an Activity; on failure the exception
                // is printed and binding continues.
                try {
                    ad.setActivityForDownloadApp((Activity) context);
                } catch (Exception e){
                    e.printStackTrace();
                }
                closeView.setVisibility(View.VISIBLE);
                icon.setVisibility(View.GONE);
                views.clear();
                views.add(holder.downloadText);
                registerInteraction(holder, view, views, ad, adPosition);
                bindDownloadListener(holder.downloadText, holder, ad);
                break;
            default:
                icon.setVisibility(View.VISIBLE);
                closeView.setVisibility(View.GONE);
                views.clear();
                views.add(holder.clickIcon);
                registerInteraction(holder, view, views, ad, adPosition);
                break;
        }
    }

    /**
     * Builds a listener that rewrites the button label for each download state, hands it to the ad
     * and records it as the holder's current listener. Weak references mean the listener does not
     * keep the holder or the label view from being collected.
     */
    private void bindDownloadListener(TextView view, BaseAdViewHolder holder, TTFeedAd ad) {
        final WeakReference<BaseAdViewHolder> holderRef = new WeakReference<>(holder);
        final WeakReference<TextView> viewRef = new WeakReference<>(view);
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Each callback returns early once the holder has been rebound to another ad, so
                // an old download cannot overwrite the label of a recycled row.
                if (!isActiveListener()) {
                    return;
                }
                if (totalBytes <= 0L) {
                    setLabel("下载中");
                } else {
                    setLabel("下载中");
                }
            }

            private boolean isActiveListener() {
                BaseAdViewHolder current = holderRef.get();
                // True only while the holder is still reachable and this listener is the one last
                // stored for it in downloadListeners.
                return current != null && downloadListeners.get(current) == this;
            }

            private void setLabel(String text) {
                TextView target = viewRef.get();
                if (target != null) {
                    target.setText(text);
                }
            }

            // A paused download shows the continue label. Failed and idle states go back to the
            // download label, a finished download offers install, and an installed app offers
            // open.
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isActiveListener()) {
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
                if (!isActiveListener()) {
                    return;
                }
                setLabel("下载");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isActiveListener()) {
                    return;
                }
                setLabel("安装");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isActiveListener()) {
                    return;
                }
                setLabel("打开");
            }

            @Override
            public void onIdle() {
                if (!isActiveListener()) {
                    return;
                }
                setLabel("下载");
            }
        };
        ad.setDownloadListener(downloadListener);
        // Stored after setDownloadListener so this listener replaces any earlier one for the
        // holder and becomes the active one.
        downloadListeners.put(holder, downloadListener);
    }


    /**
     * Lazily creates the single renderer under a class lock; callers still need setContext before
     * rendering.
     */
    public static FeedAdRenderer2 getInstance() {
        synchronized (FeedAdRenderer2.class) {
            if (instance == null) {
                instance = new FeedAdRenderer2();
            }
        }
        return instance;
    }


    /**
     * Glide applies CenterCrop first and then RoundedCornerTransformAlt, so the corners are
     * rounded on the already cropped image.
     */
    private void loadImage(String url, ImageView view) {
        Glide.with(context).load(url).transform(
                new CenterCrop(context),
                new RoundedCornerTransformAlt(context)
        ).into(view);

    }

    /**
     * Shared pattern of the get*View methods: with no convertView, inflate the layout into
     * container without attaching it and cache its views in a new holder tag; otherwise reuse the
     * tag, which must be the same holder type. bindAd then runs and the images load. Here images
     * load only when the ad has at least three, and each one is skipped if null or invalid.
     */
    public View getGroupPicView(View convertView, ViewGroup container, int layout, @NonNull TTFeedAd ad, String adPosition) {
        GroupPicViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, container, false);
            holder = new GroupPicViewHolder();
            holder.clickIcon = convertView.findViewById(R.id.listItemClickIv);
            holder.title = convertView.findViewById(R.id.tv_listitem_ad_title);
            holder.description = convertView.findViewById(R.id.tv_listitem_ad_desc);
            holder.image1 = convertView.findViewById(R.id.iv_listitem_image1);
            holder.image2 = convertView.findViewById(R.id.iv_listitem_image2);
            holder.image3 = convertView.findViewById(R.id.iv_listitem_image3);
            holder.downloadText = convertView.findViewById(R.id.download_tv);
            convertView.setTag(holder);
        } else {
            holder = (GroupPicViewHolder) convertView.getTag();
        }
        bindAd(convertView, holder, ad, adPosition);

        if (ad.getImageList() != null && ad.getImageList().size() >= 3
        ) {
            TTImage image1 = ad.getImageList().get(0);
            TTImage image2 = ad.getImageList().get(1);
            TTImage image3 = ad.getImageList().get(2);

            if (image1 != null && image1.isValid()) {
                String url = image1.getImageUrl();
                loadImage(url, holder.image1);
            }
            if (image2 != null && image2.isValid()) {
                String url = image2.getImageUrl();
                loadImage(url, holder.image2);
            }
            if (image3 != null && image3.isValid()) {
                String url = image3.getImageUrl();
                loadImage(url, holder.image3);
            }
        }
        return convertView;
    }


    public View getLargePicView(View convertView, ViewGroup container, int layout, @NonNull TTFeedAd ad, String adPosition) {
        LargePicViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, container, false);
            holder = new LargePicViewHolder();
            holder.clickIcon = convertView.findViewById(R.id.listItemClickIv);
            holder.title = convertView.findViewById(R.id.tv_listitem_ad_title);
            holder.description = convertView.findViewById(R.id.tv_listitem_ad_desc);
            holder.image = convertView.findViewById(R.id.iv_listitem_image);
            // The image height is fixed at creation to the width left after 30dp of margins
            // divided by 1.78. For example, a 1080px screen at 3x density gives 1080 − 90 = 990,
            // and 990 / 1.78 ≈ 556px.
            int width = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(30.0F);
            int imageHeight = (int) (width / 1.78);
            ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            layoutParams.height = imageHeight;
            holder.image.setLayoutParams(layoutParams);
            holder.downloadText = convertView.findViewById(R.id.download_tv);
            convertView.setTag(holder);
        } else {
            holder = (LargePicViewHolder) convertView.getTag();
        }
        bindAd(convertView, holder, ad, adPosition);

        // Only the first image of the list is shown; a null or empty list leaves the image view as
        // it was.
        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            TTImage image = ad.getImageList().get(0);
            if (image != null && image.isValid()) {
                String url = image.getImageUrl();
                loadImage(url, holder.image);
            }

        }
        return convertView;
    }


    /**
     * Same flow as getLargePicView but without resizing, so the image view keeps its layout size.
     */
    public View getSmallPicView(View convertView, ViewGroup container, int layout, @NonNull TTFeedAd ad, String adPosition) {
        SmallPicViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, container, false);
            holder = new SmallPicViewHolder();
            holder.clickIcon = convertView.findViewById(R.id.listItemClickIv);
            holder.title = convertView.findViewById(R.id.tv_listitem_ad_title);
            holder.description = convertView.findViewById(R.id.tv_listitem_ad_desc);
            holder.image = convertView.findViewById(R.id.iv_listitem_image);
            holder.downloadText = convertView.findViewById(R.id.download_tv);
            convertView.setTag(holder);
        } else {
            holder = (SmallPicViewHolder) convertView.getTag();
        }
        bindAd(convertView, holder, ad, adPosition);
        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            TTImage image = ad.getImageList().get(0);
            if (image != null && image.isValid()) {
                String url = image.getImageUrl();
                loadImage(url, holder.image);
            }

        }
        return convertView;
    }



    /**
     * 视频广告View
     */
    public View getVideoView(View convertView, ViewGroup container, int layout, @NonNull TTFeedAd ad, String adPosition) {
        // Any exception while building or binding the row is printed, and the view as far as it
        // was built is returned.
        try {
            VideoViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layout, container, false);
                holder = new VideoViewHolder();

                holder.title = convertView.findViewById(R.id.tv_listitem_ad_title);
                holder.clickIcon = convertView.findViewById(R.id.listItemClickIv);
                holder.description = convertView.findViewById(R.id.tv_listitem_ad_desc);
                holder.videoContainer = convertView.findViewById(R.id.iv_listitem_video);
                holder.downloadText = convertView.findViewById(R.id.download_tv);
                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
            }
            bindAd(convertView, holder, ad, adPosition);
            if (holder.videoContainer != null) {
                View videoView = ad.getAdView();
                if (videoView != null) {
                    // The SDK's video view is attached only when it has no parent. The container
                    // is emptied first so it holds at most that one view, and a video view already
                    // attached elsewhere is left there.
                    if (videoView.getParent() == null) {
                        holder.videoContainer.removeAllViews();
                        holder.videoContainer.addView(videoView);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Must be set before rendering; NewsListAdapter calls it before each ad row.
     */
    public void setContext(Context context){
        this.context = context;
    }


    /**
     * 视图容器类；利用此类减少findViewById调用
     */
    public static class VideoViewHolder extends BaseAdViewHolder {

        /**
         * Receives the SDK-supplied video view in getVideoView.
         */
        FrameLayout videoContainer;

    }

    public static class SmallPicViewHolder extends BaseAdViewHolder {
        ImageView image;

    }

    public static class LargePicViewHolder extends BaseAdViewHolder {
        ImageView image;

    }

    public static class GroupPicViewHolder extends BaseAdViewHolder {
        ImageView image1, image2, image3;

    }

    /**
     * Fields shared by every ad layout and filled by bindAd; downloadText is also the label the
     * download listener rewrites.
     */
    public static class BaseAdViewHolder {
        TextView title;
        TextView description;
        ImageView clickIcon;
        TextView downloadText;

    }
}

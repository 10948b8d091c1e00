/*
 * A FrameLayout that shows a looping, self-advancing banner carousel with a row of dot indicators
 * under it. initData stores the items and calls initUI, which builds one dot per item, attaches
 * the pager and its adapter, and starts the timer. The adapter reports a very large page count, so
 * forward paging seems endless, and every page index maps back to an item by modulo. A Handler
 * message with what 0 moves the pager one page every three seconds and re-posts itself. The pager
 * pauses and resumes this through stopScroll and continueScroll, and detaching from the window
 * cancels it.
 */
package eltelor.android.view.widget;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.BannersTTAdsBean;
import eltelor.android.view.utils.CollectionUtils;
import query.core.ImageLoader2;

/**
 * 改变首页banner下面的轮播指示器
 */
public class HomeBannerView extends FrameLayout implements BannerViewpager.ScrollLockListener{
         private static final String TAG = "BannerView:";
         private BannerViewpager viewPager;
         /**
          * Banner items shared by the adapter, the page listener and the handler; null until
          * initData receives a non-empty list.
          */
         private List<BannersTTAdsBean> mData;
         /**
          * Indicator views in item order, so dot i belongs to mData item i; a fresh list is made
          * on each initData.
          */
         private List<View> bottomDots;
         private Context context;
         /**
          * Used only to load native ad images; content banners go through Glide.
          */
         ImageLoader2 mAQuery = new ImageLoader2(this);
         protected OnBannerClickListener onBannerClickListener;
         //创建handler
         private Handler mHandler = new Handler() {
             @Override
             public void handleMessage(Message msg) {
                 super.handleMessage(msg);
                 //当handler发送的消息3秒执行轮播图切换功能
                 if (mHandler.hasMessages(0)) {
                     mHandler.removeMessages(0);
                 }
                 // With no data the chain ends here and nothing more is posted.
                 if (mData != null && mData.size() > 0) {
                     // Going to current+1 relies on the adapter's huge count; with 3 items, page 4
                     // shows item 4 % 3 = 1.
                     viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                     mHandler.sendEmptyMessageDelayed(0, 3 * 1000); // 发延迟，3s后执行
                 }
             }
         };
         public HomeBannerView(Context context) {
             this(context, null);
         }

         public HomeBannerView(Context context, AttributeSet attrs) {
             this(context, attrs, 0);
         }

         /**
          * Only keeps the context; no child views exist until initData runs.
          */
         public HomeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
             super(context, attrs, defStyleAttr);
             this.context = context;
         }

         /**
          * Needs mData non-empty and bottomDots freshly created, which initData ensures before
          * calling.
          */
         private void initUI(final Context context) {
             //初始化资源文件，和适配器
             View bannerView = LayoutInflater.from(context).inflate(R.layout.layout_indicatorview, this, true);
             LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
             for (int i = 0; i < mData.size(); i++) {
                 ImageView view = new ImageView(context);
                 view.setId(i);
                 view.setBackgroundResource(i == 0 ? R.drawable.icon_banner_select : R.drawable.icon_banner_unselect);
                 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                         ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                 // Spacing goes only between neighbours: the first dot has no left margin and the
                 // last no right one, so 3 dots leave two gaps of 20 px each.
                 if (i != 0)
                     params.leftMargin = 10;
                 if (i != mData.size() - 1)
                     params.rightMargin = 10;
                 dotLayout.addView(view, params);
                  //将点点加入到ViewGroup中
                 bottomDots.add(view);//将点加入到View集合中
             }

             viewPager = (BannerViewpager) bannerView.findViewById(R.id.viewpager);
             viewPager.setStopScroll(this);
             ViewPagerAdapter adapter = new ViewPagerAdapter();
             viewPager.setAdapter(adapter);
             //设置适配器
             viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                 // Captured once when the listener is created; later changes to mData's size do
                 // not update it.
                 final int dotCount = mData == null ? 0 : mData.size();

                 @Override
                 public void onPageSelected(int position) {
                     //在position位置的小圆点显示为选中状态，其余的为未选中状态
                     for (int i = 0; i < dotCount; i++) {
                         // The page index is reduced to an item index; page 7 with 3 dots selects
                         // dot 1.
                         bottomDots.get(i).setBackgroundResource(i == (position%dotCount) ? R.drawable.icon_banner_select : R.drawable.icon_banner_unselect);
                     }
                 }
                 @Override
                 public void onPageScrolled(int arg0, float arg1, int arg2) {
                 }
                 @Override
                 public void onPageScrollStateChanged(int arg0) {
                 }
             });
             // First automatic advance comes 3 s after setup.
             if (mHandler != null){
                 mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
             }
         }

         @Override
    public void continueScroll() {
        mHandler.sendEmptyMessageDelayed(0, 3 * 1000);
    }
    /**
     * Null or empty input is ignored and the current banners stay. The first call keeps the
     * caller's list itself; later calls clear that same list and refill it from the new data.
     */
    public void initData(List<BannersTTAdsBean> data){
             if (data == null || data.size() == 0)
                 return;
             Logger.logError("BannerView:" + data.toString());
            //初始化数据
             if (mData != null) {
                 mData.clear();
                 mData.addAll(data);
             } else {
                 mData = data;
             }
            bottomDots = new ArrayList<>();
            initUI(context);
         }
         @Override
    public void onDetachedFromWindow() {
        Logger.logError(TAG + "onDetachedFromWindow");
        super.onDetachedFromWindow();
         stopPlay();
    }

         /**
          * 由于适配器是无限大，所以需要自己处理一下下标
          */
         private final class ViewPagerAdapter extends PagerAdapter {
             private static final int LOOP_COUNT = 10000000;

             @Override
             public int getCount() {
                 if (mData == null) {
                     return 0;
                 }
                 // For example 3 items give 30,000,000 pages, while 1 item gives 1.
                 return mData.size() == 1 ? 1 : LOOP_COUNT * mData.size();
             }

             @Override
             public Object instantiateItem(final ViewGroup container, int position1) {
                final int
                        position = position1 % mData.size();
                 if (!CollectionUtils.isEmpty(mData)) {
                     View imageLayout = LayoutInflater.from(context).inflate(R.layout.layout_img, null);
                    ImageView imageView = (ImageView) imageLayout.findViewById(R.id.bg_image);
                    LinearLayout imageLl = (LinearLayout) imageLayout.findViewById(R.id.imageLl);
                    try {
                        if (mData.get(position).getHomeCommonModel() != null){
                            String imgUrl =  mData.get(position).getHomeCommonModel().iphoneImgUrl;
                            if (context != null && !StringUtils.isEmpty(imgUrl)) {
                                // URLs containing "gif" use the RoundedCornerTransform constructor
                                // with the extra argument 7; all others use the one-argument form.
                                if (imgUrl.contains("gif")) {
                                    Glide.with(context).load(imgUrl).centerCrop().transform(new RoundedCornerTransform(context, 7)).into(imageView);
                                }else{
                                    Glide.with(context).load(imgUrl).centerCrop().transform(new RoundedCornerTransform(context)).into(imageView);
                                }
                                // Attached only when an image URL exists; a tap does nothing
                                // unless a banner click listener is set.
                                imageLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (onBannerClickListener != null){
                                            onBannerClickListener.onBannerClick(mData.get(position).getHomeCommonModel().absoluteUrl);
                                            // After the callback, the click is reported to three
                                            // trackers keyed by the item's pageId.
                                            EventTracker.sendEvent(HomeBannerView.this.getContext(), mData.get(position).getHomeCommonModel().pageId);
                                            EventTracker2.reportEvent( mData.get(position).getHomeCommonModel().pageId, "10000");
                                            SensorsTracker.trackHomeAdClick(mData.get(position).getHomeCommonModel());
                                        }
                                    }
                                });
                            }
                        } else if (context != null && mData.get(position).getTtNativeAd() != null){
                            TTNativeAd ad = mData.get(position).getTtNativeAd();
                            if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                                TTImage image = ad.getImageList().get(0);
                                if (image != null && image.isValid()) {
                                    mAQuery.target(imageView).loadImage(image.getImageUrl());
                                }
                            }
                            //可以被点击的view
                            List<View> clickViews = new ArrayList<>();
                            // The same layout serves as both click view and creative view, so the
                            // SDK handles taps anywhere on it; the interaction callbacks are
                            // empty.
                            clickViews.add(imageLl);
                            //触发创意广告的view（点击下载或拨打电话）
                            List<View> creativeViews = new ArrayList<>();
                            creativeViews.add(imageLl);
                            ad.registerViewForInteraction(imageLl, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, TTNativeAd ad) {

                                }

                                @Override
                                public void onAdCreativeClick(View view, TTNativeAd ad) {

                                }

                                @Override
                                public void onAdShow(TTNativeAd ad) {

                                }
                            });
                        }
                        // Reached only when every step above succeeded.
                        container.addView(imageLayout);
                    }catch (Exception e){
                        e.printStackTrace();
                        // On any exception, a new empty ImageView is returned as the page object.
                        return new ImageView(context);
                    }
                     return imageLayout;
                 }
                 return null;
             }

             @Override
             public boolean isViewFromObject(View view, Object object) {
                 // Identity match, since instantiateItem returns the page view as its key.
                 return view == object;
             }

             @Override
             public void destroyItem(View container, int position, Object object) {
                 ((ViewPager) container).removeView((View) object);
             }
        }
         //点击回调处理
      public interface OnBannerClickListener{
        void onBannerClick(String url);
      }

      public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        this.onBannerClickListener = onBannerClickListener;
      }

    /**
     * removeCallbacksAndMessages(null) drops every pending message and runnable, including the
     * what 0 ticks.
     */
    public void stopPlay() {
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    @Override
    public void stopScroll() {
          if (mHandler != null) {
              mHandler.removeMessages(0);
              mHandler.removeCallbacksAndMessages(null);
          }
    }

    /**
     * 一条banner：图片、顺序、跳转地址、页面id、是否用webview打开
     */
    public static class BannerData {
        public String imgUrl;
        public int sequence;
        public String url;
        public String pageId;
        public int webviewFlag;
    }
}

/*
 * Shows a list of images, passed as the "data" intent extra, in a swipeable pager of zoomable
 * PhotoViews, starting at the "index" extra. onCreate runs initViews, bindClickListeners, initData
 * and updateIndicator in that order, and initData needs the pager that initViews finds. Each page
 * loads its image through ImageLoader with one shared listener, which turns the finished bitmap
 * into a small compressed string in smallBitmapString. The use-photos button hands that string and
 * the "imageUri" extra to GlobalImageHandler after closing the photographing activities. Pages
 * also record a saved copy in CarAccidentPlugin.pendingImageIds, and business type 2 swaps the
 * camera controls for a page counter.
 */
package eltelor.android.view.h5.widget.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseActivity;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.plugin.CarAccidentPlugin;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.image.model.ImageInfo;
import eltelor.android.view.imagepicker.GlobalImageHandler;
import eltelor.android.view.model.CarAccUploadViewModel;
import eltelor.android.view.h5.util.BitmapUtil;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.DensityUtils;
import eltelor.android.view.utils.Md5Util;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 新版的查看大图页。
 */
public class LCPreviewImageActivity extends BaseFragmentActivityForMW {
    private Activity activity;
    private ViewPager viewPager;
    private PreviewPagerAdapter adapter;
    /**
     * Read from the "data" extra; the adapter's count comes from this list, so the adapter is only
     * created when it holds at least one item.
     */
    private ArrayList<ImageInfo> imageInfos;//准备显示的图片组
    /**
     * Starting page, taken from the "index" extra and clamped in initData.
     */
    private int currentIndex = 0; //第一次需要显示的图片目标。

    private RelativeLayout usePhotosLayout;
    private RelativeLayout takePhotoLayout;
    private TextView remakeButton; //重拍
    private TextView usePhotosButton;//使用照片
    /**
     * Reassigned by every instantiateItem call, so it refers to the progress bar of whichever page
     * was inflated last, not necessarily the visible one.
     */
    private ProgressBar loadingProgress;
    private PhotoView photoView;
    /**
     * Set by the shared listener from whichever load completed last; the use-photos button stays
     * inert while this is empty.
     */
    private String smallBitmapString;
    /**
     * Comes from the "imageUri" intent extra, not from the pager, and is the path returned to
     * GlobalImageHandler.
     */
    private String imageUri;
    /**
     * One instance serves every page, so its callbacks update the shared fields above.
     */
    private ImageLoadingListener imageLoadingListener = new PreviewImageLoadingListener();
    private TextView positionText;
    /**
     * Read from the "buinessType" extra; 2 selects the counter layout, counter updates and the
     * delete notice on back.
     */
    private int  businessType=0;

    private class PreviewImageLoadingListener extends SimpleImageLoadingListener {
        /**
         * Synchronized wrapper; the contains check below keeps each URL at most once.
         */
        final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (null != loadingProgress) {
                if (View.GONE == loadingProgress.getVisibility()){
                    loadingProgress.setVisibility(View.GONE);
                }else {
                    loadingProgress.setVisibility(View.GONE);
                }

            }
            // A new two-second timer starts on every load start; each one-second tick and the
            // finish hide the progress bar again.
            CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {
                    if (null != loadingProgress) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }

                public void onFinish() {
                    if (null != loadingProgress) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }

            };
            countDownTimer.start();
            // Blocks the use-photos layout while a load runs; onLoadingComplete and
            // onLoadingFailed make it clickable again.
            if (null != usePhotosLayout && usePhotosLayout.getVisibility() == View.VISIBLE) {
                usePhotosLayout.setClickable(false);

            }

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (null != loadingProgress) {
                loadingProgress.setVisibility(View.GONE);
            }
            super.onLoadingCancelled(imageUri, view);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedBitmap) {
            if (null != loadingProgress) {
                loadingProgress.setVisibility(View.GONE);
            }
            // The thumbnail is scaled to a 200dp box and compressed at quality 70 on the UI
            // thread, so when this callback runs elsewhere smallBitmapString can be filled after
            // the method returns.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Bitmap bitmap = BitmapUtil.scaleBitmap(loadedBitmap, DensityUtils.dp2px(200.0F), DensityUtils.dp2px(200.0F));
                    smallBitmapString = BitmapUtil.bitmapToString(bitmap, 70);
                    if (null != loadingProgress) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }
            });
            if (loadedBitmap != null) {
                // The view is the PhotoView passed to displayImage in instantiateItem, so the cast
                // holds for these loads.
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(loadedBitmap);
                if (null != loadingProgress) {
                    loadingProgress.setVisibility(View.GONE);
                }
                if (!loadedUrls.contains(imageUri)) {
                    loadedUrls.add(imageUri);
                }
            }
            if (null != usePhotosLayout && usePhotosLayout.getVisibility() == View.VISIBLE) {
                usePhotosLayout.setClickable(true);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            loadingProgress.setVisibility(View.GONE);
            if (null != usePhotosLayout && usePhotosLayout.getVisibility() == View.VISIBLE) {
                usePhotosLayout.setClickable(true);

            }
        }
    }

    /**
     * 退出 LCPhotographActivity  和A_camera 和 LCPreviewImageActivity
     */
    private void finishAllActivities() {
        // BaseApplication keeps references to the photographing activities; each may be null when
        // it is not open, and this activity closes last.
        BaseActivity activity1 = BaseApplication.getInstance().getPhotographActivity();
        if (activity1 != null) {
            activity1.finish();
        }
        BaseActivity activity2 = BaseApplication.getInstance().getNewPhotographActivity();
        if (activity2 != null) {
            activity2.finish();
        }
        finish();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // With a null or empty list nothing below runs, so no adapter is set and the pager stays
        // blank.
        imageInfos = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("data");
        int index = getIntent().getIntExtra("index", 0);
        if (null != imageInfos && imageInfos.size() > 0) {
            // Only an index above the size is replaced; with 3 images an index of 5 becomes 2,
            // while 0 to 3 pass through.
            currentIndex = (index > imageInfos.size()) ? imageInfos.size() - 1 : index;

            businessType = getIntent().getIntExtra("buinessType",0);
            imageUri = getIntent().getStringExtra("imageUri");
            adapter = new PreviewPagerAdapter(this);
            viewPager.setAdapter(adapter);
            // Keeping as many offscreen pages as there are images makes the pager create every
            // page up front and never destroy them while the list is unchanged.
            viewPager.setOffscreenPageLimit(imageInfos.size());
            viewPager.setCurrentItem(currentIndex);
            if(businessType==2) {
                // Only type 2 shows the counter, so only then is the page-change listener added.
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }
                    @Override
                    public void onPageSelected(int position) {
                        //页面选择
                        if(null!=positionText && positionText.getVisibility() == View.VISIBLE){
                            if(CollectionUtils.isNotEmpty(imageInfos)) {
                                // Positions are zero-based, so position 0 of 3 images shows "1/3".
                                String text=String.valueOf((position + 1) + "/" + imageInfos.size());
                                positionText.setText(text);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     *  初始化监听
     */
    public void bindClickListeners() {
        remakeButton.setOnClickListener(new View.OnClickListener() {//重拍
            @Override
            public void onClick(View arg0) {
                // Closes only this preview, leaving the camera activities open.
                finish();
            }
        });
        usePhotosButton.setOnClickListener(new View.OnClickListener() {//使用照片按钮
            @Override
            public void onClick(View arg0) {
                Logger.logError("CameraManager  processPhotoItemuri.getPath() : " + imageUri);
                // Nothing happens until a load has produced the thumbnail string and an image path
                // was passed in.
                if (StringUtils.isEmpty(imageUri) || StringUtils.isEmpty(smallBitmapString)) {

                } else {
                    Logger.logError(" LCPreviewImageActivity 1    smallBimapString " + smallBitmapString);
                    // The camera activities and this one are finished before the picked image is
                    // handed back.
                    finishAllActivities();
                    if (!StringUtils.isEmpty(smallBitmapString)) {
                        try {
                            // Returns the path together with the compressed thumbnail string; any
                            // exception is printed and swallowed.
                            GlobalImageHandler.getInstance().returnPickedImage(imageUri, smallBitmapString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        BitmapUtil.loadBitmap(activity, Uri.parse(BitmapUtil.getLocalPath(imageUri)), new BitmapUtil.LoadCallback() {
                            @Override
                            public void onLoaded(String imageMd5, CarAccUploadViewModel model) {
                                if (!StringUtils.isEmpty(imageMd5) && !StringUtils.isEmpty(imageMd5)) {
                                    GlobalImageHandler.getInstance().returnPickedImage(imageUri, imageMd5);
                                }
                            }
                        }, null);
                    }
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        // The layout must declare a HackyViewPager with this id, or the cast fails.
        viewPager = (HackyViewPager) findViewById(R.id.bi_viewpager);
        usePhotosLayout = (RelativeLayout) findViewById(R.id.photograph_usephotos_layout);
        takePhotoLayout = (RelativeLayout) findViewById(R.id.take_photo_layout);
        remakeButton = (TextView) findViewById(R.id.remake_back);
        usePhotosButton = (TextView) findViewById(R.id.usephotos);
        positionText = (TextView)findViewById(R.id.currentPosText);
    }

    /**
     * 业务类型为2时隐藏拍照布局并显示页码（没有图片时隐藏使用照片布局），
     * 否则显示拍照布局
     */
    protected void updateIndicator() {
        // Runs after initData, so businessType and currentIndex are already set.
        if(businessType==2) {
            takePhotoLayout.setVisibility(View.GONE);
            if(null!=positionText){
                // With no images the use-photos layout is hidden instead; none of this runs when
                // the counter view is missing.
                if (CollectionUtils.isEmpty(imageInfos)) {
                    usePhotosLayout.setVisibility(View.GONE);
                } else {
                    // With currentIndex 1 and 4 images this shows "2/4".
                    String text = String.valueOf((currentIndex + 1)+"/"+imageInfos.size());
                    positionText.setText(text);
                    positionText.setVisibility(View.VISIBLE);
                }
            }
        }else {
            takePhotoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 进入入口
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up its children.
        setContentView(R.layout.activity_preview_browseimage);
        // Kept so the inner classes can post to the UI thread and pass a context to BitmapUtil.
        activity = this;
        initViews();
        bindClickListeners();
        initData();
        updateIndicator();
    }

    /**
     * 附加图片数据。设置网络地址
     */
    private class PreviewPagerAdapter extends PagerAdapter {
        /**
         * Built once from the activity's context and reused for every page.
         */
        private LayoutInflater inflater;

        PreviewPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed from the container, matching the view returned by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Safe to call only while imageInfos is non-null, which initData ensures before
            // creating this adapter.
            return imageInfos.size();
        }

        @Override
        public View instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_preview_browseimage, view, false);
            // Overwrites the shared photoView and loadingProgress fields with this page's views.
            photoView = (PhotoView) imageLayout.findViewById(R.id.image);
            loadingProgress = (ProgressBar) imageLayout.findViewById(R.id.loading);
            loadingProgress.setVisibility(View.GONE);
            // Disabled until the shared listener reports completion or failure for a load.
            if (null != usePhotosLayout && usePhotosLayout.getVisibility() == View.VISIBLE) {
                usePhotosLayout.setClickable(false);
            }

            try {
                final String imageUrl = imageInfos.get(position).url;
                // Loads the local form of the URL into this page's PhotoView with default options
                // and the shared listener.
                ImageLoader.getInstance().displayImage(BitmapUtil.getLocalPath(imageUrl), photoView, null, imageLoadingListener);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 以业务类型和图片地址摘要为键缓存图片数据
                            CarAccidentPlugin carAccidentPlugin = CarAccidentPlugin.getInstance();
                            Hashtable<String, String> hashTable = carAccidentPlugin.pendingImageIds;
                            // The key joins the plugin's image type and the MD5 of the local path,
                            // so the same picture under another type gets a separate key.
                            String ref = carAccidentPlugin.imageType + "_" + Md5Util.bytesMd5(BitmapUtil.getLocalPath(imageUrl).getBytes());
                            // A saved copy is only made when the table exists and lacks this key.
                            if (hashTable != null && !hashTable.containsKey(ref)){
                                BitmapUtil.loadBitmap(activity,Uri.parse(BitmapUtil.getLocalPath(imageUrl)), new BitmapUtil.LoadCallback() {
                                    @Override
                                    public void onLoaded(String savedPath, CarAccUploadViewModel model) {
                                        if(!StringUtils.isEmpty(savedPath)){
                                            //更新hash表数据
                                            CarAccidentPlugin carAccidentPlugin = CarAccidentPlugin.getInstance();
                                            Hashtable<String, String> hashTable = carAccidentPlugin.pendingImageIds;
                                            // The key is rebuilt in the callback from the same
                                            // inputs, and the plugin's imageType is read again at
                                            // that later point.
                                            String ref = carAccidentPlugin.imageType + "_" + Md5Util.bytesMd5(BitmapUtil.getLocalPath(imageUrl).getBytes());
                                            // Both branches empty the table and store only this
                                            // key, so pendingImageIds ends up with one entry: the
                                            // latest page saved.
                                            if (hashTable != null && !hashTable.containsKey(ref)) {
                                                hashTable.clear();
                                                hashTable.put(ref, savedPath);
                                            }else if(hashTable != null && hashTable.containsKey(ref)){
                                                hashTable.clear();
                                                hashTable.put(ref, savedPath);
                                            }
                                        }
                                    }
                                }, null);
                            }
                        } catch (Exception e) {
                            // Errors while caching are printed and ignored, so the page still
                            // shows its image.
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A single tap anywhere on the photo closes the preview.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    try {
                        if (null != viewPager){
                            viewPager.setVisibility(View.VISIBLE);
                        }
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // A long press also closes the preview; returning false reports the event as not
            // consumed.
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        if (null != viewPager){
                            viewPager.setVisibility(View.VISIBLE);
                        }
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            // Pages fill the pager; FILL_PARENT is the older name of MATCH_PARENT.
            view.addView(imageLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the inflated layout itself, so identity comparison is enough.
            return view == object;
        }
    }

    /**
     * 处理返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For type 2 the plugin is told about the deletion before leaving; if onBackPressed
        // throws, finish closes the activity anyway.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (businessType == 2) {
                CarAccidentPlugin.getInstance().notifyDeleteResult();
            }
            try {
                onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
        // True is returned for every key, so no key event reaches the superclass handler.
        return true;
    }
}

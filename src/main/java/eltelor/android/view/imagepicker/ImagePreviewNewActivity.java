/*
 * Shows a full-screen, black-backed pager of network images. The images come from the URL list in
 * the launching intent. Each page is a zoomable PhotoView that Glide fills, and a white
 * "current/total" label sits at the top. onCreate builds every view in code and attaches the inner
 * adapter, which reads the same imageUrls list. A page-change listener keeps the label in step
 * with the pager, and a single tap on any image finishes the activity.
 */
package eltelor.android.view.imagepicker;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import eltelor.android.view.base.BaseFragmentActivityForMW;
import eltelor.android.view.h5.widget.image.HackyViewPager;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看网络大图：左右滑动切换，可缩放，单击关闭
 */
public class ImagePreviewNewActivity extends BaseFragmentActivityForMW {
    public static final String EXTRA_IMAGE_URL_LIST = "extra_image_url_list";
    public static final String EXTRA_IMAGE_POSITION = "extra_image_position";

    private ArrayList<String> imageUrls;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URL_LIST);
        // A missing extra becomes an empty list, so getCount and updateIndicator never see null.
        // The pager then has no pages and the label stays blank.
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        int position = getIntent().getIntExtra(EXTRA_IMAGE_POSITION, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        HackyViewPager pager = new HackyViewPager(this);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the pager fills the frame and the label
        // only takes its text size.
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setPadding(0, 40, 0, 0);
        root.addView(indicator, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        pager.setAdapter(new PreviewAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        // An out-of-range position is ignored and the pager stays on item 0. For example, position
        // 5 with three URLs opens on the first image.
        if (position >= 0 && position < imageUrls.size()) {
            pager.setCurrentItem(position);
        }
        // Sets the label for the first page directly and reads the pager's actual item, so the
        // ignored-position case also shows "1/n".
        updateIndicator(pager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        // Positions are zero-based. Position 0 of three URLs shows "1/3".
        indicator.setText(imageUrls.isEmpty() ? "" : (position + 1) + "/" + imageUrls.size());
    }

    private class PreviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new PhotoView, and that view is also the page key returned to the
            // pager. This is why isViewFromObject compares the two with == and destroyItem removes
            // the object as a View.
            PhotoView photoView = new PhotoView(ImagePreviewNewActivity.this);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });
            Glide.with(ImagePreviewNewActivity.this).load(imageUrls.get(position)).into(photoView);
            container.addView(photoView, new ViewGroup.LayoutParams(-1, -1));
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

/*
 * Lays out a feed ad with the title on top, a row of three equal image views beneath it, and the
 * description and ad label below the images. initViews appends the three image views after the
 * base setup. computeSize fills totalWidth and totalHeight from the children's widths and a fixed
 * 112dp image height. computeLayout writes left, top, right and bottom values for the title,
 * description, label and each image into inherited fields. computeLayout reads the measured
 * heights of the title, description and label, so those children need to be measured before it
 * runs.
 */
package cn.veltelio.ad.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.veltelio.FeedAdView;
import cn.veltelio.MWImageView;
import cn.veltelio.common.util.DensityUtils;

/**
 * 三图
 */
public class AdViewWith3Pic extends FeedAdView {
    public AdViewWith3Pic(Context context) {
        super(context);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        super.initViews();
        // All three images get the same MarginLayoutParams instance, which has wrap-content size
        // and zero margins.
        imageView0 = new MWImageView(getContext());
        imageView1 = new MWImageView(getContext());
        imageView2 = new MWImageView(getContext());

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(layoutParams);

        addView(imageView0, param);
        addView(imageView1, param);
        addView(imageView2, param);
    }

    public AdViewWith3Pic(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdViewWith3Pic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * 计算子View的位置
     *
     * @param l 左位置
     * @param t 上位置
     * @param r 右位置
     * @param b 下位置
     */
    @Override
    public void computeLayout(int l, int t, int r, int b){
        // This is the inner height after vertical padding. It is compared with 300dp to decide
        // whether the parent's exact height may drive the image size.
        int visibleHeight = b - t - getPaddingTop() - getPaddingBottom();
        int imgWidth;
        int imgHeight;
        int screenWidth = r - l;
        int maxHeight = DensityUtils.dpToPx(getContext(), 250 + 50);
        // With an exact height no taller than 300dp, the images fill the height left over after
        // the title and description, and each takes a third of the inner width. Otherwise every
        // image falls back to a fixed 112dp square.
        if (measureMode == MeasureSpec.EXACTLY && visibleHeight <= maxHeight) {
            imgHeight = visibleHeight - titleView.getMeasuredHeight() - descView.getMeasuredHeight();
            imgWidth = (screenWidth - getPaddingLeft() - getPaddingRight()) / 3;
            imageWidth = imgWidth;
            Log.i("FeedAdView", "imgHeight1:"
                    + imgHeight + ",temHeight:" + visibleHeight + ",title.getHeight():" + titleView.getHeight() + ",title.getMeasuredHeight():" + titleView
                    .getMeasuredHeight());
        } else {
            imgHeight = DensityUtils.dpToPx(getContext(), 112);
            imgWidth = DensityUtils.dpToPx(getContext(), 112);
            imageWidth = imgWidth;
            Log.i("FeedAdView", "imgHeight2:" + imgHeight);
        }

        // The gap unit is the width left over by the three images, split into eighths. The first
        // image and the title start three gaps in, and one gap separates neighboring images.
        // Example: width 1080px with images 300px wide gives a gap of 22, so the images span
        // 66–366, 388–688 and 710–1010, leaving 70px on the right.
        int left_img_right = (screenWidth - imageWidth * 3) / 8;
        titleLeft = left_img_right * 3;// 标题的左位置
        titleTop = getPaddingTop();
        titleRight = r - l;
        titleBottom = titleTop + titleView.getMeasuredHeight();  // 标题的下位置

        descLeft = titleLeft;
        // The description and the label share a top edge below the images. The view's top padding
        // is added once between the title and the images and again between the images and this
        // row.
        descTop = titleBottom + getPaddingTop() + imgHeight + getPaddingTop();
        descBottom = descTop + descView.getMeasuredHeight(); // 描述的下位置

        // 广告
        adLabelTop = titleBottom + getPaddingTop() + imgHeight + getPaddingTop();
        adLabelBottom = adLabelTop + adLabelView.getMeasuredHeight();
        // The label's right edge sits inside the view's right padding plus twice the label's own
        // right padding. Its left edge then subtracts the measured text width and the label's
        // horizontal padding.
        adLabelRight = titleRight - getPaddingRight() - adLabelView.getPaddingRight() * 2;
        float ad = adLabelView.getPaint().measureText(adLabelView.getText().toString());
        adLabelLeft = (int) (adLabelRight - ad - adLabelView.getPaddingRight() - adLabelView.getPaddingLeft());

        // The description ends just left of the ad label, separated by the view's and the
        // description's right padding.
        descRight = adLabelLeft - getPaddingRight() - descView.getPaddingRight();

        img0Left = titleLeft; // 第一张图片的左位置
        img0Top = titleBottom + getPaddingTop();  // top
        img0Right = img0Left + imageWidth; // 第一张图片的右位置
        img0Bottom = img0Top + imgHeight; // 第一张图片的下位置

        // Each image's bottom padding is set to the view's top padding during layout.
        imageView0.setPadding(0, 0, 0, getPaddingTop());

        img1Left = img0Left + imageWidth + left_img_right;
        img1Top = img0Top;
        img1Right = img1Left + imageWidth;
        img1Bottom = img1Top + imgHeight;
        imageView1.setPadding(0, 0, 0, getPaddingTop());

        img2Left = img1Right + left_img_right;
        img2Top = img0Top;
        img2Right = img2Left + imageWidth;
        img2Bottom = img1Top + imgHeight;
        imageView2.setPadding(0, 0, 0, getPaddingTop());

    }

    /**
     * 三图测量view的宽高
     *
     * @param widthMeasureSpec  宽度测量规格
     * @param heightMeasureSpec 高度测量规格
     */
    @Override
    public void computeSize(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the sum of the measured widths plus margins of every visible child, as if they
        // sat side by side. Height is built from fixed parts instead of the children's heights.
        totalWidth = 0;
        totalHeight = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                totalWidth += child.getMeasuredWidth() + layoutParams.leftMargin
                        + layoutParams.rightMargin;
            }
        }
        totalWidth = totalWidth + getPaddingLeft() + getPaddingRight();
        // Height adds the fixed 112dp image row and the image's padding, the title and description
        // heights with their padding, and the view's vertical padding twice.
        totalHeight += DensityUtils.dpToPx(getContext(), 112) + imageView0.getPaddingTop() + imageView0.getPaddingBottom();
        totalHeight = totalHeight + titleView.getMeasuredHeight() + titleView.getPaddingTop() + titleView.getPaddingBottom();
        totalHeight = totalHeight + descView.getMeasuredHeight() + descView.getPaddingTop() + descView.getPaddingBottom();
        totalHeight = totalHeight + getPaddingTop() + getPaddingBottom() + getPaddingTop() + getPaddingBottom();
    }
}

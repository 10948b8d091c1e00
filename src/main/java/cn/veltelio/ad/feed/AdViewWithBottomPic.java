/*
 * Lays out a feed ad with the title on top, one full-width image beneath it, and a row holding the
 * description and ad label under the image. initViews appends the single image view. computeSize
 * fills totalWidth and totalHeight from the children's widths and a fixed 120dp image height.
 * computeLayout writes coordinates for each child into inherited fields. The positions stack top
 * to bottom, each taken from the bottom of the previous child, so changing one height shifts
 * everything below it.
 */
package cn.veltelio.ad.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.veltelio.FeedAdView;
import cn.veltelio.MWImageView;
import cn.veltelio.common.util.DensityUtils;

/**
 * 底部单图
 */
public class AdViewWithBottomPic extends FeedAdView {
    public AdViewWithBottomPic(Context context) {
        super(context);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        super.initViews();
        imageView0 = new MWImageView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(layoutParams);

        addView(imageView0, param);
    }

    public AdViewWithBottomPic(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdViewWithBottomPic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void computeLayout(int l, int t, int r, int b) {
        // This is the inner height after vertical padding. It is compared with 300dp to choose how
        // tall the image is.
        int visibleHeight = b - t - this.getPaddingTop() - this.getPaddingBottom();
        int imgWidth;
        int imgHeight;
        int maxHeight = DensityUtils.dpToPx(this.getContext(), 250 + 50);
        DensityUtils.dpToPx(this.getContext(), 200);
        // With an exact height up to 300dp, the image takes the height left after the title and
        // description; otherwise it is a fixed 120dp tall. In both cases it spans the full inner
        // width, e.g. 1080px wide with 30px side padding gives 1020px.
        if (measureMode == MeasureSpec.EXACTLY && visibleHeight <= maxHeight) {
            imgHeight = visibleHeight - titleView.getMeasuredHeight() - descView.getMeasuredHeight();
            imgWidth = r - l - this.getPaddingLeft() - this.getPaddingRight();
            imageWidth = imgWidth;
            Log.i("FeedAdView", "imgHeight1:"
                    + imgHeight + ",temHeight:" + visibleHeight + ",title.getHeight():" + titleView.getHeight() + ",title.getMeasuredHeight():" + titleView
                    .getMeasuredHeight());
        } else {
            imgHeight = DensityUtils.dpToPx(this.getContext(), 120);
            imgWidth = r - l - this.getPaddingLeft() - this.getPaddingRight();
            imageWidth = imgWidth;
            Log.i("FeedAdView", "imgHeight2:" + imgHeight);
        }

        // 标题
        titleLeft = this.getPaddingLeft();
        // The title spans from the left padding to the view's full right edge; the right padding
        // is not subtracted.
        titleTop = this.getPaddingTop();
        titleRight = r - l;
        titleBottom = titleTop + titleView.getMeasuredHeight();  // 标题的下位置

        // top
        img0Left = this.getPaddingLeft();
        // The image begins one top-padding gap below the title. Its bottom adds the view's bottom
        // padding after the image height, so the gap before the text row is the bottom padding
        // plus the top padding.
        img0Top = titleBottom + getPaddingTop(); // top
        img0Right = img0Left + imageWidth; // 图片的右位置

        // bottom
        img0Bottom = img0Top + imgHeight + this.getPaddingBottom(); // 图片的下位置
        // FIT_XY stretches the bitmap to the computed box, so the image distorts when its aspect
        // ratio differs from that full-width box.
        imageView0.setScaleType(ImageView.ScaleType.FIT_XY);

        // 广告
        adLabelTop = img0Bottom + getPaddingTop();
        // The ad label and the description share a top edge one top-padding gap below the image.
        adLabelBottom = adLabelTop + adLabelView.getMeasuredHeight();
        // Example: view width 1080, padding 30, label padding 10 and text width 60 give a label
        // right edge of 1080-30-20=1030 and a left edge of 1030-60-10-10=950.
        adLabelRight = r - l - this.getPaddingRight() - adLabelView.getPaddingRight() * 2;
        float ad = adLabelView.getPaint().measureText(adLabelView.getText().toString());
        adLabelLeft = (int) (adLabelRight - ad - adLabelView.getPaddingRight() - adLabelView.getPaddingLeft());

        // 内容
        descLeft = titleLeft;
        descTop = img0Bottom + getPaddingTop();

        // bottom view
        descBottom = descTop + descView.getMeasuredHeight();

        // The description ends left of the label, separated by the view's and the description's
        // right padding.
        descRight = adLabelLeft - getPaddingRight() - descView.getPaddingRight();

    }


    @Override
    public void computeSize(int widthMeasureSpec, int heightMeasureSpec) {
        // Width sums the measured widths plus margins of all visible children. Height uses the
        // fixed 120dp image instead of the image's measured height.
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
        // Height adds the 120dp image with the bottom padding and the image's padding, the title
        // and description with their padding, and the view's vertical padding twice.
        totalHeight += DensityUtils.dpToPx(getContext(), 120) + getPaddingBottom() + imageView0.getPaddingTop() + imageView0.getPaddingBottom();
        totalHeight = totalHeight + titleView.getMeasuredHeight() + titleView.getPaddingTop() + titleView.getPaddingBottom();
        totalHeight = totalHeight + descView.getMeasuredHeight() + descView.getPaddingTop() + descView.getPaddingBottom();
        totalHeight = totalHeight + getPaddingTop() + getPaddingBottom() + getPaddingTop() + getPaddingBottom();
    }
}

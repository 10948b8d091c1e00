/*
 * Feed ad layout with one square image on the right, the title at the top left, and the
 * description and ad label along the image's bottom edge. computeSize measures every child but
 * fixes the height at 120dp plus padding. computeLayout sizes the image from the real height when
 * the parent forced an exact one, then positions the text around it.
 */
package cn.veltelio.ad.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.veltelio.FeedAdView;
import cn.veltelio.MWImageView;
import cn.veltelio.common.util.DensityUtils;

/**
 * 右边单图
 */
public class AdViewWithRightPic extends FeedAdView {
    public AdViewWithRightPic(Context context) {
        super(context);
    }

    public AdViewWithRightPic(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdViewWithRightPic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        super.initViews();
        imageView0 = new MWImageView(getContext());
        ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(imageView0, param);
    }

    @Override
    public void computeLayout(int l, int t, int r, int b) {
        int visibleHeight = b - t - getPaddingTop() - getPaddingBottom();
        // Exact heights above 300dp, and non-exact modes, fall back to 120dp. At density 1, an
        // exact 200px content height is within the 300px cap, so the image is 200px square.
        int maxHeight = DensityUtils.dpToPx(getContext(), 250 + 50);
        int imgSize;
        if (measureMode == MeasureSpec.EXACTLY && visibleHeight <= maxHeight) {
            imgSize = visibleHeight;
        } else {
            imgSize = DensityUtils.dpToPx(getContext(), 120);
        }
        imageWidth = imgSize;

        // 图片靠右
        img0Right = r - l - getPaddingRight();
        img0Left = img0Right - imgSize;
        img0Top = getPaddingTop();
        img0Bottom = img0Top + imgSize;

        // 标题
        titleLeft = getPaddingLeft();
        titleTop = img0Top + getTitlePaddingTop();
        // The title is bounded on the right by the image's left edge, minus a padding-sized gap.
        titleRight = img0Left - getPaddingRight();
        titleBottom = titleTop + titleView.getMeasuredHeight();

        // 广告标签在图片左侧底部
        adLabelBottom = img0Bottom;
        adLabelTop = adLabelBottom - adLabelView.getMeasuredHeight();
        adLabelRight = img0Left - getPaddingRight();
        float ad = adLabelView.getPaint().measureText(adLabelView.getText().toString());
        // The label's width comes from its text measured with its own paint plus its horizontal
        // padding, not from its measured width.
        adLabelLeft = (int) (adLabelRight - ad - adLabelView.getPaddingRight() - adLabelView.getPaddingLeft());

        // 厂商
        descLeft = titleLeft;
        descBottom = img0Bottom;
        descTop = descBottom - descView.getMeasuredHeight();
        // The description ends a padding gap left of the label, so a long company name ellipsizes
        // before reaching it.
        descRight = adLabelLeft - getPaddingRight();
    }

    @Override
    public void computeSize(int widthMeasureSpec, int heightMeasureSpec) {
        totalWidth = 0;
        totalHeight = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                // Child widths are summed as if placed side by side; child heights are ignored
                // here.
                totalWidth += child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            }
        }
        totalWidth = totalWidth + getPaddingLeft() + getPaddingRight();
        totalHeight = DensityUtils.dpToPx(getContext(), 120) + getPaddingTop() + getPaddingBottom();
    }
}

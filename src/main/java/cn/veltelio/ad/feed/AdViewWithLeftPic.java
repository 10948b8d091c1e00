/*
 * Lays out a feed ad with a square image on the left and text to its right: the title at the top,
 * the description and ad label aligned to the bottom. computeLayout picks the image side, writes
 * coordinates into inherited fields, then calls layoutViews. layoutViews removes every child and
 * adds the title, description, label and image back, sizing the text views from those coordinates.
 * computeSize reports the summed child widths and a fixed 120dp height plus vertical padding.
 */
package cn.veltelio.ad.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.veltelio.FeedAdView;
import cn.veltelio.MWImageView;
import cn.veltelio.common.util.DensityUtils;

/**
 * 左边单图
 */
public class AdViewWithLeftPic extends FeedAdView {
    public AdViewWithLeftPic(Context context) {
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

    public AdViewWithLeftPic(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdViewWithLeftPic(Context context, AttributeSet attrs, int defStyleAttr) {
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
    public void computeLayout(int l, int t, int r, int b) {
        int visibleHeight = b - t - getPaddingTop() - getPaddingBottom();
        int imgWidth;
        int maxHeight = DensityUtils.dpToPx(getContext(), 250 + 50);
        int imgHeight;
        // With an exact height up to 300dp, the image is a square whose side equals the inner
        // height; otherwise it is a 120dp square. Example: an exact height of 330px with 15px top
        // and bottom padding gives a 300px square.
        if (measureMode == MeasureSpec.EXACTLY && visibleHeight <= maxHeight) {
            imgHeight = visibleHeight;
            imgWidth = visibleHeight;
            imageWidth = imgWidth;
        } else {
            imgHeight = DensityUtils.dpToPx(getContext(), 120);
            imgWidth = DensityUtils.dpToPx(getContext(), 120);
            imageWidth = imgWidth;
        }

        img0Left = getPaddingLeft();
        img0Top = getPaddingTop();
        img0Right = img0Left + imgWidth;
        img0Bottom = img0Top + imgHeight;

        imageView0.setPadding(getImg0Padding(), getImg0Padding(), getImg0Padding(), getImg0Padding());

        // 标题
        titleLeft = img0Right + getPaddingLeft();
        // The title sits right of the image, separated by the left padding. Its top is the image
        // top plus the title's top offset.
        titleTop = img0Top + getTitlePaddingTop();
        // The title's right edge stops inside the view's right padding and the title's own right
        // padding.
        titleRight = r - l - getPaddingRight() - titleView.getPaddingRight();
        titleBottom = titleTop + titleView.getMeasuredHeight();  // 标题的下位置

        // The label's bottom is placed at visibleHeight, which is the height minus both vertical
        // paddings. Its top is one measured label height above that.
        adLabelBottom = visibleHeight;
        adLabelTop = visibleHeight - adLabelView.getMeasuredHeight();
        adLabelRight = r - l - getPaddingRight() - adLabelView.getPaddingRight() * 2;
        float ad = adLabelView.getPaint().measureText(adLabelView.getText().toString());
        adLabelLeft = (int) (adLabelRight - ad - adLabelView.getPaddingRight() - adLabelView.getPaddingLeft());

        descLeft = titleLeft;
        // The description shares the label's bottom edge and reaches up by its own measured
        // height.
        descBottom = visibleHeight;
        descTop = visibleHeight - descView.getMeasuredHeight();

        // The description ends left of the label, so the two never overlap horizontally.
        descRight = adLabelLeft - getPaddingRight() - descView.getPaddingRight();

        // This call must come after the coordinates above are set, because it sizes the title and
        // description from them.
        layoutViews();

    }

    @Override
    public void computeSize(int widthMeasureSpec, int heightMeasureSpec) {
        // Width sums the visible children's widths plus margins. Height is a fixed 120dp plus
        // vertical padding, independent of the text heights.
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
        totalHeight += DensityUtils.dpToPx(getContext(), 120);
        totalHeight = totalHeight + getPaddingTop() + getPaddingBottom();
    }

    public void layoutViews() {
        // Clearing first matters because addView throws for a view that still has a parent, and
        // every child is added again below.
        removeAllViews();

        // The title's size is its computed box, right minus left by bottom minus top, with the
        // left padding used as its right margin.
        int textWidth = titleRight - titleLeft;
        ViewGroup.MarginLayoutParams titleLayoutParams = new ViewGroup.MarginLayoutParams(textWidth, titleBottom - titleTop);
        titleLayoutParams.rightMargin = getPaddingLeft();
        addView(titleView, titleLayoutParams);

        int textWidth1 = descRight - descLeft;
        ViewGroup.MarginLayoutParams desLayoutParams = new ViewGroup.MarginLayoutParams(textWidth1, descBottom - descTop);
        desLayoutParams.rightMargin = getPaddingLeft();
        addView(descView, desLayoutParams);

        // The label and the image are added back without explicit params, so they get the default
        // layout params.
        addView(adLabelView);

        addView(imageView0);
    }
}

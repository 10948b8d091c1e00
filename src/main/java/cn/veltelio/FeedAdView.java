/*
 * Base view group for feed ads that owns title, description and ad-label text views plus three
 * image slots, and leaves the geometry to subclasses. onMeasure records the height mode, calls
 * computeSize to fill totalWidth and totalHeight, and resolves them against the parent's specs.
 * onLayout calls computeLayout to fill the per-child rectangle fields, then measures each child
 * exactly to its rectangle and places it. Subclasses create image views by overriding initViews,
 * which runs from this constructor before any subclass field initializers.
 */
package cn.veltelio;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.veltelio.common.util.DensityUtils;

/**
 * 信息流广告view的基类：标题、厂商描述、"广告"标签与最多三张图片；
 * 子类在computeSize中算出总尺寸，在computeLayout中算出各子view的位置
 */
public abstract class FeedAdView extends ViewGroup {
    protected TextView titleView;
    protected TextView descView;
    protected TextView adLabelView;
    protected MWImageView imageView0;
    protected MWImageView imageView1;
    protected MWImageView imageView2;

    /**
     * Height mode from the latest onMeasure. Subclasses read it in computeLayout to decide whether
     * an exact parent height can drive the image size.
     */
    protected int measureMode;
    protected int imageWidth;
    protected int totalWidth;
    protected int totalHeight;

    /**
     * Child rectangles in this view's own coordinates. computeLayout writes them and onLayout
     * reads them.
     */
    protected int titleLeft, titleTop, titleRight, titleBottom;
    protected int descLeft, descTop, descRight, descBottom;
    protected int adLabelLeft, adLabelTop, adLabelRight, adLabelBottom;
    protected int img0Left, img0Top, img0Right, img0Bottom;
    protected int img1Left, img1Top, img1Right, img1Bottom;
    protected int img2Left, img2Top, img2Right, img2Bottom;

    public FeedAdView(Context context) {
        this(context, null, 0);
    }

    public FeedAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 10dp padding on every side; at density 2.0 this is 20px.
        int padding = DensityUtils.dpToPx(context, 10);
        setPadding(padding, padding, padding, padding);
        initViews();
    }

    protected void initViews() {
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.BLACK);
        // Title is capped at two lines and ellipsized at the end.
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        descView = new TextView(getContext());
        descView.setTextColor(Color.GRAY);
        descView.setSingleLine(true);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        addView(descView, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        adLabelView = new TextView(getContext());
        adLabelView.setText("广告");
        adLabelView.setTextColor(Color.GRAY);
        adLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        int labelPadding = DensityUtils.dpToPx(getContext(), 2);
        adLabelView.setPadding(labelPadding, 0, labelPadding, 0);
        addView(adLabelView, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public abstract void computeSize(int widthMeasureSpec, int heightMeasureSpec);

    public abstract void computeLayout(int l, int t, int r, int b);

    protected int getImg0Padding() {
        return 0;
    }

    /**
     * Vertical offset added to the title's top in subclass layouts; zero unless overridden.
     */
    protected int getTitlePaddingTop() {
        return 0;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setTitleTextSize(float size) {
        // Size is taken in raw pixels, unlike the label's fixed 10sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setCompanyText(String company) {
        descView.setText(company);
    }

    public void setCompanyTextSize(float size) {
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setCompanyTextColor(int color) {
        descView.setTextColor(color);
    }

    /**
     * These overrides give every child MarginLayoutParams, which subclass measuring code casts to
     * when reading margins.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stored before computeSize so subclass code sees the current mode.
        measureMode = MeasureSpec.getMode(heightMeasureSpec);
        computeSize(widthMeasureSpec, heightMeasureSpec);
        // resolveSize yields to an EXACTLY spec and caps at an AT_MOST limit; for example,
        // totalHeight 280 under EXACTLY 300 measures 300.
        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // computeLayout must run first because place reads the rectangle fields it writes.
        computeLayout(l, t, r, b);
        place(titleView, titleLeft, titleTop, titleRight, titleBottom);
        place(descView, descLeft, descTop, descRight, descBottom);
        place(adLabelView, adLabelLeft, adLabelTop, adLabelRight, adLabelBottom);
        // Image slots a subclass never created are null, and place skips them.
        place(imageView0, img0Left, img0Top, img0Right, img0Bottom);
        place(imageView1, img1Left, img1Top, img1Right, img1Bottom);
        place(imageView2, img2Left, img2Top, img2Right, img2Bottom);
    }

    private void place(View child, int left, int top, int right, int bottom) {
        // Null, detached and GONE children are skipped. Each remaining child is remeasured to its
        // exact rectangle so text fits the computed bounds, with negative sizes clamped to zero.
        if (child != null && child.getParent() == this && child.getVisibility() != GONE) {
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(right - left, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(bottom - top, 0), MeasureSpec.EXACTLY));
            child.layout(left, top, right, bottom);
        }
    }
}

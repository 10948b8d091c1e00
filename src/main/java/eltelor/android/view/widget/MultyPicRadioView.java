/*
 * Shows either a grid of up to nine images or one image scaled to fit. It uses a fixed pool of
 * ImageViews that are switched between visible and GONE rather than added and removed. setImgs or
 * setSingleImg record the mode in mLineMaxCount along with the single-image size, then
 * dealWithImgs shows the first N children and starts a Glide load for each. onMeasure derives a
 * square cell size from the width, counts the visible children and sizes the height by rows;
 * onLayout places the cells left to right, wrapping at each row. A tap on a cell reports its index
 * to the registered listener.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import eltelor.android.view.R;
import eltelor.android.view.utils.DensityUtils;

/**
 * Description: 用来展示单个图片或者九宫格图片
 */
public class MultyPicRadioView extends ViewGroup{

    private static final int maxPicSize = 250;

    public static final int MAX_IMG_COUNT = 9;
    public static final int LINE_MAX_COUNT = 3;

    /**
     * 单张图片按缩放比例计算后的展示宽度
     */
    private int mSingleSrcWidth;
    /**
     * 单张图片按缩放比例计算后的展示高度
     */
    private int mSingleSrcHeight;

    public int mLineMaxCount = LINE_MAX_COUNT;
    private int mMaxChildCount = MAX_IMG_COUNT;
    private String[] mImgUrls;

    //图片之间的间隔，可通过xml属性设置
    private int mPicSpace = 20;

    //ImageView实际的宽高
    private int mChildEdgeSize;

    //目前ViewGroup的可见子View的个数
    private int mChildVisibleCount;

    //单张图片模式下期望缩放至的最大尺寸
    private int mSingleExpectMaxViewSize = (int) (Math.min(DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight()) * 0.67f);

    //单张图片时候会根据 max(图片宽, 图片高) / mSingleExpectMaxViewSize 计算得到
    private float mSingleScaleRatio;

    public MultyPicRadioView(Context context) {
        super(context);
    }

    /**
     * Null or empty input returns early and leaves the images from the previous call on screen.
     */
    private void dealWithImgs(String[] imgUrls) {
        if (imgUrls == null || imgUrls.length == 0) {
            return;
        }

        mImgUrls = imgUrls;
        int imgCount = mImgCount = imgUrls.length;

        // Relies on the pool already holding mMaxChildCount children, which setMaxChildCount or
        // the first onMeasure creates; URLs beyond the pool size are not shown.
        for (int i = 0; i< mMaxChildCount; i++) {
            ImageView childAt;
            childAt = (ImageView) getChildAt(i);

            // After this loop the visible children are the first imgCount ones, so onLayout can
            // use a child's index as its grid position.
            if (i < imgCount) {
                childAt.setVisibility(View.VISIBLE);
                final String imgUrl = imgUrls[i];

                ImageSize imageSize;
                if (i == 0 && mImgCount == 1 && mSingleSrcWidth != 0 && mSingleSrcWidth != 0) {
                    imageSize = new ImageSize(mSingleSrcWidth, mSingleSrcHeight);
                } else {
                    imageSize = new ImageSize(maxPicSize, maxPicSize);
                }

                loadRadioImg(imgUrl, imageSize, childAt);

            } else {
                childAt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * INVISIBLE children are counted too; only GONE ones are left out.
     */
    private int getVisibleChildCount() {
        int count = 0;
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            final View childAt = getChildAt(i);
            if (childAt.getVisibility() != View.GONE) {
                count++;
            }
        }
        return count;
    }

    private int mImgCount;
    private MultyPicRadioView.OnPictureClickListener onPictureClickCallBack;

    /**
     * Each load center-crops the image and then rounds its corners.
     */
    private void loadRadioImg(String url, ImageSize imageSize, ImageView imageView) {
        RoundedCornerTransformAlt roundedCornersTransformation = new RoundedCornerTransformAlt(getContext());

        Glide.with(getContext())
                .load(url)
                .transform(new CenterCrop(getContext()), roundedCornersTransformation)
                .into(imageView);
    }

    /**
     * Ceiling division: 7 images at 3 per line give (7 + 2) / 3 = 3 rows, and 3 images give 1 row;
     * zero images still reserve one row.
     */
    public int getMultyImgLines(int imgCount) {
        if (imgCount == 0) {
            return 1;
        }

        // 向上取整得到行数
        return (imgCount + mLineMaxCount - 1) / mLineMaxCount;
    }

    /**
     * 多图片布局，宽度为平分，默认布局方式为宫格
     */
    protected void measureImgWidth(int widthMeasureSpec) {
        // 每行三张图，减去两张图之间的两个间隔
        if (mChildEdgeSize == 0) {
            // Computed only while still 0, so later width changes keep the first cell size. With a
            // width of 1080, spacing of 20 and no padding, the cell is (1080 - 40) / 3 = 346.
            int leftover = MeasureSpec.getSize(widthMeasureSpec) - 2 * mPicSpace;
            mChildEdgeSize = (leftover - getPaddingLeft() - getPaddingRight()) / LINE_MAX_COUNT;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();

        int childCount = getChildCount();
        int childPerLine = mLineMaxCount;
        // Four images are laid out 2 by 2 instead of 3 then 1.
        if (mChildVisibleCount == 4) {
            childPerLine = 2;
        }

        int actualLeft = paddingLeft;
        int actualTop = paddingTop;
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt.getVisibility() == GONE) {
                continue;
            }

            // In single mode with a known scaled size, the child is placed at that size instead of
            // a square cell.
            if (mChildVisibleCount == 1) {
                if (mLineMaxCount == 1) {
                    actualLeft = paddingLeft;
                }

                if (mSingleSrcWidth != 0 && mSingleSrcHeight != 0) {
                    childAt.layout(actualLeft, actualTop, actualLeft + mSingleSrcWidth, actualTop + mSingleSrcHeight);
                    continue;
                }
            }

            childAt.layout(actualLeft, actualTop, actualLeft + mChildEdgeSize, actualTop + mChildEdgeSize);
            actualLeft += mChildEdgeSize + mPicSpace;

            // Wraps after every childPerLine cells; counting by child index works because the
            // hidden children trail the visible ones.
            if ((i + 1) % childPerLine == 0) {
                actualLeft = paddingLeft;
                actualTop += mChildEdgeSize + mPicSpace;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first measure creates the image pool when setMaxChildCount was never called.
        if (getChildCount() == 0) {
            setMaxChildCount(mMaxChildCount);
        }

        measureImgWidth(widthMeasureSpec);
        mChildVisibleCount = getVisibleChildCount();

        // With 5 visible images, a 346px cell and 20px spacing, there are 2 lines and the height
        // is 2 * 346 + 20 = 712 plus vertical padding.
        int lines = getMultyImgLines(mChildVisibleCount);
        //lines - 1表示行与行之间的间隔数
        int measureHeight =  lines * mChildEdgeSize + (lines - 1) * mPicSpace + getPaddingTop() + getPaddingBottom();

        // A scaled single image sets the height on its own, without padding.
        if (mChildVisibleCount == 1) {
            if (mSingleSrcHeight != 0) {
                measureHeight = mSingleSrcHeight;
            }
        }

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measureHeight);
        int width = mChildEdgeSize;
        int height = mChildEdgeSize;
        if (mChildVisibleCount == 1 && mSingleSrcWidth != 0) {
            width = mSingleSrcWidth;
            height = mSingleSrcHeight;
        }
        measureChildren(width, height);

    }

    /**
     * 设置多张图片
     */
    public void setImgs(String[] imgUrls) {
        // Resetting the single-image fields returns the view to grid mode.
        mLineMaxCount = LINE_MAX_COUNT;
        mSingleSrcWidth = 0;
        mSingleSrcHeight = 0;
        mSingleScaleRatio = 1;

        dealWithImgs(imgUrls);
    }

    public void setMaxChildCount(int maxChildCount) {
        // Rebuilds the pool, dropping any images and click handlers from earlier calls.
        removeAllViews();
        mMaxChildCount = maxChildCount;
        for (int i = 0; i < maxChildCount; i++){
            // Each child captures its own index, so the listener learns which cell was tapped.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1,-1);
            // A solid background color shows until Glide fills in the image.
            imageView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F4F4F8")));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(null != onPictureClickCallBack){
                        onPictureClickCallBack.onPictureClick(position);
                    }

                }
            });
            addView(imageView, params);
        }
    }

    public void setOnPictureClickCallBack(MultyPicRadioView.OnPictureClickListener callBack){
        this.onPictureClickCallBack = callBack;
    }


    /**
     * @param imgWidthSrc 图片的真实宽度
     * @param imgHeighSrc 图片的真实高度
     */
    public void setSingleImg(String imgUrl, int imgWidthSrc, int imgHeighSrc) {
        //将 mLineMaxCount =1 用来表示单图的模式
        mLineMaxCount = 1;
        // Example with a 700px limit: a 1400x700 image gives a ratio of 2 and shows at 700x350,
        // while a 600x400 image keeps its own size.
        int maxSide = Math.max(imgWidthSrc, imgHeighSrc);
        mSingleScaleRatio = 1;
        if (maxSide > mSingleExpectMaxViewSize) {
            //最大边超过期望尺寸时按比例缩小
            mSingleScaleRatio = maxSide * 1.0f / mSingleExpectMaxViewSize;
        }
        mSingleSrcWidth = (int) (imgWidthSrc / mSingleScaleRatio);
        mSingleSrcHeight = (int) (imgHeighSrc / mSingleScaleRatio);

        String[] urls = {imgUrl};
        boolean needRequestLayout = urls.length == 1;

        mImgUrls = urls;
        dealWithImgs(urls);

        if (!needRequestLayout) return;

        // Requests a new pass so that onMeasure and onLayout use the new single-image size.
        requestLayout();
    }


    public MultyPicRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.multy_pic_view, 0, 0);

        int attrCount = styledAttributes.getIndexCount();

        for (int i = 0; i < attrCount; i++ ){
            int index = styledAttributes.getIndex(i);
            // Attribute index 0 is read as a float in dp and converted to the pixel spacing,
            // defaulting to 1dp.
            if (index == 0) {
                float dimension = styledAttributes.getFloat(index, 1);
                mPicSpace = DensityUtils.dpToPx(dimension);
            }

            int maxExpectViewSize = Math.min(DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight());

            mSingleExpectMaxViewSize = (int) (maxExpectViewSize * 0.67f);

            styledAttributes.recycle();
        }
    }

    public static interface OnPictureClickListener {
        void onPictureClick(int which);
    }

}

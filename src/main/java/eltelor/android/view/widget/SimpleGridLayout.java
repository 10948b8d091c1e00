/*
 * Lays out a list of HomeCommonModel entries as a grid of square cells with a fixed column count,
 * each cell showing an image, a title and an optional badge. initViews stores the list, builds one
 * cell per model through createItemView and initItemView, and adds each cell with an
 * itemWidth-square LayoutParams. onMeasure then derives the height from the stored list's row
 * count, and onLayout places children left to right, wrapping after every column children. Taps on
 * the added cells go to the listener given to setOnModelClickListener.
 */
package eltelor.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.HomeCommonModel;

public class SimpleGridLayout extends ViewGroup {
    /**
     * 每行显示的图标数量
     */
    private static final int DEFAULT_COLUMN = 5;
    /**
     * Item的宽度,这里取设备宽度除以列数
     */
    private int itemWidth;
    /**
     * 默认图片占Item的比例
     */
    private static final float DEFAULT_IMAGE_SCALE_RATIO = 0.6f;

    /**
     * 图片占Item的宽和高的比例
     */
    private float imageScaleRatio;
    /**
     * 列数
     */
    private int column;
    /**
     * 布局加载器
     */
    private LayoutInflater layoutInflater;
    /**
     * 当前Gridview绑定的数据源
     */
    private List<HomeCommonModel> modelBeanList;
    private Context mContext;
    private HomeModelView.ModelClickListener onModelClickListener;

    public SimpleGridLayout(Context context) {
        this(context, null);
    }

    public SimpleGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        // Attribute index 1 is read as the image ratio and index 0 as the column count, defaulting
        // to 0.6 and 5.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.simpleGridLayout);
        imageScaleRatio = typedArray.getFloat(1, DEFAULT_IMAGE_SCALE_RATIO);
        column = typedArray.getInteger(0, DEFAULT_COLUMN);
        typedArray.recycle();
        // The cell side is the screen width over the column count, not this view's own width, e.g.
        // 1080 px / 5 = 216; measuring and layout both rely on cells of this size.
        itemWidth = Math.round(mContext.getResources().getDisplayMetrics().widthPixels / (float) column);
    }

    /**
     * Returns null when the model at position is null or when inflating or binding throws;
     * initViews then skips that position, so a child's index can differ from its model's index.
     */
    private View createItemView(int position) {
        View view = null;
        try {
            final HomeCommonModel model = modelBeanList.get(position);
            if (layoutInflater != null && model != null) {
                // Inflated with no parent, so the item layout's own root size is not applied;
                // initViews sets the cell LayoutParams afterwards.
                view = layoutInflater.inflate(R.layout.layout_model_item, null);
                initItemView(view, model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    private void initItemView(View view, final HomeCommonModel model) {
        if (view != null) {
            ImageView modelImage = (ImageView) view.findViewById(R.id.model_image);
            TextView modelName = (TextView) view.findViewById(R.id.model_name);
            TextView textBadge = (TextView) view.findViewById(R.id.text_badge);
            if (mContext != null && !StringUtils.isEmpty(model.imgUrl)) {
                Glide.with(mContext)
                        .load(model.imgUrl)
                        .into(modelImage);
                modelImage.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the image's space in the cell when there is no
                // URL.
                modelImage.setVisibility(INVISIBLE);
            }

            ViewGroup.LayoutParams imageParams = modelImage.getLayoutParams();
            // The image side is the ratio times the cell side, e.g. 0.6 × 216 = 129.6, rounded to
            // 130.
            imageParams.width = Math.round(imageScaleRatio * itemWidth);
            imageParams.height = Math.round(imageScaleRatio * itemWidth);
            modelImage.setLayoutParams(imageParams);

            modelName.setText(model.title);
            textBadge.setText(model.tip);
            textBadge.setVisibility(StringUtils.isEmpty(model.tip) ? GONE : VISIBLE);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext must be an Activity here, or the cast throws ClassCastException.
                    NewWebViewActivity.launch((Activity) mContext, model.absoluteUrl);
                }
            });
            // Color.parseColor throws on a null or unrecognized color string, and either case
            // falls back to the service_black333 resource.
            try {
                modelName.setTextColor(Color.parseColor(model.txtColor));
            } catch (Exception e) {
                e.printStackTrace();
                modelName.setTextColor(getContext().getResources().getColor(R.color.service_black333));
            }
        }

    }

    public void initViews(final List<HomeCommonModel> models) {
        // Old cells are cleared first, so repeated calls rebuild the grid rather than append to
        // it.
        removeAllViews();
        if (models == null || models.size() == 0) {
            // A null or empty list hides the whole grid and leaves modelBeanList as it was.
            setVisibility(GONE);
            return;
        }
        modelBeanList = models;
        View view = null;
        // One LayoutParams instance is shared by every cell, giving each an itemWidth square.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, itemWidth);
        for (int i = 0; i < models.size(); i++) {
            view = createItemView(i);
            if (view != null) {
                final int position = i;
                // A view holds one click listener, so this replaces the one set in initItemView
                // and taps report to onModelClickListener.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onModelClickListener != null) {
                            try {
                                // position indexes the list passed to this call, captured by the
                                // closure.
                                HomeCommonModel model = models.get(position);
                                onModelClickListener.onItemClick(model, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                view.setLayoutParams(params);
                addView(view);
            }
        }
        // Asks for a new measure pass so onMeasure recomputes the height from the new list.
        requestLayout();

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            // Every column-th child starts a new row: with 5 columns, child 5 returns to the left
            // padding and moves down by one cell height.
            if (i > 0 && i % column == 0) {
                childLeft = getPaddingLeft();
                childTop = childTop + child.getMeasuredHeight();
            }
            child.layout(childLeft, childTop, child.getMeasuredWidth() + childLeft, child.getMeasuredHeight() + childTop);
            childLeft = childLeft + child.getMeasuredWidth();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        //需要根据图标个数来调整控件的高度
        if (modelBeanList != null && modelBeanList.size() != 0) {
            int modelBeanListCount = modelBeanList.size();
            // Rows are the item count divided by the column count, rounded up: 7 items in 5
            // columns give 2 rows, 10 give 2, 11 give 3. The count comes from the model list, so
            // positions skipped by createItemView still add height.
            modelBeanListCount = modelBeanListCount % column != 0 ? (modelBeanListCount / column + 1)
                    : modelBeanListCount / column;
            //控件设定的高度是模块的高度加上整个控件的paddingTop和paddingBottom
            int maxHeight = itemWidth * modelBeanListCount + getPaddingBottom() + getPaddingTop();
            // Width takes the parent's spec size whatever its mode, and height is rows times
            // itemWidth plus vertical padding, e.g. 2 × 216 plus padding.
            setMeasuredDimension(maxWidth, maxHeight);
            int childMeasuredSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            int childCount = getChildCount();
            int i;
            for (i = 0; i < childCount; ++i) {
                View child = this.getChildAt(i);
                // Children carry fixed itemWidth LayoutParams, so measureChild gives each an exact
                // itemWidth square regardless of the height spec passed.
                this.measureChild(child, widthMeasureSpec, childMeasuredSpec);
            }
        } else {
            // With no stored list, the default ViewGroup sizing applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The listener receives the tapped model with false as its second argument.
     */
    public void setOnModelClickListener(HomeModelView.ModelClickListener listener) {
        onModelClickListener = listener;
    }
}

/*
 * A white RelativeLayout holding a four-column grid of car items, each with an image and a price,
 * plus a text toggle below it. initData stores the list and listener, shows at most the first
 * eight items, and sets the toggle to call viewMore. viewMore swaps in an adapter over the full
 * list and sets the toggle to collapse, which reruns initData with the stored list and listener.
 * The adapter recycles rows with a view holder and loads images with Glide only while the hosting
 * Activity is alive. Item taps reach the listener with the item at the tapped grid position.
 */
package eltelor.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.model.BrandCarModel;
import eltelor.android.view.utils.DensityUtils;

public class HomeCarListView extends RelativeLayout {
    private static final String TAG = "HomeCarListView:";
    private Context mContext;
    private NoScrollGridView mGridView;
    private CarAdapter mAdapter;
    /**
     * Full list from the last non-empty initData; viewMore and collapse read it, so initData must
     * have succeeded first.
     */
    private List<BrandCarModel> mData;
    private TextView mTextView;
    private static final int COLUMN = 4;
    /**
     * Items shown while collapsed; with COLUMN 4 this is two rows.
     */
    private static final int INIT_MAX_SIZE = 8;
    private String text_view_more;
    private String text_collapse;
    private OnCarClickListener mListener;

    public HomeCarListView(Context context) {
        this(context, null);
    }

    public HomeCarListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeCarListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }


    private void init() {
        setBackgroundColor(Color.WHITE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mGridView = new NoScrollGridView(mContext);
        // The grid gets an id so the text view can be placed below it with RelativeLayout.BELOW.
        mGridView.setId(R.id.id_gridview);
        mGridView.setNumColumns(COLUMN);
        mGridView.setCacheColorHint(0);
        mGridView.setVerticalSpacing(DensityUtils.dp2px(15.0F));
        mGridView.setHorizontalSpacing(DensityUtils.dp2px(10.0F));
        // A zero colour is fully transparent, so tapped cells get no highlight.
        mGridView.setSelector(new ColorDrawable(0));
        addView(mGridView, layoutParams);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dp2px(15.0F);
        layoutParams.bottomMargin = DensityUtils.dp2px(10.0F);
        layoutParams.rightMargin = DensityUtils.dp2px(12.0F);
        layoutParams.addRule(RelativeLayout.BELOW, mGridView.getId());
        mTextView = new TextView(mContext);
        mTextView.setGravity(Gravity.END);
        mTextView.setId(R.id.id_textview);
        // Semi-transparent black in ARGB form.
        mTextView.setTextColor(Color.parseColor("#55000000"));
        mTextView.setCompoundDrawablePadding(10);
        mTextView.setPadding(0, 15, 0, 15);
        Drawable drawable= getResources().getDrawable(R.drawable.ico_arrow_index);
        if (drawable != null) {
            // setCompoundDrawables uses the drawable's bounds as they are, so they must be set
            // first or the arrow gets no size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mTextView.setCompoundDrawables(null, null, drawable, null);
        }
        text_view_more = this.getResources().getString(R.string.text_view_more);
        text_collapse = this.getResources().getString(R.string.text_collapse);
    }
    public void collapse(){
        initData(mData,mListener);
    }
    /**
     * Null or empty data hides the whole view and leaves the stored state unchanged; otherwise the
     * view shows the collapsed state with the toggle text reset to "view more".
     */
    public void initData(final List<BrandCarModel> data, final OnCarClickListener listener) {
        if (data == null || data.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        mData = data;
        mListener = listener;
        Logger.logError(TAG + "mData:" + mData.toString());
        Logger.logError(TAG + "mData size:" + mData.size());
        if (mData.size() >= INIT_MAX_SIZE) {
            // subList is a view of mData, not a copy; 12 items show the first 8, and exactly 8
            // show all 8.
            List<BrandCarModel> list = mData.subList(0, INIT_MAX_SIZE);
            mAdapter = new CarAdapter(list);
        }else{
            mAdapter = new CarAdapter(mData);
        }
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (listener != null)
                    listener.onCarClick(data.get(position));
            }
        });
        mGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mTextView.setText(text_view_more );
        mTextView.setTextSize(13);
        mTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "view more" text itself is reported as the event key.
                EventTracker2.reportEvent(text_view_more , "10000");
                viewMore();
            }
        });
        invalidate();
    }

    /**
     * With 8 or fewer items it returns early, leaving the text and handler as they are. Otherwise
     * it shows every item and turns the toggle into a collapse button.
     */
    public void viewMore() {
        Logger.logError(TAG + "viewMore");
        Logger.logError(TAG + "mData:" + mData.toString());
        if (mData.size() <= INIT_MAX_SIZE) {
            Logger.logError(TAG + " 没有更多数据了");
            return;
        }
        //显示全部数据
        mAdapter = new CarAdapter(mData);
        mGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mTextView.setText(text_collapse);
        mTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                collapse();
            }
        });
        // The grid now has more rows, so the layout is measured again.
        requestLayout();
    }

    private final class CarAdapter extends BaseAdapter {
        List<BrandCarModel> cars;

        public CarAdapter(List<BrandCarModel> list) {
            this.cars = list;
        }

        @Override
        public int getCount() {
            return cars == null ? 0 : cars.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns an empty string in place of an item when there is no list; getCount is then
            // 0.
            return cars == null ? "" : cars.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View view1;
            CarViewHolder holder;
            // A new row inflates the layout and caches its two child views in a holder; a recycled
            // row reuses its holder.
            if (view == null) {
                holder = new CarViewHolder();
                view1 = View.inflate(mContext, R.layout.item_car, null);
                holder.iconView = (ImageView) view1.findViewById(R.id.car_icon);
                holder.priceView = (TextView) view1.findViewById(R.id.car_price);
                view1.setTag(holder);
            } else {
                view1 = view;
                holder = (CarViewHolder) view.getTag();
            }
            // An image is loaded only when the context is an Activity that is neither finishing
            // nor destroyed.
            if (mContext instanceof Activity) {
                if (!((Activity)mContext).isFinishing() && !((Activity)mContext).isDestroyed()) {
                    Glide.with(mContext).load(cars.get(i).imgUrl).dontAnimate().into(holder.iconView);
                }
            }
            // minPrice is divided by 100, and the result fills the car_maintain_price format
            // string.
            String  test = String.format(mContext.getString(R.string.car_maintain_price), cars.get(i).minPrice/100);
            SpannableString price = new SpannableString(test);
            // Draws the first character of the price text at 70% of the normal size.
            price.setSpan(new RelativeSizeSpan(0.7f), 0, 1, 0);
            holder.priceView.setText(price);
            return view1;
        }
    }


    static class CarViewHolder {
        ImageView iconView;
        TextView priceView;
    }


    /**
     * Receives the model at the tapped grid position.
     */
    public interface OnCarClickListener {
        void onCarClick(BrandCarModel model);
    }

}

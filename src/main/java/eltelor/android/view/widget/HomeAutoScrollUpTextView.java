/*
 * Shows announcement rows in a ListView that moves itself up by one 35dp row every few seconds.
 * initView copies the data into mData and installs an adapter that, for more than one item,
 * reports Integer.MAX_VALUE rows and maps each position back with modulo, so scrolling continues
 * without reaching an end. A runnable posted on a Handler drives the motion: attaching to a window
 * schedules it after 1 s, each run scrolls and reposts itself 3 s later, and detaching removes it.
 * Tapping a row sends analytics events and passes its model to the OnItemClickListener.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.event.UBTEvent;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.utils.CollectionUtils;

/**
 * 首页公告自动切换listview
 */
public class HomeAutoScrollUpTextView extends ListView {

    /**
     * Pixel distance of one scroll step, equal to the 35dp row height that getView sets on every
     * row.
     */
    private int mScrollY;
    private Context mContext;

    public HomeAutoScrollUpTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeAutoScrollUpTextView(Context context) {
        this(context, null);
    }

    public HomeAutoScrollUpTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // dip2px reads mContext, so the context has to be assigned on the line before this one.
        this.mScrollY = dip2px(35);
        // Created once here and never reassigned; initView refills this same list instead of
        // replacing it.
        this.mData = new ArrayList<>();
        init();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {//不拦截触摸事件
        // Returning false means the list never takes over touch streams from its rows, so row taps
        // still reach their click listeners.
        return false;
    }

    private int dip2px(float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. at density 2.0, 35dp
        // gives 70.5, stored as 70.
        return (int) (dpValue * scale + 0.5f);
    }

    private void init() {
        setDivider(null);
        setFastScrollEnabled(false);
        setDividerHeight(0);
        setEnabled(false);
    }

    /**
     * -1 means no scroll step has run yet; switchItem advances it by one on each run.
     */
    private int position = -1;          //存储最新位置
    /**
     * Used as the modulus that maps the adapter's virtual positions back to real indexes in mData.
     */
    private int mMax;                //数据条数
    private Handler handler = new Handler();
    private List<HomeCommonModel> mData;
    private OnItemClickListener mOnItemClickListener;

    //自动滚动
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            switchItem();
            // Reposts itself after every run, so the loop lasts until stopScroll, or the handler
            // clearing in startScroll, removes it.
            handler.postDelayed(this, 3000);
        }
    };

    private void switchItem() {
        // On the first run position is -1, so the scroll distance is 0 and position becomes 0.
        // Later runs scroll one row over 2000 ms, select position, then advance it; the second run
        // selects 0 and leaves position at 1.
        int temp = (position == -1 ? 0 : mScrollY);
        smoothScrollBy(temp, 2 * 1000);
        setSelection(position);
        position++;
    }


    public void initView(List<HomeCommonModel> data,
                         OnItemClickListener onItemClickListener) {
        // Null or empty data returns early, keeping the previous data, listener and adapter.
        if (CollectionUtils.isEmpty(data)) {
            return;
        }

        this.mOnItemClickListener = onItemClickListener;

        // Copies the elements into the view's own list, so later changes to the caller's list do
        // not reach the adapter.
        if (mData != null) {
            mData.clear();
            mData.addAll(data);
        }

        mMax = (mData == null ? 0 : mData.size());

        // A fresh adapter is set on each call, but position is not reset, so the next scroll step
        // carries on from the earlier count.
        AutoScrollAdapter adapter = new AutoScrollAdapter();
        setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }

    public void startScroll() {
        if (handler != null && !CollectionUtils.isEmpty(mData)) {
            // Clears anything already pending before scheduling, so repeated calls never run two
            // scroll loops side by side. If initView runs after the view is attached, scrolling
            // begins only when startScroll is called again.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(runnable, 1000);
        }
    }

    
    public void stopScroll() {
        if (handler != null) {
            handler.removeCallbacks(runnable);//取消更新
            // Removes everything posted to this handler, which already includes the runnable
            // removed on the line above.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Caches a row's two text views in its tag, so findViewById runs only when a row is first
     * inflated.
     */
    static class ViewHolder {
        TextView titleText;	
        TextView tagText;		
    }

    private class AutoScrollAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mData == null) {
                return 0;
            }
            int count = mData.size();
            // 多于一条时循环滚动
            return count > 1 ? Integer.MAX_VALUE : count;
        }

        @Override
        public Object getItem(int position) {
            // Wraps the virtual position onto real data, e.g. position 7 with three items returns
            // index 1.
            return mData.get(position % mMax);
        }

        @Override
        public long getItemId(int position) {
            return position % mMax;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_auto_scroll_text, null);
                // The fixed 35dp height matches mScrollY, so each scroll step moves exactly one
                // row.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(35)));
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.tagText = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled rows are rebound here, which is why every branch below sets the text and
            // the tag visibility explicitly.
            HomeCommonModel config = mData.get(position % mMax);
            if (StringUtils.isEmpty(config.title)) {
                holder.titleText.setText("");
            } else {
                holder.titleText.setText(config.title);
            }

            if (StringUtils.isEmpty(config.tip)) {
                holder.tagText.setText("");
                holder.tagText.setVisibility(GONE);
            } else {
                holder.tagText.setVisibility(VISIBLE);
                holder.tagText.setText(config.tip);
            }

            // A new listener is set on every bind so that it captures this row's current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mOnItemClickListener != null) {
                            // The model is looked up again at tap time, so it reflects whatever
                            // data and mMax initView last set.
                            final HomeCommonModel config = mData.get(position % mMax);
                            // Reports the title, sends the tracking events, then calls the
                            // listener; any exception in this chain is logged and swallowed, and
                            // the steps after the failing one are skipped.
                            UBTEvent.reportAction(config.title,"10000");
                            EventTracker.sendEvent(mContext, "14002");
                            SensorsTracker.trackHomeAdClick(config);
                            mOnItemClickListener.onItemClick(config);
                        }
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                    }
                }
            });
            return convertView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(HomeCommonModel model);
    }

    /**
     * 一条滚动消息：提示、页面id、标题、跳转地址
     */
    public static class AutoScrollData {
        public String tip;
        public String pageId;
        public String title;
        public String url;
    }
}

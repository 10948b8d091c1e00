/*
 * Renders a list of HomeMaintainItem maintenance entries inside a FrameLayout, choosing one of
 * four inflated layouts. showAllMaintainList clears the old content, appends fitting query
 * parameters to each item's jumpLink and moves unsupported items behind supported ones. It then
 * picks a layout: a not-supported panel when no item is supported, otherwise a single button, a
 * row of two, or a two-row grid of up to four, chosen by the total item count capped at MAX_SIZE.
 * Item taps pass through performItemClick, which calls the stored OnItemClickListener and then
 * sends two analytics events.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import eltelor.android.view.R;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.model.HomeMaintainItem;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.utils.DensityUtils;

public class SmartMaintainViewLayout extends FrameLayout {
    /**
     * One static params instance is used for every inflated layout: full width, with height
     * wrapping the content.
     */
    private static final LayoutParams DEFAULT_LAYOUT_PARAMS = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Caps how many items are shown; the grid layout has exactly four slots.
     */
    private static final int MAX_SIZE = 4;

    private OnItemClickListener onItemClickListener;

    public SmartMaintainViewLayout(@NonNull Context context) {
        super(context);
    }

    public SmartMaintainViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartMaintainViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 将配件信息以 "?items=itemId,lcbItemCode,selectCount,oilInfoId;..." 的形式拼接到跳转链接后
    private static void initJumpLink(HomeMaintainItem homeMaintainItem) {
        // Mutates the item in place. Each fitting contributes itemId, lcbItemCode, selectCount and
        // oilInfoId, with null fields written as empty, e.g. fittings (1, A, 2, null) and (3, B,
        // 1, 7) give "?items=1,A,2,;3,B,1,7".
        if (homeMaintainItem != null && CollectionUtils.isNotEmpty(homeMaintainItem.itemFittingInfos)) {
            try {
                StringBuilder builder = new StringBuilder("?items=");
                for (HomeMaintainItem.ItemFittingInfo itemFittingInfo : homeMaintainItem.itemFittingInfos) {
                    builder.append(itemFittingInfo.itemId == null ? "" : itemFittingInfo.itemId).append(",")
                            .append(itemFittingInfo.lcbItemCode == null ? "" : itemFittingInfo.lcbItemCode).append(",")
                            .append(itemFittingInfo.selectCount == null ? "" : itemFittingInfo.selectCount).append(",")
                            .append(itemFittingInfo.oilInfoId == null ? "" : itemFittingInfo.oilInfoId).append(";");
                }
                // The fitting list is non-empty here, so the last character is always the trailing
                // ';' written by the loop.
                builder.deleteCharAt(builder.length() - 1);
                // The query is added to whatever jumpLink already holds, so another call on the
                // same item appends it again.
                homeMaintainItem.jumpLink += builder.toString();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    private void performItemClick(HomeMaintainItem homeMaintainItem) {
        // Nothing happens, analytics included, when no listener is set; otherwise the listener
        // runs before both tracking calls.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClicked(homeMaintainItem);
            EventTracker.sendEvent(getContext(), homeMaintainItem.eventName);
            SensorsTracker.trackMaintainItemClick(homeMaintainItem);
        }
    }

    private void showAllMaintainView(List<HomeMaintainItem> maintainItems) {
        // Needs at least three items; showSupportedView only calls this for a capped count of 3 or
        // 4.
        HomeMaintainItem home0 = maintainItems.get(0);
        HomeMaintainItem home1 = maintainItems.get(1);
        HomeMaintainItem home2 = maintainItems.get(2);
        View view = View.inflate(getContext(), R.layout.layout_all_maintain, null);
        MaintainItemView itemView1 = (MaintainItemView) view.findViewById(R.id.item1);
        MaintainItemView itemView2 = (MaintainItemView) view.findViewById(R.id.item2);
        MaintainItemView itemView3 = (MaintainItemView) view.findViewById(R.id.item3);
        MaintainItemView itemView4 = (MaintainItemView) view.findViewById(R.id.item4);

        itemView1.refreshView(home0, new SimpleOnClickListener(home0));
        itemView2.refreshView(home1, new SimpleOnClickListener(home1));
        itemView3.refreshView(home2, new SimpleOnClickListener(home2));
        // With only three items, the fourth slot stays INVISIBLE and keeps its space in the grid.
        if (maintainItems.size() >= MAX_SIZE) {
            HomeMaintainItem home3 = maintainItems.get(3);
            itemView4.refreshView(home3, new SimpleOnClickListener(home3));
        } else {
            itemView4.setVisibility(INVISIBLE);
        }

        addView(view, DEFAULT_LAYOUT_PARAMS);
    }

    private void showNotSupportedView() {
        View view = View.inflate(getContext(), R.layout.layout_not_supported, null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is sent on every tap, even with no listener set; the listener is told
                // false.
                EventTracker.sendEvent(getContext(), "maintenancebutton");
                if (onItemClickListener != null) {
                    onItemClickListener.onButtonClicked(false);
                }
            }
        });

        addView(view, DEFAULT_LAYOUT_PARAMS);
    }

    private void showSingleButton(final HomeMaintainItem homeMaintainItem) {
        // Receives item 0, which after reordering is a supported item, since at least one exists.
        View view = View.inflate(getContext(), R.layout.layout_single_support, null);

        TextView txtService = (TextView) view.findViewById(R.id.txt_service);
        TextView txtSalePrice = (TextView) view.findViewById(R.id.txt_sale_price);
        TextView txtMarketPrice = (TextView) view.findViewById(R.id.txt_market_price);
        // ORs strike-through into the existing paint flags, so the market price shows crossed out
        // without losing its other flags.
        txtMarketPrice.setPaintFlags(txtMarketPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        txtService.setText(homeMaintainItem.serviceName);
        txtSalePrice.setText(String.valueOf(homeMaintainItem.minSalePrice / 100));
        txtMarketPrice.setText(String.valueOf(homeMaintainItem.marketPrice / 100));

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performItemClick(homeMaintainItem);
            }
        });

        addView(view, DEFAULT_LAYOUT_PARAMS);
    }

    private void showSingleLineMaintainView(List<HomeMaintainItem> maintainItems) {
        HomeMaintainItem home0 = maintainItems.get(0);
        HomeMaintainItem home1 = maintainItems.get(1);
        // Reuses the four-slot layout with its second row hidden.
        View view = View.inflate(getContext(), R.layout.layout_all_maintain, null);
        view.findViewById(R.id.secondLine).setVisibility(View.GONE);
        View item = view.findViewById(R.id.line);
        // The divider becomes 0.5 dp wide and full height, with 5 dp top and bottom margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(0.5f), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = DensityUtils.dp2px(5f);
        layoutParams.bottomMargin = DensityUtils.dp2px(5f);
        item.setLayoutParams(layoutParams);
        MaintainItemView itemView1 = (MaintainItemView) view.findViewById(R.id.item1);
        MaintainItemView itemView2 = (MaintainItemView) view.findViewById(R.id.item2);

        itemView1.refreshView(home0, new SimpleOnClickListener(home0));
        itemView2.refreshView(home1, new SimpleOnClickListener(home1));
        addView(view, DEFAULT_LAYOUT_PARAMS);
    }

    private void showSupportedView(List<HomeMaintainItem> maintainItems, int maintainSupport) {
        // maintainSupport is the total item count capped at 4, so unsupported items moved to the
        // end can fill later slots; e.g. 1 supported and 2 unsupported items give 3, which selects
        // the grid.
        switch (maintainSupport) {
            case 1:
                showSingleButton(maintainItems.get(0));
                break;
            case 2:
                showSingleLineMaintainView(maintainItems);
                break;
            case 3:
            case 4:
                showAllMaintainView(maintainItems);
                break;
            default:
                break;
        }
    }

    public void showAllMaintainList(List<HomeMaintainItem> list, OnItemClickListener onItemClickListener) {
        // A null or empty list returns before removeAllViews, so the previous content and listener
        // stay in place.
        if (CollectionUtils.isEmpty(list)) return;
        removeAllViews();
        this.onItemClickListener = onItemClickListener;
        // Reordering works on a copy while the loop walks the original list.
        CopyOnWriteArrayList<HomeMaintainItem> homeMaintains = new CopyOnWriteArrayList<>(list);
        boolean supported = false;
        for (HomeMaintainItem item : list) {
            // A single item with hasSupport equal to 1 is enough to make the list supported.
            supported = supported || item.hasSupport == 1;
            initJumpLink(item);
            // 不支持的项移到末尾
            if (item.hasSupport != 1) {
                // Removing an unsupported item and re-adding it at the end keeps supported items
                // in their order at the front, followed by unsupported ones in their original
                // order, e.g. [A unsupported, B, C unsupported] becomes [B, A, C].
                homeMaintains.remove(item);
                homeMaintains.add(homeMaintains.size(), item);
            }
        }
        if (supported) {
            showSupportedView(homeMaintains, Math.min(homeMaintains.size(), MAX_SIZE));
        } else {
            showNotSupportedView();
        }
        invalidate();
    }

    /**
     * onItemClicked gets the tapped item; onButtonClicked is called with false from the
     * not-supported panel.
     */
    public interface OnItemClickListener {
        void onItemClicked(HomeMaintainItem homeMaintainItem);

        void onButtonClicked(boolean single);
    }

    /**
     * Binds one item to a view, so a tap forwards that item to performItemClick.
     */
    private class SimpleOnClickListener implements OnClickListener {
        private HomeMaintainItem item;

        SimpleOnClickListener(HomeMaintainItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            performItemClick(item);
        }
    }
}

/*
 * Small display helpers: status bar height via ScreenUtils, dp and pixel conversion by the display
 * density, and the width of the widest row of a ListAdapter.
 */
package eltelor.android.view.h5.widget.waterwaveprogress;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * 状态栏高度、dp/px 换算、列表内容宽度
 */
public class DisplayUtils {

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils.getStatusBarHeight(context);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5
        // = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * 量出适配器中最宽一项的宽度，用作弹出菜单的宽度
     */
    public static int measureContentWidth(Context context, ListAdapter adapter) {
        int maxWidth = 0;
        View itemView = null;
        int itemType = 0;
        // A throwaway FrameLayout is passed as the parent so item layouts can build proper layout
        // params. The UNSPECIFIED specs let each item report its natural size.
        ViewGroup parent = new FrameLayout(context);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            int viewType = adapter.getItemViewType(i);
            // A recycled view is passed back to getView only while the view type stays the same;
            // on a type change it is dropped so the adapter creates a matching view. An empty
            // adapter returns 0.
            if (viewType != itemType) {
                itemType = viewType;
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, parent);
            itemView.measure(widthSpec, heightSpec);
            maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
        }
        return maxWidth;
    }
}

/*
 * Builds a full-width popup where the user picks one of two sort orders (1 by time, 2 by
 * recommendation), shows the current order as selected, and reports picks and closing through
 * SortListener. createPopup inflates the layout and stores its four row views in fields, then
 * marks the order passed in. The click handlers reuse those fields, so one instance works with the
 * views of the popup it last created. Each select method first resets both rows through init, so
 * at most one row looks selected. Picking a row or tapping the blank area dismisses the window,
 * which also fires the dismiss callback.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import eltelor.android.view.R;

/**
 * 排序点击
 */
public class AppraiseSortPopup {

    private TextView recommendText;

    private ImageView recommendImg;

    private TextView timeText;

    private ImageView timeImg;

    /**
     * Puts both rows back to black text with no check image. The fields must already be bound by
     * createPopup; otherwise this throws, and the select methods catch and print that.
     */
    private void init(final Context context) {
        Resources resources = context.getResources();
        recommendText.setTextColor(resources.getColor(R.color.service_black333));
        timeText.setTextColor(resources.getColor(R.color.service_black333));
        timeImg.setVisibility(View.GONE);
        recommendImg.setVisibility(View.GONE);
    }

    /**
     * Does nothing for a null window or one that is already closed, so repeated taps cannot
     * dismiss twice.
     */
    private void closePop(PopupWindow pop) {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * Clears both rows and then highlights the recommendation row in red with its image. Any
     * exception is printed and ignored, so the click still goes on to close the popup.
     */
    private void selectRecommend(Context context) {
        try {
            init(context);
            recommendText.setTextColor(context.getResources().getColor(R.color.service_red));
            recommendImg.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as selectRecommend, but for the time row (sort code 1).
     */
    private void selectTime(Context context) {
        try {
            init(context);
            timeText.setTextColor(context.getResources().getColor(R.color.service_red));
            timeImg.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PopupWindow createPopup(final Context context, final int sort, int height, final SortListener listener) {
        final PopupWindow popupWindow;
        View contentView = View.inflate(context, R.layout.appraise_service_sort_pop, null);
        // Width is the screen width in pixels and height comes from the caller. The last argument
        // makes the window focusable.
        popupWindow = new PopupWindow(contentView, context.getResources().getDisplayMetrics().widthPixels, height, true);
        popupWindow.setWidth(context.getResources().getDisplayMetrics().widthPixels);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Outside touches close the window only while a background drawable is set on older
        // platform versions, so an empty ColorDrawable is supplied.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setContentView(contentView);

        //条件排序
        recommendText = (TextView) contentView.findViewById(R.id.sortByRecommendText);
        recommendImg = (ImageView) contentView.findViewById(R.id.sortByRecommendImg);
        timeText = (TextView) contentView.findViewById(R.id.sortByTimeText);
        timeImg = (ImageView) contentView.findViewById(R.id.sortByTimeImg);

        // 1：按时间排序，2：按推荐排序
        switch (sort) {
            // Any value other than 1 or 2 skips both cases, so the rows keep the look the layout
            // gives them.
            case 1: {
                selectTime(context);
                break;
            }
            case 2: {
                selectRecommend(context);
                break;
            }
        }
        //按推荐排序
        contentView.findViewById(R.id.sortByRecommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is highlighted before the popup closes, and the listener learns the
                // choice only after the close.
                selectRecommend(context);
                closePop(popupWindow);

                if (listener != null) {
                    listener.onSortSelected(2);
                }
            }
        });

        //按时间排序
        contentView.findViewById(R.id.sortByTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTime(context);
                closePop(popupWindow);

                if (listener != null) {
                    listener.onSortSelected(1);
                }
            }
        });

        //空白关闭
        contentView.findViewById(R.id.blank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePop(popupWindow);
            }
        });

        // Runs on every close path: a row pick, a blank tap, an outside touch or back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss2();
                }
            }
        });
        return popupWindow;
    }

    public interface SortListener {

        /**
         * 用户选择了排序方式
         *
         * @param selectedSort 1：按时间排序，2：按推荐排序
         */
        void onSortSelected(int selectedSort);

        void onDismiss2();
    }
}

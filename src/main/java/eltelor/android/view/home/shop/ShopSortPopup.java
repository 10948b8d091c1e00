/*
 * Builds a full-width drop-down for choosing how shops are sorted and reports the choice through
 * SortCallback. createSortPopup inflates the layout, stores its label and icon views in the
 * fields, highlights the current sort, and wires one listener for each option plus one for the
 * blank area. An option listener highlights its row, dismisses the popup, then reports its code,
 * where 1, 2 and 3 match ShopFilter's recommend, discount and distance values. The fields hold the
 * views of the most recently created popup, so the highlight methods work on those views and need
 * createSortPopup to have run first.
 */
package eltelor.android.view.home.shop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import eltelor.android.view.R;

/**
 * Handles the shop sort popup.
 */
public class ShopSortPopup {

    /**
     * These fields are rebound on each createSortPopup call, so listeners of an earlier popup
     * still call the highlight methods, which then change the newest popup's views.
     */
    private TextView recommendText;
    private ImageView recommendImg;
    private TextView discountText;
    private ImageView discountImg;
    private TextView distanceText;
    private ImageView distanceImg;
    private ImageView recommendIcon;
    private ImageView discountIcon;
    private ImageView distanceIcon;
    /**
     * Receives the popup's sort selection and dismiss events.
     */
    public interface SortCallback {
        /**
         * Receives 1, 2 or 3 for recommend, discount or distance.
         */
        public void onSortSelected(int sortAction);
        /**
         * Runs whenever the popup closes, whether through an option, the blank area or an outside
         * touch.
         */
        public void onDismissed();
    }

    public PopupWindow createSortPopup(final Context context,
                                       int sortAction, int offset, final SortCallback callback) {
        View contentView = View.inflate(context, R.layout.service_sort_pop, null);
        // The popup is as wide as the screen, offset pixels tall and focusable; the setWidth call
        // below sets the same width again.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                context.getResources().getDisplayMetrics().widthPixels, offset, true);
        popupWindow.setWidth(context.getResources().getDisplayMetrics().widthPixels);
        // 设置可允许被点击
        popupWindow.setOutsideTouchable(true);
        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // 设置背景颜色
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setContentView(contentView);

        // The views are looked up before the switch below because the highlight methods read these
        // fields.
        recommendText = (TextView) contentView.findViewById(R.id.sortByRecommendText);
        recommendImg = (ImageView) contentView.findViewById(R.id.sortByRecommendImg);
        discountText = (TextView) contentView.findViewById(R.id.sortByDiscountText);
        discountImg = (ImageView) contentView.findViewById(R.id.sortByDiscountImg);
        distanceText = (TextView) contentView.findViewById(R.id.sortByDistanceText);
        distanceImg = (ImageView) contentView.findViewById(R.id.sortByDistanceImg);
        recommendIcon = (ImageView) contentView.findViewById(R.id.image1);
        discountIcon = (ImageView) contentView.findViewById(R.id.image2);
        distanceIcon = (ImageView) contentView.findViewById(R.id.image3);
        // Any other sortAction leaves the options in the layout's default look, since resetColors
        // only runs from a highlight method.
        switch (sortAction) {
            case 1:
                highlightRecommend(context);
                break;
            case 2:
                highlightDiscount(context);
                break;
            case 3:
                highlightDistance(context);
                break;
            default:
                break;
        }

        contentView.findViewById(R.id.sortByRecommend).setOnClickListener(
                new RecommendClickListener(context, popupWindow, callback));
        contentView.findViewById(R.id.sortByDiscount).setOnClickListener(
                new DiscountClickListener(context, popupWindow, callback));
        contentView.findViewById(R.id.sortByDistance).setOnClickListener(
                new DistanceClickListener(context, popupWindow, callback));
        contentView.findViewById(R.id.blank).setOnClickListener(
                new BlankClickListener(popupWindow));

        // Reported for every dismissal, including the ones started by the option listeners.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
        return popupWindow;
    }

    /**
     * Holds the context, popup and callback for the recommend row; DiscountClickListener and
     * DistanceClickListener differ only in the highlight they apply and the code they report.
     */
    private class RecommendClickListener implements View.OnClickListener {

        private Context context;
        private PopupWindow popupWindow;
        private SortCallback callback;

        public RecommendClickListener(Context context,
                                      PopupWindow popupWindow, SortCallback callback) {
            super();
            this.context = context;
            this.popupWindow = popupWindow;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            highlightRecommend(context);
            // Dismissing first means the callback's onDismissed runs before onSortSelected when
            // the popup was showing, and the other two options keep the same order.
            dismissPopup(popupWindow);
            if (callback != null) {
                callback.onSortSelected(1);
            }
        }
    }

    private class DiscountClickListener implements View.OnClickListener {

        private Context context;
        private PopupWindow popupWindow;
        private SortCallback callback;

        public DiscountClickListener(Context context,
                                     PopupWindow popupWindow, SortCallback callback) {
            super();
            this.context = context;
            this.popupWindow = popupWindow;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            highlightDiscount(context);
            dismissPopup(popupWindow);
            if (callback != null) {
                callback.onSortSelected(2);
            }
        }
    }

    private class DistanceClickListener implements View.OnClickListener {

        private Context context;
        private PopupWindow popupWindow;
        private SortCallback callback;

        public DistanceClickListener(Context context,
                                     PopupWindow popupWindow, SortCallback callback) {
            super();
            this.context = context;
            this.popupWindow = popupWindow;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            highlightDistance(context);
            dismissPopup(popupWindow);
            if (callback != null) {
                callback.onSortSelected(3);
            }
        }
    }

    /**
     * Tapping the blank area closes the popup without reporting a sort choice, though onDismissed
     * still fires.
     */
    private class BlankClickListener implements View.OnClickListener {

        private PopupWindow popupWindow;

        public BlankClickListener(PopupWindow popupWindow) {
            super();
            this.popupWindow = popupWindow;
        }

        @Override
        public void onClick(View v) {
            dismissPopup(popupWindow);
        }
    }

    /**
     * Each highlight resets all three options first so only one looks selected; exceptions, such
     * as one from a field left null by a missing view id, are printed and swallowed.
     */
    private void highlightRecommend(Context context) {
        try {
            resetColors(context);
            recommendText.setTextColor(context.getResources().getColor(
                    R.color.service_red));
            // The recommend icon is tinted with a color filter, while the discount and distance
            // options swap drawables instead.
            recommendIcon.setColorFilter(Color.parseColor("#fa5a4b"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void highlightDiscount(Context context) {
        try {
            resetColors(context);

            discountText.setTextColor(context.getResources().getColor(
                    R.color.service_red));
            discountIcon.setImageResource(R.drawable.icon_discount_select);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void highlightDistance(Context context) {
        try {
            resetColors(context);

            distanceText.setTextColor(context.getResources().getColor(
                    R.color.service_red));
            distanceIcon.setImageResource(R.drawable.icon_location_select);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the popup is null or already closed, so a repeated tap does not dismiss
     * twice.
     */
    private void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Sets every option to its unselected look: dark text, hidden Img markers, the recommend icon
     * tinted back to dark, and the unselected discount and location drawables. It has no try of
     * its own and relies on the callers' catch.
     */
    private void resetColors(Context context) {
        Resources res = context.getResources();
        recommendText.setTextColor(res.getColor(R.color.service_black333));
        discountText.setTextColor(res.getColor(R.color.service_black333));
        distanceText.setTextColor(res.getColor(R.color.service_black333));
        discountImg.setVisibility(View.GONE);
        recommendImg.setVisibility(View.GONE);
        distanceImg.setVisibility(View.GONE);

        recommendIcon.setColorFilter(Color.parseColor("#333333"));
        discountIcon.setImageResource(R.drawable.icon_discount_unselect);
        distanceIcon.setImageResource(R.drawable.icon_location_unselect);
    }
}

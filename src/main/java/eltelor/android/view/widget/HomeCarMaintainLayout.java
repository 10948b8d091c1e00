/*
 * A horizontally scrolling mileage picker with one action button beneath it. bindData fills the
 * strip with a leading header cell, one cell per MileageModel and a trailing header cell, each a
 * third of the screen wide, so the selected entry sits in the middle third. centerIndex is the
 * shared state. It is set by nearest-mileage matching, by snapping after a drag, or by taps on
 * cells, and the handler scrolls to it and recolors the neighbouring cells. The button or a tap on
 * the centered cell either posts the chosen mileage to the server or stores it locally, then tells
 * the caller's listener.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.event.UBTEvent;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.LocalUserInfoStorage;
import eltelor.android.view.network.httpcallback.LCBSimpleCallBack;
import eltelor.android.view.network.httpclient.HTTPClient;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeCarMaintainLayout extends RelativeLayout {
    private static final String LOG_TAG = "HomeCarMaintainLayout";

    /**
     * Message codes handled by the handler below: one re-centers on centerIndex, the other snaps
     * to the nearest cell once a drag ends.
     */
    private static final int MSG_SCROLL_TO_CENTER = 290;

    private static final int MSG_SCROLL_END = 291;

    /**
     * 背景图片View
     */
    protected ImageView bgImage;

    /**
     * 可滑动的HorizontalScrollView
     */
    protected HorizontalScrollView scrollView;

    /**
     * 里程条目的布局
     */
    protected LinearLayout itemsLayout;

    /**
     * HorizontalScrollView的父容器
     */
    protected FrameLayout contentFrame;

    private Context context;

    private TextView maintainButton;

    /**
     * Index into mileageList and itemViews of the selected entry; the strip's scroll offset for it
     * is centerIndex * itemWidth.
     */
    private int centerIndex = 0;

    private int lastScrollX = 0;

    private int screenWidth;

    private int itemWidth;

    /**
     * Only read by bindData to preselect the nearest entry, so setCurrentMileAge must run before
     * bindData to have an effect.
     */
    private int currentMileage;

    private List<MileageModel> mileageList;

    /**
     * Built by addItems in the same order as mileageList, so an index serves both lists.
     */
    private List<View> itemViews;

    /**
     * Runs on the main thread, so the delayed scroll messages can touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SCROLL_END && scrollView != null) {
                int scrollX = scrollView.getScrollX();
                Logger.logError(LOG_TAG + ":当前scrollX=" + scrollX + ",lastScrollX=" + lastScrollX);
                // Splits the offset into a whole cell count and a remainder, then rounds to the
                // nearer cell. With itemWidth 360 and scrollX 250: leftIndex 0 and remainder 250,
                // which is over 180, so the strip snaps to 360 and centerIndex becomes 1.
                int mScrollX = scrollX % itemWidth;
                int leftIndex = scrollX / itemWidth;
                if (mScrollX <= itemWidth / 2) {
                    scrollView.smoothScrollTo(itemWidth * leftIndex, 0);
                    centerIndex = leftIndex;
                } else {
                    int leftIndexPlus = leftIndex + 1;
                    scrollView.smoothScrollTo(itemWidth * (leftIndexPlus), 0);
                    centerIndex = leftIndexPlus;
                }
                lastScrollX = scrollX;
                Logger.logError(LOG_TAG + ":centerIndex=" + centerIndex);
                refreshSelection();
            }
            // Posted by bindData once the items are added.
            if (msg.what == MSG_SCROLL_TO_CENTER) {
                scrollToCenter();
            }
        }
    };

    private void refreshSelection() {
        if (mileageList != null) {
            updateItemColors();
        }
    }

    /**
     * Colors only the centered cell and its two neighbours: focus colour for the center, orange
     * for the next entry, gray for the previous one. The strikethrough price uses its own gray
     * shades.
     */
    private void updateItemColors() {
        if (itemViews != null) {
            try {
                View currentView = itemViews.get(centerIndex);
                if (currentView != null) {
                    ((TextView) currentView.findViewById(R.id.text_mileage)).setTextColor(context.getResources().getColor(R.color.color_focus));
                    ((TextView) currentView.findViewById(R.id.text_lcb_price)).setTextColor(context.getResources().getColor(R.color.color_focus));
                    ((TextView) currentView.findViewById(R.id.text_km)).setTextColor(context.getResources().getColor(R.color.color_focus));
                    ((TextView) currentView.findViewById(R.id.text_price)).setTextColor(context.getResources().getColor(R.color.color_dark_gray));
                }

                // Bounds checks keep the first and last entries from reading a neighbour outside
                // the list.
                if (centerIndex < mileageList.size() - 1) {
                    View rightView = itemViews.get(centerIndex + 1);
                    ((TextView) rightView.findViewById(R.id.text_mileage)).setTextColor(context.getResources().getColor(R.color.color_orange));
                    ((TextView) rightView.findViewById(R.id.text_lcb_price)).setTextColor(context.getResources().getColor(R.color.color_orange));
                    ((TextView) rightView.findViewById(R.id.text_km)).setTextColor(context.getResources().getColor(R.color.color_orange));
                    ((TextView) rightView.findViewById(R.id.text_price)).setTextColor(context.getResources().getColor(R.color.color_gray));
                }
                if (centerIndex > 0) {
                    View leftView = itemViews.get(centerIndex - 1);
                    ((TextView) leftView.findViewById(R.id.text_mileage)).setTextColor(context.getResources().getColor(R.color.color_gray));
                    ((TextView) leftView.findViewById(R.id.text_lcb_price)).setTextColor(context.getResources().getColor(R.color.color_gray));
                    ((TextView) leftView.findViewById(R.id.text_km)).setTextColor(context.getResources().getColor(R.color.color_gray));
                    ((TextView) leftView.findViewById(R.id.text_price)).setTextColor(context.getResources().getColor(R.color.color_gray));
                }
            } catch (Exception e) {
                // Any failure, such as a null cell or a missing child view, is printed and the
                // remaining color updates are skipped.
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes the selected entry's mileage into the locally stored car JSON; does nothing when no
     * car is stored.
     */
    private void saveMileage() {
        JSONObject jsonCar = LocalUserInfoStorage.getCarInfo();
        if (null != jsonCar) {
            try {
                jsonCar.put("mileage", mileageList.get(centerIndex).mileage);
                LocalUserInfoStorage.setCarInfo(jsonCar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setCurrentMileAge(int mileage) {
        this.currentMileage = mileage;
    }

    /**
     * Because the leading header cell fills the first third of the strip, scrolling to centerIndex
     * * itemWidth puts entry centerIndex in the middle third of the screen.
     */
    private void scrollToCenter() {
        Logger.logError(LOG_TAG + ":centerIndex=" + centerIndex);
        if (null != scrollView) {
            scrollView.smoothScrollTo(centerIndex * itemWidth, 0);
            refreshSelection();
        }
    }

    public HomeCarMaintainLayout(Context context) {
        this(context, null);
    }

    public HomeCarMaintainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Three cells fill the screen width, e.g. 1080 px gives 360 px per cell.
        itemWidth = screenWidth / 3;
        initViews();
    }

    /**
     * addItems appends to itemsLayout rather than replacing its children, so clear before binding
     * a new list.
     */
    public void clearItems() {
        if (itemsLayout != null) {
            itemsLayout.removeAllViews();
        }
        if (itemViews != null) {
            itemViews.clear();
        }
    }

    /**
     * Stacks the background image and the scroll view in one frame so the items draw over the
     * image, then places the button centered below that frame.
     */
    private void initViews() {
        this.setBackgroundColor(context.getResources().getColor(android.R.color.white));

        contentFrame = new FrameLayout(context);
        contentFrame.setId(R.id.id_frame_content);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bgImage = new ImageView(context);
        bgImage.setId(R.id.id_frame_bg_image);
        bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bgParams.gravity = Gravity.CENTER;
        contentFrame.addView(bgImage, bgParams);

        scrollView = new HorizontalScrollView(context);
        scrollView.setId(R.id.id_horizontalscrollview);
        scrollView.setHorizontalScrollBarEnabled(false);
        FrameLayout.LayoutParams itemsParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setId(R.id.id_items_layout);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams llLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.addView(itemsLayout, llLayoutParams);
        contentFrame.addView(scrollView, itemsParams);
        addView(contentFrame, layoutParams);

        maintainButton = new TextView(context);
        maintainButton.setGravity(Gravity.CENTER);
        maintainButton.getPaint().setFakeBoldText(true);
        maintainButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        maintainButton.setTextColor(context.getResources().getColor(android.R.color.white));
        int paddingHorizontal = BaseApplication.getInstance().dp2px(15.0F);
        int paddingVertical = BaseApplication.getInstance().dp2px(5.0F);
        maintainButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        maintainButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_home_maintain));
        LayoutParams btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnParams.topMargin = BaseApplication.getInstance().dp2px(15.0F);
        btnParams.bottomMargin = BaseApplication.getInstance().dp2px(12.0F);
        btnParams.addRule(CENTER_HORIZONTAL);
        // The frame needs an id set before this rule can reference it.
        btnParams.addRule(BELOW, contentFrame.getId());
        addView(maintainButton, btnParams);
    }

    /**
     * Inflates an end cell with no mileage; left picks the label for the start of the strip,
     * otherwise the one for the end.
     */
    private View createHeaderView(boolean left) {
        View headerView = LayoutInflater.from(context).inflate(R.layout.item_car_first_or_last, null);
        ((TextView) headerView.findViewById(R.id.text_header)).setText(left ? "爱车到手" : "在路上");
        return headerView;
    }

    private View createItemView(int index, int itemWidth) {
        View itemView = null;
        MileageModel mode = mileageList.get(index);
        if (mode != null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_car_maintaince, null);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) itemView.findViewById(R.id.text_mileage)).setText(String.valueOf(mode.mileage));
            ((TextView) itemView.findViewById(R.id.text_lcb_price)).setText(String.valueOf("￥" + mode.lcbPrice / 100));
            TextView price = ((TextView) itemView.findViewById(R.id.text_price));
            // Prices are held in hundredths and divided with integer division, so 12345 shows as
            // ￥123.
            price.setText(String.valueOf("￥" + mode.price / 100));
            // Strikes through the list price so it reads as the price before discount.
            price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        return itemView;
    }

    /**
     * Replaces the strip with three gray, fixed labels above a notice, shown when the car is not
     * supported.
     */
    private void showUnsupportedView() {
        if (itemsLayout != null) {
            itemsLayout.removeAllViews();
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            LinearLayout upLayout = new LinearLayout(context);
            upLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(screenWidth / 3, BaseApplication.getInstance().dp2px(40.0F));
            textParams.topMargin = BaseApplication.getInstance().dp2px(5.0F);
            textParams.bottomMargin = BaseApplication.getInstance().dp2px(15.0F);
            // Labels read 5000km, 10000km and 15000km, each a third of the screen wide.
            for (int i = 0; i < 3; i++) {
                TextView text = new TextView(context);
                int k = 5000;
                text.setText(String.valueOf(k * (i + 1) + "km"));
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                text.setTextColor(context.getResources().getColor(R.color.color_gray));
                upLayout.addView(text, textParams);
            }
            container.addView(upLayout);

            TextView textView = new TextView(context);
            textView.setText(context.getResources().getString(R.string.home_my_car_not_support));
            textView.setTextColor(context.getResources().getColor(R.color.color_gray));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, BaseApplication.getInstance().dp2px(10.0F), 0, BaseApplication.getInstance().dp2px(10.0F));
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            container.addView(textView, tvParams);
            itemsLayout.addView(container);
        }
    }

    /**
     * Adds the start header, one clickable cell per entry, then the end header, all of width
     * itemWidth. An empty or null list adds nothing.
     */
    private void addItems(LinearLayout containerLayout, int itemWidth,
                          List<MileageModel> items, final OnCarMileageClickListener onCarMileageClickListener) {
        if (items == null || items.size() == 0 || containerLayout == null) {
            return;
        }
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        final View firstView = createHeaderView(true);
        containerLayout.addView(firstView, itemLayoutParams);
        itemViews = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            View itemView = createItemView(i, itemWidth);
            itemViews.add(itemView);
            if (null != itemView) {
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position >= 0) {
                            // A tap on the centered cell commits it; a tap elsewhere only moves
                            // the selection.
                            if (position == centerIndex) {
                                // A logged-in user whose car came from the server gets a server
                                // update, and the listener hears back through its result
                                // callbacks. Otherwise the mileage is saved locally and the
                                // listener's onClick fires at once.
                                if (!StringUtils.isEmpty(LocalUserInfoStorage.getUserToken()) && LocalUserInfoStorage.isCarFromServer()) {
                                    submitMileage(onCarMileageClickListener);
                                } else {
                                    saveMileage();
                                    if (onCarMileageClickListener != null) {
                                        onCarMileageClickListener.onClick(v);
                                    }
                                }
                                UBTEvent.reportAction("保养轨迹", "10000");
                            } else {
                                // Moves one step toward the tapped cell, not onto it: with center
                                // 2, tapping cell 5 sets center 3.
                                centerIndex = (position < centerIndex) ? centerIndex - 1 : centerIndex + 1;
                                scrollToCenter();
                            }
                        }
                    }
                });
            }
            containerLayout.addView(itemView, itemLayoutParams);
        }
        final View lastView = createHeaderView(false);
        containerLayout.addView(lastView, itemLayoutParams);
    }

    /**
     * For a supported car, shows the list, preselects the entry nearest currentMileage, wires drag
     * snapping and the button, then schedules centering. For an unsupported car, shows the
     * placeholder, blocks scrolling and lets the button only pass clicks through. An empty or null
     * list for a supported car returns before any view changes.
     */
    public void bindData(List<MileageModel> modelList,
                         final OnCarMileageClickListener onCarMileageClickListener, boolean isSupport) {
        if (isSupport) {
            if (modelList == null || modelList.size() == 0) {
                return;
            }

            bgImage.setImageResource(R.drawable.ico_cho_index);
            maintainButton.setText(context.getResources().getString(R.string.text_view_car_maintain));
            this.mileageList = modelList;
            centerIndex = 0;
            // A later entry wins ties because of >=. With currentMileage 7500 and entries 5000 and
            // 10000, both differ by 2500, so centerIndex ends at 1.
            int diff = Math.abs(currentMileage - modelList.get(0).mileage);
            for (int i = 0; i < modelList.size(); i++) {
                int tempDiff = Math.abs(currentMileage - modelList.get(i).mileage);
                if (diff >= tempDiff) {
                    diff = tempDiff;
                    centerIndex = i;
                }
            }
            addItems(itemsLayout, screenWidth / 3, modelList, onCarMileageClickListener);
            scrollView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The delay lets the scroll move on after the finger lifts before the snap
                        // reads scrollX.
                        handler.sendEmptyMessageDelayed(MSG_SCROLL_END, 200);
                    }
                    // Returning false leaves the event to the scroll view, so dragging and
                    // flinging still work.
                    return false;
                }
            });

            maintainButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtils.isEmpty(LocalUserInfoStorage.getUserToken()) && LocalUserInfoStorage.isCarFromServer()) {
                        submitMileage(onCarMileageClickListener);
                    } else {
                        saveMileage();
                        if (onCarMileageClickListener != null) {
                            onCarMileageClickListener.onClick(v);
                        }
                    }
                    UBTEvent.reportAction("btn", "10000");
                }
            });
            // Gives the new cells time to be measured first, since a scroll view clamps its offset
            // to its content width.
            handler.sendEmptyMessageDelayed(MSG_SCROLL_TO_CENTER, 100);
        } else {
            showUnsupportedView();
            bgImage.setImageResource(R.drawable.ico_choose_index);
            scrollView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming every touch keeps the placeholder strip from scrolling.
                    return true;
                }
            });

            maintainButton.setText(context.getResources().getString(R.string.text_view_car_maintain_disable));
            maintainButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCarMileageClickListener != null) {
                        onCarMileageClickListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * 提交里程
     */
    private void submitMileage(final OnCarMileageClickListener onCarMileageClickListener) {
        // Posts the car id from local storage, the selected mileage and the user token. On success
        // it saves the mileage locally before notifying the listener. Nothing is sent when no car
        // is stored locally.
        HTTPClient httpClient = HTTPClient.getInstance();
        String url = AppSession.getInstance().getSoaUrl() + "mycar/updateMyCar";
        String token = LocalUserInfoStorage.getUserToken();
        JSONObject jsonCar = LocalUserInfoStorage.getCarInfo();
        if (null != jsonCar) {
            JSONObject params = new JSONObject();
            int carId = jsonCar.optInt("id");
            int mileage = mileageList.get(centerIndex).mileage;
            try {
                params.put("id", carId);
                params.put("mileage", mileage);
                params.put("token", token);
                // Maps the three response paths to the listener's onSuccess, onFailure and
                // onComplete.
                httpClient.postJson(url, params.toString(), new LCBSimpleCallBack() {
                    @Override
                    protected void onSuccess(JSONObject response) {
                        saveMileage();
                        onCarMileageClickListener.onSuccess();
                    }

                    @Override
                    protected void onErrorMessage(String msg) {
                        onCarMileageClickListener.onFailure();
                    }

                    @Override
                    protected void onJsonResponse(JSONObject json) {
                        onCarMileageClickListener.onComplete();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives onClick when a selection is handled locally, and the three result callbacks when it
     * is sent to the server.
     */
    public interface OnCarMileageClickListener extends View.OnClickListener {
        void onSuccess();

        void onFailure();

        void onComplete();
    }

    /**
     * One maintenance point: its mileage, the discounted and list prices in hundredths, and order
     * and plan fields that are carried but never read in this layout.
     */
    public static final class MileageModel {
        public int lcbPrice;
        public int price;
        public int mileage;
        public int orderId;
        public boolean ordered;
        public int planMileage;
        public int planId;

        public MileageModel(int lcbPrice, int price, int mileage, int orderId, boolean ordered, int planMileage, int planId) {
            this.lcbPrice = lcbPrice;
            this.price = price;
            this.mileage = mileage;
            this.orderId = orderId;
            this.ordered = ordered;
            this.planMileage = planMileage;
            this.planId = planId;
        }

        @Override
        public String toString() {
            return "MileageModel{" +
                           "lcbPrice=" + lcbPrice +
                           ", price=" + price +
                           ", mileage=" + mileage +
                           ", orderId='" + orderId + '\'' +
                           ", ordered=" + ordered +
                           ", planMileage=" + planMileage +
                           ", planId=" + planId +
                           '}';
        }
    }
}

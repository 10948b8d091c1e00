/*
 * Shows one maintenance service as a clickable card. The item layout is inflated once, then
 * refreshView fills in the name, the image, and either the prices or a placeholder line from a
 * HomeMaintainItem. Images are loaded through Glide only while the hosting Activity is still
 * alive.
 */
package eltelor.android.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eltelor.android.view.R;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.HomeMaintainItem;

public class MaintainItemView extends RelativeLayout {

    private TextView txtService;

    private TextView salePrice;

    private TextView marketPrice;

    private TextView expected;

    private ImageView image;

    private LinearLayout priceArea;

    public MaintainItemView(Context context) {
        this(context, null);
    }

    public MaintainItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaintainItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Looks up the child views once so that refreshView can reuse them; an id missing from
     * item_maintain leaves its field null.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_maintain, this);
        txtService = (TextView) findViewById(R.id.txt_service);
        salePrice = (TextView) findViewById(R.id.txt_sale_price);
        marketPrice = (TextView) findViewById(R.id.txt_market_price);
        expected = (TextView) findViewById(R.id.expected);
        image = (ImageView) findViewById(R.id.image);
        priceArea = (LinearLayout) findViewById(R.id.priceArea);
    }

    /**
     * 安全加载图片，避免Activity销毁后Glide崩溃
     * @param url 图片URL
     */
    private void loadImageSafely(String url) {
        if (StringUtils.isNotEmpty(url) && image != null) {
            Context context = getContext();
            // 检查Activity是否已销毁
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return; // Activity已销毁，不加载图片
                }
            }
            com.bumptech.glide.Glide.with(context).load(url).into(image);
        }
    }

    public void refreshView(HomeMaintainItem homeMaintainItem, View.OnClickListener listener) {
        // A null item leaves the view and its click listener unchanged.
        if (homeMaintainItem != null) {
            setOnClickListener(listener);
            txtService.setText(homeMaintainItem.serviceName);
            loadImageSafely(homeMaintainItem.imgUrl);
            // Only a hasSupport value of 1 shows prices; any other value takes the unavailable
            // branch.
            if (homeMaintainItem.hasSupport == 1) {
                // Prices are divided by 100 before display, so a stored 12800 shows as 128.
                salePrice.setText(String.valueOf(homeMaintainItem.minSalePrice / 100));
                marketPrice.setText(String.valueOf(homeMaintainItem.marketPrice / 100));
                // The strike-through marks the market price; the anti-alias flag is included
                // because setPaintFlags replaces the whole flag set.
                marketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                // The unavailable branch greys the name, hides the price row and shows the
                // expected line instead.
                txtService.setTextColor(getContext().getResources().getColor(R.color.home_car_service_disable));
                priceArea.setVisibility(GONE);
                expected.setVisibility(VISIBLE);
                // Default text, used when the item has no desc.
                String text = "敬请期待";
                if (StringUtils.isNotEmpty(homeMaintainItem.desc)) {
                    text = homeMaintainItem.desc;
                }
                expected.setText(text);
            }
        }
    }
}

/*
 * Provides a three-tab filter bar for city, brand and sort, each tab a label plus an arrow icon
 * inflated from one layout into this LinearLayout. A tap on a tab is forwarded to the
 * FilterCallback, if one is set. The host then calls a setup method to mark that tab active, the
 * select methods to show the chosen value, and resetAll or clearFilterColor to undo. An active tab
 * has red text and an up arrow, an inactive one black text and a down arrow, and each method
 * checks its views and Resources for null before touching them.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eltelor.android.view.R;

public class AppraiseFilterLayout extends LinearLayout {

    private TextView appraiseServiceCityTv;
    private TextView appraiseServiceBrandTv;
    private TextView appraiseServiceSortTv;
    private ImageView appraiseServiceCity_iv;
    private ImageView appraiseServiceBrand_iv;
    private ImageView appraiseServiceSortIv;
    /**
     * Cached from the constructor's Context; each styling method returns or skips its work when
     * this is null.
     */
    private Resources resources;

    /**
     * Optional; while it is unset, tab taps do nothing.
     */
    private FilterCallback filterCallback;

    public interface FilterCallback {
        void onCityClicked();
        void onBrandClicked();
        void onSortClicked();
    }


    public AppraiseFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the children directly, so the findViewById
        // calls below search inside this layout.
        LayoutInflater.from(context).inflate(R.layout.appraise_filter_layout, this);
        resources = context.getResources();

        appraiseServiceCityTv = findViewById(R.id.appraise_service_city_tv);
        appraiseServiceBrandTv = findViewById(R.id.appraise_service_brand_tv);
        appraiseServiceSortTv = findViewById(R.id.appraise_service_sort_tv);

        appraiseServiceCity_iv = findViewById(R.id.appraise_service_city_iv);
        appraiseServiceBrand_iv = findViewById(R.id.appraise_service_brand_iv);
        appraiseServiceSortIv = findViewById(R.id.appraise_service_sort_iv);

        // Each click reads filterCallback when the tap happens, so a callback set after
        // construction still takes effect.
        findViewById(R.id.appraise_service_city_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != filterCallback) {
                    filterCallback.onCityClicked();
                }
            }
        });
        findViewById(R.id.appraise_service_brand_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != filterCallback) {
                    filterCallback.onBrandClicked();
                }
            }
        });
        findViewById(R.id.appraise_service_sort_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != filterCallback) {
                    filterCallback.onSortClicked();
                }
            }
        });
    }


    public AppraiseFilterLayout(Context context) {
        // A null AttributeSet lets instances built in code go through the same inflation and
        // wiring.
        this(context, null);
    }

    public void setFilterCallback(FilterCallback callback) {
        this.filterCallback = callback;
    }

    /**
     * Makes city the only active tab: the other two are cleared first, then the city label turns
     * red and its icon points up. Example: after setupBrandList, calling this leaves brand black
     * with a down arrow and city red with an up arrow.
     */
    public void setupCityList() {
        clearSortColor();
        clearBrandColor();

        if (null == resources) {
            return;
        }

        if (null != appraiseServiceCityTv && null != appraiseServiceCity_iv) {
            appraiseServiceCityTv.setTextColor(resources.getColor(R.color.service_red));
            appraiseServiceCity_iv.setImageDrawable(resources.getDrawable(R.drawable.icon_up));
        }
    }

    /**
     * Same pattern as setupCityList, with sort and city cleared and brand made active.
     */
    public void setupBrandList() {
        clearSortColor();
        clearCityColor();

        if (null != appraiseServiceBrandTv && null != appraiseServiceBrand_iv && null != resources) {
            appraiseServiceBrandTv.setTextColor(resources.getColor(R.color.service_red));
            appraiseServiceBrand_iv.setImageDrawable(resources.getDrawable(R.drawable.icon_up));
        }
    }

    public void setupSortList() {
        clearBrandColor();
        clearCityColor();

        if (null != appraiseServiceSortTv && null != appraiseServiceSortIv && null != resources) {
            appraiseServiceSortTv.setTextColor(resources.getColor(R.color.service_red));
            appraiseServiceSortIv.setImageDrawable(resources.getDrawable(R.drawable.icon_up));
        }
    }

    /**
     * Restores black text and the default labels on all three tabs, so, unlike clearFilterColor,
     * it also drops any chosen values. Icons are reset only when all three icon views are present.
     */
    public void resetAll() {
        if (null == resources) {
            return;
        }

        if (null != appraiseServiceCityTv) {
            appraiseServiceCityTv.setTextColor(resources.getColor(R.color.service_black));
            appraiseServiceCityTv.setText(resources.getText(R.string.appraise_service_city));
        }

        if (null != appraiseServiceBrandTv) {
            appraiseServiceBrandTv.setTextColor(resources.getColor(R.color.service_black));
            appraiseServiceBrandTv.setText(resources.getText(R.string.appraise_service_brand));
        }

        if (null != appraiseServiceSortTv) {
            appraiseServiceSortTv.setTextColor(resources.getColor(R.color.service_black));
            appraiseServiceSortTv.setText(resources.getText(R.string.appraise_service_sort));
        }

        if (null != appraiseServiceCity_iv && null != appraiseServiceBrand_iv && null != appraiseServiceSortIv) {
            appraiseServiceCity_iv.setImageDrawable(resources.getDrawable(R.drawable.icon_down4s));
            appraiseServiceBrand_iv.setImageDrawable(resources.getDrawable(R.drawable.icon_down4s));
            appraiseServiceSortIv.setImageDrawable(resources.getDrawable(R.drawable.icon_down4s));
        }
    }

    /**
     * "全部城市" is shown as "全部", null or an empty string falls back to the default city text, and
     * any other name is shown as given. Example: "" shows the default text, while a named city
     * shows that name.
     */
    public void onCitySelect(String cityName) {
        if (null != appraiseServiceCityTv && null != resources) {
            if ("全部城市".equals(cityName)) {
                appraiseServiceCityTv.setText("全部");
            } else {
                if (null == cityName || cityName.length() == 0) {
                    appraiseServiceCityTv.setText(resources.getString(R.string.appraise_service_city));
                } else {
                    appraiseServiceCityTv.setText(cityName);
                }
            }
        }
    }

    /**
     * Works like onCitySelect, except "全部品牌" shows "品牌" and only null falls back to the default
     * text; an empty string leaves the label blank.
     */
    public void onBrandSelect(String brandName) {
        if (null != appraiseServiceBrandTv && null != resources) {
            if ("全部品牌".equals(brandName)) {
                appraiseServiceBrandTv.setText("品牌");
            } else {
                if (null == brandName) {
                    appraiseServiceBrandTv.setText(resources.getString(R.string.appraise_service_brand));
                } else {
                    appraiseServiceBrandTv.setText(brandName);
                }
            }
        }
    }

    /**
     * There is no catch-all value here: null shows the default sort text, and any other string,
     * even an empty one, is shown as given.
     */
    public void onSortSelect(String sortName) {
        if (null == appraiseServiceSortTv || null == resources) {
            return;
        }

        if (null == sortName) {
            appraiseServiceSortTv.setText(resources.getString(R.string.appraise_service_sort));
        } else {
            appraiseServiceSortTv.setText(sortName);
        }
    }

    /**
     * Resets colors and icons only; label text stays as it is.
     */
    public void clearFilterColor() {
        clearCityColor();
        clearBrandColor();
        clearSortColor();
    }

    /**
     * Each clear helper needs Resources and both views of its tab; without them it does nothing.
     */
    private void clearCityColor() {
        if (null != resources && null != appraiseServiceCityTv && null != appraiseServiceCity_iv) {
            appraiseServiceCityTv.setTextColor(resources.getColor(R.color.service_black));
            appraiseServiceCity_iv.setImageDrawable(resources.getDrawable(R.drawable.icon_down4s));
        }
    }

    private void clearBrandColor() {
        if (null != resources && null != appraiseServiceBrandTv && null != appraiseServiceBrand_iv) {
            appraiseServiceBrandTv.setTextColor(resources.getColor(R.color.service_black));
            appraiseServiceBrand_iv.setImageDrawable(resources.getDrawable(R.drawable.icon_down4s));
        }
    }

    private void clearSortColor() {
        if (null != resources && null != appraiseServiceSortTv && null != appraiseServiceSortIv) {
            appraiseServiceSortTv.setTextColor(resources.getColor(R.color.service_black));
            appraiseServiceSortIv.setImageDrawable(resources.getDrawable(R.drawable.icon_down4s));
        }
    }
}

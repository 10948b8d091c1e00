/*
 * Fills one row of city labels. The inflated hot_city_item layout must hold a LinearLayout as its
 * first child, with a TextView for each slot. refreshItemView binds the i-th city to the i-th
 * label. HotCityList builds one of these per row and hands each one a slice of the city list.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.utils.CollectionUtils;

public class HotCityItem extends LinearLayout {
    public HotCityItem(Context context) {
        this(context, null);
    }

    public HotCityItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.hot_city_item, this);
    }

    /**
     * A null or empty list hides the whole row with GONE. Otherwise, labels past the end of the
     * list become INVISIBLE rather than GONE, so they keep their space and a short row stays
     * aligned with full rows. For example, three cities and four labels leave label index 3
     * invisible.
     */
    public void refreshItemView(List<CityInfo> subCities, HotCityList.OnCityClickListener listener) {
        if (CollectionUtils.isEmpty(subCities)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            int cityNum = subCities.size();
            LinearLayout layout = (LinearLayout) getChildAt(0);
            if (layout == null) {
                return;
            }
            for (int i = 0; i < layout.getChildCount(); i++) {
                // The cast assumes that every child of the inner layout is a TextView.
                TextView textView = (TextView) layout.getChildAt(i);
                if (i >= cityNum) {
                    textView.setVisibility(INVISIBLE);
                    continue;
                }

                CityInfo city = subCities.get(i);
                // A null city leaves its label as it was, keeping its earlier visibility, text and
                // click handler.
                if (city != null) {
                    textView.setVisibility(VISIBLE);
                    textView.setText(city.name);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onCityClick(city);
                            }
                        }
                    });
                }
            }
        }
    }
}

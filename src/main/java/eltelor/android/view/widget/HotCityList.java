/*
 * Lays out hot cities as a grid. refreshHotCities splits the list into rows of ITEM_COUNT, creates
 * a HotCityItem for each row and appends it to the content container from the inflated layout. It
 * passes the click listener through, so each label reports its own CityInfo.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.utils.CollectionUtils;

public class HotCityList extends LinearLayout {

    /**
     * Cities per row. This must not exceed the number of labels in hot_city_item, because cities
     * beyond the last label get no view.
     */
    private static final int ITEM_COUNT = 4;
    private LinearLayout content;

    public HotCityList(Context context) {
        this(context, null);
    }

    public HotCityList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.hot_city_list, this);
        content = (LinearLayout) findViewById(R.id.content);
    }

    public void refreshHotCities(List<CityInfo> hotCities, final OnCityClickListener listener) {
        if (CollectionUtils.isEmpty(hotCities)) {
            setVisibility(GONE);
        } else {
            int cityNum = hotCities.size();
            // Ceiling division: 10 cities give 10/4 = 2 with a remainder, so 3 rows; 8 cities give
            // exactly 2 rows.
            int rowCount = cityNum % ITEM_COUNT == 0 ? cityNum / ITEM_COUNT : (cityNum / ITEM_COUNT) + 1;
            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < rowCount; i++) {
                final HotCityItem itemView = new HotCityItem(getContext());
                // Four or fewer cities make a single row that takes the whole list, so no slice is
                // needed.
                if (cityNum <= ITEM_COUNT) {
                    itemView.refreshItemView(hotCities, listener);
                } else {
                    int start = i * ITEM_COUNT;
                    int end = (i + 1) * ITEM_COUNT;
                    // Clamps the end of the last, partial row. With 10 cities, row 2 runs from 8
                    // to 10 instead of 12, which would make subList throw.
                    if (cityNum <= end) {
                        end = cityNum;
                    }
                    itemView.refreshItemView(hotCities.subList(start, end), listener);
                }
                content.addView(itemView, itemParam);
            }
            invalidate();
        }
    }

    public interface OnCityClickListener {
        void onCityClick(CityInfo city);
    }
}

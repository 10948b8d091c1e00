/*
 * Backs a city picker list in which each row shows a CityInfo name from the list given to the
 * constructor. The row whose name matches the user's city from LCLocationManager gets a tinted
 * background, colored text and a visible check mark. getCount re-reads that city name, so each
 * data refresh picks up a changed selection before getView styles the rows.
 */
package eltelor.android.view.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.model.CityInfo;

/**
 * 城市列表
 */
public class CityListAdapter extends BaseAdapter {

    /**
     * Held by reference, so clearCities also empties the caller's list, and the caller must call
     * notifyDataSetChanged afterwards.
     */
    private List<CityInfo> cities;
    private Context context;
    private String currentCityName = "" ;

    public CityListAdapter(Context context, List<CityInfo> cities) {
        this.context = context;
        this.cities = cities;
    }

    public void clearCities() {
        if (cities != null)
            cities.clear();
    }

    @Override
    public CityInfo getItem(int position) {
        return cities == null ? null : cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Refreshed here because the list asks for the count before laying out rows, so getView
        // compares against the latest user city.
        currentCityName = LCLocationManager.getInstance().getUserCityName();
        return cities == null ? 0 : cities.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_city, null);
            holder = new CityViewHolder();
            holder.cityName = convertView.findViewById(R.id.cityTextView);
            holder.selectedMark = convertView.findViewById(R.id.image_select);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }

        // Both branches set every styled property because a recycled row may still carry the other
        // state's background, text color and mark.
        if(currentCityName.equals(getItem(position).name) ){
            convertView.setBackgroundColor(context.getResources().getColor(R.color.clicked_color));
            holder.cityName.setText(getItem(position).name);
            holder.cityName.setTextColor(context.getResources().getColor(R.color.service_red));
            holder.selectedMark.setVisibility(View.VISIBLE);
        }else{
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.cityName.setText(getItem(position).name);
            holder.cityName.setTextColor(context.getResources().getColor(R.color.service_black666));
            holder.selectedMark.setVisibility(View.GONE);
        }

        return convertView;
    }

    private final static class CityViewHolder {
        TextView cityName;
        ImageView selectedMark;
    }
}

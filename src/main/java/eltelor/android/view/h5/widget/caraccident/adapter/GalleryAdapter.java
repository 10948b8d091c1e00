/*
 * Fills a grid with one square image cell per PhotoItem and loads each picture from the item's
 * path through ImageLoaderUtils. Cells are recycled, with a view holder kept in each view's tag.
 */
package eltelor.android.view.h5.widget.caraccident.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.utils.DistanceUtil;
import eltelor.android.view.utils.ImageLoaderUtils;
import eltelor.android.view.utils.Model.PhotoItem;

public class GalleryAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is kept as given rather than copied, so count and lookups always read its current
     * contents.
     */
    private List<PhotoItem> items;

    public GalleryAdapter(Context context, List<PhotoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryHolder holder;
        int width = DistanceUtil.getItemSize();
        // A new cell is inflated and sized width by width once; recycled cells keep that size and
        // only need a new image.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.grid_item_gallery, null);
            holder = new GalleryHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.grid_item_gallery_image);
            holder.imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
            convertView.setTag(holder);
        } else {
            holder = (GalleryHolder) convertView.getTag();
        }
        String uri = ((PhotoItem) getItem(position)).getPath();
        // The image is reloaded on every call because a recycled cell still shows its previous
        // position's picture until this call replaces it.
        ImageLoaderUtils.displayImage(uri, holder.imageView, null);
        return convertView;
    }

    static class GalleryHolder {
        ImageView imageView;

        GalleryHolder() {
        }
    }
}

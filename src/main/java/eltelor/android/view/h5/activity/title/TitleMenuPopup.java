/*
 * Shows a drop-down popup list of title-bar menu entries under an anchor view and reports the
 * tapped entry to a listener. The caller builds it with a non-empty item list, sets the listener,
 * then calls show. The content view and adapter are created on the first show and reused
 * afterwards, while a fresh PopupWindow is built on every show. MenuAdapter renders each entry and
 * picks its icon by the entry's type. The click handler reads the same list the adapter holds.
 */
package eltelor.android.view.h5.activity.title;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.h5.activity.title.menuitem.MenuItem;
import eltelor.android.view.h5.manager.UdeskManager;
import eltelor.android.view.h5.widget.waterwaveprogress.DisplayUtils;

public class TitleMenuPopup {
    private Context context;
    private View contentView;
    private PopupWindow popupWindow;
    private List<MenuItem> items;
    private ListView listView;
    private MenuAdapter adapter;
    private OnMenuItemSelectedListener listener;

    /**
     * Caches one row's child views. The constructor stores the holder as the row's tag, so getView
     * can fetch it from a recycled row instead of looking the views up again.
     */
    private static final class ItemHolder {
        TextView title;
        ImageView icon;
        View newBadge;

        public ItemHolder(View contentView) {
            super();
            title = (TextView) contentView.findViewById(R.id.item_text);
            icon = (ImageView) contentView.findViewById(R.id.item_icon);
            newBadge = contentView.findViewById(R.id.item_icon_new);
            contentView.setTag(this);
        }
    }

    private final class MenuAdapter extends BaseAdapter {
        private List<MenuItem> items;


        MenuAdapter(List<MenuItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MenuItem item = getItem(position);
            ItemHolder holder;
            // A null convertView means there is no row to recycle, so a new row is inflated with
            // no parent and given a holder. Otherwise the holder saved in the tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.title_menu_item, null);
                holder = new ItemHolder(convertView);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            bindView(item, holder);
            return convertView;
        }

        /**
         * show passes the popup's own list, which is the list this adapter was built with, so the
         * copy is skipped and only notifyDataSetChanged runs. A null held list makes this a no-op.
         */
        void replaceItems(List<MenuItem> items) {
            if (this.items != null) {
                if (this.items != items) {
                    this.items.clear();
                    this.items.addAll(items);
                }
                notifyDataSetChanged();
            }

        }

        private void bindView(MenuItem item, ItemHolder holder) {
            if (item == null || holder == null) {
                return;
            }

            holder.title.setText(item.text);

            // The badge is first set from the item's own flag. Type 4 below overrides it with the
            // unread-message state from UdeskManager.
            holder.newBadge.setVisibility(item.hasNewBadge ? View.VISIBLE : View.GONE);

            // Types 3, 4 and 5 use fixed drawables. Any other type resolves its icon from
            // item.icon through LCBTitleView.
            switch (item.type) {
                case 3:
                    holder.icon.setImageResource(R.drawable.icon_share);
                    break;
                case 4:
                    holder.icon.setImageResource(R.drawable.icon_service_on_line);
                    holder.newBadge.setVisibility(UdeskManager.hasUnreadMessages() ? View.VISIBLE : View.GONE);
                    break;
                case 5:
                    holder.icon.setImageResource(R.drawable.icon_home);
                    break;
                default:
                    int iconResId = LCBTitleView.getIconBySequence(item.icon, false);
                    holder.icon.setImageResource(iconResId);
            }
        }
    }

    /**
     * Rejects a null or empty list with IllegalArgumentException, so show always has at least one
     * row to measure and display.
     */
    TitleMenuPopup(Context context, List<MenuItem> items) {
        super();
        if (items == null || items.size() == 0) {
            throw new IllegalArgumentException(" empty content !");
        }
        this.context = context;
        this.items = items;
    }

    void setListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    void show(final View anchor) {
        if (anchor == null) {
            return;
        }

        // The content view and list are inflated once and kept for later calls to show.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.menu_for_title, null);
            listView = (ListView) contentView.findViewById(R.id.menuList);
        }
        // Taps past the end of the list are ignored. The popup is dismissed only after a non-null
        // item has been passed to a set listener, so without a listener a tap leaves it open.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (items == null || position > items.size() - 1) {
                    return;
                }
                MenuItem selected = items.get(position);
                if (listener != null && selected != null) {
                    listener.onMenuItemSelected(selected);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }
        });
        if (adapter == null) {
            adapter = new MenuAdapter(items);
            listView.setAdapter(adapter);
        } else {
            adapter.replaceItems(items);
        }
        // Width comes from measuring the adapter's rows with DisplayUtils, and height wraps the
        // content. Being focusable and outside-touchable, with a transparent background, lets the
        // popup take touches and close when the user taps outside it.
        popupWindow = new PopupWindow(contentView, DisplayUtils.measureContentWidth(context, adapter),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // Showing is posted to the anchor's message queue so it runs after pending work on that
        // view. The popup drops 10 pixels below the anchor with no horizontal offset.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAsDropDown(anchor, 0, 10);
                popupWindow.update();
            }
        });
    }

    interface OnMenuItemSelectedListener {
        void onMenuItemSelected(MenuItem menuItem);
    }
}

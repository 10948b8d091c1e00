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

import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.h5.activity.title.model.TitleMenuItem;
import eltelor.android.view.h5.manager.UdeskManager;
import eltelor.android.view.h5.widget.waterwaveprogress.DisplayUtils;

/**
 * Dropdown menu anchored under a title-bar view, which forwards the chosen item to a callback.
 */
class LCBMenuPopWindow {

  private View contentView;

  private Context context;
  

  private List<TitleMenuItem> menuItems;

  private PopupWindow popupWindow;

  private ListView listView;

  private TitleMenuAdapter adapter;

  private OnItemClickCallback itemClickCallback;

  void setOnItemClickCallback(OnItemClickCallback callback) {
    this.itemClickCallback = callback;
  }


  LCBMenuPopWindow(Context context, List<TitleMenuItem> menuItems) {
    // Rejecting null or empty lists means the popup never opens with no rows.
    if (menuItems == null || menuItems.size() == 0) {
      throw new IllegalArgumentException(" empty content !");
    }
    this.context = context;
    this.menuItems = menuItems;
  }

  void showMenu(final View anchor) {

    if (anchor == null) {
      return;
    }

    // The content view and list are inflated once and reused on later showMenu calls.
    if (contentView == null) {
      contentView = LayoutInflater.from(context).inflate(R.layout.menu_for_title, null);
      listView = (ListView) contentView.findViewById(R.id.menuList);
    }

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Guards against a click position past the end of the list.
        if (menuItems == null || position > menuItems.size() - 1) {
          return;
        }
        TitleMenuItem menuItem = menuItems.get(position); 
        if (itemClickCallback != null && menuItem != null) {
          itemClickCallback.onMenuItemClick(menuItem);
          // The popup closes only when a callback handled the item. Without a callback, it stays
          // open.
          if (popupWindow != null) {
            popupWindow.dismiss();
          }
        }

      }
    });

    if (adapter == null) {
      adapter = new TitleMenuAdapter(menuItems);
      listView.setAdapter(adapter);
    } else {
      adapter.updateItems(menuItems);
    }

    // A new PopupWindow is created on every call. Its width is measured from the adapter rows so
    // the widest row fits.
    popupWindow = new PopupWindow(contentView, DisplayUtils.measureContentWidth(context, adapter),
        ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setFocusable(true);

    // 点击周围空白处消失
    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    popupWindow.setOutsideTouchable(true);

    // Deferred so the anchor is attached and laid out before the dropdown is positioned against
    // it.
    anchor.post(new Runnable() {
      @Override
      public void run() {
        // Drops the popup 10 pixels below the anchor.
        popupWindow.showAsDropDown(anchor, 0, 10);
        popupWindow.update();
      }
    });
  }

  private final class TitleMenuAdapter extends BaseAdapter {
    private List<TitleMenuItem> items;

    TitleMenuAdapter(List<TitleMenuItem> items) {
      this.items = items;
    }

    void updateItems(List<TitleMenuItem> list) {
      // Does nothing if the adapter was built with a null list.
      if (items != null) {
        // copy first: the given list may be the same instance as items
        List<TitleMenuItem> copy = new ArrayList<>(list);
        items.clear();
        items.addAll(copy);
        notifyDataSetChanged();
      }
    }

    @Override
    public int getCount() {
      return items == null ? 0 : items.size();
    }

    public TitleMenuItem getMenuItem(int position) {
      return items == null ? null : items.get(position);
    }

    @Override
    public Object getItem(int position) {
      return getMenuItem(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TitleMenuItem data = getMenuItem(position);

      ViewHolder holder;
      if (convertView == null) {
        View view = LayoutInflater.from(context).inflate(R.layout.title_menu_item, null);
        holder = new ViewHolder(view);
        convertView = view;
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      bindItem(data, holder);
      return convertView;
    }


    private void bindItem(TitleMenuItem data, ViewHolder holder) {
      
      if (data == null || holder == null) {
        return;
      }

      holder.titleView.setText(data.text);
      // The badge follows the enabled flag. The service case below replaces it with the
      // unread-message state.
      holder.newBadge.setVisibility(data.enabled ? View.VISIBLE : View.GONE);
      switch (data.type) {
        case ITitleCallback.TYPE_SHARE:
          holder.iconView.setImageResource(R.drawable.icon_share);
          break;
        case ITitleCallback.TYPE_HOME:
          holder.iconView.setImageResource(R.drawable.icon_home);
          break;
        case ITitleCallback.TYPE_SERVICE:
          holder.iconView.setImageResource(R.drawable.icon_service_on_line);
          holder.newBadge.setVisibility(UdeskManager.hasUnreadMessages() ? View.VISIBLE : View.GONE);
          break;
        default:
          // Any other type takes its icon from data.icon through LCBTitleView's sequence lookup.
          int resId = LCBTitleView.getIconBySequence(data.icon, false);
          holder.iconView.setImageResource(resId);
          break;
      }
    }

  }

  private static final class ViewHolder {

    TextView titleView;

    ImageView iconView;
    
    View newBadge;


    public ViewHolder(View convertView) {
      titleView = (TextView) convertView.findViewById(R.id.item_text);
      iconView = (ImageView) convertView.findViewById(R.id.item_icon);
      newBadge = convertView.findViewById(R.id.item_icon_new);
      convertView.setTag(this);
    }
  }

  interface OnItemClickCallback {
    void onMenuItemClick(TitleMenuItem menuItem);
  }
}

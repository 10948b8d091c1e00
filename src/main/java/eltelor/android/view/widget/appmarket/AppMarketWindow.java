/*
 * Full-screen popup that lists the installed app-store apps in a grid. Tapping one asks that
 * store, through AppMarketUtils, to open this app's detail page. loadAndShow starts a
 * LoadAppsTask, which fills the adapter off the UI thread, attaches it to the grid and posts a
 * ShowWindowRunnable to show the window at the anchor. The activity, window, adapter and grid are
 * visible to the package so the task and the runnable can reach them. Tapping the area bound to
 * launchWindowArea, or picking an item, closes the window.
 */
package eltelor.android.view.widget.appmarket;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.widget.toast.ToastHelper;

public class AppMarketWindow {
    private static final String TAG = "a";
    Activity activity;
    PopupWindow popupWindow;
    public AppMarketAdapter adapter;
    protected GridView appGrid;
    private String packageName;

    public AppMarketWindow(Activity context) {
        this.activity = context;
        // The host app's own package, whose detail page each store is asked to open.
        packageName = context.getApplicationInfo().packageName;
        final View content = View.inflate(activity, R.layout.launch_appmarket, null);
        setupListeners(content);
        adapter = new AppMarketAdapter();

        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // 0xFF0000 has an alpha byte of zero, so this background draws fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFF0000));
        popupWindow.setAnimationStyle(R.anim.anim_market_list);
    }

    private void setupListeners(View content) {

        // Closes the window only if it is showing, so taps during the closing animation do
        // nothing.
        content.findViewById(R.id.launchWindowArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        appGrid = (GridView) content.findViewById(R.id.allMarketApp);

        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ApplicationInfo app = adapter.getItem(position);
                try {
                    // Any failure to open the store is caught, and a toast asks the user to choose
                    // another market.
                    AppMarketUtils.openAppDetail(packageName, app.packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastHelper.makeText(activity, "跳转失败，选择其他应用市场！").show();
                }

                // The window closes whether or not opening the store worked.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Each call starts a new task, and the window appears only after that load finishes.
     */
    public void loadAndShow(View anchor, int gravity) {
        LoadAppsTask task = new LoadAppsTask(this, anchor, gravity);
        task.execute();
    }

    /**
     * Adapter for the grid. A null list counts as zero items, so the grid is empty until setApps
     * is called.
     */
    class AppMarketAdapter extends BaseAdapter {
        List<ApplicationInfo> apps;

        AppMarketAdapter(List<ApplicationInfo> apps) {
            this.apps = apps;
        }

        AppMarketAdapter() {
        }

        @Override
        public ApplicationInfo getItem(int position) {
            if (apps == null) return null;
            // The position must be below getCount, or List.get throws.
            return apps.get(position);
        }

        public void setApps(List<ApplicationInfo> apps) {
            this.apps = apps;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return apps == null ? 0 : apps.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep their holder in the tag, so each row view is inflated and looked
            // up once.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.launch_item_layout, null);
                convertView.setTag(new AppItemHolder(convertView));
            }
            AppItemHolder holder = (AppItemHolder) convertView.getTag();
            ApplicationInfo info = getItem(position);
            holder.bind(info);
            return convertView;
        }
    }

    private class AppItemHolder {
        protected ImageView icon;
        protected TextView label;

        AppItemHolder(View v) {
            bindViews(v);
        }

        private void bindViews(View v) {
            icon = (ImageView) v.findViewById(R.id.imageView);
            label = (TextView) v.findViewById(R.id.textView);
        }

        public void bind(ApplicationInfo info) {
            // The icon and label are loaded from the package manager on every bind, on the UI
            // thread.
            icon.setImageDrawable(info.loadIcon(activity.getPackageManager()));
            label.setText(info.loadLabel(activity.getPackageManager()));
        }
    }
}

/*
 * Shows a full-screen popup grid of the app stores installed on the device, so the user can pick
 * one to open this app's store page. showWindow loads the matching installed applications on a
 * background thread, gives them to the adapter, and then shows the popup at the anchor view.
 * Tapping a grid cell passes the host app's package and the chosen store's package to
 * MarketUtils.openAppDetail and closes the popup. Tapping the outer area only closes it. The
 * constructor sets up appGrid and the click handlers through setupViews, and showWindow depends on
 * both.
 */
package eltelor.android.view.widget.appmarket;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.widget.toasty.Toasty;

/**
 * 选择应用商店
 */
public class LaunchAppMarketWindow {

    private static final String TAG = LaunchAppMarketWindow.class.getSimpleName();

    private Activity activity;
    private String packageName;
    private PopupWindow popupWindow;
    public LaunchMarketAdapter adapter;

    protected GridView appGrid;


    public LaunchAppMarketWindow(Activity activity) {
        this.activity = activity;
        // The host app's own package name. Each store is asked to open the detail page of this
        // app; it is not a store package.
        this.packageName = this.activity.getApplicationInfo().packageName;
        View view = View.inflate(activity, R.layout.launch_appmarket, null);  //获取layout;
        setupViews(view);
        adapter = new LaunchMarketAdapter();
        // Both sizes are MATCH_PARENT, so the popup covers the whole window. The last argument
        // makes it focusable, so it takes input focus while it is shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFF0000)); // alpha 为 0，背景透明
        popupWindow.setAnimationStyle(R.anim.anim_market_list);

    }

    private void setupViews(View view) {
        // Clicks on this area only close the popup. The isShowing check makes a repeated tap do
        // nothing.
        view.findViewById(R.id.launchWindowArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        appGrid = (GridView) view.findViewById(R.id.allMarketApp);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid is bound to this same adapter, so position indexes the list last passed
                // to setApps.
                final ApplicationInfo appInfo = adapter.getAppInfo(position);

                // Exceptions that get out of openAppDetail are caught here, so the popup still
                // closes below. The user sees an error toast and can reopen the window to pick
                // another store.
                try {
                    MarketUtils.openAppDetail(packageName, appInfo.packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.error(activity, "跳转失败，选择其他应用市场！").show();
                }

                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

            }
        });
    }


    /**
     * view is the anchor for showAtLocation, and gravity sets the placement with zero offsets.
     * Each call starts a new AsyncTask and rebinds the adapter.
     */
    public void showWindow(final View view, final int gravity) {
        new AsyncTask<Void, Void, List<ApplicationInfo>>() {

            @Override
            protected List<ApplicationInfo> doInBackground(Void... params) {
                // Runs on a background thread because it walks every installed application.
                return loadMarketApps(params);
            }

            @Override
            protected void onPostExecute(List<ApplicationInfo> apps) {
                // onPostExecute runs on the main thread, which is why the adapter and the grid are
                // updated from here.
                showMarketApps(apps);
            }

            protected List<ApplicationInfo> loadMarketApps(Void... params) {
                List<ApplicationInfo> marketApps = new ArrayList<>();
                final PackageManager packageManager = activity.getPackageManager();
                final List<String> marketPackages = MarketUtils.getMarketPackages(activity);
                // Keeps only the installed apps whose package is in the store list. For example,
                // if the store list is [a, b] and the installed apps are b then c, the result is
                // [b]. The result follows installed-list order, not store-list order.
                for (ApplicationInfo at : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
                    if (marketPackages.contains(at.packageName)) {
                        marketApps.add(at);
                    }
                }
                return marketApps;
            }

            protected void showMarketApps(final List<ApplicationInfo> marketApps) {
                super.onPostExecute(marketApps);
                // loadMarketApps never returns null, so this check always passes. An empty list
                // still shows the popup, with an empty grid.
                if (marketApps != null) {
                    adapter.setApps(marketApps);
                    appGrid.setAdapter(adapter);
                    if (popupWindow != null && view != null) {
                        // view.post queues the show on the main thread behind pending work. If the
                        // view is not yet attached, it waits until the view is attached.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                popupWindow.showAtLocation(view, gravity, 0, 0);
                            }
                        });
                    }
                }
            }


        }.execute();
    }


    /**
     * getCount treats an unset list as empty, and item ids are simply positions.
     */
    private class LaunchMarketAdapter extends BaseAdapter {

        List<ApplicationInfo> apps;

        LaunchMarketAdapter(List<ApplicationInfo> apps) {
            this.apps = apps;
        }

        public LaunchMarketAdapter() {
        }

        public void setApps(List<ApplicationInfo> apps) {
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps == null ? 0 : apps.size();
        }

        public ApplicationInfo getAppInfo(int position) {
            // Returns null only when no list has been set. A position outside the list throws
            // IndexOutOfBoundsException from the list itself.
            return apps == null ? null : apps.get(position);
        }


        @Override
        public Object getItem(int position) {
            return getAppInfo(position);
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, so ids do not stay the same across setApps calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Each row is inflated once and then reused. Its ViewHolder is kept in the tag, so
            // findViewById runs only when a row is inflated.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.launch_item_layout, null);
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            final ApplicationInfo appInfo = getAppInfo(position);
            holder.bind(appInfo);
            return convertView;
        }
    }


    /**
     * Caches the icon and label views of one grid row.
     */
    private class ViewHolder {

        protected ImageView icon;
        protected TextView label;

        ViewHolder(View view) {
            initViews(view);
        }

        private void initViews(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.imageView);
            label = (TextView) convertView.findViewById(R.id.textView);
        }

        public void bind(ApplicationInfo appInfo) {

            // Icon and label are loaded through the PackageManager on the main thread every time a
            // row is bound.
            icon.setImageDrawable(appInfo.loadIcon(activity.getPackageManager()));
            label.setText(appInfo.loadLabel(activity.getPackageManager()));
        }
    }

}

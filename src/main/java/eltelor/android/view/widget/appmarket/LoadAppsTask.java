/*
 * Background task that keeps the installed applications whose package names appear in the market
 * list, in the package manager's order. On the UI thread, it gives that list to the window's
 * adapter, attaches the adapter to the grid and posts the show to the anchor view.
 */
package eltelor.android.view.widget.appmarket;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class LoadAppsTask extends AsyncTask<Void, Void, List<ApplicationInfo>> {
    final AppMarketWindow window;
    final View anchor;
    final int gravity;

    LoadAppsTask(AppMarketWindow window, View anchor, int gravity) {
        this.window = window;
        this.anchor = anchor;
        this.gravity = gravity;
    }

    @Override
    protected List<ApplicationInfo> doInBackground(Void... params) {
        final List<ApplicationInfo> apps = new ArrayList<>();
        final PackageManager pm = window.activity.getPackageManager();


        // A raw list compared with package-name strings, so only string entries can match.
        final List markets = AppMarketUtils.queryMarketApps(window.activity);

        List<ApplicationInfo> installed;
        try {
            // If the query fails, it falls back to an empty list, so the window still opens with
            // an empty grid.
            installed = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        } catch (Exception e) {
            installed = new ArrayList<>();
        }

        for (ApplicationInfo i : installed) {
            if (markets.contains(i.packageName)) {
                apps.add(i);
            }
        }
        return apps;
    }

    @Override
    protected void onPostExecute(List<ApplicationInfo> apps) {
        super.onPostExecute(apps);
        // doInBackground here always returns a list, even an empty one, so the window is shown
        // after every load.
        if (apps != null) {
            window.adapter.setApps(apps);
            window.appGrid.setAdapter(window.adapter);
            if (null != window.popupWindow && null != anchor) {
                // Posting defers showAtLocation to a later message on the anchor's queue instead
                // of calling it inside onPostExecute.
                anchor.post(new ShowWindowRunnable(LoadAppsTask.this));
            }
        }
    }
}

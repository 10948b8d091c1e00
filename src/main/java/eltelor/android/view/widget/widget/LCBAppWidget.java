/*
 * Home-screen widget provider that gives four buttons each a different page URL. Each button
 * launches MainActivity with that URL in the lcb_extra_push_url extra. onUpdate passes every
 * widget id to updateWidget, which builds the RemoteViews, binds the click intents and pushes the
 * result to the widget manager.
 */
package eltelor.android.view.widget.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import eltelor.android.view.R;
import eltelor.android.view.h5.activity.MainActivity;

/**
 * 首页快捷图标
 */
public class LCBAppWidget extends AppWidgetProvider {

	/**
	 * These page addresses reach MainActivity through the lcb_extra_push_url extra. The first
	 * three load local files and the last uses the native scheme.
	 */
	private static final String CAR_INFO_URL = "file://local/webapp/index.html#car/info?serviceType=1";
    private static final String PAINT_URL = "file://local/paint/index.html";
    private static final String OIL_URL = "file://local/jiayou/index.html";
    public static final String TOP_NEWS_URL = "native://page/14001";

    static void updateWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {

		// Construct the RemoteViews object
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.lcbapp_widget);
		// Each button uses its own request code, 0 to 3. The four intents differ only in their
		// extras, and PendingIntent matching ignores extras. With equal codes, FLAG_UPDATE_CURRENT
		// would reuse one PendingIntent and overwrite the earlier button's URL.
		views.setOnClickPendingIntent(R.id._4s, PendingIntent.getActivity(
				context, 0,
				new Intent(context, MainActivity.class).putExtra("lcb_extra_push_url", CAR_INFO_URL),
				PendingIntent.FLAG_UPDATE_CURRENT));

        views.setOnClickPendingIntent(R.id.paint, PendingIntent.getActivity(
                context, 1,
                new Intent(context, MainActivity.class).putExtra("lcb_extra_push_url", PAINT_URL),
                PendingIntent.FLAG_UPDATE_CURRENT));

        views.setOnClickPendingIntent(R.id.oil, PendingIntent.getActivity(
                context, 2,
                new Intent(context, MainActivity.class).putExtra("lcb_extra_push_url", OIL_URL),
                PendingIntent.FLAG_UPDATE_CURRENT));

		views.setOnClickPendingIntent(R.id.topnews, PendingIntent.getActivity(
				context, 3,
				new Intent(context, MainActivity.class).putExtra("lcb_extra_push_url", TOP_NEWS_URL),
				PendingIntent.FLAG_UPDATE_CURRENT));

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// There may be multiple widgets active, so update all of them
		for (int appWidgetId : appWidgetIds) {
			// Every id gets the same view setup, so an empty array updates nothing.
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}
}

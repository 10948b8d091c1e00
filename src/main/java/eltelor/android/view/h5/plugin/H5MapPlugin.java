/*
 * Starts map navigation between two city JSON objects and later tells the page it succeeded.
 * startNavigation stores the page's callback and notifySuccess answers it, so notifySuccess does
 * nothing until startNavigation has run.
 */
package eltelor.android.view.h5.plugin;

import android.content.Context;

import eltelor.android.view.utils.MapNavigationUtil;

import org.json.JSONObject;

public class H5MapPlugin {
	private static H5MapPlugin instance = null;
	private H5Plugin.JsCallback callback = null;

	private H5MapPlugin() {

	}

	public static H5MapPlugin getInstance() {
		if (null == instance) {
			instance = new H5MapPlugin();
		}
		return instance;
	}

	public void startNavigation(Context context, JSONObject fromCity, JSONObject toCity,
			H5Plugin.JsCallback callback) {
		// Only the latest callback is kept; an earlier unanswered one is replaced.
		this.callback = callback;
		MapNavigationUtil instance = MapNavigationUtil.getInstance(context);
		instance.navigate(fromCity, toCity);
	}

	public void notifySuccess() {
		if (null != callback) {
			// The callback is not cleared after responding, so repeated calls answer it again.
			callback.respond(null, true);
		}
	}
}

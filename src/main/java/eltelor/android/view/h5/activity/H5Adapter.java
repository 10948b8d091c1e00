package eltelor.android.view.h5.activity;

import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

import eltelor.android.view.h5.plugin.H5Plugin;

/**
 * Host hooks for H5 pages. H5AdapterManager supplies DefaultH5AdapterImpl when no other adapter is
 * present.
 */
public interface H5Adapter {

	/**
	 * adapter title
	 */
	public String getAdapterTitle();

	/**
	 * Called when the page view is attached; pairs with onViewDetached.
	 */
	public void onViewAttached(View view);

	/**
	 * js call
	 * 
	 * @param method
	 *            method
	 * @param data
	 *            data send to js
	 */
	public void onJsCall(String method, Object data);

	/**
	 * event track
	 */
	public void onEventTrack(String category, String label,
			boolean actionStart, String... values);

	/**
	 * page event
	 */
	public void onPageEvent(String event, H5Fragment h5Fragment);

	/**
	 * fragment ready
	 */
	public void onFragmentReady(H5Fragment h5Fragment);

	/**
	 * init custom plugins;new XXXPlugin extend H5Plugin
	 */
	public void initPlugins(H5Fragment h5Fragment, WebView webView,
			ArrayList<H5Plugin> plugins);

	/**
	 * webview override url
	 */
	public boolean shouldOverrideUrl(String url);

	/**
	 * Counterpart of onViewAttached.
	 */
	public void onViewDetached(View view);

	/**
	 * is debug mode
	 */
	public boolean isDebugMode();

	/**
	 * 是否由宿主app自行处理返回键，默认实现返回false
	 */
	public boolean isCustomBack();
}

/*
 * Fallback H5Adapter that H5AdapterManager creates when no adapter is set. Most callbacks do
 * nothing, the title is empty, custom back handling is off and debug mode mirrors
 * LCConfig.debugMode. Only URL overriding has logic, and it claims just two kinds of scheme.
 */
package eltelor.android.view.h5.activity;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

import eltelor.android.view.LCConfig;
import eltelor.android.view.h5.plugin.H5Plugin;

public class DefaultH5AdapterImpl implements H5Adapter {

	@Override
	public void onJsCall(String method, Object data) {
	}

	@Override
	public void onEventTrack(String category, String label, boolean actionStart,
			String... values) {
	}

	@Override
	public String getAdapterTitle() {
		return "";
	}

	@Override
	public boolean isDebugMode() {
		return LCConfig.debugMode;
	}

	@Override
	public void onFragmentReady(H5Fragment h5Fragment) {

	}

	@Override
	public void onPageEvent(String event, H5Fragment fragment) {

	}
	
	@Override
	public boolean isCustomBack(){
		return false;
	}

	@Override
	public boolean shouldOverrideUrl(String url) {

		boolean isSchemeHandled = false;
		// The URL is decoded before parsing, so percent-encoded characters in the scheme or host
		// are compared in their decoded form.
		Uri uri = Uri.parse(android.net.Uri.decode(url));
		if (uri != null) {
			final String scheme = uri.getScheme();
			final String host = uri.getHost();
			
			
			if (("ctrip".equals(scheme) && "wireless".equals(host)) || "ccwvjbscheme".equals(scheme)) {
				isSchemeHandled = true;
			}
			if (isSchemeHandled) {
				if (scheme.equals("ccwvjbscheme")) {
					return true;
				} else {
					return true;
				}
			}
		}
		return false;

	}

	@Override
	public void initPlugins(H5Fragment h5Fragment,WebView webView, ArrayList<H5Plugin> plugins) {
	}

	@Override
	public void onViewAttached(View view) {
		
	}

	@Override
	public void onViewDetached(View view) {
		
	}
	

}

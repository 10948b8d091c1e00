/*
 * Answers the page's addinfo message by reloading the injected info script: onAddInfo schedules a
 * LoadUrlRunnable on the activity's UI thread, and that runnable loads script into view.
 */
package eltelor.android.view.h5.activity;

import android.webkit.WebView;

import eltelor.android.view.h5.plugin.H5Plugin;

class AddInfoHandler extends H5Plugin.JsSimpleHandler {
    final H5Fragment.H5WebClient webClient;
    final H5Fragment fragment;
    final WebView view;
    final String script;

    AddInfoHandler(H5Fragment.H5WebClient webClient, H5Fragment fragment, WebView view, String script) {
        this.webClient = webClient;
        this.fragment = fragment;
        this.view = view;
        this.script = script;
    }

    @Override
    public void onAddInfo(Object param) {
        // Without an activity there is no UI thread to post to, so the message is dropped.
        if (webClient.activity != null) {
            //处理注入js中的一些信息
            webClient.activity.runOnUiThread(new LoadUrlRunnable(this));
        }
    }
}

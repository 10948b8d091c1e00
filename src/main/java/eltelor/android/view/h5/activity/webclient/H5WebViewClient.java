/*
 * Configures a WebView's settings and turns page start, finish and error events into loading-view
 * states through the inherited timeout logic. A page start clears the earlier state and arms the
 * delayed loading indicator. A finish shows success unless an error was already recorded. An error
 * marks the fragment as needing a refresh and shows the error view.
 */
package eltelor.android.view.h5.activity.webclient;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import eltelor.android.view.AppSession;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.h5.activity.H5Fragment;
import eltelor.android.view.h5.activity.loading.LoadingView;

public class H5WebViewClient extends LoadTimeoutController {

    public H5WebViewClient(H5Fragment fragment, LoadingView loadingView) {
        super(fragment, loadingView);
    }

    /**
     * Does nothing for a null WebView. Remote debugging is enabled only for debuggable builds, and
     * mixed content mode is set only on API 21 and up. The app cache is capped at 1024*1024*10 =
     * 10,485,760 bytes.
     */
    public void configure(WebView webView) {
        if (webView != null) {
            SensorsDataAPI.sharedInstance().showUpWebView(webView, false);
            webView.setBackgroundColor(0xfff5f5f5);
            WebSettings webSettings = webView.getSettings();
            AppSession.applyUserAgent(webSettings);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowContentAccess(true);
            WebView.setWebContentsDebuggingEnabled(
                    (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDatabasePath(AppConstants.DATABASE_PATH);
            webSettings.setUseWideViewPort(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
            webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
            webSettings.setAppCachePath(AppConstants.APP_CACHE_PATH);
        }
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Resetting first clears the flags and retry count of an earlier page, so they can neither
        // block nor shorten the new timeout chain.
        resetTimer();
        scheduleLoading();
    }

    public void onPageFinished(WebView view, String url) {
        // needsRefresh is set by showError, so a page that failed or timed out keeps its error
        // view when its finish event arrives.
        if (fragment != null && fragment.needsRefresh) {
            return;
        }
        showSuccess();
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        showError();
    }

    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
    }
}

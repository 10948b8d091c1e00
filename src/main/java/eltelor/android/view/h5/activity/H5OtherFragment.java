package eltelor.android.view.h5.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.h5.plugin.H5BridgeActions;
import eltelor.android.view.h5.plugin.H5OtherUtilPlugin;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.NetworkStateUtil;
import eltelor.android.view.h5.util.RandomUtil;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.h5.widget.CommonDialog;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.utils.AppUtils;

/**
 * @Description: H5容器的Fragment
 */
public class H5OtherFragment extends Fragment {

    private String logTag = "H5OtherFragment";
    /**
     * handlePayUrl treats a URL as an online payment completion only when it starts with this
     * prefix and also contains "payresult" later in the string.
     */
    private static final String PAY_SCHEME = "ccwvjbscheme";
    /**
     * Bundle keys read in onActivityCreated; the Bundle constructor stores the caller's values as
     * the fragment arguments.
     */
    public static final String LOAD_URL_KEY = "load url";
    public static final String SHOW_TOOL_BAR_KEY = "show tool bar";
    public static final String PAGE_NAME_KEY = "page name";
    public static final String URL_TITLE_KEY = "url title";
    /**
     * Target for debug log lines from appendLog, newest first; appendLog skips the view when it is
     * null and logs only through Logger.
     */
    public TextView logView;
    /**
     * Created in onCreateView. runJavaScript, loadUrl and initWebView use it without a null check,
     * so they need onCreateView to have run first.
     */
    public WebView webView = null;
    public View backButton;
    public TextView titleView;

    public View titleBar;

    private View rootView;
    /**
     * Captured in onCreate; runJavaScript and appendLog post their UI work through it, so both
     * depend on onCreate having run.
     */
    protected Activity activity;

    /**
     * Shared between shouldOverrideUrlLoading and CheckNetworkTask, whose doInBackground runs on a
     * worker thread; reloading ends the task's polling loop.
     */
    private boolean hasNetwork = false;
    private boolean reloading = false;

    /**
     * Caps automatic reloads after SSL errors at three for the life of this fragment, since
     * nothing in this class resets it.
     */
    private int sslErrorCount = 0;

    /**
     * Created once with the fragment. An AsyncTask runs only once, so a second executeOnExecutor
     * throws IllegalStateException, which shouldOverrideUrlLoading catches and prints.
     */
    private CheckNetworkTask checkNetworkTask = new CheckNetworkTask();
    /**
     * Bridge object exposed to page JavaScript; readPageTitle also uses it to evaluate expressions
     * in the page.
     */
    public H5OtherUtilPlugin plugin;

    public static final String HIDE_LOADING_KEY = "hide loading page for online url";
    public static final String HIDE_NAV_BAR_KEY = "hide nav bar flag";

    /**
     * Fully qualified class name, used as a prefix in log messages.
     */
    public static final String TAG = H5OtherFragment.class.getName();
    // 初始为空 延迟到页面加载完成后使用
    private String pendingHash = "";

    /**
     * Defaults to hidden, but onActivityCreated replaces it with the argument value (default
     * false) whenever arguments exist; only a fragment created without arguments keeps the bar
     * hidden.
     */
    private boolean hideNavBar = true;

    // 为true时不显示loading页面
    protected boolean hideLoadingForOnlineUrl = false;

    /**
     * Records the first non-empty URL passed to loadUrl; later loads leave it unchanged.
     */
    protected String url = "";
    private String urlTitle = "";

    /**
     * No-argument constructor the fragment framework uses when it recreates the fragment;
     * arguments set earlier come back from saved state.
     */
    public H5OtherFragment() {
    }

    /**
     * Registers the plugin under H5OtherUtilPlugin.TAG as a JavaScript global. initWebView calls
     * this before any loadUrl because injected objects only appear in pages loaded afterwards.
     */
    @SuppressLint("AddJavascriptInterface")
    private void initJsInterface() {
        plugin = new H5OtherUtilPlugin(getActivity(), this);
        webView.addJavascriptInterface(plugin, H5OtherUtilPlugin.TAG);
    }

    /**
     * Execute JavaScript code asynchronously.
     *
     * @param script the code
     */
    private void runJavaScript(final String script) {
        // Null or empty scripts are ignored, so callers need not check.
        if (script == null || script.length() == 0) {
            return;
        }
        // WebView calls must run on the UI thread, so the script is posted there; before onCreate
        // has set activity, the script is silently dropped.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A "javascript:" URL runs the code in the current page without navigating;
                    // for example, pendingHash "top" becomes
                    // "javascript:window.location.hash='top'".
                    webView.loadUrl("javascript:" + script);
                    appendLog("执行js：" + Uri.decode(script));
                }
            });
        }
    }

    /**
     * Casts the hosting activity to H5OtherContainer, so this fragment must live in that activity;
     * the finishing check keeps finish from being called twice.
     */
    final void closeContainer() {
        H5OtherContainer container = (H5OtherContainer) getActivity();
        if (container != null && !container.isFinishing()) {
            container.finish();
        }
    }

    private WebViewClient createWebViewClient() {
        return new H5WebViewClient(webView);
    }

    /**
     * Finishes the top activity, URL-decodes the result address and hands it to the previous
     * activity: a NewWebViewActivity's current H5Fragment, or MainActivity's H5 fragment or a
     * React screen. Every exception is caught and its stack trace printed.
     */
    private void handlePayResult(String resultUrl) {

        try {
            BaseApplication.getInstance().getTopActivity().finish();

            resultUrl = URLDecoder.decode(resultUrl, "utf-8");
            Logger.logError(TAG + "支付完成，正在返回，resultUrl=" + resultUrl);

            //判断返回实例 如果是 NewWebViewActivity 或 MainActivity 则加载结果url
            Activity activity = BaseApplication.getInstance().getPreviousActivity();
            if (activity != null && activity instanceof NewWebViewActivity) {
                try {
                    // The fragment reference is taken before the activity is finished, and the
                    // result URL is then loaded into that fragment.
                    H5Fragment h5Fragment = ((NewWebViewActivity) activity).currentFragment;
                    BaseApplication.getInstance().finishActivityIfPresent((NewWebViewActivity) activity);
                    if (h5Fragment != null) {
                        h5Fragment.loadNewUrl(resultUrl);
                    }
                    closeContainer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (activity != null && activity instanceof MainActivity) {
                try {
                    MainActivity mainActivity = (MainActivity) activity;
                    BaseApplication.getInstance().finishActivityIfPresent(mainActivity);
                    // Results starting with "lrn" open through ReactActivity.launch; any other URL
                    // loads in the main activity's H5 fragment when it has one.
                    if (resultUrl.startsWith("lrn")) {
                        ReactActivity.launch(mainActivity, resultUrl, null, null);
                    } else {
                        if (mainActivity.getH5Fragment() != null) {
                            mainActivity.getH5Fragment().loadNewUrl(resultUrl);
                        }
                    }
                    closeContainer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it, in a new task with read permission
     * granted; nothing starts when the fragment is detached.
     */
    private void openExternalApk(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    final boolean handlePayUrl(String url) {
        boolean handle = false;
        try {
            //支付成功跳转地址以 ccwvjbscheme 开头并包含 payresult
            if (url.startsWith(PAY_SCHEME) && url.indexOf("payresult") > 0) {
                Logger.logError("在线支付结果页面:" + url);
                try {
                    Uri uri = Uri.parse(url);
                    // getQueryParameter already decodes the value once; handlePayResult decodes it
                    // a second time.
                    String resultUrl = uri.getQueryParameter("returnUrl");

                    // 支付完成的URL为空，直接关闭容器
                    if (StringUtils.isEmpty(resultUrl)) {
                        closeContainer();
                    } else {
                        handlePayResult(resultUrl);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ((url.startsWith("upwrp://"))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                handle = true;
            } else if (url.indexOf("/order/result") > 0) {
                Logger.logError(TAG + "支付结果页面:" + url);
                try {
                    handlePayResult(url);
                    handle = true;
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        return handle;
    }

    private void loadInitialUrl() {
        loadUrl(url);
    }

    /**
     * Evaluates document.title through the plugin and shows it when non-empty, cutting titles over
     * 9 characters: "Order Details Page" (18) becomes "Order Det..".
     */
    private void readPageTitle() {// 读取页面中的 title 作为标题
        Logger.logError("readPageTitleIfNeed");
        plugin.asyncExcuteJS("document.title", new H5OtherUtilPlugin.JsExecuteResultListener() {
            @Override
            public void onResult(String value) {
                Logger.logError("h5 title:" + value);
                if (titleView != null && !TextUtils.isEmpty(value)) {
                    titleView.setText(value.length() > 9 ? value.substring(0, 9) + ".." : value);
                }
            }
        });
    }

    /**
     * Order matters: the plugin is registered before any page loads, the user agent is fixed
     * before the first request, and both clients are set last, before onActivityCreated loads the
     * first URL.
     */
    protected void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // Scripts in file: pages cannot read other files or other origins, while file access
        // itself is turned on further down.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);


        initJsInterface();
        webSettings.setAllowContentAccess(true);
        // 水平，垂直滚动条不显示
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setSaveEnabled(true);
        // The first fragment appends "_sampleapp_mainapp_v" plus the app version name to the
        // system user agent and caches the result in AppSession.userAgent; later fragments reuse
        // that cached string unchanged.
        String userAgentStr = webView.getSettings().getUserAgentString();
        userAgentStr += "_sampleapp_mainapp_v" + AppUtils.getVersionName();
        if (StringUtils.isEmpty(AppSession.userAgent)) {
            AppSession.userAgent = userAgentStr;
            webSettings.setUserAgentString(userAgentStr);
        } else {
            webSettings.setUserAgentString(AppSession.userAgent);
        }
        Logger.logError("useragetstr" + webSettings.getUserAgentString());
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);// 是否允许WebView使用File协议
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        //启用应用缓存
        webSettings.setAppCacheEnabled(true);
        //设置H5的数据库路径
        String cacheDirPath = AppConstants.WEB_DATABASE_PATH;
        webSettings.setDatabasePath(cacheDirPath);
        Logger.logError("initWebView  setDatabasePath" + cacheDirPath);
        webSettings.setUseWideViewPort(false);
        //设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(AppConstants.GEOLOCATION_DATABASE_PATH);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // 1024 * 1024 * 10 = 10,485,760 bytes for the application cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);// 设置缓冲大小，10M
        String appCaceDir = AppConstants.APP_CACHE_PATH;
        Logger.logError("initWebView  appCaceDir" + appCaceDir);
        webSettings.setAppCachePath(appCaceDir);


        // Forwards page console output to appendLog and answers geolocation prompts with a dialog;
        // the third invoke argument is false, so the user's choice is not remembered.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String msg = "日志:" + consoleMessage.message();
                appendLog(msg);
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                Logger.logError("onGeolocationPermissionsShowPrompt:  " + origin);
                new CommonDialog.AlertDialogBuilder(getActivity()).setMessage(origin + "\n" + getString(R.string.open_location))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                callback.invoke(origin, false, false);
                            }
                        }).create().show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        webView.setWebViewClient(createWebViewClient());
    }

    @SuppressLint("ValidFragment")
    public H5OtherFragment(Bundle args) {
        if (args != null) {
            setArguments(args);
        }
    }

    /**
     * Empty URLs are ignored; the page is loaded with an empty extra-header map, and only the
     * first URL loaded is kept in url.
     */
    public void loadUrl(String urls) {
        if (StringUtils.isEmpty(urls)) {
            return;
        }

        if (StringUtils.isEmpty(url)) {
            url = urls;
        }
        Map<String, String> extraHeaders = new HashMap<>();
        webView.loadUrl(urls, extraHeaders);
    }

    /**
     * Steps back through WebView history while there is any, otherwise closes the container; it
     * always returns true, so the back press is always consumed.
     */
    public boolean handleBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            closeContainer();
        }
        return true;
    }

    /**
     * Only in debug mode. Each line is labeled with a 12-character value from RandomUtil and put
     * before the existing text, so "A" followed by "B" shows "tag:B\r\nA". The activity field must
     * be set, because it is used without a null check.
     */
    public void appendLog(String message) {
        if (AppSession.isDebug) {
            Logger.logError("====日志====" + message);
            if (!StringUtils.isEmpty(message)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        String tag = RandomUtil.generate(RandomUtil.seed(), 12);
                        if (logView != null) {
                            CharSequence content = logView.getText() != null ? logView.getText() : "";
                            logView.setText(tag + ":" + message + "\r\n" +
                                    content);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logError(logTag + " super.onActivityCreated 前 " + System.currentTimeMillis());
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            url = args.getString(LOAD_URL_KEY);
            hideNavBar = args.getBoolean(HIDE_NAV_BAR_KEY, false);
            urlTitle = args.getString(URL_TITLE_KEY);
            hideLoadingForOnlineUrl = args.getBoolean(HIDE_LOADING_KEY, false);
        }
        if (hideNavBar) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(urlTitle)) {
            titleView.setText(urlTitle);
        }
        loadInitialUrl();
        Logger.logError(logTag + " super.onActivityCreated 后 " + System.currentTimeMillis());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logError(logTag + " super.onCreate 前 " + System.currentTimeMillis());
        super.onCreate(savedInstanceState);
        // Kept so that later calls from background threads can reach the UI thread through it.
        activity = getActivity();
        Logger.logError(logTag + " super.onCreate 后 " + System.currentTimeMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logError(logTag + " super.onCreateView 前 " + System.currentTimeMillis());
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.acitvity_h5container_layout, null);
        webView = (WebView) rootView.findViewById(R.id.h5_webview);
        webView.setBackgroundColor(0xfff5f5f5);
        backButton = rootView.findViewById(R.id.common_titleview_btn_left);
        // The close button and the left back button get different listener classes, each holding
        // this fragment.
        rootView.findViewById(R.id.common_titleview_btn_close).setOnClickListener(new BackClickListener(this));
        backButton.setOnClickListener(new BackClickListener2(this));
        titleView = (TextView) rootView.findViewById(R.id.common_titleview_text);
        View rightMenuBtn1 = rootView.findViewById(R.id.common_titleview_btn_right1);
        if (rightMenuBtn1 != null) {
            rightMenuBtn1.setVisibility(View.INVISIBLE);// 控制右边的按钮状态 如果隐藏 留出空间
        }

        titleBar = rootView.findViewById(R.id.h5container_titleview);
        // 关闭远程调试WEB页面功能
        WebView.setWebContentsDebuggingEnabled(false);
        initWebView();
        Logger.logError(logTag + " super.onCreateView 后 " + System.currentTimeMillis());
        return rootView;
    }

    /**
     * Keeps the WebView it was created with, which is this fragment's webView at the moment
     * initWebView runs.
     */
    private class H5WebViewClient extends WebViewClient {

        protected WebView webView;

        H5WebViewClient(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            appendLog("加载资源 :" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The pending hash is applied first, and the title is then read from the finished
            // page.
            super.onPageFinished(view, url);
            appendLog("页面加载完成: " + url);
            //先处理pendingHash
            if (!StringUtils.isEmpty(pendingHash)) {
                runJavaScript("window.location.hash='" + pendingHash + "'");
                pendingHash = "";
            }

            readPageTitle();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            appendLog("onPageStarted页面开始加载: " + url);
            // Only for diagnostics: logs the quota and usage of each web storage origin at the
            // start of every page load.
            WebStorage.getInstance().getOrigins(new ValueCallback<Map>() {
                @Override
                public void onReceiveValue(Map value) {
                    Map<String, WebStorage.Origin> origins = value;
                    for (Object element : origins.keySet()) {
                        WebStorage.Origin origin = origins.get(element);
                        Logger.logError(String.format("onPageStartedOrigin: %s Quota: %s Usage: %s", origin.getOrigin(), origin.getQuota(), origin.getUsage()));
                    }
                }
            });
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Only logs the failing URL and its reason; the WebView's own error display is left as it
         * is.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            String msg = "加载失败 :" + failingUrl
                    + "\n原因 :" + description;
            appendLog(msg);
        }

        /**
         * In debug mode the handler is told to proceed. Apart from that, the fragment's WebView is
         * reloaded for the first three SSL errors, counted across all pages.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {

            super.onReceivedSslError(view, handler, error);
            appendLog("SSL错误: " + error.toString());
            if (AppSession.isDebug) {// 调试模式下忽略SSL错误，继续访问
                handler.proceed();
            }
            if (sslErrorCount < 3) {
                H5OtherFragment.this.webView.reload();
                sslErrorCount++;
            }
        }

        /**
         * Posts the script from H5BridgeActions.buildInfoScript to the page, starts the network
         * poll when offline, and then decides whether to take over the URL. Returning true stops
         * the WebView from loading it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Logger.logError(TAG + "shouldOverrideUrlLoading === url ===" + url);
            appendLog("shouldOverrideUrlLoading 加载URL :" + url);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String javascript = H5BridgeActions.buildInfoScript();
                        if (webView != null) {
                            webView.loadUrl(javascript);
                        }
                    }
                });
            }
            hasNetwork = NetworkStateUtil.isNetworkConnected();
            if (!hasNetwork) {
                try {// 检查网络的task
                    // Each attempt creates a new cached thread pool as the executor.
                    checkNetworkTask.executeOnExecutor(Executors.newCachedThreadPool());
                    Logger.logError("CheckNewWorkTask.executeOnExecutor");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Payment URLs are checked before APK links; only the suffixes "apk" and "APK" match,
            // so "app.Apk" falls through to the default loading.
            if (!StringUtils.isEmpty(url)) {
                if (handlePayUrl(url)) {
                    return true;
                } else if (url.endsWith("apk") || url.endsWith("APK")) {
                    // 下载APK文件的网页处理
                    openExternalApk(url);
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * On a connectivity change it finds the container registered in BaseApplication. When
     * connected it records the network type, shows a success dialog and reloads the container's
     * fragment; otherwise it shows a failure dialog. Exceptions, such as a null action, are caught
     * and printed.
     */
    public static class NetworkStateH5ContainerReceiver extends BroadcastReceiver {

        private ConnectivityManager connectivityManager;
        private NetworkInfo activeNetwork;

        private final String TAG = "NetworkStateService";

        private NetworkStateUtil.NetworkState networkState;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the connectivity action is handled; other broadcasts are ignored.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Logger.logError(TAG + "网络状态已经改变");
                    if (BaseApplication.getInstance() != null) {
                        connectivityManager = (ConnectivityManager) BaseApplication.getInstance()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        activeNetwork = connectivityManager.getActiveNetworkInfo();
                        H5OtherContainer container = null;
                        if (BaseApplication.getInstance().getH5OtherContainer() != null) {
                            container = BaseApplication.getInstance().getH5OtherContainer();
                        }
                        if (activeNetwork != null && activeNetwork.isAvailable() &&
                                activeNetwork.isConnectedOrConnecting()) {
                            // Type name used only in the log line below.
                            String name = activeNetwork.getTypeName();
                            if (activeNetwork != null && activeNetwork.isAvailable()) {
                                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                                    networkState = NetworkStateUtil.NetworkState.MOBILE;
                                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                                    networkState = NetworkStateUtil.NetworkState.WIFI;
                                } else {
                                    networkState = NetworkStateUtil.NetworkState.UNKNOW;
                                }
                            } else {
                                networkState = NetworkStateUtil.NetworkState.NOTHING;
                            }
                            H5OtherFragment fragment = null;
                            if (container != null) {
                                fragment = container.fragment;
                            }
                            Logger.logError(TAG + "当前网络名称：" + name);
                            if (container != null) {
                                DialogUtils.showDialog(container, "亲,无线网络连接成功");
                            }
                            if (fragment != null) {
                                fragment.webView.reload();
                            }
                        } else {
                            if (container != null) {
                                DialogUtils.showDialog(container, "亲,当前无线网络异常");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onPreExecute (UI thread) reloads at once if online. Otherwise doInBackground polls until the
     * network returns, and onPostExecute (UI thread) reloads when the result is "Success", the
     * only value doInBackground returns.
     */
    private class CheckNetworkTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            hasNetwork = NetworkStateUtil.isNetworkConnected();
            if (hasNetwork) {// 检测有网络
                Logger.logError(" onPreExecute  nextStep" + System.currentTimeMillis());
                if (null != webView) {
                    reloading = true;
                    webView.reload();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // hasNetwork was set by onPreExecute, so an online start skips polling and returns at
            // once.
            if (hasNetwork) {// 有网络,不执行循环
                reloading = false;
                Logger.logError("doInBackground --0 " + System.currentTimeMillis());
                return "Success";
            }
            // Loops without a pause until a check finds a network, publishing MSG_SHOW_ALERT on
            // each failed check and MSG_RELOADURL once the network is found.
            while (!reloading) {// 当在没有网络部分执行reloading=true时,是不会进入循环的
                hasNetwork = NetworkStateUtil.isNetworkConnected();
                if (!hasNetwork) {// 无网络
                    Logger.logError("执行whil循环 无网络 --0 " + System.currentTimeMillis());
                    reloading = false;// 继续循环
                    publishProgress("MSG_SHOW_ALERT");
                } else {// 有网络
                    Logger.logError("执行whil循环 有网络--1 " + System.currentTimeMillis());
                    publishProgress("MSG_RELOADURL");// onProgressUpdate
                    reloading = true;// 跳出循环
                }
            }
            return "Success";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; when onPreExecute already reloaded, this reloads the page a
            // second time.
            if (!StringUtils.isEmpty(result)) {
                if ("Success".equals(result)) {
                    if (null != webView) {
                        webView.reload();
                    }
                    Logger.logError(" onPostExecute  mWebView.reload()" + System.currentTimeMillis());
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Called on the UI thread for each publishProgress; only the first value is read.
            String progress = values[0];
            if (!StringUtils.isEmpty(progress)) {
                if ("MSG_SHOW_ALERT".equals(progress)) {
                }
            }
        }
    }
}

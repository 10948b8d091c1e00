/*
 * Hosts a web page inside a fragment. Arguments supply the start URL, the callback names and a
 * navigation-bar setting. onCreateView runs through the FragmentAspectj aspect, which inflates the
 * layout and wires up a page tracker, the H5WebClient and a JavaScript interface;
 * onActivityCreated then loads the URL through HybridUpdater. H5WebClient registers the named
 * bridge actions that page script calls, passes page events on to the tracker, and refreshes the
 * navigation bar and title when a page finishes. Native code reaches the page only by running
 * script through jsPlugin, so those calls do nothing until the view has been created.
 */
package eltelor.android.view.h5.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.activities.SwipeBackActivity;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.base.biz.MainBizFragment;
import eltelor.android.view.bootstrap.HybridUpdater;
import eltelor.android.view.upload.UploadResultFactory;
import eltelor.android.view.h5.activity.comment.LCBCommentView;
import eltelor.android.view.h5.activity.webclient.H5WebViewClient;
import eltelor.android.view.h5.activity.loading.LoadingView;
import eltelor.android.view.h5.activity.title.LCBTitleView;
import eltelor.android.view.h5.plugin.CarAccidentPlugin;
import eltelor.android.view.h5.plugin.CityChangeNotifier;
import eltelor.android.view.h5.plugin.H5BridgeActions;
import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.h5.plugin.H5PluginBridge;
import eltelor.android.view.h5.plugin.H5UtilSDKPlugin;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.home.HomeDialogController;
import eltelor.android.view.home.HomeTabController;
import eltelor.android.view.login.LoginManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public class H5Fragment extends MainBizFragment {

    /**
     * Marks a URL as belonging to the app's own site: http(s) URLs whose host lacks this text, and
     * that are neither gas-detail nor order-check pages, are treated as external by loadStoredUrl
     * and updateNavBar.
     */
    private final String brandHost = "carshop";
	private final String httpScheme = "http";
	private final String httpsScheme = "https";

    // 所有加油详情的匹配方式
    private String gasDetailPath = "oil/thanos-fe-oil/pages/gas-detail/index";

    //订单确认页面
    private String orderCheckPath="oil/thanos-fe-oil/pages/order-check/index";

	/**
	 * Static, so it is shared by every instance: the connectivity receiver sets it, and a page
	 * load error in any fragment clears it for all of them.
	 */
	public static Boolean networkAvailable = true;
	private static long lastTimestamp = 0L;
	// 重试次数
	private int errorRetryCount = 0;

	// 当前加载的H5地址
	protected String loadUrl = "";

    //当前加载的H5地址 保存一份给原生用的
    private String currentPageUrl = "";

    /**
     * Both plugins are singletons fetched in onCreate; the H5WebClient constructor calls methods
     * on them, so it must run after onCreate.
     */
    private CarAccidentPlugin imagePlugin = null;
    protected H5PluginBridge appPlugin = null;
    /**
     * Set in onAttach; only when it is true does the webview.url handler copy the page's URL into
     * loadUrl and notify HomeTabController.
     */
    protected boolean attachedToMain = true;
    // 广告页（H5AdvFragment）
    public boolean isAdvPage;
    /**
     * While true, loadStoredUrl finishes the activity and handleMyPage skips the score dialog;
     * loadNewUrl sets it back to false.
     */
    public boolean pageFinished;
    // 加载结果，由 H5FragmentStatusController 维护
    public boolean loadSuccess;
    public boolean loadFailed;
    public boolean initialLoad;
    /**
     * Created in initJsBridge during view creation; it is null before then, and each method that
     * runs page script checks it first.
     */
    public H5UtilSDKPlugin jsPlugin;
    public LoadingView loadingView;
    public WebView webView;
    public String jsFunctionName;
    // 标题Bar的设置
    public String navigateBarSetting;
    // 返回的回调函数
    public String returnCallback2;

    /**
     * Callback pair that reports a numeric code and a message for a success or a failure.
     */
    public interface ResultListener {
        void onSuccess(int code, String errorString);

        void onFailure(int code, String errorString);
    }

    public ResultListener resultListener;

    /**
     * Handles connectivity broadcasts: it updates the static networkAvailable flag and shows a
     * message on the current top activity. It reads no fragment state, only the application
     * singleton and the shared flag.
     */
    public static class NetworkStateH5ContainerReceiver extends BroadcastReceiver {

        private ConnectivityManager connectivityManager;
        private NetworkInfo info;

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // getAction() is called without a null check, so a broadcast with no action ends
                // in the catch below, where it is only printed.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) &&
                        BaseApplication.getInstance() != null) {
                    connectivityManager = (ConnectivityManager) BaseApplication.getInstance()
                            .getSystemService(Activity.CONNECTIVITY_SERVICE);
                    info = connectivityManager.getActiveNetworkInfo();
                    Activity topActivity = BaseApplication.getInstance().getTopActivity();
                    // A connection that is still negotiating counts as connected, so the flag
                    // turns true before traffic can flow.
                    if (info != null && info.isAvailable() && info.isConnectedOrConnecting()) {
                        if (topActivity != null) {
                            DialogUtils.showDialog(topActivity, "亲,无线网络连接成功");
                        }
                        networkAvailable = true;
                    } else {
                        networkAvailable = false;
                        if (topActivity != null) {
                            DialogUtils.showDialog(topActivity, "亲,当前无线网络异常");
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    @SuppressLint("AddJavascriptInterface")
	private void initJsBridge() {
        jsPlugin = new H5UtilSDKPlugin(this);
        webView.addJavascriptInterface(jsPlugin, H5UtilSDKPlugin.TAG);
    }

    /**
     * Wraps the current webView in a new H5WebClient; createView calls this only after webView has
     * been looked up.
     */
    private WebViewClient createWebViewClient(){
        return new H5WebClient(webView);
    }

    /**
     * When a navigated URL contains m.carshop and ends in webapp or webapp/, this refreshes the
     * home in the main activity and closes the top activity if it is a NewWebViewActivity. A URL
     * ending /webapp/ matches; one ending /webapp/list does not. Navigation itself still goes on.
     */
    private void handleHomeRedirect(String s) {
        if (!StringUtils.isEmpty(s) && s.contains("m.carshop") && (s.endsWith("webapp") || s.endsWith("webapp/"))) {
            MainActivity mainActivity = BaseApplication.getInstance().getMainActivity();
            if (mainActivity != null) {
                mainActivity.refreshHome();
            }
            Activity activity = BaseApplication.getInstance().getTopActivity();
            if (activity != null && activity instanceof NewWebViewActivity) {
                activity.finish();
            }
        }
    }

	private boolean handleOrderResult(WebView view, String s) {
		// The test is indexOf > 0, so a URL that begins with order/result does not match, while
		// any later occurrence does. A match is loaded through HybridUpdater, and returning true
		// tells the caller the navigation is handled.
		if (!StringUtils.isEmpty(s) && (s.indexOf("order/result") > 0)) {
			HybridUpdater.getInstance().loadLocalUrl(view, s);
			return true;
		}
		return false;
	}

    //读取传递过来的参数
    private void readArguments() {
        // A key missing from the bundle makes its field null rather than leaving the empty string
        // that loadUrl starts with.
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadUrl = bundle.getString("lcb_extra_load_url");
            jsFunctionName = bundle.getString("lcb_extra_js_function_name");
            navigateBarSetting=bundle.getString("lcb_extra_navigatebar_setting");
            returnCallback2=bundle.getString("lcb_extra_returnCallback");
        }
    }

    /**
     * Second receiver of each page event that H5WebClient gets, plus configure, restoreState and
     * cancelTimer; it stays null until createView runs.
     */
    private H5WebViewClient pageTracker;
    private HomeTabController historyManager;


    public H5Fragment() {
        super();
    }

    /**
     * A null bundle leaves the arguments unset, so readArguments keeps the field defaults.
     */
    @SuppressLint("ValidFragment")
    public H5Fragment(Bundle bundle) {
        super();
        if (bundle != null) {
            setArguments(bundle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePlugin = CarAccidentPlugin.getInstance();
        appPlugin = H5PluginBridge.getInstance();
        historyManager = HomeTabController.getInstance();
        // Arguments are read here, before onCreateView and onActivityCreated use loadUrl and
        // navigateBarSetting.
        readArguments();
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity != null) {
			// A null activity leaves the previous value in place, which starts as true.
			attachedToMain = activity instanceof MainActivity;
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 通过 FragmentAspectj 切面执行 createView
        try {
            // Combines the static part built in initAspectPoints with this call's arguments. The
            // aspect receives a closure whose body ends in createView, and it returns the
            // resulting view; any throwable is rethrown unchanged.
            JoinPoint joinPoint = Factory.makeJP(methodExecutionPoint, this, this, new Object[]{inflater, container, savedInstanceState});
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new H5FragmentViewCreator(new Object[]{this, inflater, container, savedInstanceState, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Static body of onCreateView, with the fragment passed in explicitly. The views must be found
     * before the tracker, client, reload listener and JS bridge are built, because each of those
     * reads the fields. The superclass view is created but thrown away, and the inflated layout is
     * returned instead.
     */
    final static View createView(H5Fragment h5Fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, JoinPoint joinPoint) {
        h5Fragment.superOnCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_h5_main, null, false);

        h5Fragment.webView = (WebView) view.findViewById(R.id.h5_webview);
        h5Fragment.titleView = (LCBTitleView) view.findViewById(R.id.titleView);
        h5Fragment.commentView = (LCBCommentView) view.findViewById(R.id.commentView);
        h5Fragment.loadingView = ((LoadingView) view.findViewById(R.id.loading_container));

        h5Fragment.pageTracker = new H5WebViewClient(h5Fragment, h5Fragment.loadingView);
        h5Fragment.pageTracker.configure(h5Fragment.webView);
        // H5WebClient is installed after the tracker is configured, so it is the client the
        // WebView ends up with, and it passes events on to the tracker itself.
        h5Fragment.webView.setWebViewClient(h5Fragment.createWebViewClient());
        h5Fragment.loadingView.initView(new ReloadListener(h5Fragment));
        //JS桥接对象
        h5Fragment.initJsBridge();

        // Only inside a SwipeBackActivity does swipe-back dragging get a listener bound to this
        // fragment.
        if (h5Fragment.getActivity() instanceof SwipeBackActivity) {
            ((SwipeBackActivity) h5Fragment.getActivity()).getSwipeBackLayout().setDragAction(new SwipeBackListener(h5Fragment));
        }
        return view;
    }


    /**
     * 刷新重新加载H5
     */
    final void reloadPage() {
        // Does nothing before the view exists or after onDestroyView has nulled webView; the
        // tracker's state is restored right after the reload is requested.
        if (webView != null) {
            webView.reload();
			if(pageTracker != null) {
				pageTracker.restoreState();
			}
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadUrl usually already holds the argument URL, so it is kept and loaded; if it is empty
        // or null, nothing loads.
        loadUrlIfEmpty(loadUrl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 145 that carry data are handled. The returned
        // lcb_extra_js_name is called as a function with no arguments, so the name refresh runs
        // refresh().
        if (getActivity() != null && requestCode == 145 && data != null) {
            String jsName = data.getStringExtra("lcb_extra_js_name");
            if (!StringUtils.isEmpty(jsName) && jsPlugin != null) {
                jsPlugin.asyncExecuteJS(jsName + "()");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setShareCallback(String shareCallback) {
        // Stored in the inherited returnCallback, which showPage later calls.
        returnCallback = shareCallback;
    }

    @Override
    public void showPage(String showOrder) {
        // showOrder is pasted in unchanged as the argument text, so it must already be a valid
        // script expression; the callback onShare with showOrder 1 runs onShare(1).
        if (jsPlugin != null) {
            if (StringUtils.isNotEmpty(returnCallback)) {
                jsPlugin.asyncExecuteJS(returnCallback + "(" + showOrder + ")");
            } else {
                Logger.logError("shareCallback is null");
            }
        }
    }

    @Override
    public boolean loadStoredUrl() {
        Activity activity = getActivity();
        if(pageFinished){
            if(activity != null && !activity.isFinishing()) {
                activity.finish();
                return true;
            }
        }

        // The inherited url is treated as a callback name, because loadPage runs it as url().
        if (StringUtils.isNotEmpty(url)) {
            loadPage(url);
            return true;
        }
        if(StringUtils.isNotEmpty(currentPageUrl)){
            // Example: an https page whose host does not contain brandHost, and which is neither
            // the gas-detail nor the order-check page, closes the activity instead of going back;
            // a page on the own site falls through to history.
            Uri uri = Uri.parse(currentPageUrl);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            //非本站且非加油页的URL
            if ((httpScheme.equals(scheme) || httpsScheme.equals(scheme)) && !host.contains(brandHost) && !currentPageUrl.contains(gasDetailPath)&& !currentPageUrl.contains(orderCheckPath)) {
                if(activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                return true;
            }
        }

        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if(activity != null && !activity.isFinishing()) {
			activity.finish();
		}
        return true;
    }

	/**
	 * Loads any non-empty url but stores it in loadUrl only when none is stored yet, so the first
	 * URL remains the fragment's own.
	 */
	public void loadUrlIfEmpty(String url) {
		if(StringUtils.isEmpty(url)){
			return;
		}

		if(StringUtils.isEmpty(loadUrl)){
			loadUrl = url;
		}

		HybridUpdater.getInstance().loadLocalUrl(webView, url);
	}

	/**
	 * Unlike loadUrlIfEmpty, this always replaces loadUrl, and with a WebView it resets the page
	 * flags and stops the current load first. Without a WebView only the field changes, and
	 * onActivityCreated loads it later.
	 */
	public void loadNewUrl(String url) {
		if(StringUtils.isEmpty(url)){
			return;
		}

        loadUrl = url;
        if (webView != null) {
			pageFinished = false;
			initialLoad = false;
			webView.stopLoading();
			HybridUpdater.getInstance().loadLocalUrl(webView, url);
		}
	}

    protected void updateTitle() {
        // Skips everything until the inherited pageReady is set and the JS bridge exists.
        if(!pageReady || jsPlugin == null) {
            return;
        }

        //更新页面的Title
        jsPlugin.asyncExecuteJS("document.title", new H5UtilSDKPlugin.JsExecuteResultListener() {
            @Override
            public void onResult(String result) {
                // The title view is read when the result arrives, so a view cleared in the
                // meantime shows up as null and is skipped.
                final LCBTitleView titleView = H5Fragment.this.titleView;
                if(titleView != null) {
                    TextView titleText = titleView.getCenterTitleText();
                    // The title is written only when the center text is visible, so pages that
                    // hide it keep it unchanged.
                    if (titleText != null && titleText.getVisibility() == View.VISIBLE) {
                        if (TextUtils.isEmpty(result) || "undefined".equals(result)) {
                            return;
                        }
                        String title;
                        if (result.length() > 9) {
                            title = result.substring(0, 9) + "..";
                        } else {
                            title = result;
                        }
                        //设置保留指定数目的字符串，Title
                        titleText.setText(title);
                    }
                }
            }
        });
    }

    /**
     * 用js的location.replace跳转到指定地址
     *
     * @param url
     */
    public void redirectTo(String url) {
        //这里采用webview用js方法跳转，而不是直接加载url，这样历史栈中不会新增一条记录
        String js = "location.replace(\"" + url + "\")";
        // Does nothing before the JS bridge exists; location.replace changes the page without
        // adding a history entry.
        if (jsPlugin != null) {
            jsPlugin.asyncExecuteJS(js);
        }
    }

    @Override
    public void handleLoginResult(String functionName, String value) {
        // value is wrapped in double quotes as a single string argument: cb with ok runs cb("ok").
        if (jsPlugin != null && StringUtils.isNotEmpty(functionName)) {
            jsPlugin.asyncExecuteJS(functionName + "(\"" + value+ "\")");
        }
    }

    public void setLoadUrl(String url) {
        this.loadUrl = url;
    }

    /**
     * Returns loadUrl, which the webview.url handler may have replaced with the page's reported
     * URL.
     */
    public String getUrl() {
        return loadUrl;
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        // The login state picks between the login script and the cancel-login script.
        String js = loggedIn ? H5BridgeActions.buildLoginScript() : H5BridgeActions.buildCancelLoginScript();
        if(webView != null) {
            final String scriptToLoad = js;
            // Posting runs the load on the thread that owns the WebView. webView is checked again
            // inside, because onDestroyView may have nulled it before the runnable runs.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(webView != null) {
                            webView.loadUrl(scriptToLoad);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Client for this fragment's WebView. Its constructor maps each action name that page script
     * may call to a handler, and its overrides pass page events to pageTracker before applying the
     * fragment's own behavior.
     */
    final class H5WebClient extends H5Plugin {

        H5WebClient(WebView view) {
            // The handler given to the base class ignores both its parameter and its callback.
            super(H5Fragment.this.getActivity(), H5Fragment.this, view, new JsHandler() {
                    @Override
                    public void handle(Object param, JsCallback callback) {
                        // no op
                    }
            });

            final String addInfoString = H5BridgeActions.buildInfoScript();
            // The info script is built once, here, and shared by every addinfo call.
            registerSimpleHandler("addinfo", new AddInfoHandler(this, H5Fragment.this, view, addInfoString));

            // Each action name is registered once; the handlers come from the appPlugin and
            // imagePlugin singletons set in onCreate.
            registerHandler("app.bindWechat", appPlugin.openWechatLogin());

            registerHandler("app.getBindWechat", appPlugin.checkWechatBinding());

            // JS拉起验证码
            registerHandler("app.loadTencentCaptcha", appPlugin.showCaptcha(activity));

            // The image and upload actions all take their handlers from imagePlugin.
            registerHandler("image.picker", imagePlugin.createImagePickCallback());

            registerHandler("app.recogPicker", imagePlugin.createImageInfoCallback());

            registerHandler("image.show", imagePlugin.createPreviewCallback());

            registerHandler("image.delete", imagePlugin.createDeleteCallback());

            registerHandler("upload.file", imagePlugin.createUploadCallback());

            registerHandler("upload.result", new UploadResultFactory().createUploadHandler());

            registerHandler("map.coordinate", appPlugin.getLocation(activity));

            registerHandler("map.navigatorWithType", appPlugin.navigateRoute(activity));

            registerHandler("share.weixin", appPlugin.shareWeixin(activity));

            registerHandler("share.weibo", appPlugin.shareWeibo(activity));

            registerHandler("share.qq", appPlugin.shareQq(activity));

            registerHandler("share.select", appPlugin.handleComponentRequest(activity));

            registerHandler("navigateBar.set", appPlugin.sendDataToFragment(H5Fragment.this));

            registerHandler("commentTool.set", appPlugin.sendParamsToFragment(H5Fragment.this));

            registerHandler("app.login", appPlugin.login(activity, false));

            registerHandler("app.noticePrompt", appPlugin.register(activity, false));

            registerHandler("app.dial", appPlugin.dialPhone());

            registerHandler("app.selectCity", appPlugin.selectCity(activity));

            registerHandler("app.newVersion", appPlugin.getAppVersion());

            registerHandler("app.update", appPlugin.checkAppUpdate(activity));

            registerHandler("app.ping", appPlugin.handleNetworkRequest());

            registerHandler("app.diagnose", appPlugin.resetNetwork());

            registerHandler("app.evaluate", appPlugin.uploadScreenShot(activity));

            registerHandler("app.getData", appPlugin.getLoginInfo());

            registerHandler("app.saveData", appPlugin.saveLoginData());

            registerHandler("app.removeData", appPlugin.updateLoginState());

            registerHandler("onlineCustomerService.chat", appPlugin.refreshH5Cache());

            registerHandler("onlineCustomerService.unreadMessagesCount", appPlugin.getBadgeCount());

            registerHandler("payment.select", appPlugin.payOrder(H5Fragment.this.getActivity()));

            registerHandler("prompt.show", appPlugin.openNotificationSettings(activity));

            registerHandler("navigateBar.pop", appPlugin.finishActivity(H5Fragment.this.getActivity()));

            // navigateBar.back and tabbar.home both map to openMainTab.
            registerHandler("navigateBar.back", appPlugin.openMainTab());

            registerHandler("tabbar.init", appPlugin.doNothing());

            registerHandler("page.goTo", appPlugin.handleWebFile(H5Fragment.this.getActivity(), H5Fragment.this.webView));

            registerHandler("permission.info", appPlugin.getPermissionStatus());

            registerHandler("app.commentInfo", appPlugin.refreshHomeAndAppraise());

            registerHandler("car.select", appPlugin.handleLogin());

            registerHandler("tabbar.home", appPlugin.openMainTab());

            registerHandler("app.logout", appPlugin.logoutAndClear());

            registerHandler("app.privateInfo", appPlugin.getUserToken());

            registerHandler("appInfo.channel", appPlugin.getDeviceInfo());

            registerHandler("app.playVideo", appPlugin.playVideo());

            // The page reports its URL as JSON with a currentUrl field. A parse failure, including
            // a null param, responds false; otherwise the response is true even when currentUrl is
            // empty.
            registerHandler("webview.url", new JsHandler() {
                @Override
                public void handle(Object param, JsCallback callback) {
                    try {
                        JSONObject json = new JSONObject(param.toString());
                        String webUrl = json.optString("currentUrl");
                        if (!StringUtils.isEmpty(webUrl)) {
                            if (attachedToMain) {
                                // 更新当前活动Fragment的URL
                                loadUrl = webUrl;
                                historyManager.onUrlChanged(loadUrl);
                            }
                        }
                        callback.respond(null, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.respond(null, false);
                    }
                }
            });
        }

        /**
         * Overridden with an empty body, so the base class does not handle resource loads.
         */
        @Override
        public void onLoadResource(WebView view, String url) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Order: base class, then tracker, then the navigation bar, title and my-page check,
            // all driven by the finished URL.
            super.onPageFinished(view, url);
            if(pageTracker != null) {
                pageTracker.onPageFinished(view, url);
            }
            updateNavBar(url);
            updateTitle();
            handleMyPage(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Stored at each page start, so loadStoredUrl judges the page currently loading rather
            // than loadUrl.
            currentPageUrl=url;
            Logger.logError("dev------webUrl----" + url);
            if(pageTracker != null) {
                pageTracker.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if(pageTracker != null) {
                pageTracker.onReceivedError(view, errorCode, description, failingUrl);
            }
            // Any load error marks the network down for every instance; only the connectivity
            // receiver sets it true again.
            networkAvailable = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            if(pageTracker != null) {
                pageTracker.onReceivedSslError(view, handler, error);
            }
            // Outside the debug flag the handler is not told to proceed.
            if (AppSession.isDebug) {
                handler.proceed();
            }
            // Up to three reloads in total for this fragment, counted in errorRetryCount across
            // all pages; after that, loading stops.
            if (errorRetryCount < 3) {
                if (H5Fragment.this.webView != null) {
                    H5Fragment.this.webView.reload();
                }
                errorRetryCount++;
            } else {
                H5Fragment.this.webView.stopLoading();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(pageTracker != null) {
                pageTracker.shouldOverrideUrlLoading(view, url);
            }
            injectScript();
            if (handleOrderResult(view, url)) {
                return true;
            }
            handleHomeRedirect(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private void injectScript() {
        // Does nothing when detached or after webView is gone; the script is built fresh each time
        // and loaded on the UI thread.
        final Activity activity = getActivity();
        if (activity != null && webView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String jsInfo = H5BridgeActions.buildInfoScript();
                    webView.loadUrl(jsInfo);
                }
            });
        }
    }

    private void updateNavBar(String url){
        // For external http(s) pages, using the same test as loadStoredUrl, the bar is rebound to
        // a config with a single left item of type 2; own-site and gas pages keep the bar set from
        // the arguments.
        if(presenter != null && StringUtils.isNotEmpty(url)){
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // 导航栏文字根据不同的URL需要显示不同的文案
            if(!url.contains(gasDetailPath) && (!url.contains(orderCheckPath)) && (httpScheme.equals(scheme) || httpsScheme.equals(scheme)) && !host.contains(brandHost)) {
                presenter.bindFromJson("{\"leftItems\":[{\"type\":2}]}", H5Fragment.this,url);
            }
        }
    }

    private void handleMyPage(String url) {
        // Fires each time a page URL ending in my/index.html finishes while pageFinished is false.
        if(!pageFinished && url.endsWith("my/index.html")){
            HomeDialogController.getInstance().showScoreDialog(this);
        }
    }

    /**
     * Describes the onCreateView execution; it is built once in the static initializer and
     * combined with each call's arguments in onCreateView.
     */
    private static JoinPoint.StaticPart methodExecutionPoint;
    private static void initAspectPoints() {
        Factory factory = new Factory("H5Fragment.java", H5Fragment.class);
        methodExecutionPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "eltelor.android.view.h5.activity.H5Fragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 218);
    }
    static {
        initAspectPoints();
    }

    @Override
    public void onDestroyView() {
        // Unregisters from city and login notifications. Nulling webView after destroy makes
        // reloadPage, loadNewUrl and the posted login script see no view; the tracker's timer is
        // cancelled as well.
        super.onDestroyView();
        CityChangeNotifier.getInstance().removeObserver(H5Fragment.this);
        LoginManager.getInstance().removeListener(this);
        if (webView != null) {
			webView.destroy();
			webView = null;
        }

		if(pageTracker != null) {
			pageTracker.cancelTimer();
		}
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the navigation bar from the argument setting once the view exists; a null setting
        // is passed through as it is.
        if (presenter != null) {
            presenter.bindFromJson(navigateBarSetting, H5Fragment.this,loadUrl);
        }
    }

    @Override
    public void loadPage(String callbackName) {
        // Runs the named page function with no arguments: onBack becomes onBack().
        if (StringUtils.isNotEmpty(callbackName) && jsPlugin != null) {
            String js = callbackName + "()";
            jsPlugin.asyncExecuteJS(js);
        }
    }

    private View superOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Gives the static createView a way to reach the superclass onCreateView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // 将受检异常原样抛出
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable leave onCreateView undeclared; the
        // method never returns, and its RuntimeException type lets callers write throw.
        throw (T) thrown;
    }
}

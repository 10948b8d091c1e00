/*
 * Routes URLs and JSON navigation requests to the screen that should show them: a new web view
 * activity, a React Native activity, a home tab of the main activity, the electronic invoice
 * viewer, the phone dialer or an outside app. handleUrl picks a route from the URL scheme and
 * host, handleJsonRequest reads scheme, host, module, path and url fields from a JSON object and
 * reports through ResultCallback, and openFromPush turns a push URL into extras on an intent for
 * MainActivity. resolveTargetUrl works out which web address or module a URL would load without
 * opening anything. The main activity held by BaseApplication and the shared
 * AppSession.homeTabModel are the state these routes read and change.
 */
package eltelor.android.view.h5.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.util.List;

import eltelor.android.view.AppSession;
import eltelor.android.view.analytics.EventTracker;
import eltelor.android.view.analytics.PushState;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.home.HomeTabController;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.login.LoginManager;
import eltelor.android.view.model.HomeTabModel;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.CollectionUtils;
import eltelor.android.view.widget.pdf.ElectronicInvoiceActivity;

import org.json.JSONObject;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated.
 */
public class UrlRouter {
    public static final String SCHEME_HTTP = "http";// 网络页面
    public static final String SCHEME_HTTPS = "https";// 网络页面
    public static final String SCHEME_FILE = "file";// 本地文件页面
    public static final String SCHEME_CCWVJB = "ccwvjbscheme";
    public static final String SCHEME_LECHEBANG = "lechebang";// h5 push协议
    public static final String SCHEME_LRN = "lrn";// react native页面
    public static final String SCHEME_TEL = "tel";  // 拨打电话

    public static final String HOST_PAGE_PUSH = "page.push";
    public static final String HOST_NAVIGATE_BAR_SHOW = "navigateBar.show";
    public static final String HOST_PAGE_GO_TO = "page.goTo";

    public static final String QUERY_URL = "url";
    public static final String KEY_NAVIGATE_BAR_SETTING = "navigateBarSetting";
    public static final String KEY_RETURN_CALLBACK = "returnCallback";
    public static final String KEY_PAGE_ID = "pageId";
    public static final String QUERY_REQUEST_URL = "requestUrl";

    public static final String KEY_SCHEME = "scheme";
    public static final String KEY_HOST = "host";
    public static final String KEY_MODULE = "module";
    public static final String KEY_PATH = "path";

    public static final String TYPE_WEB = "web";
    public static final String TYPE_NATIVE = "native";
    public static final String TYPE_PAGE = "page";

    /**
     * handleJsonRequest compares this with AppUtils.getVersionCode(). At version 35, an https url
     * in the JSON skips NewWebViewActivity and falls through to loadH5Page, which uses the JSON
     * scheme, host and module instead.
     */
    private static final int MIN_WEBVIEW_VERSION = 36;  // 使用新的webView的最低版本号

    // 电子发票页面的module
    public static final int REQUEST_CODE_ELECTRONIC_INVOICE = 5001;

    /**
     * Gets true once a screen has been started or loaded, and false when no route applies.
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    public static String resolveTargetUrl(String url) {
        // 从url中解析出加载的路径
        String targetUrl = "";
        if (!StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (SCHEME_HTTP.equals(scheme) || SCHEME_HTTPS.equals(scheme) || SCHEME_FILE.equals(scheme)) {
                // http https file的url则直接打开
                targetUrl = url;
            } else if (SCHEME_LECHEBANG.equals(scheme)) {
                String host = uri.getHost();
                if (TYPE_NATIVE.equals(host)) {
                    // The nested url is parsed on its own, and only its host is checked. Its
                    // requestUrl is used whatever its scheme, but only for the page.goTo or
                    // navigateBar.show hosts.
                    if (StringUtils.isNotEmpty(uri.getQueryParameter("url"))) {
                        Uri nativeUrl = Uri.parse(uri.getQueryParameter("url"));
                        if (HOST_PAGE_GO_TO.equals(nativeUrl.getHost()) || HOST_NAVIGATE_BAR_SHOW.equals(nativeUrl.getHost())) {
                            targetUrl = nativeUrl.getQueryParameter(QUERY_REQUEST_URL);
                        }
                    }
                } else if (TYPE_WEB.equals(host)) {
                    targetUrl = uri.getQueryParameter(QUERY_URL);
                }
            } else if (SCHEME_CCWVJB.equals(scheme)) {
                if (HOST_PAGE_GO_TO.equals(uri.getHost()) || HOST_NAVIGATE_BAR_SHOW.equals(uri.getHost())) {
                    targetUrl = uri.getQueryParameter(QUERY_REQUEST_URL);
                }
            } else if (SCHEME_LRN.equals(scheme)) {
                // 处理rn页面
                if (TYPE_PAGE.equals(uri.getHost())) {
                    List<String> pathSegments = uri.getPathSegments();
                    if (CollectionUtils.isNotEmpty(pathSegments)) {
                        // rn页面的module
                        targetUrl = pathSegments.get(0);
                    }
                }
            }
        }
        return targetUrl;
    }

    /**
     * Returns false for an empty or invalid url and when no app handles the intent. NEW_TASK lets
     * a context that is not an activity start it.
     */
    private static boolean openExternalIntent(Context context, String url) {
        // 处理外部跳转
        if (StringUtils.isNotEmpty(url) && StringUtils.isValidUri(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    private static void loadH5Page(Activity activity, WebView webView, String url, String scheme, String host, String module, String path, ResultCallback resultCallback) {
        // file加载module的离线Web页面，http https加载线上的module页面，path作为hash值进行单页面切换
        // scheme为native时打开native页面
        if (SCHEME_FILE.equalsIgnoreCase(scheme)) {
            if (webView != null) {
                webView.loadUrl("file://" + CacheDirectory.getHybridDir().getAbsolutePath() + File.separator + module + File.separator + "index.html#" + path);
                resultCallback.onResult(true);
            }
        } else if (SCHEME_HTTP.equalsIgnoreCase(scheme) || SCHEME_HTTPS.equalsIgnoreCase(scheme)) {
            if (webView != null) {
                webView.loadUrl(scheme + "://" + host + File.separator + module + File.separator + "index.html#" + path);
                resultCallback.onResult(true);
            }
        } else if (TYPE_NATIVE.equalsIgnoreCase(scheme)) {
            // A non-empty url wins over path, so for the invoice module the viewer receives the
            // url as its file path.
            openNativePage(activity, module, !StringUtils.isNotEmpty(url) ? path : url, resultCallback);
        } else {
            resultCallback.onResult(false);
        }
    }

    /**
     * Module 5001 opens the invoice viewer. Any other module is looked up as a home tab, and
     * module 14001 also gets its own tab switch first.
     */
    private static void openNativePage(Activity activity, String module, String url, ResultCallback resultCallback) {
        // 处理native页面
        if (StringUtils.toInt(module) == REQUEST_CODE_ELECTRONIC_INVOICE) {
            // 电子发票
            if (activity != null) {
                Intent intent = new Intent(activity, ElectronicInvoiceActivity.class);
                intent.putExtra("lcb_extra_file_path", url);
                activity.startActivity(intent);
                resultCallback.onResult(true);
            } else {
                resultCallback.onResult(false);
            }
        } else {
            // 切换tab
            if (module.equals("14001")) {
                MainActivity mainActivity = BaseApplication.getInstance().getMainActivity();
                if (mainActivity != null) {
                    HomeTabModel homeTabModel = AppSession.homeTabModel;
                    homeTabModel.clickPosition = "homeFragment";
                    homeTabModel.absoluteUrl = "native://page/14001";
                    mainActivity.goToPage2("10125");
                }
            }
            if (HomeTabController.getInstance().getTabIndexByPageId(module) >= 0) {
                MainActivity mainActivity = BaseApplication.getInstance().getMainActivity();
                if (mainActivity != null) {
                    mainActivity.goToPage2(module);
                    resultCallback.onResult(true);
                } else {
                    resultCallback.onResult(false);
                }
            } else {
                // A module that is not a tab succeeds only as 14001 with a main activity present,
                // since that case was already handled above.
                resultCallback.onResult("14001".equals(module) && BaseApplication.getInstance().getMainActivity() != null);
            }
        }
    }

    /**
     * Every non-empty pageId is tracked, but only "1000" and "1001" fetch anything, and both
     * deliver their result through callback. Without a user token the fetch runs only after login
     * reports success; a failed login does nothing more.
     */
    private static void openPageById(Activity activity, String pageId, HomeDataManager.StringCallback callback) {
        // 根据pageId打开对应的页面
        if (!StringUtils.isEmpty(pageId)) {
            EventTracker.sendEvent(activity, pageId);
            if (StringUtils.isEmpty(LoginCacheHelper.getUserToken())) {
                // 未登录则需要登录
                LoginManager.getInstance().loginWithCallback(activity, loginFlag -> {
                    if (loginFlag) {
                        if ("1000".equals(pageId)) {
                            HomeDataManager.requestQcdsUrl(callback);
                        } else if ("1001".equals(pageId)) {
                            HomeDataManager.requestParkingLogin(callback);
                        }
                    }
                });
            } else {
                // 已经登录
                if ("1000".equals(pageId)) {
                    HomeDataManager.requestQcdsUrl(callback);
                } else if ("1001".equals(pageId)) {
                    HomeDataManager.requestParkingLogin(callback);
                }
            }
        }
    }

    /**
     * Throws if object.toString() is not valid JSON. Missing fields read as "" and a missing
     * navigateBarSetting reads as null. The branches run in order: a plain url on a new enough
     * version, then lrn, then native or module loading. A context that is not an Activity gets
     * false at once.
     */
    public static void handleJsonRequest(Context context, Object object, WebView webView, ResultCallback resultCallback) throws Exception {
        int versionCode = AppUtils.getVersionCode();
        JSONObject objectJson = new JSONObject(object.toString());
        String scheme = objectJson.optString(KEY_SCHEME);
        String host = objectJson.optString(KEY_HOST);
        String module = objectJson.optString(KEY_MODULE);
        String path = objectJson.optString(KEY_PATH);
        String url = objectJson.optString(QUERY_URL);
        String callback = objectJson.optString(KEY_RETURN_CALLBACK);
        JSONObject navigateBarSetting = objectJson.optJSONObject(KEY_NAVIGATE_BAR_SETTING);
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            Uri uri = Uri.parse(url);
            // This branch also takes ccwvjbscheme or tel urls, because it rules out only the
            // native and lrn schemes.
            if (StringUtils.isNotEmpty(url) && !TYPE_NATIVE.equals(uri.getScheme()) && !SCHEME_LRN.equals(uri.getScheme()) && versionCode >= MIN_WEBVIEW_VERSION) {
                NewWebViewActivity.launchUrl(activity, url, navigateBarSetting != null ? navigateBarSetting.toString() : "", callback, "");
                resultCallback.onResult(true);
            } else if (StringUtils.isNotEmpty(url) && SCHEME_LRN.equals(uri.getScheme())) {
                List<String> pathSegments = uri.getPathSegments();
                if (CollectionUtils.isNotEmpty(pathSegments) && TYPE_PAGE.equals(uri.getHost())) {
                    String type = pathSegments.get(0);
                    // A non-negative index means the module is a home tab, so the main activity
                    // switches to it instead of stacking a React Native screen.
                    int position = HomeTabController.getInstance().getTabIndexByPageId(type);
                    MainActivity mainActivity = BaseApplication.getInstance().getMainActivity();
                    if (position >= 0 && mainActivity != null) {
                        mainActivity.goToPage2(type);
                        resultCallback.onResult(true);
                    } else {
                        ReactActivity.launch(activity, url, navigateBarSetting != null ? navigateBarSetting.toString() : "", callback);
                        resultCallback.onResult(true);
                    }
                } else {
                    resultCallback.onResult(false);
                }
            } else {
                if (uri != null && TYPE_NATIVE.equals(uri.getScheme())) {
                    List<String> pathSegments = uri.getPathSegments();
                    if (CollectionUtils.isNotEmpty(pathSegments)) {
                        // native页面的module
                        module = pathSegments.get(0);
                        scheme = TYPE_NATIVE;
                    }
                }
                loadH5Page(activity, webView, url, scheme, host, module, path, resultCallback);
            }
        } else {
            resultCallback.onResult(false);
        }
    }

    private UrlRouter() {
    }

    /**
     * Reports no result. callback is used only for page requests that go through openPageById, and
     * any scheme not listed here is passed to an outside app. Scheme matching ignores case.
     */
    public static void handleUrl(Activity activity, String url, HomeDataManager.StringCallback callback) {
        // 根据scheme处理各种url
        if (!StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String scheme = uri.getScheme();
                if (SCHEME_HTTP.equalsIgnoreCase(scheme) || SCHEME_HTTPS.equalsIgnoreCase(scheme) || SCHEME_FILE.equalsIgnoreCase(scheme)) {
                    // http https file的url则直接打开
                    openWebView(activity, url);
                } else if (SCHEME_CCWVJB.equalsIgnoreCase(scheme)) {
                    String host = uri.getHost();
                    // page.push takes its page id from pageId, while page.goTo takes it from the
                    // module parameter. Both then use the same openPageById flow.
                    if (HOST_PAGE_PUSH.equals(host)) {
                        String pageId = uri.getQueryParameter(KEY_PAGE_ID);
                        if (StringUtils.isNotEmpty(pageId)) {
                            openPageById(activity, pageId, callback);
                        }
                    } else if (HOST_PAGE_GO_TO.equals(host)) {
                        String pageId = uri.getQueryParameter(KEY_MODULE);
                        if (StringUtils.isNotEmpty(pageId)) {
                            openPageById(activity, pageId, callback);
                        }
                    } else if (HOST_NAVIGATE_BAR_SHOW.equals(host)) {
                        String targetUrl = uri.getQueryParameter(QUERY_REQUEST_URL);
                        if (StringUtils.isNotEmpty(targetUrl)) {
                            openWebView(activity, targetUrl);
                        }
                    }
                } else if (SCHEME_LECHEBANG.equalsIgnoreCase(scheme)) {
                    // h5 push协议
                    String host = uri.getHost();
                    if (TYPE_WEB.equalsIgnoreCase(host)) {
                        String targetUrl = uri.getQueryParameter(QUERY_URL);
                        // Unlike resolveTargetUrl, the native host here uses the nested requestUrl
                        // without checking the nested host.
                        openWebView(activity, targetUrl);
                    } else if (TYPE_NATIVE.equalsIgnoreCase(host)) {
                        String nativeUrl = uri.getQueryParameter(QUERY_URL);
                        if (StringUtils.isNotEmpty(nativeUrl)) {
                            Uri nativeUri = Uri.parse(nativeUrl);
                            String targetUrl = nativeUri.getQueryParameter(QUERY_REQUEST_URL);
                            openWebView(activity, targetUrl);
                        }
                    }
                } else if (SCHEME_TEL.equalsIgnoreCase(scheme)) {
                    // ACTION_DIAL only fills in the number in the dialer and does not place the
                    // call. If no dialer exists, the error is only printed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (SCHEME_LRN.equalsIgnoreCase(scheme)) {
                    // 处理rn页面
                    List<String> pathSegments = uri.getPathSegments();
                    if (CollectionUtils.isNotEmpty(pathSegments) && TYPE_PAGE.equals(uri.getHost())) {
                        String type = pathSegments.get(0);
                        int position = HomeTabController.getInstance().getTabIndexByPageId(type);
                        MainActivity mainActivity = BaseApplication.getInstance().getMainActivity();
                        if (position >= 0 && mainActivity != null) {
                            mainActivity.goToPage2(type);
                        } else {
                            // Opened without navigate bar settings or a return callback, unlike
                            // the JSON route.
                            ReactActivity.launch(activity, url, null, null);
                        }
                    }
                } else {
                    // 其他一率跳转外部intent
                    openExternalIntent(activity, url);
                }
            }
        }
    }

    /**
     * Compares the scheme case-sensitively, so an upper-case HTTP url returns false here, although
     * handleUrl would still open it as a web page.
     */
    public static boolean isWebUrl(String url) {
        // 判断是否是web url
        if (StringUtils.isNotEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            return scheme != null && (SCHEME_FILE.equals(scheme) || SCHEME_HTTP.equals(scheme) || SCHEME_HTTPS.equals(scheme));
        }
        return false;
    }

    /**
     * Case-sensitive: only the exact lower-case native scheme counts.
     */
    public static boolean isNativeUrl(String url) {
        // 判断是否是native url
        return !StringUtils.isEmpty(url) && TYPE_NATIVE.equals(Uri.parse(url).getScheme());
    }

    public static boolean isLrnUrl(String url) {
        // 判断是否是lrn url
        if (StringUtils.isNotEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            return SCHEME_LRN.equals(scheme);
        }
        return false;
    }

    /**
     * Every web page opened by handleUrl goes through this method.
     */
    public static void openWebView(Activity activity, String url) {
        NewWebViewActivity.launch(activity, url);
    }

    // ----------------------处理Push的url-----------------------

    public static void openFromPush(Context context, String url, String type, String pushPageId) {
        // 处理push的url
        if (StringUtils.isNotEmpty(url)) {
            // Only lechebang URLs start MainActivity. Its web host carries the url query, and its
            // native host carries the requestUrl of a nested navigateBar.show or page.goTo url.
            // Any other nested host still starts MainActivity, just without a push url extra.
            Uri uri = Uri.parse(url);
            if (uri != null && context != null) {
                // The push type string is converted with StringUtils.toInt and passed on as the
                // notification type extra.
                int notificationType = StringUtils.toInt(type);
                Intent intent = new Intent(context, MainActivity.class);
                // NEW_TASK lets a context that is not an activity start MainActivity. CLEAR_TOP
                // reuses a running MainActivity and closes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if (SCHEME_LECHEBANG.equals(scheme)) {
                    if (TYPE_WEB.equalsIgnoreCase(host)) {
                        intent.putExtra("lcb_extra_push_url", uri.getQueryParameter(QUERY_URL));
                    } else if (TYPE_NATIVE.equalsIgnoreCase(host)) {
                        String tmpUrl = uri.getQueryParameter(QUERY_URL);
                        if (StringUtils.isNotEmpty(tmpUrl)) {
                            Uri url_native = Uri.parse(tmpUrl);
                            String url_native_host = url_native.getHost();
                            if (HOST_NAVIGATE_BAR_SHOW.equals(url_native_host)) {
                                intent.putExtra("lcb_extra_push_url", url_native.getQueryParameter(QUERY_REQUEST_URL));
                            } else if (HOST_PAGE_GO_TO.equals(url_native_host)) {
                                intent.putExtra("lcb_extra_push_url", url_native.getQueryParameter(QUERY_REQUEST_URL));
                            }
                        }
                    }
                    intent.putExtra("lcb_extra_notification_type", notificationType);
                    intent.putExtra("lcb_extra_page_id", pushPageId);
                    context.startActivity(intent);
                    // Runs only after MainActivity has been started, and only on the lechebang
                    // path.
                    PushState.setActive(false);
                }

            }
        }
    }

}

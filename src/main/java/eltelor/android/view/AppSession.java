/*
 * Holds process-wide session state in static fields: a client id persisted in preferences, a
 * request id that lasts one process, a user-agent string and the debug flag that gates URL
 * overrides. restoreSession reloads the stored client id, fills missing ids through initIds, binds
 * the id to both push managers and then builds the user agent. The singleton instance only serves
 * URL lookups, where debug builds may substitute addresses saved in preferences.
 */
package eltelor.android.view;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.File;
import java.util.UUID;

import eltelor.android.view.analytics.EventTracker2;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.NetworkStateUtil;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.model.HomeTabModel;
import eltelor.android.view.push.PushClientManager;
import eltelor.android.view.push.PushManager;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.PrefsHelper;

import org.json.JSONObject;

/**
 * App Session 保存客户端用户的session信息
 */
public class AppSession {
    private static final String SOA_URL_KEY = "prefs_soa_url";
    private static final String RN_URL_KEY = "prefs_rn_url";
    public static final String CLIENT_ID_KEY = "lcb_client_id";
    public static final String REQUEST_ID_KEY = "lcb_request_id";

    public static boolean isDebug;

    /**
     * Chained assignment sets both isDebug and this field to the unboxed build flag; it works
     * because isDebug, declared just above, is initialised first.
     */
    public static boolean isDebugInitialized = isDebug = BuildConfigValues.DEBUG_FLAG;
    public static String clientId = "";
    public static String requestId = "";

    public static String userAgent = "";

    private static AppSession instance;

    public static HomeTabModel homeTabModel = new HomeTabModel("","");
    private AppSession(){}

    /**
     * 初始化clientIds
     * 更新clientId到prefs中
     */
    public static void initIds(){

        // A non-empty clientId, such as one restored from preferences, is kept; otherwise the
        // analytics anonymous id is used, falling back to a random UUID, then stored and a
        // new-user event is reported, so that event fires only when no id existed.
        if (StringUtils.isEmpty(clientId)){
            clientId = SensorsDataAPI.sharedInstance().getAnonymousId();
            if (StringUtils.isEmpty(clientId)) {
                // 神策未启动时没有匿名 ID
                clientId = UUID.randomUUID().toString();
            }
            PrefsHelper.putDefaultString(BaseApplication.getAppContext(),"prefs_client_id",clientId);
            //init client id
            EventTracker2.reportNewUser();
        }
        // requestId is never persisted, so a new UUID is drawn once per process.
        if (StringUtils.isEmpty(requestId)){
            requestId = UUID.randomUUID().toString();
        }
    }

    /**
     * Fills userAgent from the http.agent system property plus the version and network suffix only
     * while it is blank; an existing value is returned unchanged even if the network type has
     * since changed.
     */
    static String buildUserAgent(){
        String appInfo = "_eltelor_mainapp_v" + AppUtils.getVersionName()+" nettype/"+NetworkStateUtil.getNetworkTypeName();

        if(StringUtils.isBlank(userAgent)){
            userAgent = System.getProperty("http.agent") + appInfo;
        }
        if(StringUtils.isEmpty(userAgent) || StringUtils.isBlank(userAgent)){
            userAgent = "UnSupport_UserAgent_for_okhttp_contains_chinese" + appInfo;
        }
        return userAgent;
    }

    /**
     * 同步Cookie到WebView
     */
    public static void syncCookies(){
        CookieSyncManager.createInstance(BaseApplication.getAppContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Clears session cookies, including a token cookie set earlier without an expiry, before
        // the current token is written.
        cookieManager.removeSessionCookie();

        String token = "token="+LoginCacheHelper.getUserToken()+" ; domain=.autoservice.example";

        cookieManager.setCookie(BuildConfigValues.HOST_URL,token);
        // Below API 21 cookies are persisted through CookieSyncManager, which is why
        // createInstance runs first; newer versions flush CookieManager directly.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            CookieSyncManager.getInstance().sync();
        }else{
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Runs only while userAgent is empty: reads the agent from a throwaway WebView, falls back to
     * WebSettings.getDefaultUserAgent if that throws, destroys the WebView, and buildUserAgent
     * then fills the value from the system property if it is still blank.
     */
    private static void initUserAgent(){
        if(StringUtils.isEmpty(userAgent)){
            String appInfo = "_eltelor_mainapp_v" + AppUtils.getVersionName() +" nettype/"+NetworkStateUtil.getNetworkTypeName();
            WebView webView = null;
            try {
                webView = new WebView(BaseApplication.getAppContext());
                userAgent = webView.getSettings().getUserAgentString() + appInfo;
            }catch (Exception e){
                e.printStackTrace();
                userAgent = WebSettings.getDefaultUserAgent(BaseApplication.getAppContext()) + appInfo;
            }finally {
                if(webView != null){
                    webView.destroy();
                }
                buildUserAgent();
            }
        }
    }

    public static AppSession getInstance(){
        if(instance == null){
            synchronized (AppSession.class){
                if(instance == null){
                    instance = new AppSession();
                }
            }
        }
        return instance;
    }

    public static String getUserAgent(){
        if(!StringUtils.isNotBlank(userAgent)){
            //userAgent未初始化时先初始化
            initUserAgent();
        }
        return userAgent;
    }

    public static void restoreSession(){
        // Loading the stored id before initIds keeps a persisted client id instead of generating a
        // new one; the push managers are bound afterwards so they get the final id.
        clientId = PrefsHelper.getDefaultString(BaseApplication.getAppContext(),"prefs_client_id");
        initIds();
        //绑定推送clientId

        PushManager.getInstance().setLcbClientId(clientId);
        PushClientManager.getInstance().setLcbClientId(clientId);
        PushManager.getInstance().bindPushClient();

        //初始化useragent
        initUserAgent();
    }

    /**
     * 给WebSettings设置userAgent
     */
    public static void applyUserAgent(WebSettings webSettings){
        // Replaces the shared userAgent with this WebView's agent plus the suffix, so later
        // getUserAgent calls return it; null settings change nothing.
        if(webSettings != null){
            String originUa = webSettings.getUserAgentString();
            String appInfo = "_eltelor_mainapp_v" + AppUtils.getVersionName() + " nettype/"+NetworkStateUtil.getNetworkTypeName();
            userAgent = originUa + appInfo;
            webSettings.setUserAgentString(userAgent);
        }
    }

    /**
     * A null user or car object leaves its previously stored JSON in place.
     */
    public static void saveUserInfo(){
        JSONObject userObj = LoginCacheHelper.getSavedUserInfo();
        if(userObj != null){
            PrefsHelper.putDefaultString(BaseApplication.getAppContext(),"lcb_user",userObj.toString());
        }
        JSONObject carObj = LoginCacheHelper.getCarInfoFromPrefs();
        if(carObj != null){
            PrefsHelper.putDefaultString(BaseApplication.getAppContext(),"lcb_car",carObj.toString());
        }
    }

    /**
     * In debug builds a non-empty prefs_base_url overrides the site root; otherwise HOST_URL plus
     * File.separator, a slash on Android, is returned.
     */
    public String getBaseUrl() {
        // a debug build may point the site root elsewhere, like the gateway (prefs_soa_url)
        String baseUrl = PrefsHelper.getDefaultString(BaseApplication.getAppContext(), "prefs_base_url");
        if (isDebug && !StringUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        return BuildConfigValues.HOST_URL + File.separator;
    }

    public String getIndexUrl() {
        return BuildConfigValues.HOST_URL + File.separator + "webapp" + File.separator + "index";
    }

    public String getHost() {
        return BuildConfigValues.HOST_URL;
    }

    public String getRnUrl(){
        String rnUrl = PrefsHelper.getDefaultString(BaseApplication.getAppContext(),RN_URL_KEY);
        if(isDebug && !StringUtils.isEmpty(rnUrl)){
            return rnUrl;
        }else{
            return BuildConfigValues.HOST_URL + File.separator;
        }
    }

    public String getSoaUrl(){
        String soaUrl = PrefsHelper.getDefaultString(BaseApplication.getAppContext(),SOA_URL_KEY);
        if(isDebug && !StringUtils.isEmpty(soaUrl)){
            return soaUrl;
        }else{
            return BuildConfigValues.GATEWAY_URL;
        }
    }

    /**
     * Pure suffix check: URLs ending in webapp or webapp/index match, while one with a trailing
     * slash or query string does not.
     */
    public boolean isWebappUrl(String url){
        return (url != null && (url.endsWith("webapp") || url.endsWith("webapp/index")));
    }

    /**
     * Writes only in debug builds and ignores empty input, so release builds cannot change what
     * getRnUrl returns.
     */
    public void setRnUrl(String rnUrl){
        if(isDebug && !StringUtils.isEmpty(rnUrl)){
            PrefsHelper.putDefaultString(BaseApplication.getAppContext(),RN_URL_KEY,rnUrl);
        }
    }

    public void setSoaUrl(String soaUrl){
        if(isDebug && !StringUtils.isEmpty(soaUrl)){
            PrefsHelper.putDefaultString(BaseApplication.getAppContext(),SOA_URL_KEY,soaUrl);
        }
    }
}

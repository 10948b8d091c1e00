/*
 * Holds the action names the page may call and a JSON map of the supported ones, parsed once when
 * the class loads. The four script builders return javascript: URLs that assign that map to
 * window.wvjb.info inside a try and pass the result to setValue on the object named by
 * H5UtilSDKPlugin.TAG. Three of them also dispatch a DOM event: LCBWVJBReady, LCBNativeDidLogin or
 * LCBNativeDidCancelLogin. getInfoScript only reports the map.
 */
package eltelor.android.view.h5.plugin;

import org.json.JSONObject;

public class H5PluginUtils {
    private H5PluginUtils() {
    }

    /**
     * Each constant in this class also appears as a key in the literal below, and that map is what
     * the page sees. A new action therefore has to be added in both places.
     */
    public final static String UPLOAD_RESULT = "upload.result";
    public final static String PAYMENT_SELECT = "payment.select";
    public final static String WEBVIEW_URL = "webview.url";
    public final static String PROMPT_SHOW = "prompt.show";
    public final static String TABBAR_INIT = "tabbar.init";
    public final static String TABBAR_HOME = "tabbar.home";
    public final static String APP_LOGOUT = "app.logout";
    public final static String CAR_SELECT = "car.select";
    public final static String APP_PRIVATE_INFO = "app.privateInfo";
    public final static String PAGE_GO_TO = "page.goTo";
    public final static String PERMISSION_INFO = "permission.info";

    public final static String SHARE_WEIXIN = "share.weixin";
    public final static String SHARE_WEIBO = "share.weibo";
    public final static String SHARE_QQ = "share.qq";

    public static final String APP_SCAN = "app.scan";

    public static final String APP_LOGIN = "app.login";

    public static final String APP_SELECT_CITY = "app.selectCity";

    public static final String APP_UPDATE = "app.update";
    public static final String APP_NEW_VERSION = "app.newVersion";

    public static final String APP_PING = "app.ping";
    public static final String APP_DIAGNOSE = "app.diagnose";
    public static final String APP_EVALUATE = "app.evaluate";

    public static final String APP_SAVE_DATA = "app.saveData";
    public static final String APP_REMOVE_DATA = "app.removeData";
    public static final String APP_GET_DATA = "app.getData";

    public static final String ONLINE_CUSTOMER_SERVICE_CHAT = "onlineCustomerService.chat";
    public static final String ONLINE_CUSTOMER_SERVICE_UNREAD_COUNT = "onlineCustomerService.unreadMessagesCount";

    public static final String MAP_COORDINATE = "map.coordinate";
    public static final String MAP_NAVIGATOR_WITH_TYPE = "map.navigatorWithType";

    public static final String NAVIGATE_BAR_SET = "navigateBar.set";
    public static final String NAVIGATE_BAR_POP = "navigateBar.pop";
    public static final String NAVIGATE_BAR_BACK = "navigateBar.back";

    public static final String COMMENT_TOOL_SET = "commentTool.set";

    public static final String IMAGE_SHOW = "image.show";
    public static final String IMAGE_PICKER = "image.picker";
    public static final String IMAGE_DELETE = "image.delete";
    public static final String UPLOAD_FILE = "upload.file";

    /**
     * If parsing fails, this stays null, and the scripts then assign the text "null" to wvjb.info.
     */
    private static JSONObject supportedActions = null;
    static {
        try {
            // Written as a literal rather than built from the constants, so the two lists only
            // match by hand.
            supportedActions = new JSONObject(" { \"app.scan\":true,"
                    + "\"share.weixin\":true," + "\"share.weibo\":true,"
                    + "\"share.qq\":true," + "\"app.login\":true,"
                    + "\"app.selectCity\":true," + "\"app.update\":true,"
                    + "\"app.newVersion\":true," + "\"app.ping\":true,"
                    + "\"app.diagnose\":true," + "\"app.evaluate\":true,"
                    + "\"app.saveData\":true," + "\"app.removeData\":true,"
                    + "\"app.getData\":true,"
                    + "\"onlineCustomerService.chat\":true,"
                    + "\"onlineCustomerService.unreadMessagesCount\":true,"
                    + "\"map.coordinate\":true,"
                    + "\"map.navigatorWithType\":true,"
                    + "\"navigateBar.set\":true,"
                    + "\"navigateBar.pop\":true,"
                    + "\"navigateBar.back\":true,"
                    + "\"commentTool.set\":true,"
                    + "\"image.show\":true,"
                    + "\"image.picker\":true,"
                    + "\"image.delete\":true,"
                    + "\"upload.file\":true,"
                    + "\"upload.result\":true,"
                    + "\"payment.select\":true,"
                    + "\"webview.url\":true,"
                    + "\"prompt.show\":true,"
                    + "\"tabbar.init\":true,"
                    + "\"tabbar.home\":true,"
                    + "\"app.logout\":true,"
                    + "\"car.select\":true,"
                    + "\"app.privateInfo\":true,"
                    + "\"page.goTo\":true,"
                    + "\"permission.info\":true"
                    + " }");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map is joined in as compact JSON, so the page gets "eval( window.wvjb.info = {...} )".
     * The assignment runs first, and eval of a non-string returns its argument. The wrapper
     * function has no return, so setValue gets undefined on success or '' if the script throws.
     * Setting wvjb.__isReady before the event lets listeners added later see the bridge is ready.
     */
    public static String getWvjbReadyScript() {
        String js = " window.wvjb.info = " + supportedActions + " ";
        return "javascript:window." + H5UtilSDKPlugin.TAG + ".setValue((function(){try {  eval(" + js + ") ;}catch(exception) { return '';}})()); " +
                "wvjb.__isReady=true;" +
                "var readyEvent = document.createEvent('Events');" +
                "readyEvent.initEvent('LCBWVJBReady');" +
                "document.dispatchEvent(readyEvent);";
    }

    /**
     * Same as the ready script but without setting __isReady, and it fires LCBNativeDidLogin.
     */
    public static String getLoginScript() {
        String s = " window.wvjb.info = " + supportedActions + " ";
        return "javascript:window." + H5UtilSDKPlugin.TAG + ".setValue((function(){try {  eval(" + s + ") ;}catch(exception) { return '';}})()); " +
                "var readyEvent = document.createEvent('Events');" +
                "readyEvent.initEvent('LCBNativeDidLogin');" +
                "document.dispatchEvent(readyEvent);";
    }

    /**
     * Differs from getLoginScript only in the event name, LCBNativeDidCancelLogin.
     */
    public static String getCancelLoginScript() {
        String s = " window.wvjb.info = " + supportedActions + " ";
        return "javascript:window." + H5UtilSDKPlugin.TAG + ".setValue((function(){try {  eval(" + s + ") ;}catch(exception) { return '';}})()); " +
                "var readyEvent = document.createEvent('Events');" +
                "readyEvent.initEvent('LCBNativeDidCancelLogin');" +
                "document.dispatchEvent(readyEvent);";
    }

    /**
     * Here the function returns the eval result, so setValue receives the map object itself, and
     * no event is fired.
     */
    public static String getInfoScript() {
        String js = "window.wvjb.info = " + supportedActions;
        return "javascript:window." + H5UtilSDKPlugin.TAG +
                ".setValue((function(){try {return eval(" + js + ");}catch(exception) { return ''}})())";
    }
}

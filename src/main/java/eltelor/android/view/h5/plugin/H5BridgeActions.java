/*
 * Lists the bridge action names the native side handles and turns them into javascript: URLs for
 * the web page. A static block builds SUPPORTED_ACTIONS once, a JSON object mapping each
 * registered name to true, and each builder embeds its text as window.wvjb.info. The scripts hand
 * their evaluation result to window.<H5UtilSDKPlugin.TAG>.setValue, and three of them then
 * dispatch a DOM event (ready, login or cancelled login) that page scripts can listen for.
 */
package eltelor.android.view.h5.plugin;

import org.json.JSONObject;

public class H5BridgeActions {
    /**
     * Action names use a dotted group.method form; only names written into SUPPORTED_ACTIONS below
     * are advertised to the page.
     */
    public static final String APP_SCAN = "app.scan";

    public static final String SHARE_WEIXIN = "share.weixin";
    public static final String SHARE_WEIBO = "share.weibo";
    public static final String SHARE_QQ = "share.qq";
    public static final String SHARE_SELECT = "share.select";

    public static final String APP_LOGIN = "app.login";
    public static final String APP_DIAL = "app.dial";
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
    public static final String UPLOAD_RESULT = "upload.result";
    public static final String PAYMENT_SELECT = "payment.select";
    public static final String WEBVIEW_URL = "webview.url";
    public static final String PROMPT_SHOW = "prompt.show";

    public static final String TABBAR_INIT = "tabbar.init";
    public static final String TABBAR_HOME = "tabbar.home";
    public static final String APP_LOGOUT = "app.logout";
    public static final String APP_COMMENT_INFO = "app.commentInfo";

    public static final String CAR_SELECT = "car.select";

    public static final String APP_PRIVATE_INFO = "app.privateInfo";
    public static final String APPINFO_CHANNEL = "appInfo.channel";
    public static final String PAGE_GO_TO = "page.goTo";
    public static final String PERMISSION_INFO = "permission.info";

    public static final String APP_LOAD_TENCENT_CAPTCHA = "app.loadTencentCaptcha";
    public static final String APP_NOTICE_PROMPT = "app.noticePrompt";

    public static final String APP_BIND_WECHAT = "app.bindWechat";
    public static final String APP_GET_BIND_WECHAT = "app.getBindWechat";

    public static final String APP_RECOG_PICKER = "app.recogPicker";

    public static final String APP_PLAY_VIDEO = "app.playVideo";

    /**
     * Stays null if parsing fails; string concatenation then inserts the text null, so the page
     * would get window.wvjb.info = null.
     */
    private static JSONObject SUPPORTED_ACTIONS;

    // Register all action here
    static {
        // The JSON text is assembled by hand, so each entry needs its escaped quotes and a
        // trailing comma, except the last; a missing comma makes the JSONObject constructor throw.
        try {
            /**
             * { actionName: true }
             */
            SUPPORTED_ACTIONS = new JSONObject("{ " +
                    "\"" + APP_SCAN + "\":true," +
                    "\"" + SHARE_WEIXIN + "\":true," +
                    "\"" + SHARE_WEIBO + "\":true," +
                    "\"" + SHARE_QQ + "\":true," +
                    "\"" + APP_LOGIN + "\":true," +
                    "\"" + APP_DIAL + "\":true," +
                    "\"" + APP_SELECT_CITY + "\":true," +
                    "\"" + APP_UPDATE + "\":true," +
                    "\"" + APP_COMMENT_INFO + "\":true," +
                    "\"" + APP_NEW_VERSION + "\":true," +
                    "\"" + APP_PING + "\":true," +
                    "\"" + APP_DIAGNOSE + "\":true," +
                    "\"" + APP_EVALUATE + "\":true," +
                    "\"" + APP_SAVE_DATA + "\":true," +
                    "\"" + APP_REMOVE_DATA + "\":true," +
                    "\"" + APP_GET_DATA + "\":true," +
                    "\"" + ONLINE_CUSTOMER_SERVICE_CHAT + "\":true," +
                    "\"" + ONLINE_CUSTOMER_SERVICE_UNREAD_COUNT + "\":true," +
                    "\"" + MAP_COORDINATE + "\":true," +
                    "\"" + MAP_NAVIGATOR_WITH_TYPE + "\":true," +
                    "\"" + NAVIGATE_BAR_SET + "\":true," +
                    "\"" + NAVIGATE_BAR_POP + "\":true," +
                    "\"" + NAVIGATE_BAR_BACK + "\":true," +
                    "\"" + COMMENT_TOOL_SET + "\":true," +
                    "\"" + IMAGE_SHOW + "\":true," +
                    "\"" + IMAGE_PICKER + "\":true," +
                    "\"" + IMAGE_DELETE + "\":true," +
                    "\"" + UPLOAD_FILE + "\":true," +
                    "\"" + UPLOAD_RESULT + "\":true," +
                    "\"" + PAYMENT_SELECT + "\":true," +
                    "\"" + WEBVIEW_URL + "\":true," +
                    "\"" + PROMPT_SHOW + "\":true," +
                    "\"" + TABBAR_INIT + "\":true," +
                    "\"" + TABBAR_HOME + "\":true," +
                    "\"" + APP_LOGOUT + "\":true," +
                    "\"" + CAR_SELECT + "\":true," +
                    "\"" + APP_PRIVATE_INFO + "\":true," +
                    "\"" + APPINFO_CHANNEL + "\":true," +
                    "\"" + PAGE_GO_TO + "\":true," +
                    "\"" + PERMISSION_INFO + "\":true," +
                    "\"" + APP_LOAD_TENCENT_CAPTCHA + "\":true," +
                    "\"" + APP_NOTICE_PROMPT + "\":true," +
                    "\"" + APP_BIND_WECHAT + "\":true," +
                    "\"" + APP_GET_BIND_WECHAT + "\":true," +
                    "\"" + APP_RECOG_PICKER + "\":true," +
                    "\"" + APP_PLAY_VIDEO + "\":true " +
                    "}");
        } catch (Exception e) {
            // A parse failure is only printed; class loading still completes and SUPPORTED_ACTIONS
            // keeps its null value.
            e.printStackTrace();
        }
    }

    /**
     * The private constructor limits callers to the static members.
     */
    private H5BridgeActions() {
    }

    /**
     * Builds the full ready sequence: fill window.wvjb.info, set wvjb.__isReady, then create an
     * Events object, init it as LCBWVJBReady and dispatch it on document.
     */
    public static String buildReadyScript() {
        // Appending the JSONObject calls its toString, giving compact text such as
        // {"app.scan":true,...}, with keys in no guaranteed order.
        String infoJSString = " window.wvjb.info = " + SUPPORTED_ACTIONS + " ";
        // The assignment runs inside try, so if window.wvjb is missing the error is caught and
        // setValue gets ''; the __isReady flag and the event come after and run outside that try.
        return "javascript:window." + H5UtilSDKPlugin.TAG + ".setValue((function(){try {  eval(" + infoJSString + ") ;}" +
                "catch(exception) { return '';}})()); "+
                "wvjb.__isReady=true;" +
                "var readyEvent = document.createEvent('Events');"+
                "readyEvent.initEvent(\'LCBWVJBReady\');" +
                "document.dispatchEvent(readyEvent);";
    }

    /**
     * Sends no event; it only refreshes window.wvjb.info and passes the assigned value to
     * setValue.
     */
    public static String buildInfoScript() {
        // The assignment is written into the eval call as an expression, not as source text, and
        // eval returns a non-string argument unchanged, so the try returns the assigned object.
        String infoJSString = "window.wvjb.info = " + SUPPORTED_ACTIONS;
        // The try body returns the eval result, while the other builders' try bodies have no
        // return statement.
        return "javascript:window." + H5UtilSDKPlugin.TAG + ".setValue((function(){try {return eval(" + infoJSString + ");}" +
                "catch(exception) { return ''}})())";
    }

    /**
     * Same as buildReadyScript without setting __isReady, and fires LCBNativeDidCancelLogin
     * instead.
     */
    public static String buildCancelLoginScript() {
        String infoJSString = " window.wvjb.info = " + SUPPORTED_ACTIONS + " ";
        return "javascript:window." + H5UtilSDKPlugin.TAG + ".setValue((function(){try {  eval(" + infoJSString + ") ;}" +
                "catch(exception) { return '';}})()); " + "var readyEvent = document.createEvent('Events');"+
                "readyEvent.initEvent(\'LCBNativeDidCancelLogin\');" +
                "document.dispatchEvent(readyEvent);";
    }

    /**
     * Identical to buildCancelLoginScript except for the event name, LCBNativeDidLogin.
     */
    public static String buildLoginScript() {
        String infoJSString = " window.wvjb.info = " + SUPPORTED_ACTIONS + " ";
        // The event is created and dispatched each time the URL loads, so loading it twice
        // notifies listeners twice.
        return "javascript:window." + H5UtilSDKPlugin.TAG + ".setValue((function(){try {  eval(" + infoJSString + ") ;}" +
                "catch(exception) { return '';}})()); " +
                "var readyEvent = document.createEvent('Events');"+
                "readyEvent.initEvent(\'LCBNativeDidLogin\');" +
                "document.dispatchEvent(readyEvent);";
    }
    
}

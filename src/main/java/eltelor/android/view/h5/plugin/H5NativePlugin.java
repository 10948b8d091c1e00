/*
 * Builds the native handlers that pages in the app's web view call through H5Plugin: each create
 * method returns a JsHandler whose handle method gets the page's payload as an Object and answers
 * through a JsCallback with an optional JSON object and a success flag. Several handlers turn the
 * payload into JSON by calling toString and parsing the text, then pass the work to app managers
 * for user storage, location, sharing, payment, updates and customer service. One lazily created
 * instance holds the only shared state, the callback of the latest city request, which
 * notifyCitySelected later answers. Some handlers answer right after posting work through
 * LocalSafeActionHandler, some leave the answer to a delegate, and some send none on null input.
 */
package eltelor.android.view.h5.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import com.sina.weibo.sdk.utils.UIUtils;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.activity.H5Container;
import eltelor.android.view.h5.activity.H5Fragment;
import eltelor.android.view.h5.activity.LocalSafeActionHandler;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.manager.UdeskManager;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.util.H5ShareHelper;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.home.HomeDialogController;
import eltelor.android.view.home.LCBUploadScreenShotActivity;
import eltelor.android.view.home.LCSelectCityActivity;
import eltelor.android.view.login.H5LoginPlugin;
import eltelor.android.view.login.LocalUserInfoStorage;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.network.LCBNetWorkService;
import eltelor.android.view.pay.LCPayActivity;
import eltelor.android.view.update.AppNewVersionInfo;
import eltelor.android.view.update.AppUpdateManager;
import eltelor.android.view.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler factories keep no state of their own apart from pendingCallback, so a handler built
 * from one instance can be registered on any page.
 */
public class H5NativePlugin {

    /**
     * Created on the first getInstance call, so every caller shares one pendingCallback.
     */
    private static H5NativePlugin instance = null;

    private H5NativePlugin(){

    }

    /**
     * Lazily creates the single instance on first use and returns that same object on every later
     * call.
     */
    public static H5NativePlugin getInstance(){
        if (instance == null){
            instance = new H5NativePlugin();
        }
        return instance;
    }

    /**
     * JSON keys and fixed values exchanged with page scripts; KEY_URL and KEY_SHOW_TITLE are
     * public, the rest private to this class.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_SHOW_TITLE = "showtitle";
    private static final String KEY_DATA = "data";
    private static final String KEY_STATE = "state";
    private static final String KEY_STATUS = "status";
    private static final String VALUE_SUCCESS = "success";
    private static final String KEY_CODE = "code";
    private static final String KEY_CITY = "city";
    private static final String KEY_CAPITAL = "capital";
    private static final String KEY_NAME = "name";
    private static final String KEY_DRIVE = "drive";
    private static final String KEY_TYPE = "type";
    private static final String VALUE_NOTIFICATION = "notification";
    private static final String KEY_DESTINATION = "destination";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_IS_ALLOW = "isAllow";
    private static final String KEY_BUSINESS_PARAMS = "businessparams";
    private static final String KEY_WEIXIN_TYPE = "weixintype";
    private static final String KEY_SHOW_CONTENT = "showcontent";
    private static final String KEY_THUMB_URL = "thumburl";


    /**
     * Opens customer service for whatever activity BaseApplication reports as current when the
     * posted action runs, not for an activity captured when the handler was built.
     */
    public H5Plugin.JsHandler createOnlineServiceHandler(){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                LocalSafeActionHandler.getInstance().postSafeAction(new LocalSafeActionHandler.SafeActionHandler() {
                    @Override
                    public void doAction() {
                        UdeskManager.openCustomerService(BaseApplication.getInstance().getCurrentActivity());
                    }
                });
                // The page gets true as soon as the action is posted, before and whether or not
                // customer service actually opens.
                wvjbResponseCallback.respond(null, true);
            }
        };
    }

    /**
     * Answers with the unread count wrapped as {"data": count}, for example {"data": 3}; a JSON
     * failure answers false with no body.
     */
    public H5Plugin.JsHandler createOnlineCountHandler(){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                int count = UdeskManager.getUnreadCount();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(KEY_DATA, count);
                    wvjbResponseCallback.respond(jsonObject, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    wvjbResponseCallback.respond(null, false);
                }
            }
        };
    }

    /**
     * Passes the raw payload to LocalUserInfoStorage.saveUserFields and answers true once it
     * returns without a JSONException.
     */
    public H5Plugin.JsHandler createSaveUserInfoHandler(){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                // On a null payload nothing is saved and no answer is sent to the page.
                if (o != null){
                    try {
                        LocalUserInfoStorage.saveUserFields(o);
                        wvjbResponseCallback.respond(null, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        wvjbResponseCallback.respond(null, false);
                    }
                }
            }
        };
    }

    /**
     * Passes the payload, even when null, as the key selector to LocalUserInfoStorage and sends
     * back whatever object it returns, always with success true.
     */
    public H5Plugin.JsHandler createGetUserInfoHandler(){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                JSONObject jsonObject = LocalUserInfoStorage.getInfoByKeys(o);
                wvjbResponseCallback.respond(jsonObject, true);
            }
        };
    }

    /**
     * Stores the payload as user info and reports success without checking the outcome of the
     * store.
     */
    public H5Plugin.JsHandler createSetUserInfoHandler(){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                LocalUserInfoStorage.setUserInfo(o);
                wvjbResponseCallback.respond(null, true);
            }
        };
    }

    /**
     * The handler sends no answer itself; the page's callback is handed to H5LoginPlugin, which
     * becomes responsible for answering when login ends.
     */
    public H5Plugin.JsHandler createLoginHandler(final Activity activity){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                H5LoginPlugin.getInstance().loginWithWebCallback(activity, wvjbResponseCallback);
            }
        };
    }

    /**
     * Callback of the latest select-city request; it keeps its value after notifyCitySelected
     * answers, so it stays set until the next select-city request replaces it.
     */
    private H5Plugin.JsCallback pendingCallback;

    /**
     * Starts city selection and parks the page's callback in pendingCallback, so the answer is
     * sent later by notifyCitySelected rather than by this handler.
     */
    public H5Plugin.JsHandler createSelectCityHandler(final Activity activity){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                JSONObject resultObj = new JSONObject();
                // The located city name is passed to the picker so it can be offered as a choice
                // alongside the list.
                if (activity != null){
                    pendingCallback = wvjbResponseCallback;
                    LCSelectCityActivity.start(activity, LCLocationManager.getLocatedCityName());
                } else {
                    // Without an activity no picker can be started, so the page gets {"status":
                    // {"code": 101}} with success false instead.
                    JSONObject statusObj = new JSONObject();
                    try {
                        statusObj.put(KEY_CODE, 101);
                        resultObj.put(KEY_STATUS, statusObj);
                        wvjbResponseCallback.respond(resultObj, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Answers the parked select-city callback with the chosen city; it must run after
     * createSelectCityHandler's handler has stored a callback, otherwise the result is built and
     * dropped.
     */
    public void notifyCitySelected(CityInfo cityInfo){
        // A null city sends no answer, which leaves the page waiting on its earlier request.
        if (cityInfo != null){
            JSONObject resultObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            JSONObject statusObj = new JSONObject();
            JSONObject cityObj = new JSONObject();
            try {
                // For a city whose name is X the answer looks like {"data": {"city": {"capital",
                // "code", "drive", "name": X}}, "state": "success", "status": {"code": 1}}.
                cityObj.put(KEY_CAPITAL, cityInfo.capital);
                cityObj.put(KEY_CODE, cityInfo.code);
                cityObj.put(KEY_DRIVE, cityInfo.drive);
                cityObj.put(KEY_NAME, cityInfo.name);
                dataObj.put(KEY_CITY, cityObj);
                resultObj.put(KEY_DATA, dataObj);

                resultObj.put(KEY_STATE, VALUE_SUCCESS);

                statusObj.put(KEY_CODE, 1);
                resultObj.put(KEY_STATUS, statusObj);

                // A JSONException on any put skips the answer entirely, since it is thrown before
                // this point.
                if (pendingCallback != null){
                    pendingCallback.respond(resultObj, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers {"data": version} from AppNewVersionInfo, or an empty object with success true when
     * no version info instance exists.
     */
    public H5Plugin.JsHandler createVersionInfoHandler(){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                // With a null callback the handler does nothing, since there is no one to answer.
                if (wvjbResponseCallback != null){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        AppNewVersionInfo appNewVersionInfo = AppNewVersionInfo.getInstance();
                        if (appNewVersionInfo != null){
                            jsonObject.put(KEY_DATA, appNewVersionInfo.version);
                        }
                        wvjbResponseCallback.respond(jsonObject, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        wvjbResponseCallback.respond(null, false);
                    }
                }
            }
        };
    }

    /**
     * The activity is copied into a final local so the anonymous handler can capture it; the
     * update check runs against that activity each time the page calls.
     */
    public H5Plugin.JsHandler createAppUpdateHandler(Activity activity){
        final Activity pendingActivity = activity;
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                // The page is told true right after the check starts, so the answer does not
                // reflect whether an update was found.
                AppUpdateManager.getInstance().checkUpdate(pendingActivity);
                wvjbResponseCallback.respond(null, true);
            }
        };
    }

    /**
     * Forwards the payload to LCBNetWorkService.reportJsonError and answers true unless it throws
     * a JSONException; a null payload sends no answer.
     */
    public H5Plugin.JsHandler createNetworkServiceHandler(){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                if (o != null){
                    try {
                        LCBNetWorkService.reportJsonError(o);
                        wvjbResponseCallback.respond(null, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        wvjbResponseCallback.respond(null, false);
                    }
                }
            }
        };
    }

    /**
     * Starts the trace service and answers true at once, without waiting for the service.
     */
    public H5Plugin.JsHandler createNetworkRestartHandler(){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                LCBNetWorkService.startTraceService();
                wvjbResponseCallback.respond(null, true);
            }
        };
    }

    /**
     * Posts the start of the screenshot upload screen as a safe action and answers true
     * immediately, before that screen opens.
     */
    public H5Plugin.JsHandler createUploadScreenShotHandler(final Activity activity){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                LocalSafeActionHandler.getInstance().postSafeAction(new LocalSafeActionHandler.SafeActionHandler() {
                    @Override
                    public void doAction() {
                        // The null check sits inside the action, so a handler built without an
                        // activity still answers true but opens nothing.
                        if (activity != null){
                            Intent intent = new Intent(activity, LCBUploadScreenShotActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                });
                wvjbResponseCallback.respond(null, true);
            }
        };
    }

    /**
     * Shows the notification dialog only when the payload's "type" is exactly "notification"; any
     * other or missing type is ignored but still answered with true.
     */
    public H5Plugin.JsHandler createNotificationDialogHandler(final Activity activity){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                try {
                    if (o != null){
                        String jsonString = o.toString();
                        // Parsing the toString text means the payload may arrive as a JSONObject
                        // or as a JSON string; text that is not a JSON object lands in the catch
                        // and answers false.
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String type = jsonObject.optString(KEY_TYPE);
                        if (!StringUtils.isEmpty(type)){
                            if (VALUE_NOTIFICATION.equals(type)){
                                HomeDialogController.showNotificationDialog(activity);
                            }
                        }
                    }
                    // A null payload skips the parsing block and still reaches this true answer.
                    wvjbResponseCallback.respond(null, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    wvjbResponseCallback.respond(null, false);
                }
            }
        };
    }

    /**
     * Returns the stored location when there is one; otherwise starts a new fix and answers false,
     * so the page has to ask again later to get a location.
     */
    public H5Plugin.JsHandler createLocationHandler(final Activity activity){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                // The location dialog is only a prompt; the handler carries on and answers from
                // stored data whatever the user chooses.
                if (!LCLocationManager.getInstance().isLocationEnabled()){
                    HomeDialogController.showLocationDialog(activity, true);
                }
                JSONObject locationInfoObj = LocalUserInfoStorage.getLocationInfo();
                if (locationInfoObj != null){
                    JSONObject resultObj = new JSONObject();
                    try {
                        // A stored location L is answered as {"data": L} with success true.
                        resultObj.put(KEY_DATA, locationInfoObj);
                        wvjbResponseCallback.respond(resultObj, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        wvjbResponseCallback.respond(null, false);
                    }
                } else {
                    // Starts locating in the background and fails this request at once instead of
                    // waiting for the fix.
                    LCLocationManager.getInstance().startLocating(false);
                    wvjbResponseCallback.respond(null, false);
                }
            }
        };
    }

    /**
     * Finds a pickup and a drop-off point in the payload's "destination" array and hands them to
     * H5MapPlugin, which then owns the answer to the page.
     */
    public H5Plugin.JsHandler createMapRouteHandler(final Context context){
        return new H5Plugin.JsHandler() {

            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                try {
                    if (o != null){
                        String jsonString = o.toString();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        JSONArray destinationArr = jsonObject.optJSONArray(KEY_DESTINATION);
                        JSONObject pickUpObj = null;
                        JSONObject dropOffObj = null;
                        // Each entry is sorted by its "type": 0 is the pickup and 1 the drop-off;
                        // other types are skipped, and a later entry of the same type replaces an
                        // earlier one.
                        if (destinationArr != null && destinationArr.length() > 0){
                            for (int i = 0; i < destinationArr.length(); i++){
                                JSONObject destinationObj = destinationArr.optJSONObject(i);
                                if (destinationObj != null){
                                    // optInt yields 0 when "type" is missing, so an entry without
                                    // a type counts as the pickup.
                                    int locationType = destinationObj.optInt(KEY_TYPE);
                                    switch (locationType){
                                        case 0:
                                            pickUpObj = destinationObj;
                                            break;
                                        case 1:
                                            dropOffObj = destinationObj;
                                            break;
                                    }
                                }
                            }
                        }
                        // Both points are required; for example [{"type":0}, {"type":1}] opens the
                        // route, while [{"type":1}] alone answers false.
                        if (pickUpObj != null && dropOffObj != null){
                            H5MapPlugin.getInstance().showRoute(context, pickUpObj, dropOffObj, wvjbResponseCallback);
                        } else {
                            wvjbResponseCallback.respond(null, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    wvjbResponseCallback.respond(null, false);
                }
            }
        };
    }

    /**
     * Reports notification permission when the payload's "permissions" array names "notification";
     * no other permission name is handled.
     */
    public H5Plugin.JsHandler createPermissionCheckHandler(){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                if (o != null){
                    try {
                        String jsonString = o.toString();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        JSONArray permissionArr = jsonObject.optJSONArray(KEY_PERMISSIONS);
                        if (permissionArr != null && permissionArr.length() > 0){
                            // Scans entries in order and stops at the first "notification"; for
                            // ["camera", "notification"] the second entry matches and the page
                            // gets {"data": {"notification": {"isAllow": true or false}}}.
                            for (int i = 0; i < permissionArr.length(); i++){
                                String permission = permissionArr.optString(i);
                                if (VALUE_NOTIFICATION.equals(permission)){
                                    JSONObject permissionObj = new JSONObject();
                                    JSONObject permissionValueObj = new JSONObject();
                                    try {
                                        permissionValueObj.put(KEY_IS_ALLOW, AppUtils.isNotificationEnabled());
                                        permissionObj.put(VALUE_NOTIFICATION, permissionValueObj);

                                        JSONObject resultObj = new JSONObject();
                                        resultObj.put(KEY_DATA, permissionObj);

                                        wvjbResponseCallback.respond(resultObj, true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        wvjbResponseCallback.respond(null, false);
                                    }
                                    // Returning here keeps the fall-through false answer below
                                    // from being sent after a match has already answered.
                                    return;
                                }
                            }
                        }
                        // Reached when the array is missing, empty, or lacks "notification", so
                        // those cases all answer false.
                        wvjbResponseCallback.respond(null, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        wvjbResponseCallback.respond(null, false);
                    }
                }
            }
        };
    }

    /**
     * Lets UrlRouter handle a URL request from the page inside the given web view, with the answer
     * deferred until the router reports a result.
     */
    public H5Plugin.JsHandler createUrlInterceptHandler(final H5Fragment fragment, final WebView webView){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, final H5Plugin.JsCallback wvjbResponseCallback) {
                if (o != null && webView != null){
                    try {
                        // fragment.getActivity() is called inside the try, so a null fragment
                        // throws and is answered false by the catch.
                        UrlRouter.handleJsonRequest(fragment.getActivity(), o, webView, new UrlRouter.ResultCallback() {
                            @Override
                            public void onResult(boolean result) {
                                // The router's boolean becomes the success flag; the page gets no
                                // body, only whether routing succeeded.
                                wvjbResponseCallback.respond(null, result);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        wvjbResponseCallback.respond(null, false);
                    }
                }
            }
        };
    }

    /**
     * Hands the payload to the fragment as data after parsing it into a JSONObject; unparseable
     * text answers false, and a null payload or fragment sends no answer.
     */
    public H5Plugin.JsHandler createFragmentDataHandler(final H5Fragment fragment){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                if (o != null && fragment != null){
                    try {
                        JSONObject jsonObject = new JSONObject(o.toString());
                        fragment.handleData(jsonObject);
                        wvjbResponseCallback.respond(null, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        wvjbResponseCallback.respond(null, false);
                    }
                }
            }
        };
    }

    /**
     * Same flow as the data handler but delivered to the fragment's handleEvent, so pages can tell
     * events apart from data.
     */
    public H5Plugin.JsHandler createFragmentEventHandler(final H5Fragment fragment){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                if (o != null && fragment != null){
                    try {
                        JSONObject jsonObject = new JSONObject(o.toString());
                        fragment.handleEvent(jsonObject);
                        wvjbResponseCallback.respond(null, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        wvjbResponseCallback.respond(null, false);
                    }
                }
            }
        };
    }

    /**
     * Closes the activity that hosts the fragment and always answers true, including when there is
     * no fragment or activity to close.
     */
    public H5Plugin.JsHandler createFragmentFinishHandler(final H5Fragment fragment){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                if (fragment != null){
                    Activity activity = fragment.getActivity();
                    // Skips finish when the activity is gone or already finishing, so a repeated
                    // call from the page does nothing more.
                    if (activity != null && !activity.isFinishing()){
                        activity.finish();
                    }
                }
                wvjbResponseCallback.respond(null, true);
            }
        };
    }

    /**
     * Answers true without doing anything, for bridge calls that need a reply but no native work.
     */
    public H5Plugin.JsHandler createNoOpHandler(){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                wvjbResponseCallback.respond(null, true);
            }
        };
    }

    /**
     * Sends back whatever LocalUserInfoStorage.getPrivateInfo returns, with success true even when
     * that value is null.
     */
    public H5Plugin.JsHandler createUserInfoQueryHandler(){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                JSONObject jsonObject = LocalUserInfoStorage.getPrivateInfo();
                wvjbResponseCallback.respond(jsonObject, true);
            }
        };
    }

    /**
     * Logs out first and syncs cookies second, so the sync picks up whatever state the logout left
     * behind.
     */
    public H5Plugin.JsHandler createLogoutHandler(){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                H5LoginPlugin.getInstance().logout();
                AppSession.syncCookies();
                wvjbResponseCallback.respond(null, true);
            }
        };
    }

    /**
     * Share through QQ using the payload's "businessparams" object, which is passed to
     * H5ShareHelper as is, so the helper reads its fields.
     */
    public H5Plugin.JsHandler createShareQqHandler(final Activity activity){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                try {
                    // A null payload or activity, or a missing "businessparams", leaves the
                    // request without any answer.
                    if (o != null && activity != null){
                        String jsonString = o.toString();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        JSONObject businessParamsObj = jsonObject.optJSONObject(KEY_BUSINESS_PARAMS);
                        if (businessParamsObj != null){
                            String title = StringUtils.decode(businessParamsObj.optString(KEY_SHOW_TITLE));
                            String content = StringUtils.decode(businessParamsObj.optString(KEY_SHOW_CONTENT));
                            String thumbUrl = businessParamsObj.optString(KEY_THUMB_URL);
                            String targetUrl = businessParamsObj.optString(KEY_URL);
                            // When QQ is not installed the user sees a toast and the page gets
                            // false; otherwise H5ShareHelper owns the answer.
                            if (AppUtils.isQQInstalled(activity)){
                                H5ShareHelper.getInstance().share(activity, 3, businessParamsObj, wvjbResponseCallback);
                            } else {
                                UIUtils.showToast(activity, activity.getResources().getString(R.string.qq_not_installed_attention), Toast.LENGTH_SHORT);
                                wvjbResponseCallback.respond(null, false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    wvjbResponseCallback.respond(null, false);
                }
            }
        };
    }

    /**
     * Share through WeChat, choosing the share mode from the integer "weixintype" inside
     * "businessparams".
     */
    public H5Plugin.JsHandler createShareWeixinHandler(final Activity activity){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                try {
                    if (o != null){
                        String jsonString = o.toString();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        JSONObject businessParamsObj = jsonObject.optJSONObject(KEY_BUSINESS_PARAMS);
                        if (businessParamsObj != null){
                            // optInt returns 0 when "weixintype" is missing or not a number.
                            int type = businessParamsObj.optInt(KEY_WEIXIN_TYPE);
                            String title = StringUtils.decode(businessParamsObj.optString(KEY_SHOW_TITLE));
                            String content = StringUtils.decode(businessParamsObj.optString(KEY_SHOW_CONTENT));
                            String thumbUrl = businessParamsObj.optString(KEY_THUMB_URL);
                            String targetUrl = businessParamsObj.optString(KEY_URL);
                            // A null activity skips sharing and sends no answer, even though the
                            // payload parsed.
                            if (activity != null){
                                // Only 1 and 2 pass through unchanged; any other value, for
                                // example 5 or -1, becomes 0 before it reaches H5ShareHelper.
                                if (type == 1){
                                    type = 1;
                                } else if (type == 2){
                                    type = 2;
                                } else {
                                    type = 0;
                                }
                                // The install check takes no context, unlike the QQ and Weibo
                                // checks; when WeChat is missing a toast is shown and the page
                                // gets false.
                                if (AppUtils.isWeixinInstalled()){
                                    H5ShareHelper.getInstance().share(activity, type, businessParamsObj, wvjbResponseCallback);
                                } else {
                                    UIUtils.showToast(activity, activity.getResources().getString(R.string.weixin_not_installed_attention), Toast.LENGTH_SHORT);
                                    wvjbResponseCallback.respond(null, false);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    wvjbResponseCallback.respond(null, false);
                }
            }
        };
    }

    /**
     * Share through Weibo with the same flow as the QQ handler: parse, require "businessparams"
     * and an activity, check the install, then hand off to H5ShareHelper.
     */
    public H5Plugin.JsHandler createShareWeiboHandler(final Activity activity){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                if (o != null){
                    try {
                        String jsonString = o.toString();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        JSONObject businessParamsObj = jsonObject.optJSONObject(KEY_BUSINESS_PARAMS);
                        if (businessParamsObj != null && activity != null){
                            String title = StringUtils.decode(businessParamsObj.optString(KEY_SHOW_TITLE));
                            String content = StringUtils.decode(businessParamsObj.optString(KEY_SHOW_CONTENT));
                            String thumbUrl = businessParamsObj.optString(KEY_THUMB_URL);
                            String targetUrl = businessParamsObj.optString(KEY_URL);
                            // A missing Weibo app gives a toast and a false answer; a null
                            // payload, activity or "businessparams" gives no answer.
                            if (AppUtils.isWeiboInstalled(activity)){
                                H5ShareHelper.getInstance().share(activity, 4, businessParamsObj, wvjbResponseCallback);
                            } else {
                                UIUtils.showToast(activity, activity.getResources().getString(R.string.weibo_not_installed_attention), Toast.LENGTH_SHORT);
                                wvjbResponseCallback.respond(null, false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        wvjbResponseCallback.respond(null, false);
                    }
                }
            }
        };
    }

    /**
     * Refreshes the home page of the app's current H5Container when one exists, and answers true
     * whether or not a container was found.
     */
    public H5Plugin.JsHandler createCloseContainerHandler(){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                H5Container container = BaseApplication.getInstance().getH5Container();
                if (container != null){
                    container.refreshHome();
                }
                wvjbResponseCallback.respond(null, true);
            }
        };
    }

    /**
     * Parses the payload into a JSONObject before saving, unlike the save handler that stores the
     * raw object.
     */
    public H5Plugin.JsHandler createSaveUserInfoJsonHandler(){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(Object o, H5Plugin.JsCallback wvjbResponseCallback) {
                try {
                    // A null payload makes toString throw here, so it goes down the same failure
                    // path as malformed JSON.
                    JSONObject jsonObject = new JSONObject(o.toString());
                    LocalUserInfoStorage.saveUserFields(jsonObject);
                    wvjbResponseCallback.respond(null, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, parsing or saving, wipes the stored user info before answering
                    // false, so a bad save never leaves partial user fields behind.
                    LocalUserInfoStorage.clearUserInfo();
                    wvjbResponseCallback.respond(null, false);
                }
            }
        };
    }

    /**
     * Opens the payment screen with the payload's text in the "data" extra; the answer is sent
     * from inside the posted action, so the page waits until that action runs.
     */
    public H5Plugin.JsHandler createPayHandler(final Activity activity){
        return new H5Plugin.JsHandler() {
            @Override
            public void handle(final Object data, final H5Plugin.JsCallback callback) {
                // A null payload starts nothing and sends no answer.
                if (data != null){
                    LocalSafeActionHandler.getInstance().postSafeAction(new LocalSafeActionHandler.SafeActionHandler() {
                        @Override
                        public void doAction() {
                            try {
                                // Marks this activity as current before leaving it, so code that
                                // asks BaseApplication for the current activity sees the page that
                                // started the payment.
                                BaseApplication.getInstance().setCurrentActivity(activity);
                                Intent intent = new Intent(activity, LCPayActivity.class);
                                intent.putExtra("data", data.toString());
                                activity.startActivity(intent);
                                // True only means the payment screen was started, not that payment
                                // finished; the outcome of the payment is not returned through
                                // this callback.
                                callback.respond(null, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.respond(null, false);
                            }
                        }
                    });
                }
            }
        };
    }
}

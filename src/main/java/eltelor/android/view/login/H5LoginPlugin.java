/*
 * Runs the app's native login for either a web page's JavaScript or native code, and sends the
 * outcome back to whichever one asked. A caller starts the flow with loginWithWebCallback or
 * loginWithNativeCallback, which store the pending callback in the one shared instance and open
 * LCLoginActivity. Later, handleLoginResponse or onLoginFailed reports through the held callback
 * and then tells every registered state listener. On success the token goes to the push client and
 * into LocalUserInfoStorage before any callback runs. logout clears the stored user and notifies
 * listeners with false.
 */
package eltelor.android.view.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Vector;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.push.PushClientManager;

import org.json.JSONObject;

/**
 * H5调用APP登录时的插件
 */
public class H5LoginPlugin {

    //回调接口
    private H5Plugin.JsCallback webViewCallback;
    /**
     * Set only by loginWithNativeCallback. It is cleared when a web login starts, after a failure
     * and on logout, but it stays set after a success.
     */
    private NativeLoginCallBack nativeCallback;

    /**
     * Created lazily on the first getInstance call and shared after that.
     */
    private static H5LoginPlugin instance = null;

    /**
     * Listeners are called in the order they were added. A listener added twice is called twice,
     * and each remove drops one occurrence.
     */
    private Vector<OnUserLoginStateChangeListener> listeners = new Vector<OnUserLoginStateChangeListener>();

    public interface OnUserLoginStateChangeListener {
        void onLoginStateChanged(boolean islogin);
    }

    public interface NativeLoginCallBack{
        void onLoginResult(boolean isSuccess);
    }

    private H5LoginPlugin() {
    }

    public static H5LoginPlugin getInstance() {
        if (instance == null) {
            instance = new H5LoginPlugin();
        }
        return instance;
    }

    public void addLoginStateListener(OnUserLoginStateChangeListener li){
        if(listeners!=null){
            listeners.add(li);
        }
    }

    public void removeLoginStateListener(OnUserLoginStateChangeListener li) {
        if(listeners!=null) {
            listeners.remove(li);
        }
    }

    /**
     * A null callback, as passed by loginWithNativeCallback, keeps the native callback but still
     * overwrites any earlier web callback with null. A null context stores the callback without
     * opening the login screen.
     */
    public void loginWithWebCallback(Context context, H5Plugin.JsCallback callback) {
        // a web callback replaces any pending native callback
        if (callback != null) {
            nativeCallback = null;
        }
        this.webViewCallback = callback;
        if (context != null) {
            Intent intent = new Intent(context, LCLoginActivity.class);
            context.startActivity(intent);
            // overridePendingTransition exists only on Activity, so other contexts open the screen
            // with the default transition.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.anim_page_in, R.anim.anim_page_out);
            }
        }
    }

    /**
     * Order matters here: the native callback is stored first, and the inner call with a null web
     * callback leaves it in place while dropping any web callback.
     */
    public void loginWithNativeCallback(Context context, NativeLoginCallBack callback){
        this.nativeCallback = callback;
        loginWithWebCallback(context, (H5Plugin.JsCallback) null);
    }

    private void notifyLoginStateChanged(boolean isLogin) {
        if(listeners!=null){
            for (OnUserLoginStateChangeListener li : listeners) {
                if(null!=li){
                    li.onLoginStateChanged(isLogin);
                }
            }
        }
    }

    /**
     * Package-private, so only classes in this package report failures. The web callback stays set
     * after it responds.
     */
    void onLoginFailed() {
        if (this.webViewCallback != null) {
            this.webViewCallback.respond(null, false);
        }
        if (this.nativeCallback != null) {
            this.nativeCallback.onLoginResult(false);
            this.nativeCallback = null;
        }
        notifyLoginStateChanged(false);
    }

    /**
     * clearUserInfo blanks the token, user, car and uid, and listeners then get false just as
     * after a failed login.
     */
    public void logout() {
        LocalUserInfoStorage.clearUserInfo();
        if (this.nativeCallback != null) {
            this.nativeCallback = null;
        }
        notifyLoginStateChanged(false);
    }

    private void closeLoginActivity() {
        // Finishes the screen only if one is registered and not already finishing, so a second
        // call does nothing.
        LoginActivity loginActivity = BaseApplication.getInstance().getLoginActivity();
        if (loginActivity != null) {
            if (!loginActivity.isFinishing()) {
                loginActivity.finish();
            }
        }
    }

    private void initPushClient(String userToken) {
        PushClientManager.getInstance().setUserToken(userToken);
        PushClientManager.getInstance().bindPushClient();
        PushClientManager.getInstance().setNeedUserToken(true);
    }

    /**
     * result is the wrapper built by handleLoginResponse, {"state":"success","data":<full
     * response>}. Cookies are synced before listeners hear of the login.
     */
    private void onLoginSuccess(JSONObject result) {
        if (this.webViewCallback != null) {
            this.webViewCallback.respond(result, true);
        }
        if (this.nativeCallback != null) {
            this.nativeCallback.onLoginResult(true);
        }
        AppSession.syncCookies();
        notifyLoginStateChanged(true);
    }

    /**
     * The login screen closes first, whatever the data. Null data or a missing "result" object
     * returns with no callback or listener call. A missing "token" makes getString throw, and the
     * catch only logs it, so nothing is saved or reported.
     */
    public void handleLoginResponse(JSONObject data) {
        closeLoginActivity();
        if (data == null) {
            return;
        }
        try {
            JSONObject result = data.optJSONObject("result");
            if (result == null) {
                return;
            }
            String userToken = result.getString("token");
            String userJson = result.toString();
            JSONObject callbackResult = new JSONObject();
            callbackResult.put("state", "success");
            callbackResult.put("data", data);

            JSONObject user = result.optJSONObject("user");
            // A missing "user" object or id gives "", which saveLoginInfo treats as no uid, so any
            // earlier stored uid is kept.
            String uid = user != null ? user.optString("id") : "";
            // Push binding and storage run before onLoginSuccess, so callbacks and listeners can
            // already read the new token through LocalUserInfoStorage.getUserToken.
            initPushClient(userToken);
            LocalUserInfoStorage.saveLoginInfo(userToken, userJson, uid);
            onLoginSuccess(callbackResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

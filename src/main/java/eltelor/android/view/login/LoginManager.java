/*
 * Lazily created singleton that tracks which caller is waiting on a login and broadcasts login
 * state. A login starts with launchLogin or loginWithCallback, which stores either a JS callback
 * or a LoginCallback. LoginActivity passes the server reply to handleLoginResult. That method
 * closes the login UI, saves the token and user data, registers push, answers the waiting caller
 * and notifies listeners. Cancellation answers the JS callback with a failure, and logout clears
 * the cached user.
 */
package eltelor.android.view.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Vector;

import eltelor.android.view.AppSession;
import eltelor.android.view.analytics.SensorsTracker;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.manager.HomeDataManager;
import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.home.HomeDialogController;
import eltelor.android.view.push.PushManager;

import org.json.JSONObject;

/**
 * 登录管理器
 */

public class LoginManager {
    /**
     * Created on the first getInstance call without any locking.
     */
    private static LoginManager instance;

    /**
     * A Vector, so individual add and remove calls are synchronized.
     */
    private Vector<LoginStateListener> listeners = new Vector<>();

    /**
     * JS callback that is answered once, on success or cancel, and then cleared.
     */
    private H5Plugin.JsCallback loginListener;

    /**
     * When true, a successful login also refreshes the current user through HomeDataManager.
     */
    private boolean isFromLoginPage;

    /**
     * Native callback set by loginWithCallback. launchLogin or launchHome with a non-null JS
     * callback clears it, so only one kind of caller is waited on.
     */
    private LoginCallback loginCallback;

    private LoginManager() {

    }

    /**
     * Hands the new session token to PushManager, then binds the client and enables push, in that
     * order.
     */
    private void registerPushToken(String response) {
        PushManager.getInstance().setUserToken(response);
        PushManager.getInstance().bindPushClient();
        PushManager.getInstance().setEnabled(true);
    }

    /**
     * Answers and drops the JS callback, calls the native callback with true (it stays set), syncs
     * cookies, then notifies listeners.
     */
    private void notifyLoginSuccess(JSONObject obj) {
        if (loginListener != null) {
            loginListener.respond(obj, true);
            loginListener = null;
        }
        if (null != loginCallback)
            loginCallback.onResult(true);
        AppSession.syncCookies();
        notifyLoginStateChanged(true);
    }

    /**
     * Listeners are told first. After that, a login refreshes the user only when isFromLoginPage
     * is set, while a logout clears the cached user.
     */
    private void notifyLoginStateChanged(boolean login) {
        if (listeners != null) {
            for (LoginManager.LoginStateListener listener : listeners) {
                if (listener != null) {
                    listener.onLoginStateChanged(login);
                }
            }
        }
        if (login) {
            if (isFromLoginPage) {
                HomeDataManager.refreshCurrentUser();
            }
        } else {
            LoginCacheHelper.clearUserCache();
        }
    }

    /**
     * Closes the one-key authorization page and finishes the registered LoginActivity, hiding its
     * overlay first, unless it is already finishing.
     */
    private void logoutAndFinish() {
        com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().finishAuthActivity();
        com.chuanglan.shanyan_sdk.OneKeyLoginManager.getInstance().removeAllListener();
        LoginActivity loginActivity = BaseApplication.getInstance().getLoginActivity();
        if (loginActivity != null && !loginActivity.isFinishing()) {
            loginActivity.hideLoadingOverlay();
            loginActivity.finish();
        }
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * A null callback keeps any earlier listener and loginCallback; this is how loginWithCallback
     * keeps its native callback.
     */
    public void launchLogin(Context context, H5Plugin.JsCallback callback, boolean isFromLoginPage) {
        this.isFromLoginPage = isFromLoginPage;
        if (callback != null) {
            loginListener = callback;
            loginCallback = null;
        }
        if (context != null) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Same bookkeeping as launchLogin, but shows a notification dialog instead of the login
     * screen. The context must be an Activity for the cast.
     */
    public void launchHome(Context context, H5Plugin.JsCallback callback, boolean isFromLoginPage) {
        this.isFromLoginPage = isFromLoginPage;
        if (callback != null) {
            loginListener = callback;
            loginCallback = null;
        }
        if (context != null) {
            HomeDialogController.showNotificationDialog((Activity) context, "10000", false);
        }
    }

    /**
     * The JS callback gets respond(null, false). The native callback is dropped without being
     * called.
     */
    public void onLoginCancelled() {
        if (loginListener != null) {
            loginListener.respond(null, false);
            loginListener = null;
        }
        if (null != loginCallback) {
            loginCallback = null;
        }
    }

    /**
     * Closes the login UI first, even for a null or malformed reply. The token is read with
     * getString, so a missing token throws and every step after it is skipped. The user's mobile
     * and id default to empty when there is no user object. The success payload wraps the whole
     * reply as data with state success.
     */
    public void handleLoginResult(org.json.JSONObject obj) {
        logoutAndFinish();
        try {
            if (obj != null) {
                JSONObject resultModel = obj.optJSONObject("result");
                if (null != resultModel) {
                    String token = resultModel.getString("token");
                    String userModel = resultModel.toString();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("state", "success");
                    jsonObject.put("data", obj);

                    org.json.JSONObject userModel2 = resultModel.optJSONObject("user");
                    String mobile = userModel2 != null ? userModel2.optString("mobile") : "";

                    String user_id = "";
                    if (userModel2 != null) {
                        user_id = userModel2.optString("id");
                    }

                    registerPushToken(token);
                    LoginCacheHelper.saveLoginInfo(token, userModel, mobile, user_id);
                    notifyLoginSuccess(jsonObject);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onLogout() {
        if (null != loginCallback) {
            loginCallback = null;
        }
        notifyLoginStateChanged(false);
        SensorsTracker.trackLogout();
    }

    /**
     * Stores the callback before launchLogin, which receives a null JS callback and so does not
     * clear it. isFromLoginPage is true, so a success also refreshes the current user.
     */
    public void loginWithCallback(Context context, LoginCallback callback) {
        this.loginCallback = callback;
        launchLogin(context, null, true);
    }

    public void addListener(LoginManager.LoginStateListener loginStateChangeListener) {
        if (listeners != null) {
            listeners.add(loginStateChangeListener);
        }
    }

    public void removeListener(LoginManager.LoginStateListener loginStateChangeListener) {
        if (listeners != null) {
            listeners.remove(loginStateChangeListener);
        }
    }

    public interface LoginStateListener {
        void onLoginStateChanged(boolean isLogin);
    }

    public interface LoginCallback {
        void onResult(boolean success);
    }


}

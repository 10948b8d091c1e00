/*
 * Singleton that takes an H5 page's login request to LCLoginActivity and returns the result to the
 * page. startLogin keeps the JS callback and opens the activity. Later, onLoginSuccess or
 * onLoginFailed record the result on the shared instance and answer through that stored callback,
 * so startLogin must have run first. On success it also finishes the application's login activity
 * and hands the token to PushClientManager before binding push.
 */
package eltelor.android.view.h5.plugin;

import android.content.Context;
import android.content.Intent;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.login.LCLoginActivity;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.push.PushClientManager;

import org.json.JSONObject;

/**
 * @description 定义H5登录插件，单例模式
 */

public class H5LoginPlugin extends H5Plugin {

    private static H5LoginPlugin instance = null;
    public H5Plugin.JsCallback callback = null;
    // 登录activity的引用
    private LCLoginActivity loginActivity;// 登录的activity
    public String state = "null";// 第三方登录状态：null ，未登录，fail ，失败，success ，成功
    public JSONObject loginData = null;// 登录成功时返回的数据

    private H5LoginPlugin() {

    }

    public static H5LoginPlugin getInstance() {
        // Built on the first call and reused afterwards, so state, loginData and callback are
        // shared by every caller.
        if (instance == null) {
            instance = new H5LoginPlugin();
        }
        return instance;
    }

    /**
     * 暴露给外部类使用，在外部使用类后或者登录完成后的合适时机，需调用此方法关闭掉登录界面
     */
    public void closeLoginActivity() {
        if (loginActivity != null)
            loginActivity.finish();
    }

    /**
     * 跳转到第三方登录页面
     */
    public void startLogin(Context context, H5Plugin.JsCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(context, LCLoginActivity.class);
        context.startActivity(intent);
    }

    public void onLoginFailed() {
        // If startLogin never ran, callback is null; the exception this raises is caught and
        // printed, so H5 gets no reply.
        getInstance().state = "fail";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("state", "fail");
            // 返回给H5登陆失败的信息
            callback.respond(jsonObject, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onLoginSuccess(JSONObject data) {
           // Any exception from finish is swallowed, so the state update and the reply below still
           // run.
           android.app.Activity lcLoginActivity = BaseApplication.getInstance().getLoginActivity();
            if (lcLoginActivity!=null) {
                try{
                    lcLoginActivity.finish();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        getInstance().state = "success";
        getInstance().loginData = data;
        // A null data still sets state to success but sends nothing to H5.
        if (data != null) {
            try {
                // Expects data shaped like {"result":{"token":...}}. A missing key throws before
                // push binding and the reply, and the exception is only printed.
                JSONObject json = data.getJSONObject("result");// 登录成功后获取token
                String token = json.getString("token");

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("state", "success");// 对应H5处的结构
                jsonObject.put("data", data);// 对应H5处的结构

                PushClientManager.getInstance().setUserToken(token);
                PushClientManager.getInstance().bindPushClient();
                
                getInstance().closeLoginActivity();
                // 在H5登陆成功后，关闭第三方登陆page页面
                // 返回给H5登陆成功后的信息
                getInstance().callback.respond(jsonObject, true);
                Logger.logDebug("第三方登陆完毕，已返回数据给H5");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

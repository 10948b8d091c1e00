/*
 * Builds the JsHandler objects that web pages invoke through the H5 bridge. Each handler reads its
 * data argument (mostly a JSON object string obtained with data.toString()) and answers through
 * JsCallback.respond with a result and a success flag. The one lazily created instance keeps two
 * pending callbacks: cityCallback, stored by selectCity and answered later by onCitySelected, and
 * wechatCallback, stored by openWechatLogin and answered later by bindWechat. The handlers hand
 * their work to the app's login, location, share, update and network managers or start activities,
 * and several of them run that work through ActionDebouncer. Two static helpers build the comment
 * Bundle and the signed device parameters.
 */
package eltelor.android.view.h5.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;

import java.util.UUID;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.activity.ActionDebouncer;
import eltelor.android.view.h5.activity.H5Fragment;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.activity.share.ShareDialog;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.manager.UdeskManager;
import eltelor.android.view.h5.manager.UrlRouter;
import eltelor.android.view.h5.plugin.H5Plugin.JsCallback;
import eltelor.android.view.h5.plugin.H5Plugin.JsHandler;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.util.H5ShareHelper;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.home.HomeDialogController;
import eltelor.android.view.home.LCBUploadScreenShotActivity;
import eltelor.android.view.home.LCSelectCityActivity;
import eltelor.android.view.home.fragments.LCAppraiseFragment;
import eltelor.android.view.home.fragments.LCHomeFragment;
import eltelor.android.view.login.LoginCacheHelper;
import eltelor.android.view.login.LoginManager;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.network.LCBNetWorkService;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.pay.LCPayActivity;
import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.reactnative.widgets.dkvideoplayer.new_video.VideoPlayerActivity;
import eltelor.android.view.update.appUpdate.AppNewVersionInfo;
import eltelor.android.view.update.appUpdate.AppUpdateManager;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.utils.ThirdLoginUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 JavaScript 接口处理器 - 统一管理所有的JsHandler实现
 */
public class H5PluginBridge {
    
    /**
     * Holds the shared instance. The pending callback fields live on this object, so selectCity
     * and onCitySelected, and likewise openWechatLogin and bindWechat, only pair up when both
     * calls go through the object returned by getInstance.
     */
    private static H5PluginBridge instance;
    
    // ========== 常量定义 ==========
    // 网络请求相关
    private static final String AD_CHANNEL_KEY = "YOUR_AD_CHANNEL_KEY";
    /**
     * Used twice in buildSignedDeviceParams: as the first segment of the signed string and as the
     * downloadSource value in the data object. Both places therefore always carry the same value.
     */
    private static final String DOWNLOAD_SOURCE = "100";
    
    // JSON 字段名常量
    private static final String KEY_DATA = "data";
    /**
     * Together with the city keys below, these names shape the reply that onCitySelected builds:
     * {"data":{"city":{...}},"state":"success","status":{"code":1}}. KEY_STATUS and KEY_CODE also
     * form the failure reply in selectCity, {"status":{"code":101}}.
     */
    private static final String KEY_STATE = "state";
    private static final String KEY_STATUS = "status";
    private static final String SUCCESS = "success";
    private static final String KEY_CODE = "code";
    private static final String KEY_CITY = "city";
    private static final String KEY_CAPITAL = "capital";
    private static final String KEY_NAME = "name";
    private static final String KEY_DRIVE = "drive";
    private static final String KEY_IS_OPEN_MAIN_TYPE = "isOpenMainType";
    /**
     * Read as a string in openNotificationSettings. Read as an int in navigateRoute, where 0 marks
     * the start point and 1 marks the end point.
     */
    private static final String KEY_TYPE = "type";
    
    // 权限类型常量
    private static final String PERMISSION_NOTIFICATION = "notification";
    /**
     * Matched with case-sensitive equals against each entry of the permissions array in
     * getPermissionStatus, and reused as the key under which that permission's result is returned.
     * "notification" is also the type string that openNotificationSettings checks.
     */
    private static final String PERMISSION_LOCATION = "location";
    private static final String PERMISSION_CONTACT = "contact";
    private static final String PERMISSION_PHOTO = "photo";
    private static final String PERMISSION_ALBUM = "album";
    
    // 字段名常量
    private static final String KEY_DESTINATION = "destination";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_IS_ALLOW = "isAllow";
    public static final String KEY_URL = "url";
    public static final String KEY_PID = "pid";
    /**
     * Names the nested object that the share handlers and handleComponentRequest read. When it is
     * missing, those handlers return without calling the callback.
     */
    private static final String KEY_BUSINESS_PARAMS = "businessparams";
    /**
     * Read from inside businessparams by shareWeixin. A value of 2 selects share type 2. Any other
     * value, including a missing field that optInt reads as 0, selects share type 1.
     */
    private static final String KEY_WEIXIN_TYPE = "weixintype";
    
    // ========== 等待回调的JS请求 ==========
    private JsCallback wechatCallback;
    /**
     * Stored by selectCity and answered by onCitySelected. onCitySelected does not reset it, so it
     * keeps pointing at the most recent selectCity caller.
     */
    private JsCallback cityCallback;

    /**
     * The constructor is private so that getInstance is the only way to obtain the object that
     * carries the pending callbacks.
     */
    private H5PluginBridge() {
    }

    /**
     * 获取单例实例
     */
    public static H5PluginBridge getInstance() {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (instance == null) {
            instance = new H5PluginBridge();
        }
        return instance;
    }

    /**
     * 构建评论相关的 Bundle
     * @param data 包含评论信息的 JSON 数据
     * @return 构建好的 Bundle 对象
     */
    private static Bundle buildCommentBundle(Object data) {
        // Stays null when data is null or cannot be parsed. Callers pass the result straight to
        // the fragments, so those fragments can receive null.
        Bundle bundle = null;
        if (data != null) {
            try {
                // data.toString() must be the text of a JSON object. A JSON array or any other
                // text throws a JSONException, which the catch below logs.
                JSONObject commentObj = new JSONObject(data.toString());
                bundle = new Bundle();
                // The opt getters fill in defaults for missing fields. For example, {"id":"7"}
                // yields module 0, id "7", commentCount 0, thumbupCount 0 and alreadyThumbuped
                // false.
                bundle.putInt("module", commentObj.optInt("module"));
                bundle.putString("id", commentObj.optString("id"));
                bundle.putInt("commentCount", commentObj.optInt("commentCount"));
                bundle.putInt("thumbupCount", commentObj.optInt("thumbupCount"));
                bundle.putBoolean("alreadyThumbuped", commentObj.optBoolean("alreadyThumbuped"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

    /**
     * 生成带 MD5 签名的设备参数
     * 签名算法：MD5(downloadSource & uniqueId & os & version & AD_CHANNEL_KEY)
     * @return 包含签名的设备信息 JSON 对象
     * @throws JSONException JSON 构建异常
     */
    private static JSONObject buildSignedDeviceParams() throws JSONException {
        // The result has the shape {"sign":...,
        // "data":{"downloadSource","uniqueId","os","version"}}.
        JSONObject resultObj = new JSONObject();
        // A fresh random UUID is made on every call, so the same device gets a different uniqueId
        // and a different sign each time.
        String uniqueId = UUID.randomUUID().toString();
        // Build.VERSION.RELEASE is the user-visible Android release string of the device.
        String os = Build.VERSION.RELEASE;
        String version = AppUtils.getVersionName();
        
        // 构建待签名字符串
        String signString = String.format("%s&%s&%s&%s&%s",
                DOWNLOAD_SOURCE, uniqueId, os, version, AD_CHANNEL_KEY);
        
        // 生成 MD5 签名
        String sign = Md5Util.stringMd5(signString);
        // The MD5 is taken over the five values joined with '&' in a fixed order, for example
        // "100&<uuid>&<release>&<versionName>&<channel key>". The channel key is part of the
        // signed text but is never put into the data object.
        resultObj.put("sign", sign);
        
        // 构建数据对象
        JSONObject dataObj = new JSONObject();
        // These are the same variables that went into signString, so data carries every signed
        // value except the channel key.
        dataObj.put("downloadSource", DOWNLOAD_SOURCE);
        dataObj.put("uniqueId", uniqueId);
        dataObj.put("os", os);
        dataObj.put("version", version);
        resultObj.put("data", dataObj);
        
        return resultObj;
    }

    /**
     * 获取关闭当前Activity的JS处理器
     */
    public JsHandler finishActivity(final Activity activity) {
        // Closes the hosting activity for the page.
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // The guard skips a null activity or one that is already finishing.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                // Responds with success even when the activity was null or already finishing and
                // nothing was closed.
                callback.respond(null, true);
            }
        };
    }

    /**
     * 获取登录的JS处理器
     */
    public JsHandler login(final Activity activity, final boolean fromWeb) {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // The callback is handed to LoginManager, which answers it. This handler does not
                // respond itself.
                LoginManager.getInstance().launchLogin(activity, callback, fromWeb);
            }
        };
    }

    /**
     * 获取注册/跳转到首页的JS处理器
     */
    public JsHandler register(final Activity activity, final boolean fromWeb) {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // As with login, LoginManager.launchHome receives the callback and the fromWeb
                // flag and is responsible for the reply.
                LoginManager.getInstance().launchHome(activity, callback, fromWeb);
            }
        };
    }

    /**
     * 获取把JSON数据交给H5Fragment处理的JS处理器
     */
    public JsHandler sendDataToFragment(final H5Fragment fragment) {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // When data or the fragment is null, the handler returns without responding.
                if (data == null || fragment == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // The parsed object goes to notifyPresenterFailure. sendParamsToFragment has
                    // the same shape but calls notifyPresenterSuccess.
                    fragment.notifyPresenterFailure(jsonObject);
                    callback.respond(null, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Text that is not a JSON object ends here with a false reply.
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取APP版本号的JS处理器
     */
    public JsHandler getAppVersion() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // Returns when there is no callback, because the handler's only effect is the
                // reply.
                if (callback == null) {
                    return;
                }
                
                JSONObject resultObj = new JSONObject();
                try {
                    AppNewVersionInfo newVersionInfo = AppNewVersionInfo.getInstance();
                    // When no version info is available, the reply is an empty object {} that
                    // still carries success true. Otherwise the reply is {"data":<version>}.
                    if (newVersionInfo != null) {
                        resultObj.put(KEY_DATA, newVersionInfo.version);
                    }
                    callback.respond(resultObj, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取刷新H5页面的JS处理器（实际是启动Udesk）
     */
    public JsHandler refreshH5Cache() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // The handler opens customer service through UdeskManager inside a debounced task.
                // It responds true right away, before the task has run.
                ActionDebouncer.getInstance().post(new ActionDebouncer.DebounceTask() {
                    @Override
                    public void run() {
                        // The current activity is looked up when the task runs, not when the page
                        // made the call.
                        UdeskManager.openCustomerService(BaseApplication.getInstance().getCurrentActivity());
                    }
                });
                callback.respond(null, true);
            }
        };
    }

    /**
     * 获取支付订单的JS处理器
     */
    public JsHandler payOrder(final Activity activity) {
        return new JsHandler() {
            @Override
            public void handle(final Object data, final JsCallback callback) {
                // Null data returns without any reply.
                if (data == null) {
                    return;
                }
                
                // All the work, including the reply, runs inside the debounced task, so the page
                // hears back only once ActionDebouncer runs that task.
                ActionDebouncer.getInstance().post(new ActionDebouncer.DebounceTask() {
                    @Override
                    public void run() {
                        try {
                            // returnUrl is optional. A missing field reads as "", in which case
                            // the return activity is left as it was.
                            String url = new JSONObject(data.toString()).optString("returnUrl");
                            if (StringUtils.isNotEmpty(url)) {
                                // A returnUrl starting with "lrn" makes the main activity the
                                // return target. Any other non-empty URL, such as one starting
                                // with "https", makes the calling activity the target.
                                if (url.startsWith("lrn")) {
                                    BaseApplication.getInstance().setReturnActivity(BaseApplication.getInstance().getMainActivity());
                                } else {
                                    BaseApplication.getInstance().setReturnActivity(activity);
                                }
                            }

                            Intent intent = new Intent(activity, LCPayActivity.class);
                            // The raw data text is passed on unchanged as the "data" extra, so
                            // LCPayActivity reads every field itself.
                            intent.putExtra("data", data.toString());
                            activity.startActivity(intent);
                            callback.respond(null, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.respond(null, false);
                        }
                    }
                });
            }
        };
    }

    /**
     * 获取权限状态的JS处理器
     */
    public JsHandler getPermissionStatus() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                if (data == null) {
                    return;
                }
                
                try {
                    JSONObject dataObj = new JSONObject(data.toString());
                    // Expects input such as {"permissions":["location","photo"]}.
                    JSONArray jsonArray = dataObj.optJSONArray(KEY_PERMISSIONS);
                    
                    // A missing or empty permissions array gets a false reply with no data.
                    if (jsonArray == null || jsonArray.length() <= 0) {
                        callback.respond(null, false);
                        return;
                    }
                    
                    JSONObject resultObj = new JSONObject();
                    JSONObject permissionsObj = new JSONObject();
                    
                    // Each entry is checked by five separate equals tests. Unknown names are
                    // skipped, and a repeated name rewrites the same key. For example,
                    // ["photo","gps","photo"] yields {"data":{"photo":{"isAllow":...}}}.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String permission = jsonArray.optString(i);
                        
                        if (PERMISSION_NOTIFICATION.equals(permission)) {
                            JSONObject notificationObj = new JSONObject();
                            notificationObj.put(KEY_IS_ALLOW, AppUtils.isNotificationEnabled());
                            permissionsObj.put(PERMISSION_NOTIFICATION, notificationObj);
                        }
                        
                        if (PERMISSION_CONTACT.equals(permission)) {
                            JSONObject contactObj = new JSONObject();
                            contactObj.put(KEY_IS_ALLOW, AppUtils.hasContactsPermission());
                            permissionsObj.put(PERMISSION_CONTACT, contactObj);
                        }
                        
                        if (PERMISSION_PHOTO.equals(permission)) {
                            JSONObject photoObj = new JSONObject();
                            // "photo" reports the camera permission. "album" below reports the
                            // storage permission.
                            photoObj.put(KEY_IS_ALLOW, AppUtils.hasCameraPermission());
                            permissionsObj.put(PERMISSION_PHOTO, photoObj);
                        }
                        
                        if (PERMISSION_ALBUM.equals(permission)) {
                            JSONObject albumObj = new JSONObject();
                            albumObj.put(KEY_IS_ALLOW, AppUtils.hasStoragePermission());
                            permissionsObj.put(PERMISSION_ALBUM, albumObj);
                        }
                        
                        if (PERMISSION_LOCATION.equals(permission)) {
                            JSONObject locationObj = new JSONObject();
                            locationObj.put(KEY_IS_ALLOW, AppUtils.hasLocationPermission());
                            permissionsObj.put(PERMISSION_LOCATION, locationObj);
                        }
                    }
                    
                    // Permissions that were not asked for do not appear in the reply, and an array
                    // of unknown names still gets success true with an empty data object.
                    resultObj.put(KEY_DATA, permissionsObj);
                    callback.respond(resultObj, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取处理网络请求的JS处理器
     */
    public JsHandler handleNetworkRequest() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                if (data == null) {
                    return;
                }
                
                try {
                    // Hands the raw data to LCBNetWorkService.reportJsonError. A JSONException
                    // thrown from there becomes a false reply.
                    LCBNetWorkService.reportJsonError(data);
                    callback.respond(null, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取打开通知设置页面的JS处理器
     */
    public JsHandler openNotificationSettings(final Activity activity) {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                try {
                    // Null data still gets a success reply, with no dialog shown.
                    if (data != null) {
                        JSONObject typeObj = new JSONObject(data.toString());
                        String type = typeObj.optString(KEY_TYPE);
                        // Only the type "notification" shows the dialog. Any other type, or a
                        // missing one, still gets success true.
                        if (!StringUtils.isEmpty(type) && PERMISSION_NOTIFICATION.equals(type)) {
                            HomeDialogController.showNotificationDialog(activity, "22001", false);
                        }
                    }
                    callback.respond(null, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取分享到QQ的JS处理器
     */
    public JsHandler shareQq(final Activity activity) {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                try {
                    // A null data value or a null activity returns without a reply.
                    if (data == null || activity == null) {
                        return;
                    }
                    
                    JSONObject dataObj = new JSONObject(data.toString());
                    JSONObject businessParamsObj = dataObj.optJSONObject(KEY_BUSINESS_PARAMS);
                    if (businessParamsObj == null) {
                        return;
                    }
                    
                    if (AppUtils.isQQInstalled(activity)) {
                        // Channel 3 is the QQ path in H5ShareHelper. The callback is passed on,
                        // and the helper answers it.
                        H5ShareHelper.getInstance().share(activity, 3, businessParamsObj, callback);
                    } else {
                        // When QQ is not installed, the user sees a toast and the page gets false.
                        DialogUtils.showToastText(activity, 
                            activity.getResources().getString(R.string.qq_not_installed_attention));
                        callback.respond(null, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取选择城市的JS处理器
     */
    public JsHandler selectCity(final Activity activity) {
        return new JsHandler() {
            @Override
            public void handle(Object data, final JsCallback callback) {
                // status is used only on the failure path, when there is no activity.
                JSONObject status = new JSONObject();
                if (activity != null) {
                    // The callback is stored for onCitySelected, which answers it once a city is
                    // picked. This path gives no immediate reply.
                    cityCallback = callback;
                    // The picker is given the user city name that LCLocationManager currently
                    // holds.
                    LCSelectCityActivity.start(activity, LCLocationManager.getInstance().getUserCityName());
                } else {
                    JSONObject obj = new JSONObject();
                    try {
                        // Without an activity the reply is {"status":{"code":101}} with success
                        // false.
                        obj.put(KEY_CODE, 101);
                        status.put(KEY_STATUS, obj);
                        callback.respond(status, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * 获取处理组件请求的JS处理器
     */
    public JsHandler handleComponentRequest(final Activity activity) {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                try {
                    if (data == null || activity == null) {
                        return;
                    }
                    
                    JSONObject dataObj = new JSONObject(data.toString());
                    JSONObject businessParamsObj = dataObj.optJSONObject(KEY_BUSINESS_PARAMS);
                    // rootTag matters only for MainActivity. A missing rootTag reads as 0.
                    int tag = dataObj.optInt("rootTag");
                    
                    ShareDialog shareDialog = null;
                    
                    // The target fragment depends on the activity type: ReactActivity's
                    // reactFragment, NewWebViewActivity's currentFragment, or, for MainActivity,
                    // getReactFragment(tag) only when tag is not 0.
                    if (businessParamsObj != null) {
                        if (activity instanceof ReactActivity) {
                            shareDialog = new ShareDialog(((ReactActivity) activity).reactFragment, 
                                businessParamsObj, callback);
                        } else if (activity instanceof NewWebViewActivity) {
                            shareDialog = new ShareDialog(((NewWebViewActivity) activity).currentFragment,
                                    businessParamsObj, callback);
                        } else if (activity instanceof MainActivity) {
                            if (tag != 0) {
                                shareDialog = new ShareDialog(((MainActivity) activity).getReactFragment(tag),
                                    businessParamsObj, callback);
                            }
                        }
                    }
                    
                    // If no dialog was built (no businessparams, another activity type, or a zero
                    // tag on MainActivity), the handler returns without a reply. A shown dialog
                    // owns the callback.
                    if (shareDialog != null) {
                        shareDialog.showShareView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取空操作的JS处理器
     */
    public JsHandler doNothing() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // Replies success and does nothing else.
                callback.respond(null, true);
            }
        };
    }

    /**
     * 获取未读消息数的JS处理器
     */
    public JsHandler getBadgeCount() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // Replies {"data":<count>} with the unread count from UdeskManager.
                int count = UdeskManager.getUnreadCount();
                JSONObject countObj = new JSONObject();
                try {
                    countObj.put(KEY_DATA, count);
                    callback.respond(countObj, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取检查更新的JS处理器
     */
    public JsHandler checkAppUpdate(final Activity activity) {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // Replies true as soon as startUpdateDownload returns.
                AppUpdateManager.getInstance().startUpdateDownload(activity);
                callback.respond(null, true);
            }
        };
    }

    /**
     * 获取分享到微博的JS处理器
     */
    public JsHandler shareWeibo(final Activity activity) {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                if (data == null) {
                    return;
                }
                
                try {
                    JSONObject dataObj = new JSONObject(data.toString());
                    JSONObject businessParamsObj = dataObj.optJSONObject(KEY_BUSINESS_PARAMS);
                    if (businessParamsObj == null) {
                        return;
                    }
                    
                    // With a null activity nothing happens and no reply is sent.
                    if (activity != null) {
                        if (AppUtils.isWeiboInstalled(activity)) {
                            // Channel 4 is the Weibo path in H5ShareHelper, which answers the
                            // callback.
                            H5ShareHelper.getInstance().share(activity, 4, businessParamsObj, callback);
                        } else {
                            DialogUtils.showToastText(activity,
                                activity.getResources().getString(R.string.weibo_not_installed_attention));
                            callback.respond(null, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取分享到微信的JS处理器
     */
    public JsHandler shareWeixin(final Activity activity) {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                if (data == null) {
                    return;
                }
                
                try {
                    JSONObject dataObj = new JSONObject(data.toString());
                    JSONObject businessParamsObj = dataObj.optJSONObject(KEY_BUSINESS_PARAMS);
                    
                    if (activity != null && businessParamsObj != null) {
                        // isWeixinInstalled takes no context, unlike the QQ and Weibo checks.
                        if (AppUtils.isWeixinInstalled()) {
                            // Example: weixintype 2 gives shareType 2. A value of 1, any other
                            // value, or a missing field (read as 0) gives shareType 1.
                            int weixintype = businessParamsObj.optInt(KEY_WEIXIN_TYPE);
                            int shareType = 1;
                            if (weixintype == 2) {
                                shareType = 2;
                            }
                            H5ShareHelper.getInstance().share(activity, shareType, businessParamsObj, callback);
                        } else {
                            DialogUtils.showToastText(activity,
                                activity.getResources().getString(R.string.weixin_not_installed_attention));
                            callback.respond(null, false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取播放视频的JS处理器
     */
    public JsHandler playVideo() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                if (data == null) {
                    return;
                }
                
                try {
                    JSONObject dataObj = new JSONObject(data.toString());
                    // Missing fields become "" for strings and false for booleans. They are still
                    // passed as extras.
                    String thumbUrl = dataObj.optString("thumbURL");
                    String videoUrl = dataObj.optString("videoURL");
                    boolean autoPlay = dataObj.optBoolean("autoPlay");
                    String shareImgUrl = dataObj.optString("shareImgUrl");
                    boolean isVideos = dataObj.optBoolean("isVideos");
                    String title = dataObj.optString("title");
                    String id = dataObj.optString("id");
                    // 使用当前Activity启动播放页
                    Activity activity = BaseApplication.getInstance().getCurrentActivity();
                    // With no current activity nothing is started. A successful start sends no
                    // reply either. Only exceptions lead to a false reply.
                    if (activity != null) {
                        Intent intent = new Intent(activity, VideoPlayerActivity.class);
                        intent.putExtra("thumbURL", thumbUrl);
                        intent.putExtra("videoURL", videoUrl);
                        intent.putExtra("autoPlay", autoPlay);
                        intent.putExtra("shareImgUrl", shareImgUrl);
                        intent.putExtra("isVideos", isVideos);
                        intent.putExtra("title", title);
                        intent.putExtra("id", id);
                        // FLAG_ACTIVITY_NEW_TASK is added before the player is started.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 显示验证码
     */
    public JsHandler showCaptcha(final Activity activity) {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                try {
                    // 构造dialog
                    TCaptchaDialog tCaptchaDialog = new TCaptchaDialog(
                            activity,
                            true,
                            new DialogInterface.OnCancelListener() {
                                // Cancelling only shows a toast. The page's callback is not
                                // answered on this path.
                                public void onCancel(DialogInterface arg0) {
                                    // 当用户点击取消的时候，该方法将被触发
                                    Toast.makeText(activity, "用戶可能按了返回键，关闭验证码未验证成功",
                                            Toast.LENGTH_SHORT).show();
                                }
                            },
                            "1234",
                            new TCaptchaVerifyListener() {
                                // 验证结果回调：把票据交给服务端校验
                                public void onVerifyCallback(JSONObject data) {
                              // The captcha result is checked by posting it to
                              // verify/queryVerifyResult under AppSession's SOA base URL.
                              HttpClient client=HttpClient.getInstance();
                              String url = AppSession.getInstance().getSoaUrl() + "verify/queryVerifyResult";
                              JSONObject jsonObject=new JSONObject();
                              try {
                                  // randStr and ticket are copied from the captcha result's
                                  // randstr and ticket keys. getString throws if either is
                                  // missing. That exception is caught here, and the partly filled
                                  // body is still posted.
                                  jsonObject.put("appCode",700);
                                  jsonObject.put("providerCode","TenCentHK");
                                  jsonObject.put("randStr",data.getString("randstr"));
                                  jsonObject.put("ticket",data.getString("ticket"));
                                  jsonObject.put("category",1);

                              }catch(Exception e){
                                  e.printStackTrace();
                              }
                                client.postJson(url,jsonObject.toString(),new JsonResponseCallback(){
                                    @Override
                                    protected void onData(JSONObject result) {
                                        // isStatusOk picks the state. An OK status replies
                                        // {"state":0}, and anything else replies {"state":1}. Both
                                        // are sent as strings with success true, so the page must
                                        // tell them apart by state.
                                        if(JsonResponseCallback.isStatusOk(result)){
                                            JSONObject successObj = new JSONObject();
                                            try {
                                                successObj.put("state",0);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            callback.respond(successObj.toString(), true);
                                        }else {
                                            JSONObject successObj = new JSONObject();
                                            try {
                                                successObj.put("state",1);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            callback.respond(successObj.toString(), true);
                                        }
                                    }

                                    @Override
                                    public void onError(String errorMessage) {

                                    }
                                });
                            }
                        }, null);

                JSONObject jsonParam = new JSONObject();
                // Construction and show share one try. A failure is only logged and the page gets
                // no reply.
                tCaptchaDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * 将选中的城市回传给等待中的H5回调
     */
    public void onCitySelected(CityInfo item) {
        // A null item is ignored and nothing is sent.
        if(item != null){
            JSONObject container = new JSONObject();
            JSONObject city = new JSONObject();
            JSONObject status = new JSONObject();
            JSONObject cityObj = new JSONObject();
            try {
                // The reply shape is
                // {"data":{"city":{"capital","code","drive","isOpenMainType","name"}},"state":"success","status":{"code":1}},
                // with the values copied from the CityInfo fields.
                cityObj.put(KEY_CAPITAL, item.capital);
                cityObj.put(KEY_CODE, item.code);
                cityObj.put(KEY_DRIVE, item.drive);
                cityObj.put(KEY_IS_OPEN_MAIN_TYPE, item.isOpenMainType);
                cityObj.put(KEY_NAME, item.name);
                city.put(KEY_CITY, cityObj);
                container.put(KEY_DATA, city);
                container.put(KEY_STATE, SUCCESS);
                status.put(KEY_CODE, 1);
                container.put(KEY_STATUS, status);
                    // If selectCity has never stored a callback, the built reply is dropped.
                    if(cityCallback != null){
                        cityCallback.respond(container,true);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 获取更新登录状态的JS处理器
     */
    public JsHandler updateLoginState() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // data is passed to clearCacheKeys even when null, and the reply is always
                // success.
                LoginCacheHelper.clearCacheKeys(data);
                callback.respond(null, true);
            }
        };
    }

    /**
     * 获取保存登录数据的JS处理器
     */
    public JsHandler saveLoginData() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // Null data returns without a reply.
                if (data == null) {
                    return;
                }
                try {
                    // A JSONException from saveCacheValues becomes a false reply.
                    LoginCacheHelper.saveCacheValues(data);
                    callback.respond(null, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 绑定微信
     */
    public void bindWechat(final String code){

        HttpClient.getInstance();
        // Posts to gateway/user/bindWechatAuth under the base URL, with a body of appId, the
        // stored prefs_uid as userId, and the code argument.
        String url = AppSession.getInstance().getBaseUrl() + "gateway/user/bindWechatAuth";
        JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("appId","YOUR_WECHAT_APP_ID");
                // userId comes from the default shared preferences key prefs_uid, read through the
                // application instance.
                jsonObject.put("userId",PrefsHelper.getDefaultString(BaseApplication.getInstance(), "prefs_uid"));
                jsonObject.put("code",code);
            }catch (Exception e){
                e.printStackTrace();
            }


        // Each override calls super first and then logs, so JsonResponseCallback's own handling
        // always runs before the code here.
        HttpClient.getInstance().postJson(url, jsonObject.toString(), new JsonResponseCallback() {
            @Override
            protected void onError(String error) {
                super.onError(error);
                Logger.logError("bind_wechat_error"+error);
            }

            @Override
            protected void onData(JSONObject result) {
                super.onData(result);
                Logger.logError("bind_wechat_info_"+result);
                // The server result goes back as a string to the callback stored by
                // openWechatLogin, which must therefore have run earlier on this instance.
                wechatCallback.respond(result.toString(), true);
            }

            @Override
            protected void onLoginExpired() {
                super.onLoginExpired();
                Logger.logError("bind_wechat_disable");
            }



        });

        }

        /**
         * 获取重置网络的JS处理器
         */
    public JsHandler resetNetwork() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // Starts the trace service and replies true at once.
                LCBNetWorkService.startTraceService();
                callback.respond(null, true);
            }
        };
    }

    /**
     * 获取拨打电话的JS处理器
     */
    public JsHandler dialPhone() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                if (data == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // The number is read from the "tel" field.
                    String phoneNumber = jsonObject.optString("tel");
                    if (StringUtils.isNotEmpty(phoneNumber)) {
                        // ACTION_DIAL opens the dialer with the number filled in. An empty or
                        // missing number replies false.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + phoneNumber));
                        // The activity is started from the application context rather than an
                        // Activity, and Android requires FLAG_ACTIVITY_NEW_TASK in that case.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApplication.getInstance().startActivity(intent);
                        callback.respond(null, true);
                    } else {
                        callback.respond(null, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取打开主标签页的JS处理器
     */
    public JsHandler openMainTab() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // The home view is refreshed only if the main activity exists, but the reply is
                // success either way.
                MainActivity mainActivity = BaseApplication.getInstance().getMainActivity();
                if (mainActivity != null) {
                    mainActivity.refreshHome();
                }
                callback.respond(null, true);
            }
        };
    }

    /**
     * 获取微信登录的JS处理器
     */
    public JsHandler openWechatLogin() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // Sets prefs_open_wechat_type to 1 before starting the WeChat login.
                PrefsHelper.putDefaultInt(BaseApplication.getInstance(), "prefs_open_wechat_type", 1);
                // Stores the callback for bindWechat to answer. This handler sends no reply of its
                // own.
                wechatCallback = callback;
                ThirdLoginUtil.getInstance(BaseApplication.getInstance()).loginWeChat();
            }
        };
    }

    /**
     * 获取绑定微信code的JS处理器
     */
    public JsHandler bindWechatCode(final String code) {
        // The code is fixed when the handler is created, and data is ignored. The request matches
        // bindWechat, but the reply goes to this call's own callback.
        return new JsHandler() {
            @Override
            public void handle(Object data, final JsCallback callback) {

                Logger.logError("fuck_bind");
                HttpClient client = HttpClient.getInstance();

                // 构建请求参数
                String url = AppSession.getInstance().getBaseUrl() + "gateway/user/bindWechatAuth";
                JSONObject jsonObject = new JSONObject();
                
                try {
                    jsonObject.put("appId", "YOUR_WECHAT_APP_ID");
                    jsonObject.put("userId", PrefsHelper.getDefaultString(BaseApplication.getInstance(), "prefs_uid"));
                    jsonObject.put("code", code);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 发送绑定请求
                HttpClient.getInstance().postJson(url, jsonObject.toString(), new JsonResponseCallback() {
                    @Override
                    protected void onError(String error) {
                        super.onError(error);
                        Logger.logError("bind_wechat_error" + error);
                    }

                    @Override
                    protected void onData(JSONObject result) {
                        super.onData(result);
                        Logger.logError("bind_wechat_info_" + result);
                        
                        // The whole server JSON goes back as a string with success true, whatever
                        // its status.
                        callback.respond(result.toString(), true);
                    }

                    @Override
                    protected void onLoginExpired() {
                        super.onLoginExpired();
                        Logger.logError("bind_wechat_disable");
                    }
                });
            }
        };
    }

    /**
     * 获取处理登录的JS处理器
     */
    public JsHandler handleLogin() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                try {
                    // 保存车辆信息到缓存
                    LoginCacheHelper.saveCarInfo(new JSONObject(data.toString()));
                    callback.respond(null, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    LoginCacheHelper.clearCarCache();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取检查微信绑定状态的JS处理器
     */
    public JsHandler checkWechatBinding() {
        return new JsHandler() {
            @Override
            public void handle(Object data, final JsCallback callback) {

                Logger.logError("check_bind1");

                HttpClient client = HttpClient.getInstance();
                // 构建请求参数
                String url = AppSession.getInstance().getBaseUrl() + "gateway/user/getBindWechatAuth";
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", PrefsHelper.getDefaultString(BaseApplication.getInstance(), "prefs_uid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 发送检查绑定状态请求
                HttpClient.getInstance().postJson(url, jsonObject.toString(), new JsonResponseCallback() {
                    @Override
                    protected void onError(String error) {
                        super.onError(error);
                        Logger.logError("bind_wechat_error" + error);
                    }

                    @Override
                    protected void onData(JSONObject result) {
                        super.onData(result);
                        try {
                            Logger.logError("bind_wechat_info_success" + result);
                            // getString throws when the result key is missing. The catch below
                            // then logs it and no reply is sent.
                            String str = result.getString("result");
                            JSONObject successObj = new JSONObject();
                            // An empty result becomes "". Anything else is copied as the original
                            // value, which may be an object. The reply is a string such as
                            // {"result":{...},"state":"success"}.
                            if (StringUtils.isEmpty(str)) {
                                successObj.put("result", "");
                            } else {
                                successObj.put("result", result.get("result"));
                            }
                            successObj.put("state", "success");
                            Logger.logError("wechat_state" + successObj.toString());
                            callback.respond(successObj.toString(), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 检查是否已绑定微信
                        if (JsonResponseCallback.isStatusOk(result)) {
                            JSONObject resultObj = result.optJSONObject("result");
                            if (resultObj != null) {
                                Logger.logError("wechat_response" + resultObj.toString());
                                String provider = resultObj.optString("provider");
                                String providerId = resultObj.optString("providerId");
                                if (providerId != null && !providerId.isEmpty()) {
                                    Logger.logError("wechat_bind_info_bound");
                                }
                            }
                        }
                    }

                    @Override
                    protected void onLoginExpired() {
                        super.onLoginExpired();
                        Logger.logError("bind_wechat_disable");
                    }
                });
            }
        };
    }

    /**
     * 获取刷新首页和评价页的JS处理器
     */
    public JsHandler refreshHomeAndAppraise() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                MainActivity mainActivity = BaseApplication.getInstance().getMainActivity();
                if (mainActivity != null) {
                    LCHomeFragment homeFragment = mainActivity.getHomeFragment();
                    if (homeFragment != null) {
                        // buildCommentBundle is called once for each fragment, so each receives
                        // its own Bundle. The Bundle is null when data is null or cannot be
                        // parsed.
                        homeFragment.restoreInstanceState(buildCommentBundle(data));
                    }

                    LCAppraiseFragment appraiseFragment = mainActivity.getAppraiseFragment();
                    if (appraiseFragment != null) {
                        appraiseFragment.onCommentUpdated(buildCommentBundle(data));
                    }
                }
            }
        };
    }

    /**
     * 获取把JSON参数交给H5Fragment处理的JS处理器
     */
    public JsHandler sendParamsToFragment(final H5Fragment fragment) {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // When data or the fragment is null, the handler returns without a reply.
                if (data == null || fragment == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // The parsed object goes to notifyPresenterSuccess. Unparsable data replies
                    // false below.
                    fragment.notifyPresenterSuccess(jsonObject);
                    callback.respond(null, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取登录信息的JS处理器
     */
    public JsHandler getLoginInfo() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // Replies with whatever buildExtraInfo returns for the request data, always marked
                // as success.
                JSONObject loginInfo = LoginCacheHelper.buildExtraInfo(data);
                callback.respond(loginInfo, true);
            }
        };
    }

    /**
     * 获取设备信息的JS处理器
     */
    public JsHandler getDeviceInfo() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                try {
                    // Replies with the signed device parameters. A JSON build failure replies
                    // false.
                    JSONObject deviceParams = buildSignedDeviceParams();
                    callback.respond(deviceParams, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取上传截图的JS处理器
     */
    public JsHandler uploadScreenShot(final Activity activity) {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // Opening the screenshot upload screen is debounced, while the reply is sent right
                // away.
                ActionDebouncer.getInstance().post(new ActionDebouncer.DebounceTask() {
                    @Override
                    public void run() {
                        if (activity != null) {
                            Intent intent = new Intent(activity, LCBUploadScreenShotActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                });
                callback.respond(null, true);
            }
        };
    }

    /**
     * 获取处理Web文件的JS处理器
     */
    public JsHandler handleWebFile(final Activity activity, final WebView webView) {
        return new JsHandler() {
            @Override
            public void handle(final Object data, final JsCallback callback) {
                if (data == null || activity == null) {
                    return;
                }
                try {
                    // The reply waits for UrlRouter to call onResult and carries its success flag.
                    // An exception thrown while routing starts replies false.
                    UrlRouter.handleJsonRequest(
                            activity,
                            data,
                            webView,
                            new UrlRouter.ResultCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    callback.respond(null, success);
                                }
                            }
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取位置信息的JS处理器
     */
    public JsHandler getLocation(final Activity activity) {
        return new JsHandler() {
            @Override
            public void handle(Object data, final JsCallback callback) {
                // 检查位置权限
                if (!LCLocationManager.getInstance().hasLocationPermission(activity)) {
                    HomeDialogController.showLocationDialog(activity);
                    callback.respond(null, false);
                    return;
                }
                
                // 检查位置服务是否开启
                if (!LCLocationManager.getInstance().isLocationAvailable()) {
                    HomeDialogController.getInstance().showLocationPermissionDialog(activity, true);
                    callback.respond(null, false);
                    return;
                }
                
                // 定位并返回位置信息
                LCLocationManager.getInstance().addOneShotCallback(new LCLocationManager.LocationCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // onSuccess only unregisters. The page's reply comes from onLocation or
                        // onFailure.
                        LCLocationManager.getInstance().removeSuccessCallback(this);
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.respond(null, false);
                        }
                        LCLocationManager.getInstance().removeSuccessCallback(this);
                    }

                    @Override
                    public void onLocation(Location location) {
                        try {
                            // The reply data comes from LoginCacheHelper.buildLocationInfo, not
                            // from the Location argument. It is wrapped as {"data":{...}}.
                            JSONObject locationObj = LoginCacheHelper.buildLocationInfo();
                            JSONObject resultObj = new JSONObject();
                            resultObj.put(KEY_DATA, locationObj);
                            callback.respond(resultObj, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.respond(null, false);
                        }
                        LCLocationManager.getInstance().removeSuccessCallback(this);
                    }
                });
                // Starts a location request with false as its argument.
                LCLocationManager.getInstance().startLocating(false);
            }
        };
    }

    /**
     * 获取登出并清除数据的JS处理器
     */
    public JsHandler logoutAndClear() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // 登出并同步Cookie
                LoginManager.getInstance().onLogout();
                AppSession.syncCookies();
                callback.respond(null, true);
            }
        };
    }

    /**
     * 获取导航路由的JS处理器
     */
    public JsHandler navigateRoute(final Context context) {
        return new JsHandler() {
            @Override
            public void handle(Object data, final JsCallback callback) {
                if (data == null) {
                    return;
                }
                
                try {
                    JSONObject dataObj = new JSONObject(data.toString());
                    // Expects input such as {"destination":[{"type":0,...},{"type":1,...}]}.
                    JSONArray destinationArray = dataObj.optJSONArray(KEY_DESTINATION);
                    
                    JSONObject startPoint = null;
                    JSONObject endPoint = null;
                    
                    if (destinationArray != null && destinationArray.length() > 0) {
                        // The last entry of each type wins, and an entry without a type reads as
                        // 0, the start. For example, [{type 0 A},{type 1 B},{type 0 C}] gives
                        // start C and end B.
                        for (int i = 0; i < destinationArray.length(); i++) {
                            JSONObject item = destinationArray.optJSONObject(i);
                            if (item != null) {
                                int type = item.optInt(KEY_TYPE);
                                if (type == 0) {  // 起点
                                    startPoint = item;
                                } else if (type == 1) {  // 终点
                                    endPoint = item;
                                }
                            }
                        }
                    }
                    
                    // Both a start and an end are required, otherwise the reply is false.
                    if (startPoint == null || endPoint == null) {
                        callback.respond(null, false);
                        return;
                    }
                    
                    // PendingCallbackManager receives the callback and is responsible for the
                    // reply.
                    PendingCallbackManager.getInstance().requestWithCallback(context, startPoint, endPoint, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.respond(null, false);
                }
            }
        };
    }

    /**
     * 获取用户Token的JS处理器
     */
    public JsHandler getUserToken() {
        return new JsHandler() {
            @Override
            public void handle(Object data, JsCallback callback) {
                // Replies with buildRequestData's object, always marked as success.
                JSONObject requestData = LoginCacheHelper.buildRequestData();
                callback.respond(requestData, true);
            }
        };
    }

}

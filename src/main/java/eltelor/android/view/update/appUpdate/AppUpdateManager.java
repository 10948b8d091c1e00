/*
 * Checks for a newer app version and starts its download, choosing between AIUpdateSDK and the
 * app's own backend by the channel from AppUtils.getChannel(). For the SDK, checkUpdate turns its
 * UpdateInfo into the same nested JSON shape the backend returns. For the backend, it posts the
 * current version and channel to the checkUpdates endpoint. Both paths end in
 * handleUpdateResponse, which stores the inner object through AppNewVersionInfo.init and reports
 * the update flag to the caller. startUpdateDownload downloads at once on Wi-Fi and otherwise asks
 * the user first; startUpdateService then hands off to the SDK or starts AppUpdateService, which
 * reads what init stored.
 */
package eltelor.android.view.update.appUpdate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.aiupdatesdk.AIUpdateSDK;
import com.baidu.aiupdatesdk.CheckUpdateCallback;
import com.baidu.aiupdatesdk.UpdateInfo;

import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.h5.util.DialogUtils;
import eltelor.android.view.h5.widget.CommonDialog;
import eltelor.android.view.network.callback.JsonResponseCallback;
import eltelor.android.view.network.client.HttpClient;
import eltelor.android.view.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateManager {

    private static AppUpdateManager instance;

    /**
     * Receives the result of checkUpdate: true only when the response's result object has update
     * set to true, and false on a request error, a missing result object or a null UpdateInfo.
     */
    public interface UpdateCheckCallback {
        void onCheckResult(boolean needUpdate);
    }

    private AppUpdateManager() {
    }


    /**
     * Creates the instance lazily on the first call; the manager keeps no per-instance state.
     */
    public static AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    /**
     * 生成版本更新请求
     *
     * @return 更新请求的JSON字符串
     * @throws JSONException 构造JSON出错时抛出
     */
    private String buildUpdateRequest() throws JSONException {
        // Body posted to the checkUpdates endpoint, shaped like {"versionCode": <version name>,
        // "channel": <channel>}. A JSONException here propagates to checkUpdate's catch, and then
        // no callback fires.
        JSONObject object = new JSONObject();
        object.put("versionCode", AppUtils.getVersionName());
        object.put("channel", AppUtils.getChannel());
        return object.toString();
    }

    /**
     * Expects two levels: response.result holds the update flag plus a nested result object with
     * the version fields. The version info is stored whenever that nested object is present, even
     * if update is false, and nothing happens at all when callback is null.
     */
    private void handleUpdateResponse(JSONObject response, UpdateCheckCallback callback) {
        if (callback != null) {
            JSONObject result = response.optJSONObject("result");
            if (result != null) {
                boolean needUpdate = result.optBoolean("update");
                AppNewVersionInfo.init(result.optJSONObject("result"));
                callback.onCheckResult(needUpdate);
            } else {
                callback.onCheckResult(false);
            }
        }
    }

    /**
     * Shown when the device is not on Wi-Fi and marked non-cancelable. Cancel only closes it; OK
     * closes it and starts the download through startUpdateService.
     */
    private void showUpdateDialog(final Activity activity) {

        CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(activity);
        builder.setCancelable(false).setMessage(R.string.update_version_message).setNegativeButton(
                R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                AppUpdateManager.getInstance().startUpdateService(activity);
            }
        });
        builder.create().show();
    }

    public void checkUpdate(final UpdateCheckCallback callback, final Activity activity) {
        try {
            if (AppUtils.getChannel().equals("baidu")) {
                // The SDK answers asynchronously, and a null UpdateInfo is reported as no update.
                AIUpdateSDK.updateCheck(activity, new CheckUpdateCallback() {
                    @Override
                    public void onCheckUpdateCallback(UpdateInfo updateInfo) {
                        if (updateInfo == null) {
                            callback.onCheckResult(false);
                        } else {
                            JSONObject jsObject = new JSONObject();
                            // 下面是百度通知栏包数据
                            JSONObject object = new JSONObject();
                            // Rebuilds the backend's response shape so handleUpdateResponse treats
                            // both sources alike, with update always true. apkUrl stays empty, so
                            // AppUpdateService would skip downloading; this channel downloads
                            // through AIUpdateSDK.updateDownload instead.
                            JSONObject dataObj = new JSONObject();
                            try {
                                dataObj.put("apkUrl", "");
                                dataObj.put("apkMd5", "");
                                dataObj.put("version", updateInfo.getVersion());
                                dataObj.put("updateTitle", "发现新版本");
                                dataObj.put("updateLog", "新版本加载成功，轻轻一点畅玩新版。");
                                dataObj.put("size", updateInfo.getSize());
                                dataObj.put("force", updateInfo.isForceUpdate());

                                object.put("result", dataObj);
                                object.put("update", true);
                                jsObject.put("result", object);
                                handleUpdateResponse(jsObject, callback);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // Other channels ask the backend under the session's SOA base URL; a request error
                // reports no update when a callback was given.
                String url = AppSession.getInstance().getSoaUrl() + "appinfo/checkUpdates";
                HttpClient.getInstance().postJson(url, buildUpdateRequest(), new JsonResponseCallback() {

                    @Override
                    protected void onError(String code) {
                        if (callback != null) {
                            callback.onCheckResult(false);
                        }
                    }

                    @Override
                    protected void onData(JSONObject response) {
                        handleUpdateResponse(response, callback);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null activity. On Wi-Fi it starts at once, showing a downloading toast
     * for the in-app service path. Off Wi-Fi it asks through showUpdateDialog, but only if the
     * activity is not finishing, so no dialog is attached to a closing activity.
     */
    public void startUpdateDownload(final Activity activity) {
        if (activity != null) {
            if (AppUtils.isWifiConnected(activity)) {
                if (AppUtils.getChannel().equals("baidu")) {
                    AIUpdateSDK.updateDownload(activity);
                } else {
                    DialogUtils.showMessageRes(activity, R.string.app_is_downloading);
                    AppUpdateManager.getInstance().startUpdateService(activity);
                }
            } else {
                if (!activity.isFinishing()) {
                    showUpdateDialog(activity);
                }
            }


        }
    }

    /**
     * Takes a Context so the dialog's OK button can reuse it. Starting the service again while a
     * download runs is ignored by AppUpdateService.onStartCommand.
     */
    public void startUpdateService(Context context) {
        if (context != null) {
            if (AppUtils.getChannel().equals("baidu")) {
                AIUpdateSDK.updateDownload(context);
            } else {
                context.startService(new Intent(context, AppUpdateService.class));
            }
        }
    }
}

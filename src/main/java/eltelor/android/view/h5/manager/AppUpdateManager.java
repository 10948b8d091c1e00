/*
 * Checks the server for a newer app build and fetches the native home-tab settings, saving the
 * results to shared preferences and H5HomeUtils. checkUpdate posts the installed version, channel,
 * app code and last stored APK md5; CheckUpdatesCallback reads the reply, persists the force flag,
 * update log and md5, and calls onUpdateAvailable only when an update is reported.
 * getNativeSetting posts the app code; NativeSettingCallback hands the reply's result string to
 * parseNativeSetting, which builds a NativeSettingModel and decides whether the tab icons must be
 * initialised again. Both requests are asynchronous, so fields set by the callbacks are only valid
 * after they run.
 */
package eltelor.android.view.h5.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import eltelor.android.view.LCConfig;
import eltelor.android.view.h5.model.NativeSettingModel;
import eltelor.android.view.h5.model.NativeSettingModel.HomeTabModel;
import eltelor.android.view.h5.util.H5HomeUtils;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.network.httpclient.HTTPClient;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.SharePreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import java.io.IOException;
import com.squareup.okhttp.ResponseBody;

public class AppUpdateManager {

    Context context;

    private HTTPClient httpClient;

    boolean forceUpdate;

    String downloadUrl;

    private static AppUpdateManager instance = null;

    private AppUpdateManager(Context context) {
        this.context = context;
        this.httpClient = HTTPClient.getInstance();
    }

    /**
     * The context passed on the first call is kept for the life of the singleton; contexts passed
     * on later calls are ignored.
     */
    public static AppUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateManager(context);
        }
        return instance;
    }

    public void checkUpdate(onUpdateCallback callback) {
        // With no client, nothing is sent and the callback is never called.
        if (this.httpClient == null) {
            return;
        }

        String url = LCConfig.getInstance().getProductServerUrl() + "appinfo/checkUpdates";
        JSONObject json = new JSONObject();
        try {
            json.put("versionCode", AppUtils.getVersionCode());
            json.put("channel", AppUtils.getChannel());
            json.put("appCode", 600);
            // The md5 stored by the previous reply is sent back, so the server sees which package
            // the last check reported.
            json.put("apkMd5", SharePreferenceUtil.getString(context, "prefs_apk_md5"));
            // A JSONException can only come from building the body, and in that case no request is
            // sent at all.
            this.httpClient.postJson(url, json.toString(), new CheckUpdatesCallback(this, callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the persisted flag rather than the forceUpdate field, so the answer survives a restart
     * and is false until a reply has been stored.
     */
    public boolean isForceUpdate() {
        return SharePreferenceUtil.getBoolean(this.context, "force_update", false);
    }

    /**
     * Null until a reply reports an update, because only CheckUpdatesCallback assigns it.
     */
    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void getNativeSetting(NativeSettingHttpCallBack callBack) {
        // Uses a fresh client for each call, whereas checkUpdate reuses the one taken at
        // construction.
        HTTPClient httpClient = HTTPClient.newInstance();
        String url = LCConfig.getInstance().getProductServerUrl() + "place/getNativeSetting";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appCode", 600);
            Logger.logDebug("getNativeSetting===1====" + jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The post goes out even if building the body failed; the body then just lacks appCode.
        httpClient.postJson(url, jsonObject.toString(), new NativeSettingCallback(this, callBack));
    }

    /**
     * Always returns a model: for empty or malformed input its fields keep their defaults, and the
     * preference and icon updates below are skipped.
     */
    NativeSettingModel parseNativeSetting(String resultStr) {
        NativeSettingModel model = new NativeSettingModel();

        H5HomeUtils h5HomeUtils = H5HomeUtils.getInstance(context);
        if (!StringUtils.isEmpty(resultStr)) {
            try {
                JSONObject resultJson = new JSONObject(resultStr);
                Logger.logDebug("AppUpdateManager:resultJson:" + resultJson);
                ArrayList<NativeSettingModel.HomeTabModel> homeTabArray = null;
                //h5地址版本号
                String h5Version = resultJson.optString("h5Version");
                String protocal = resultJson.optString("protocal");
                //true 清除缓存 false 不清除
                boolean clearCache = resultJson.optBoolean("clearCache");
                String md5 = "";
                //底部导航栏属性
                JSONObject tabbarJson = resultJson.optJSONObject("tabbar");
                if (tabbarJson != null) {
                    md5 = tabbarJson.optString("md5");
                    JSONArray tabbarArray = tabbarJson.optJSONArray("val");
                    // An absent or empty "val" array leaves homeTabArray null, which later counts
                    // as having no tabs.
                    if (tabbarArray != null && tabbarArray.length() > 0) {
                        homeTabArray = new ArrayList<>();
                        for (int k = 0; k < tabbarArray.length(); k++) {
                            JSONObject homeTab = (JSONObject) tabbarArray.get(k);
                            if (homeTab != null) {
                                NativeSettingModel.HomeTabModel homeTabModel = new NativeSettingModel.HomeTabModel();
                                homeTabModel.icon = homeTab.optString("icon");
                                homeTabModel.index = homeTab.optInt("index");
                                homeTabModel.url = homeTab.optString("url");
                                homeTabModel.selectedIcon = homeTab.optString("selectedIcon");
                                homeTabModel.title = homeTab.optString("title");
                                homeTabModel.textColor = homeTab.optString("textColor");
                                homeTabArray.add(homeTabModel);
                                Logger.logDebug("AppUpdateManager:homeTabModel:" + homeTabModel.toString());
                            }
                        }

                        // Ordering comes from HomeTabModel's own compareTo, and the loop below
                        // then rewrites index. For example, three tabs sent with indexes 5, 2 and
                        // 9 end up numbered 0, 1 and 2 in sorted position.
                        Collections.sort(homeTabArray);

                        // renumber the tabs in their sorted order
                        for (int i = 0; i < homeTabArray.size(); i++) {
                            homeTabArray.get(i).index = i;
                        }
                    }
                }
                model.setH5Version(h5Version);
                model.setProtocal(protocal);
                model.setClearCache(clearCache);
                model.setMd5(md5);
                // The old md5 must be read before the new one overwrites it, or the comparison
                // below would always match.
                String oldMd5 = SharePreferenceUtil.getString(context, "native_settings", "");
                SharePreferenceUtil.setString(context, "native_settings", "", md5);
                Logger.logDebug("AppUpdateManager:oldMd5=" + oldMd5 + "" + md5);
                // Icons are re-initialised when the tab md5 changed, or when it is unchanged but
                // the icons were never downloaded. Otherwise, and whenever there are no tabs, the
                // latest-icons flag is cleared.
                if (homeTabArray != null && homeTabArray.size() > 0) {
                    SharePreferenceUtil.setInt(context, "home_tab_count", homeTabArray.size());
                    if (!oldMd5.equals(md5)) {
                        h5HomeUtils.setHasLatestIcons(true);
                        h5HomeUtils.initTabs(homeTabArray);
                    } else {
                        if (!h5HomeUtils.isIconsDownloaded()) {
                            h5HomeUtils.setHasLatestIcons(true);
                            h5HomeUtils.initTabs(homeTabArray);
                        } else {
                            h5HomeUtils.setHasLatestIcons(false);
                        }
                    }
                } else {
                    h5HomeUtils.setHasLatestIcons(false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return model;
    }

    public abstract interface onUpdateCallback {
        public abstract void onUpdateAvailable();
    }

    public abstract interface NativeSettingHttpCallBack {
        public abstract void onError(int httpTag, String msg);

        public abstract void onSuccess(int httpTag, NativeSettingModel model);
    }

    /**
     * Expects a reply shaped like
     * {"result":{"update":true,"result":{"force":false,"apkUrl":"…","apkMd5":"…","updateLog":"…"}}}.
     * "update" is read from the outer result and the package details from the inner one.
     */
    static class CheckUpdatesCallback implements Callback {
        final AppUpdateManager manager;
        final onUpdateCallback callback;

        CheckUpdatesCallback(AppUpdateManager manager, onUpdateCallback callback) {
            this.manager = manager;
            this.callback = callback;
        }

        @Override
        public void onFailure(Request request, IOException e) {
            // A network failure is only logged, and the caller's callback is not notified.
            Logger.logDebug("AppUpdateManager:" + e.toString());
        }

        @Override
        public void onResponse(Response response) throws IOException {
            try {
                String result = new String(response.body().bytes(), "utf-8");
                if (!StringUtils.isEmpty(result)) {
                    Logger.logDebug("AppUpdateManager:================result================" + result);
                    JSONObject resultJson = new JSONObject(result).optJSONObject("result");
                    if (resultJson != null) {
                        boolean hasUpdate = resultJson.optBoolean("update");
                        resultJson = resultJson.optJSONObject("result");
                        // Without the inner object nothing is stored and no callback fires, even
                        // if "update" was true.
                        if (resultJson != null) {
                            Logger.logDebug("AppUpdateManager:新版本安装包信息:" + resultJson.toString());
                            this.manager.forceUpdate = resultJson.optBoolean("force");
                            SharePreferenceUtil.setString(this.manager.context, "prefs_update_log",
                                    resultJson.optString("updateLog"));
                            SharePreferenceUtil.setString(this.manager.context, "prefs_apk_md5",
                                    resultJson.optString("apkMd5"));
                            // The force flag is written on every reply that has package details,
                            // including replies with no update, which clears an earlier forced
                            // state.
                            SharePreferenceUtil.setBoolean(this.manager.context, "force_update", this.manager.forceUpdate);
                            if (hasUpdate) {
                                this.manager.downloadUrl = resultJson.optString("apkUrl");
                                Logger.logDebug("AppUpdateManager:downloadUrl:" + this.manager.downloadUrl);
                                if (this.callback != null)
                                    this.callback.onUpdateAvailable();
                            } else {
                                Logger.logDebug("AppUpdateManager:没有最新版本");
                            }
                        }
                    }
                } else {
                    Logger.logDebug("AppUpdateManager: response is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The body is closed whatever happened above, including parse failures.
                response.body().close();
            }
        }
    }

    static class NativeSettingCallback implements Callback {
        final AppUpdateManager manager;
        final NativeSettingHttpCallBack callBack;

        NativeSettingCallback(AppUpdateManager manager,
                NativeSettingHttpCallBack callBack) {
            this.manager = manager;
            this.callBack = callBack;
        }

        @Override
        public void onFailure(Request request, IOException e) {
            // A failed request only logs, so callers get neither onSuccess nor onError.
            Logger.logDebug("AppUpdateManager:getNativeSetting ERRO");
        }

        @Override
        public void onResponse(Response response) throws IOException {
            ResponseBody body = response.body();
            String result = new String(body.bytes(), "utf-8");
            try {
                JSONObject resultJson = new JSONObject(result);
                Logger.logDebug("getNativeSetting: " + resultJson);
                // Any other statusCode produces no callback at all. Both outcomes report tag 1.
                if (resultJson.optInt("statusCode") == 200) {
                    result = resultJson.optString("result");
                    NativeSettingModel settingModel = this.manager.parseNativeSetting(result);
                    if (this.callBack != null)
                        this.callBack.onSuccess(1, settingModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (this.callBack != null)
                    this.callBack.onError(1, e.toString());
            } finally {
                body.close();
            }
        }
    }
}

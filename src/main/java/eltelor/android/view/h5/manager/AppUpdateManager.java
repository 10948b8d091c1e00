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

    public static AppUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateManager(context);
        }
        return instance;
    }

    public void checkUpdate(AppUpdateManager$onUpdateCallback callback) {
        if (this.httpClient == null) {
            return;
        }

        String url = LCConfig.getInstance().getProductServerUrl() + "appinfo/checkUpdates";
        JSONObject json = new JSONObject();
        try {
            json.put("versionCode", AppUtils.getVersionCode());
            json.put("channel", AppUtils.getChannel());
            json.put("appCode", 600);
            json.put("apkMd5", SharePreferenceUtil.getString(context, "prefs_apk_md5"));
            this.httpClient.postJson(url, json.toString(), new AppUpdateManager$1(this, callback));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isForceUpdate() {
        return SharePreferenceUtil.getBoolean(this.context, "force_update", false);
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public void getNativeSetting(AppUpdateManager$NativeSettingHttpCallBack callBack) {
        HTTPClient httpClient = HTTPClient.newInstance();
        String url = LCConfig.getInstance().getProductServerUrl() + "place/getNativeSetting";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appCode", 600);
            Logger.logDebug("getNativeSetting===1====" + jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        httpClient.postJson(url, jsonObject.toString(), new AppUpdateManager$2(this, callBack));
    }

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
                    md5 = tabbarJson.optString("");
                    JSONArray tabbarArray = tabbarJson.optJSONArray("val");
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
                String oldMd5 = SharePreferenceUtil.getString(context, "native_settings", "");
                SharePreferenceUtil.setString(context, "native_settings", "", md5);
                Logger.logDebug("AppUpdateManager:oldMd5=" + oldMd5 + "" + md5);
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
}

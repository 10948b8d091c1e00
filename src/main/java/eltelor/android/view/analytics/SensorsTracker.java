/*
 * Sends analytics events to the Sensors Data SDK: ad views and clicks, layer shows and hides,
 * shares, video plays, page views, element clicks, login state, install and log messages. Most
 * track methods build a JSONObject, usually adding a property only when its value is non-empty or
 * positive. They pass it with a fixed event name to the shared SensorsDataAPI instance from
 * getSensorsApi. Most failures are caught and passed to logInfo, so they become "logger" events
 * themselves. Super properties come from buildSuperProperties, which reads the current city and
 * the channel id that initCpId stores in default preferences.
 */
package eltelor.android.view.analytics;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.constants.PageIds;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.model.HomeTabModel;
import eltelor.android.view.h5.util.DeviceUtil;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.model.HomeMaintainItem;
import eltelor.android.view.model.SpecialCarInfoBean;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsTracker {

    /**
     * Used as the log category when a tracking call fails, so all such failures share one category
     * in the logger event.
     */
    private static final String SENSORS_TAG = "SensorsEvent";

    private static final String APP_INSTALL_EVENT = "AppInstall";

    private static final String SHARE_EVENT = "share";

    private static final String LOGGER_EVENT = "logger";

    private static final String SELECT_CITY_EVENT = "selectCity";

    private static final String AD_CLICK_EVENT = "adClick";

    private static final String AD_VIEW_EVENT = "adView";

    private static final String LAYER_VIEW_EVENT = "layerView";

    private static final String VIDEO_EVENT = "video";

    /**
     * The SDK's predefined click event name; the element click methods fill its $element_*
     * properties.
     */
    private static final String APP_CLICK_EVENT = "$AppClick";

    /**
     * Log levels written as logLevel; sendLog uploads these three in every mode and drops any
     * other level unless AppSession.isDebug is set.
     */
    private static final String LOG_INFO = "info";

    private static final String LOG_WARN = "warn";

    private static final String LOG_ERROR = "error";

    /**
     * Default-preferences key for the channel id saved by initCpId and read back by getCpId.
     */
    private static final String PREFS_CP_ID = "prefs_cp_id";

    /**
     * Private so that the class is used only through its static methods.
     */
    private SensorsTracker() {

    }

    /**
     * 广告展示
     *
     * @param pageId  页面ID
     * @param adId    广告ID
     * @param adTitle 广告标题
     * @param adType  广告类型
     */
    public static void trackAdView(String pageId, String adId, String adTitle, String adType) {
        // Only non-empty arguments become properties; if all four are empty, the event is still
        // sent with an empty object.
        JSONObject properties = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(pageId)) {
                properties.put("pageId", pageId);
            }

            if (StringUtils.isNotEmpty(adId)) {
                properties.put("adId", adId);
            }

            if (StringUtils.isNotEmpty(adTitle)) {
                properties.put("adTitle", adTitle);
            }

            if (StringUtils.isNotEmpty(adType)) {
                properties.put("adType", adType);
            }
            getSensorsApi().track(AD_VIEW_EVENT, properties);
        } catch (Exception e) {
            logInfo(null, SENSORS_TAG, e.toString());
        }
    }

    /**
     * 播放视频事件
     *
     * @param videoUrl         视频地址
     * @param videoPlayingTime 播放时长
     */
    public static void trackVideoPlay(String videoUrl, String videoPlayingTime) {
        JSONObject properties = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(videoUrl)) {
                properties.put("videoUrl", videoUrl);
            }

            if (StringUtils.isNotEmpty(videoPlayingTime)) {
                properties.put("videoPlayingTime", videoPlayingTime);
            }
            getSensorsApi().track(VIDEO_EVENT, properties);
        } catch (Exception e) {
            logInfo(null, SENSORS_TAG, e.toString());
        }
    }

    /**
     * 设置公共参数
     */
    public static void registerSuperProperties2() {
        // The property set is built afresh on each call, so a changed city or channel is picked up
        // only when this runs again.
        try {
            getSensorsApi().registerSuperProperties(buildSuperProperties());
        } catch (JSONException e) {
            logInfo(null, SENSORS_TAG, e.toString());
        }
    }

    /**
     * Saves the current channel first and then registers super properties, so buildSuperProperties
     * reads the channel just saved as orgCpId. Swapping the two steps would send the previously
     * stored value. Each call overwrites whatever was stored.
     */
    static void initCpId() {
        PrefsHelper.putDefaultString(BaseApplication.getInstance(), PREFS_CP_ID, AppUtils.getChannel());
        registerSuperProperties2();
    }

    /**
     * Returns whatever default preferences hold under PREFS_CP_ID; within this class only initCpId
     * writes it.
     */
    public static String getCpId() {
        return PrefsHelper.getDefaultString(BaseApplication.getInstance(), PREFS_CP_ID);
    }

    /**
     * Each call fetches the SDK's shared instance with the application, so this class holds no
     * instance of its own.
     */
    private static SensorsDataAPI getSensorsApi() {
        return SensorsDataAPI.sharedInstance(BaseApplication.getInstance());
    }

    /**
     * platformType and appCode are fixed; placeId is added only for a city id above 0, and
     * placeName only for a non-empty name. orgCpId falls back to the current channel when nothing
     * is stored, while cpId is always the current channel. Example: stored "A" and current channel
     * "B" give orgCpId "A" and cpId "B".
     */
    private static JSONObject buildSuperProperties() throws JSONException {
        JSONObject properties = new JSONObject();

        properties.put("platformType", "Android");
        properties.put("appCode", "600");

        int cityId = LCLocationManager.getInstance().getCityId();
        if (cityId > 0) {
            properties.put("placeId", cityId);
        }

        String cityName = LCLocationManager.getInstance().getUserCityName();
        if (StringUtils.isNotEmpty(cityName)) {
            properties.put("placeName", cityName);
        }

        String cpId = SensorsTracker.getCpId();

        if (StringUtils.isNotEmpty(cpId)) {
            properties.put("orgCpId", cpId);
        } else {
            properties.put("orgCpId", AppUtils.getChannel());
        }

        properties.put("cpId", AppUtils.getChannel());

        return properties;
    }

    /**
     * 车型弹层展示数据通道
     *
     * @param layerTitle 标题
     * @param layerClick 事件
     */
    public static void trackLayerShown(String layerTitle, String layerClick) {

        // Fixed to the home page and the car-model layer, with layerDisplay 0 for shown.
        trackLayerView(PageIds.PAGE_10000, PageIds.LAYER_1111, layerTitle, null, 0, layerClick);
    }

    /**
     * 车型弹层取消弹出事件数据通道
     *
     * @param layerTitle 标题
     */
    public static void trackLayerHidden(String layerTitle) {
        // Uses the same page and layer as trackLayerShown, with layerDisplay 1 and no click
        // target.
        trackLayerView(PageIds.PAGE_10000, PageIds.LAYER_1111, layerTitle, null, 1, null);
    }

    /**
     * layerDisplay is always sent, 0 for shown and 1 for hidden as the public wrappers pass it;
     * the string fields are added only when non-empty.
     */
    private static void trackLayerView(String pageId, String layerId, String layerTitle, String layerMsg, int layerDisplay, String layerClick) {
        JSONObject properties = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(pageId)) {
                properties.put("pageId", pageId);
            }

            if (StringUtils.isNotEmpty(layerId)) {
                properties.put("layerId", layerId);
            }

            if (StringUtils.isNotEmpty(layerTitle)) {
                properties.put("layerTitle", layerTitle);
            }

            if (StringUtils.isNotEmpty(layerMsg)) {
                properties.put("layerMessage", layerMsg);
            }

            properties.put("layerDisplay", layerDisplay);

            if (StringUtils.isNotEmpty(layerClick)) {
                properties.put("layerClick", layerClick);
            }
            getSensorsApi().track(LAYER_VIEW_EVENT, properties);
        } catch (Exception e) {
            logInfo(null, SENSORS_TAG, e.toString());
        }
    }

    /**
     * 日志发送埋点数据
     *
     * @param pageId    业务类型
     * @param category  业务功能
     * @param logString 日志内容
     */
    public static void logError(String pageId, String category, String logString) {
        // Errors go to the logger event and, outside debug mode, are also handed to
        // EventTracker2.reportError.
        sendLog(pageId, LOG_ERROR, category, logString);

        if (!AppSession.isDebug) {
            EventTracker2.reportError(logString);
        }
    }


    /**
     * 日志发送埋点数据
     *
     * @param pageId    业务类型
     * @param category  业务功能
     * @param logString 日志内容
     */
    public static void logInfo(String pageId, String category, String logString) {
        sendLog(pageId, LOG_INFO, category, logString);
    }

    /**
     * 日志发送埋点数据
     *
     * @param pageId    业务类型
     * @param category  业务功能
     * @param logString 日志内容
     */
    public static void logWarn(String pageId, String category, String logString) {
        sendLog(pageId, LOG_WARN, category, logString);
    }

    /**
     * Builds one "logger" event with pageId, logLevel, logCategory and logMsg, each added only
     * when non-empty.
     */
    private static void sendLog(String pageId, String level, String category, String logString) {
        //error、info、warn始终上传，其他级别仅调试时上传
        if (!LOG_ERROR.equals(level) && !LOG_INFO.equals(level) && !LOG_WARN.equals(level)) {
            if (!AppSession.isDebug) {
                return;
            }
        }

        JSONObject properties = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(pageId)) {
                properties.put("pageId", pageId);
            }

            if (StringUtils.isNotEmpty(level)) {
                properties.put("logLevel", level);
            }

            if (StringUtils.isNotEmpty(category)) {
                properties.put("logCategory", category);
            }

            if (StringUtils.isNotEmpty(logString)) {
                properties.put("logMsg", logString);
            }
            getSensorsApi().track(LOGGER_EVENT, properties);
        } catch (Exception e) {
            // Printed rather than passed to logInfo, because logInfo would call sendLog again
            // along the same failing path.
            e.printStackTrace();
        }

    }

    public static void trackLogin(String phoneNo) {
        try {
            // Sets the phone number as the SDK login id for later events; an exception is logged,
            // not thrown.
            getSensorsApi().login(phoneNo);
        } catch (Exception e) {
            logInfo("", SENSORS_TAG, e.toString());
        }
    }

    /**
     * 下单按钮点击事件
     */
    public static void trackOrderClick(String button) {
        JSONObject properties = new JSONObject();
        try {
            // Always uses the order page id; button is put as given, without an empty check.
            properties.put("pageId", PageIds.PAGE_10023);
            properties.put("$element_content", button);
            getSensorsApi().track(APP_CLICK_EVENT, properties);
        } catch (JSONException e) {
            logInfo(null, SENSORS_TAG, e.toString());
        }
    }

    /**
     * 首页底部 Tab 点击事件
     */
    public static void trackTabClick(HomeTabModel tab) {
        JSONObject properties = new JSONObject();
        try {
            // Reads pageId and title straight from the tab; only a JSONException is caught here.
            properties.put("pageId", tab.pageId);
            properties.put("$element_content", tab.title);
            getSensorsApi().track(APP_CLICK_EVENT, properties);
        } catch (JSONException e) {
            logInfo(null, SENSORS_TAG, e.toString());
        }
    }

    public static void trackLogout() {
        try {
            getSensorsApi().logout();
        } catch (Exception e) {
            logInfo("", SENSORS_TAG, e.toString());
        }
    }

    /**
     * 首页广告点击
     *
     * @param adModel 广告信息实体类
     */
    public static void trackHomeAdClick(HomeCommonModel adModel) {
        // A null model sends nothing; numeric ids are added only when above 0.
        if (adModel == null) {
            return;
        }
        JSONObject properties = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(adModel.pageId)) {
                properties.put("pageId", adModel.pageId);
            }

            if (adModel.positionId > 0) {
                properties.put("adPositionId", adModel.positionId);
            }

            if (adModel.id > 0) {
                properties.put("adId", adModel.id);
            }

            if (StringUtils.isNotEmpty(adModel.title)) {
                properties.put("adTitle", adModel.title);
            }

            if (StringUtils.isNotEmpty(adModel.absoluteUrl)) {
                properties.put("adLink", adModel.absoluteUrl);
            }
            getSensorsApi().track(AD_CLICK_EVENT, properties);
        } catch (Exception e) {
            logInfo(null, SENSORS_TAG, e.toString());
        }
    }

    public static void trackAppEnd() {
        // No try block here, so any exception from the SDK reaches the caller.
        getSensorsApi().track("$AppEnd", new JSONObject());
    }

    /**
     * 车型弹层展示数据通道
     *
     * @param pageId     当前页面ID
     * @param layerId    当前弹层ID
     * @param layerTitle 弹层标题
     * @param layerMsg   弹层提示信息
     * @param layerClick 弹层关联点击区域ID
     */
    public static void trackLayerShowWithClick(String pageId, String layerId, String layerTitle, String layerMsg, String layerClick) {
        // Shown variant with a page and layer chosen by the caller; layerDisplay is 0.
        trackLayerView(pageId, layerId, layerTitle, layerMsg, 0, layerClick);
    }

    /**
     * 车型弹层取消弹出事件数据通道
     *
     * @param pageId     当前页面ID
     * @param layerId    当前弹层ID
     * @param layerTitle 弹层标题
     * @param layerMsg   弹层提示信息
     */
    public static void trackLayerHideWithClick(String pageId, String layerId, String layerTitle, String layerMsg) {
        // Hidden variant; layerDisplay is 1 and layerClick is left out.
        trackLayerView(pageId, layerId, layerTitle, layerMsg, 1, null);
    }

    public static void trackMoreBrandsClick() {
        JSONObject properties = new JSONObject();
        try {
            properties.put("pageId", PageIds.PAGE_10000);
            // Fixed element values describing the "more brands" entry on the home page.
            properties.put("$element_id", "openMoreBrand");
            properties.put("$element_content", "更多品牌");
            properties.put("$element_type", "homeMaintainItem");
            getSensorsApi().track(APP_CLICK_EVENT, properties);
        } catch (JSONException e) {
            logInfo(null, SENSORS_TAG, e.toString());
        }
    }

    public static void trackPhotographOrcClick(String id) {
        JSONObject properties = new JSONObject();
        try {
            // Sent under page 1003, with the caller's id as the element content.
            properties.put("pageId", PageIds.PAGE_1003);
            properties.put("$element_id", "photographOrc");
            properties.put("$element_content", id);
            properties.put("$element_type", "photographOrcItem");
            getSensorsApi().track(APP_CLICK_EVENT, properties);
        } catch (JSONException e) {
            logInfo(null, SENSORS_TAG, e.toString());
        }
    }

    public static void trackPageView(String pageId) {
        if (StringUtils.isNotEmpty(pageId)) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("pageId", pageId);
                // The screen name is empty, so the page is identified only by the pageId property;
                // an empty pageId sends nothing at all.
                getSensorsApi().trackViewScreen("", properties);
            } catch (Exception e) {
                logInfo(null, SENSORS_TAG, e.toString());
            }
        }
    }

    public static void trackCitySelected() {
        try {
            // Sent with no properties; the chosen city reaches events only through super
            // properties, once those are registered again.
            getSensorsApi().track(SELECT_CITY_EVENT);

        } catch (Exception e) {
            logInfo(null, SENSORS_TAG, e.toString());
        }
    }

    static void trackInstall() {
        try {
            JSONObject properties = new JSONObject();
            // Device IMEI, MAC address and the channel as $utm_source go with the install event
            // through the SDK's installation-tracking call.
            properties.put("deviceImei", DeviceUtil.getImei(BaseApplication.getInstance()));
            properties.put("deviceMac", DeviceUtil.getMacAddress());
            properties.put("$utm_source", AppUtils.getChannel());

            getSensorsApi().trackInstallation(APP_INSTALL_EVENT, properties);
        } catch (Exception e) {
            logInfo("", SENSORS_TAG, e.toString());
        }
    }

    /**
     * 页面分享事件
     *
     * @param pageId     分享页面ID
     * @param shareUrl   分享链接
     * @param shareTitle 分享标题
     * @param shareType  分享类型
     */
    public static void trackShare(String pageId, String shareUrl, String shareTitle, String shareType) {
        JSONObject properties = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(pageId)) {
                properties.put("pageId", pageId);
            }

            if (StringUtils.isNotEmpty(shareUrl)) {
                properties.put("shareUrl", shareUrl);
            }

            if (StringUtils.isNotEmpty(shareTitle)) {
                properties.put("shareTitle", shareTitle);
            }

            if (StringUtils.isNotEmpty(shareType)) {
                properties.put("shareType", shareType);
            }
            getSensorsApi().track(SHARE_EVENT, properties);
        } catch (Exception e) {
            logInfo(null, SENSORS_TAG, e.toString());
        }
    }

    public static void trackMaintainItemClick(HomeMaintainItem item) {
        if (item == null) {
            return;
        }
        JSONObject properties = new JSONObject();

        try {
            // Page and element type are fixed; content and id come from the item only when
            // non-empty.
            properties.put("pageId", PageIds.PAGE_10000);
            properties.put("$element_type", "homeMaintainItem");

            if (StringUtils.isNotEmpty(item.serviceName)) {
                properties.put("$element_content", item.serviceName);
            }

            if (StringUtils.isNotEmpty(item.eventName)) {
                properties.put("$element_id", item.eventName);
            }

            getSensorsApi().track(APP_CLICK_EVENT, properties);
        } catch (Exception e) {
            logInfo(null, SENSORS_TAG, e.toString());
        }
    }

    public static void trackSpecialCarClick(SpecialCarInfoBean item) {
        if (item == null) {
            return;
        }

        JSONObject properties = new JSONObject();

        try {
            properties.put("pageId", PageIds.PAGE_10000);
            properties.put("$element_type", "homeMaintainItem");

            // The title fills both $element_content and $element_id, so both are missing when the
            // title is empty.
            if (StringUtils.isNotEmpty(item.getTitle())) {
                properties.put("$element_content", item.getTitle());
            }

            if (StringUtils.isNotEmpty(item.getTitle())) {
                properties.put("$element_id", item.getTitle());
            }

            getSensorsApi().track(APP_CLICK_EVENT, properties);
        } catch (Exception e) {
            logInfo(null, SENSORS_TAG, e.toString());
        }
    }

    /**
     * 广告点击
     *
     * @param pageId  广告所在页面ID
     * @param adId    广告ID
     * @param adTitle 广告标题
     * @param adType  广告类型
     */
    public static void trackAdClick(String pageId, String adId, String adTitle, String adType) {
        // Same property rules as trackAdView, but sent as adClick.
        JSONObject properties = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(pageId)) {
                properties.put("pageId", pageId);
            }

            if (StringUtils.isNotEmpty(adId)) {
                properties.put("adId", adId);
            }

            if (StringUtils.isNotEmpty(adTitle)) {
                properties.put("adTitle", adTitle);
            }

            if (StringUtils.isNotEmpty(adType)) {
                properties.put("adType", adType);
            }
            getSensorsApi().track(AD_CLICK_EVENT, properties);
        } catch (Exception e) {
            logInfo(null, SENSORS_TAG, e.toString());
        }
    }
}

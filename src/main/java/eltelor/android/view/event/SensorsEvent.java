/*
 * Sends analytics events through one shared SensorsDataAPI instance, building each event's
 * properties as a JSONObject that includes an optional field only when it is non-empty or
 * positive. Super properties (platform, city, saved and current channel) are rebuilt from scratch
 * on each registerSuperProperties call, and saveCpId must run first for the saved channel to
 * appear in them. Most failures are passed to logInfo, but trackLog only sends error-level
 * entries, so those failures produce no event. Layer shown and click events share one builder and
 * differ only in layerDisplay and layerClick.
 */
package eltelor.android.view.event;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.util.DeviceUtil;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.HomeCommonModel;
import eltelor.android.view.utils.PrefsHelper;
import eltelor.android.view.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsEvent {

    /**
     * Used as the log category when a method here catches its own exception.
     */
    private static final String TAG = "SensorsEvent";

    private static final String EVENT_APP_INSTALL = "AppInstall";
    private static final String EVENT_SHARE = "share";
    private static final String EVENT_LOGGER = "logger";
    private static final String EVENT_SELECT_CITY = "selectCity";
    private static final String EVENT_AD_CLICK = "adClick";
    private static final String EVENT_LAYER_VIEW = "layerView";

    private static final String LEVEL_INFO = "info";
    private static final String LEVEL_ERROR = "error";

    private static final String PREF_CP_ID = "prefs_cp_id";

    /**
     * Created once, when the class is first initialized, and used by every method here.
     */
    private static final SensorsDataAPI sensorsDataAPI = SensorsDataAPI.sharedInstance(BaseApplication.getInstance());

    /**
     * Never instantiated; all members are static.
     */
    private SensorsEvent() {
    }

    /**
     * 存储应用市场的ID到本地
     */
    static void saveCpId() {

        // Overwrites any earlier saved value with the current channel, so orgCpId takes the
        // channel at the time of the latest call.
        PrefsHelper.putDefaultString(BaseApplication.getInstance(), PREF_CP_ID,

                AppUtils.getChannel());

        // Super properties read the saved id only when they are built, so they must be rebuilt
        // after saving.
        registerSuperProperties();

    }

    private static String getSavedCpId() {

        // Returns nothing usable until saveCpId has run, which makes orgCpId fall back to the
        // current channel.
        return PrefsHelper.getDefaultString(BaseApplication.getInstance(), PREF_CP_ID);

    }

    /**
     * 设置应用的公共属性
     */
    public static void registerSuperProperties() {

        try {

            // City values come from LCLocationManager when this runs, so a later city change needs
            // another call to show up.
            sensorsDataAPI.registerSuperProperties(buildSuperProperties());

        } catch (JSONException e) {

            // Info level, so trackLog sends nothing; the failure is silently dropped.
            logInfo(null, TAG, e.toString());

        }

    }

    private static JSONObject buildSuperProperties() throws JSONException {

        // 用来存放超级属性的JSONObject
        JSONObject superProperties = new JSONObject();

        // 平台类型
        superProperties.put("platformType", "Android");

        // 应用编码
        superProperties.put("appCode", "600");

        // 城市ID
        int placeId = LCLocationManager.getInstance().getCityId();

        // A city id of 0 or below leaves placeId out of the properties entirely.
        if (placeId > 0) {

            superProperties.put("placeId", placeId);

        }

        // 城市名称
        String placeName = LCLocationManager.getInstance().getUserCityName();

        if (StringUtils.isNotEmpty(placeName)) {

            superProperties.put("placeName", placeName);

        }

        // 本地保存的应用市场ID，没有时使用当前的
        String cpId = getSavedCpId();

        // Example: saved channel "a" and current channel "b" give orgCpId "a" and cpId "b"; with
        // nothing saved, both are "b".
        if (StringUtils.isNotEmpty(cpId)) {

            superProperties.put("orgCpId", cpId);

        } else {

            superProperties.put("orgCpId", AppUtils.getChannel());

        }

        // 当前的应用市场ID
        superProperties.put("cpId", AppUtils.getChannel());

        return superProperties;

    }

    /**
     * 应用安装事件
     */
    static void trackAppInstall() {
        // Any exception, including from the device lookups, skips the whole install event.
        try {
            JSONObject prop = new JSONObject();
            prop.put("deviceImei", DeviceUtil.getImei(BaseApplication.getInstance()));
            prop.put("deviceMac", DeviceUtil.getMacAddress());
            prop.put("$utm_source", AppUtils.getChannel());

            // Sent under the AppInstall name, with the channel also copied into $utm_source.
            sensorsDataAPI.trackInstallation(EVENT_APP_INSTALL, prop);

        } catch (Exception e) {

            logInfo("", TAG, e.toString());

        }
    }

    public static void login(String userId) {

        try {

            // Exceptions are swallowed and logged at info level, which is not sent.
            sensorsDataAPI.login(userId);

        } catch (Exception e) {

            logInfo("", TAG, e.toString());

        }

    }

    public static void logout() {

        try {

            sensorsDataAPI.logout();

        } catch (Exception e) {

            logInfo("", TAG, e.toString());

        }

    }

    /**
     * 页面浏览事件
     */
    public static void trackPageView(String pageId) {

        // A null or empty pageId sends no page view at all.
        if (StringUtils.isNotEmpty(pageId)) {

            JSONObject prop = new JSONObject();

            try {

                prop.put("pageId", pageId);

                // The screen name is passed as an empty string, so pageId is the only page
                // identifier in the event.
                sensorsDataAPI.trackViewScreen("", prop);

            } catch (JSONException e) {

                logInfo(null, TAG, e.toString());

            }

        }

    }

    /**
     * 应用退出
     */
    public static void trackAppEnd() {

        // 此处使用了神策定义的事件名称
        sensorsDataAPI.track("$AppEnd", new JSONObject());

    }

    /**
     * 选择城市事件
     */
    public static void trackSelectCity() {

        try {

            // Sent with no properties; super properties are the only data attached.
            sensorsDataAPI.track(EVENT_SELECT_CITY);

        } catch (Exception e) {

            logInfo(null, TAG, e.toString());

        }

    }

    /**
     * 分享事件
     */
    public static void trackShare(String pageId, String shareUrl, String shareTitle, String shareType) {

        // Each argument is added only when non-empty, and the event is still sent if all four are
        // empty.
        JSONObject prop = new JSONObject();

        try {

            if (StringUtils.isNotEmpty(pageId)) {

                prop.put("pageId", pageId);

            }

            if (StringUtils.isNotEmpty(shareUrl)) {

                prop.put("shareUrl", shareUrl);

            }

            if (StringUtils.isNotEmpty(shareTitle)) {

                prop.put("shareTitle", shareTitle);

            }

            if (StringUtils.isNotEmpty(shareType)) {

                prop.put("shareType", shareType);

            }

            sensorsDataAPI.track(EVENT_SHARE, prop);

        } catch (JSONException e) {

            logInfo(null, TAG, e.toString());

        }

    }

    /**
     * 信息日志事件
     */
    public static void logInfo(String pageId, String logCategory, String logMsg) {

        // Routed through trackLog, which drops info-level entries, so this call sends no event.
        trackLog(pageId, LEVEL_INFO, logCategory, logMsg);

    }

    /**
     * 错误日志事件
     */

    public static void trackError(String pageId, String logCategory, String logMsg) {

        // The only public path that actually sends a logger event.
        trackLog(pageId, LEVEL_ERROR, logCategory, logMsg);

    }

    // 只上报错误级别的日志
    private static void trackLog(String pageId, String logLevel, String logCategory, String logMsg) {

        // Callers here pass only the two level constants, so logLevel is never null, and only
        // LEVEL_ERROR continues.
        if (logLevel.equals(LEVEL_ERROR)) {

            JSONObject prop = new JSONObject();

            try {

                if (StringUtils.isNotEmpty(pageId)) {

                    prop.put("pageId", pageId);

                }

                // Always true once past the level check, so logLevel is always "error" in sent
                // events.
                if (StringUtils.isNotEmpty(logLevel)) {

                    prop.put("logLevel", logLevel);

                }

                if (StringUtils.isNotEmpty(logCategory)) {

                    prop.put("logCategory", logCategory);

                }

                if (StringUtils.isNotEmpty(logMsg)) {

                    prop.put("logMsg", logMsg);

                }

                sensorsDataAPI.track(EVENT_LOGGER, prop);

            } catch (JSONException e) {

                // Printed rather than passed to logInfo, so a failure here does not call back into
                // trackLog.
                e.printStackTrace();

            }

        }

    }

    /**
     * 广告点击事件
     */
    public static void trackAdClick(HomeCommonModel adInfo) {

        // A null adInfo throws on the first field access; the catch below then logs it at info
        // level, so no event is sent.
        JSONObject prop = new JSONObject();

        try {

            if (StringUtils.isNotEmpty(adInfo.pageId)) {

                prop.put("pageId", adInfo.pageId);

            }

            // Ids of 0 or below are treated as absent and left out.
            if (adInfo.positionId > 0) {

                prop.put("adPositionId", adInfo.positionId);

            }

            if (adInfo.id > 0) {

                prop.put("adId", adInfo.id);

            }

            if (StringUtils.isNotEmpty(adInfo.title)) {

                prop.put("adTitle", adInfo.title);

            }

            if (StringUtils.isNotEmpty(adInfo.absoluteUrl)) {

                prop.put("adLink", adInfo.absoluteUrl);

            }

            sensorsDataAPI.track(EVENT_AD_CLICK, prop);

        } catch (Exception e) {

            logInfo(null, TAG, e.toString());

        }

    }

    /**
     * 浮层展示事件（默认页面与浮层）
     */
    public static void trackLayerShown(String layerTitle) {

        // Uses fixed pageId "10000" and layerId "1111", with layerDisplay 1 marking a shown event.
        trackLayerView("10000", "1111", layerTitle, null, 1, null);

    }

    /**
     * 浮层点击事件（默认页面与浮层）
     */
    public static void trackLayerClick(String layerTitle, String layerClick) {

        // Same fixed ids, with layerDisplay 0 marking a click, plus the clicked item.
        trackLayerView("10000", "1111", layerTitle, null, 0, layerClick);

    }

    /**
     * 浮层展示事件
     */
    public static void trackLayerShown(String pageId, String layerId, String layerTitle) {

        trackLayerView(pageId, layerId, layerTitle, null, 1, null);

    }

    /**
     * 浮层点击事件
     */
    public static void trackLayerClick(String pageId, String layerId, String layerTitle, String layerClick) {

        trackLayerView(pageId, layerId, layerTitle, null, 0, layerClick);

    }

    /**
     * Every caller passes null for layerMessage, so that field is never added.
     */
    private static void trackLayerView(String pageId, String layerId, String layerTitle,

                                       String layerMessage, int layerDisplay,

                                       String layerClick) {

        JSONObject prop = new JSONObject();

        try {

            if (StringUtils.isNotEmpty(pageId)) {

                prop.put("pageId", pageId);

            }

            if (StringUtils.isNotEmpty(layerId)) {

                prop.put("layerId", layerId);

            }

            if (StringUtils.isNotEmpty(layerTitle)) {

                prop.put("layerTitle", layerTitle);

            }

            if (StringUtils.isNotEmpty(layerMessage)) {

                prop.put("layerMessage", layerMessage);

            }

            // Always present, unlike the optional fields: 1 from the shown methods and 0 from the
            // click methods.
            prop.put("layerDisplay", layerDisplay);

            if (StringUtils.isNotEmpty(layerClick)) {

                prop.put("layerClick", layerClick);

            }

            sensorsDataAPI.track(EVENT_LAYER_VIEW, prop);

        } catch (Exception e) {

            logInfo(null, TAG, e.toString());

        }

    }

}

/*
 * Holds two one-time startup steps with different scopes. The ads reset is guarded by a persisted
 * preference flag, so it runs once per installation's stored data. The location step is guarded by
 * a static field, so it runs once per process.
 */
package eltelor.android.view.bootstrap;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.utils.PrefsHelper;

/**
 * 一次性初始化逻辑
 */
public class StartupInitializer {

    private static boolean locationInitialized = false;

    private StartupInitializer() {
    }

    /**
     * 首次运行时清空广告URL缓存
     */
    public static void initAdsUrlsOnce() {
        // The class name serves as the preference key for the done flag, so clearing app data lets
        // the reset run again.
        boolean inited = PrefsHelper.getDefaultBoolean(BaseApplication.getInstance(),
                StartupInitializer.class.getName(), false);
        if (!inited) {
            PrefsHelper.putString2(BaseApplication.getInstance(),
                    "startAdsUrls",
                    "startAdsUrls", "");
            PrefsHelper.putDefaultBoolean(BaseApplication.getInstance(),
                    StartupInitializer.class.getName(), true);
        }
    }

    /**
     * 定位城市不是上海时，标记当前城市的isOpenMainType并保存
     */
    public static void initLocationOnce() {
        // The flag is set before the work, so later calls in this process return at once even if
        // the first call threw midway.
        if (locationInitialized) {
            return;
        }
        locationInitialized = true;

        String userCityName = LCLocationManager.getInstance().getUserCityName();
        if (!StringUtils.isEmpty(userCityName) && !"上海".equals(userCityName)) {
            CityInfo curCityInfo = LCLocationManager.getInstance().getCityInfo();
            curCityInfo.isOpenMainType = 1;
            LCLocationManager.getInstance().saveCity(curCityInfo);
        }
    }

}

/*
 * Runs one-time startup adjustments. The city flag update is guarded by a static flag, so it runs
 * once per process. The reset of the start ads URL preference is guarded by a stored flag, so it
 * runs once per install.
 */
package eltelor.android.view.update;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.util.StringUtil;
import eltelor.android.view.model.CityInfo;
import eltelor.android.view.utils.LCBSharePreference;

public class UpdateInstrument {
    private static boolean initialized = false;

    private UpdateInstrument() {
    }

    public static void initCityInfo() {
        if (initialized) {
            return;
        }

        initialized = true;
        String lastCity = LCLocationManager.getInstance().getCityName();
        // Any non-empty city other than 上海 gets isOpenMainType set to 1, and the changed CityInfo
        // is saved back.
        if (!StringUtil.isEmpty(lastCity) && !"上海".equals(lastCity)) {
            CityInfo cityInfo = LCLocationManager.getInstance().getCityInfo();
            cityInfo.isOpenMainType = 1;
            LCLocationManager.getInstance().setCityInfo(cityInfo);
        }
    }

    public static void initStartAdsPrefs() {
        if (!LCBSharePreference.getBoolean(BaseApplication.getInstance(),
                UpdateInstrument.class.getName(), false)) {
            LCBSharePreference.putStringInFile(BaseApplication.getInstance(), "startAdsUrls",
                    "startAdsUrls", "");
            LCBSharePreference.putBoolean(BaseApplication.getInstance(),
                    UpdateInstrument.class.getName(), true);
        }
    }

}

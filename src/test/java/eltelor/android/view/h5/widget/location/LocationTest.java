package eltelor.android.view.h5.widget.location;

import android.location.Location;

import com.baidu.location.BDLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.model.CityInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void chosenCityIsSavedAndReadBackWithShanghaiAsDefault() {
        LCLocationManager manager = LCLocationManager.getInstance();
        assertEquals(LCLocationManager.DEFAULT_CITY_NAME, manager.getCityNamePref()); // nothing located yet
        manager.setDefaultCityShanghai();
        assertEquals("上海", manager.getCityInfo().name);
        assertEquals(10201, manager.getCityIdPref());

        CityInfo beijing = new CityInfo();
        beijing.name = "北京";
        beijing.code = 10101;
        beijing.drive = 2;
        beijing.capital = "B";
        beijing.isOpenMainType = 0;
        manager.saveCity(beijing);
        CityInfo read = manager.getCityInfo();
        assertEquals("北京", read.name);
        assertEquals(10101, read.code);
        assertEquals(2, read.drive);
        assertEquals("B", read.capital);
        assertEquals(false, manager.isMainTypeOpen());
    }

    @Test
    public void baiduLocatingWithoutAFixReportsFailureToTheCallbacks() {
        final List<String> heard = new ArrayList<>();
        LCLocationManager.LocationCallback callback = new LCLocationManager.LocationCallback() {
            public void onSuccess(JSONObject data) { heard.add("success"); }
            public void onFailure() { heard.add("failure"); }
            public void onLocation(Location location) { heard.add("location"); }
        };
        LCLocationManager.getInstance().addSuccessCallback(callback);
        LCLocationManager.getInstance().addOneShotCallback(callback);
        LCLocationManager.getInstance().startLocating(false);
        ShadowLooper.idleMainLooper();
        assertEquals("[failure]", heard.toString());

        // the one-shot callback was removed: a second attempt is not heard
        LCLocationManager.getInstance().startLocating(false);
        ShadowLooper.idleMainLooper();
        assertEquals("[failure]", heard.toString());
    }

    @Test
    public void baiduReportsBecomeLocationsOnlyForRealFixes() {
        BDLocation gps = new BDLocation();
        gps.setLocType(BDLocation.TypeGpsLocation);
        gps.setTime("2026-3-5 08:15:30");
        Location location = LCLocationManager.convertLocation(gps);
        assertNotNull(location);
        assertEquals(location.getTime(), new LCLBSManager().convertBaiduLocation(gps).getTime());
        assertEquals(new java.util.GregorianCalendar(2026, 2, 5, 8, 15, 30).getTimeInMillis(), location.getTime());

        for (int failed : new int[]{BDLocation.TypeCriteriaException, BDLocation.TypeNetWorkException, 167}) {
            gps.setLocType(failed);
            assertNull(LCLocationManager.convertLocation(gps));
            assertNull(new LCLBSManager().convertBaiduLocation(gps));
        }
    }
}

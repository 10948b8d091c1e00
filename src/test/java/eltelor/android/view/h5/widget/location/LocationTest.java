/*
 * Checks the shared location manager in three ways. A chosen city is stored and read back, with
 * the Shanghai default used before any city is saved. A page's map.coordinate request sent through
 * the WebView's JavaScript bridge is answered with the result of the next locating, and only once.
 * Baidu location reports become Android Location objects only for fix types, not for error types.
 */
package eltelor.android.view.h5.widget.location;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.webkit.WebView;

import com.baidu.location.BDLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.plugin.H5Plugin;
import eltelor.android.view.model.CityInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void chosenCityIsSavedAndReadBackWithShanghaiAsDefault() {
        LCLocationManager manager = LCLocationManager.getInstance();
        // The first assertion expects the manager to have no saved city, so it reports the default
        // city name.
        assertEquals(LCLocationManager.DEFAULT_CITY_NAME, manager.getCityNamePref()); // nothing located yet
        // The default is written through the same store that getCityInfo and getCityIdPref read,
        // so both the name and the id reflect it.
        manager.setDefaultCityShanghai();
        assertEquals("上海", manager.getCityInfo().name);
        assertEquals(10201, manager.getCityIdPref());

        CityInfo beijing = new CityInfo();
        beijing.name = "北京";
        beijing.code = 10101;
        beijing.drive = 2;
        beijing.capital = "B";
        beijing.isOpenMainType = 0;
        // saveCity replaces the stored city, and each field set above is expected to read back
        // unchanged.
        manager.saveCity(beijing);
        CityInfo read = manager.getCityInfo();
        assertEquals("北京", read.name);
        assertEquals(10101, read.code);
        assertEquals(2, read.drive);
        assertEquals("B", read.capital);
        // An isOpenMainType of 0 is read back by isMainTypeOpen as false.
        assertEquals(false, manager.isMainTypeOpen());
    }

    @Test
    public void mapCoordinateFromAPageHearsTheNextLocatingResultOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the page starts, so location access is allowed when the
        // page's request arrives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, NewWebViewActivity.class).putExtra("lcb_extra_load_url", "https://m.carshop.example/shops");
        NewWebViewActivity page = Robolectric.buildActivity(NewWebViewActivity.class, intent).setup().get();
        // Idling lets the activity build its fragment and web view before they are read.
        ShadowLooper.idleMainLooper();
        WebView webView = page.currentFragment.webView;
        ((H5Plugin.MessageReceiver) shadowOf(webView).getJavascriptInterface(H5Plugin.INTERFACE))
                .onMessages("[{\"handlerName\":\"map.coordinate\",\"data\":{},\"callbackId\":\"cb_where\"}]");
        ShadowLooper.idleMainLooper();
        // the Baidu locator gets no fix here: the page hears the failure
        String answer = shadowOf(webView).getLastLoadedUrl();
        // The answer reaches the page as a loaded URL that holds a JavaScript string, so the
        // quotes around state and fail appear backslash-escaped.
        assertTrue(answer, answer.contains("cb_where") && answer.contains("\\\"state\\\":\\\"fail\\\""));

        // once: a later locating is not answered to the page again
        webView.loadUrl("about:blank");
        // A new locating run gives the earlier request a second result; the page should not hear
        // it.
        LCLocationManager.getInstance().startLocating(false);
        ShadowLooper.idleMainLooper();
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void baiduReportsBecomeLocationsOnlyForRealFixes() {
        BDLocation gps = new BDLocation();
        gps.setLocType(BDLocation.TypeGpsLocation);
        gps.setTime("2026-3-5 08:15:30");
        // For a GPS fix type, the conversion builds a Location whose time is parsed from the Baidu
        // time string.
        Location location = LCLocationManager.convertLocation(gps);
        assertNotNull(location);
        // Both converters must parse the same time string into the same milliseconds.
        assertEquals(location.getTime(), new LCLBSManager().convertBaiduLocation(gps).getTime());
        // GregorianCalendar months start at 0, so 2 here matches the month 3 in the time string;
        // both values use the default time zone.
        assertEquals(new java.util.GregorianCalendar(2026, 2, 5, 8, 15, 30).getTimeInMillis(), location.getTime());

        // The same report is reused with only its type changed; each of these types must give null
        // from both converters.
        for (int failed : new int[]{BDLocation.TypeCriteriaException, BDLocation.TypeNetWorkException, 167}) {
            gps.setLocType(failed);
            assertNull(LCLocationManager.convertLocation(gps));
            assertNull(new LCLBSManager().convertBaiduLocation(gps));
        }
    }
}

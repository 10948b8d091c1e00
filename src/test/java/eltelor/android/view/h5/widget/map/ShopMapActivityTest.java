/*
 * Drives the route button of the shop detail map screen. Tapping it with no recent fix makes the
 * screen locate the phone. It then either starts the Baidu Map app with a route from that fix to
 * the shop, or shows a toast when no map app is installed. A shared helper enables GPS, grants
 * permission, starts the screen, taps the button and delivers a GPS fix. Each test then checks
 * what happened after the fix.
 */
package eltelor.android.view.h5.widget.map;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import eltelor.android.view.R;
import eltelor.android.view.h5.util.ServerClock;
import eltelor.android.view.utils.CoordinateConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopMapActivityTest {

    @Test
    public void routeButtonLocatesThePhoneThenOpensBaiduMapTowardsTheShop() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        baidu.versionName = "16.5.0";
        // Installing a package under this name makes the package manager report the map app as
        // present.
        shadowOf(app.getPackageManager()).installPackage(baidu);
        ActivityController<LCServicsShopInfoDetailMapActivity> controller = routeFromAFreshFix();
        LCServicsShopInfoDetailMapActivity map = controller.get();

        // The helper asserted that nothing had started before the fix, so this intent comes from
        // the route after the fix.
        Intent route = shadowOf(map).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", route.getPackage());
        // The converter takes longitude then latitude and returns them in that order, so bd[1] is
        // latitude and comes first in the latlng text.
        double[] bd = CoordinateConverter.gcj02ToBd09(121.4737, 31.2304);
        assertEquals("latlng:" + bd[1] + "," + bd[0] + "|name:当前位置", route.getData().getQueryParameter("origin"));
        // The shop's own coordinates lead the destination; only that prefix is checked.
        assertTrue(route.getData().getQueryParameter("destination").startsWith("latlng:31.098049,121.423138"));

        map.findViewById(R.id.lc_map_cancel_button).performClick();
        assertTrue(map.isFinishing());
        // The rest of the lifecycle is run so the screen releases what it registered.
        controller.pause().stop().destroy();
    }

    @Test
    public void routeWithNoMapAppTellsTheUserOnTheMapScreen() {
        LCServicsShopInfoDetailMapActivity map = routeFromAFreshFix().get();
        // With no map app installed, no activity starts and the user is told with a toast instead.
        assertNull(shadowOf(map).getNextStartedActivity());
        // The toast uses a custom view, so its text is read from the toast_message view.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
        assertEquals(map.getString(R.string.no_map_tip), toast.getText().toString());
    }

    /** Opens the shop map, taps 路线 (no recent fix yet: it locates first) and gives the phone a GPS fix. */
    private static ActivityController<LCServicsShopInfoDetailMapActivity> routeFromAFreshFix() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled for the screen to receive updates from it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        ActivityController<LCServicsShopInfoDetailMapActivity> controller =
                Robolectric.buildActivity(LCServicsShopInfoDetailMapActivity.class, new Intent(app, LCServicsShopInfoDetailMapActivity.class)).setup();
        LCServicsShopInfoDetailMapActivity map = controller.get();
        // There is no fix yet, so the tap starts locating instead of a route.
        map.findViewById(R.id.lc_route_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(map).getNextStartedActivity()); // the route starts at this screen's fix

        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLongitude(121.4737);
        gps.setLatitude(31.2304);
        gps.setAccuracy(8f);
        // The fix time comes from ServerClock, so by the app's clock the fix is current.
        gps.setTime(ServerClock.getCurrentCalendar().getTimeInMillis());
        // The simulated fix goes to the listeners the screen registered; idling delivers it and
        // lets the route proceed.
        shadowOf(locationManager).simulateLocation(gps);
        ShadowLooper.idleMainLooper();
        return controller;
    }
}

/*
 * Opens NewWebViewActivity with a fixed current location and installs fake map apps through the
 * shadow package manager. It then sends map.navigatorWithType through the WebView's JavaScript
 * interface, as the page would. Each test checks the started activity's package and route URI, and
 * reads the callback state from the last URL loaded into the WebView. The destination holds one
 * point per coordinate type, and the assertions show which one each app gets: type 0 (BD-09) for
 * com.baidu.BaiduMap, and type 1 (GCJ-02) for com.autonavi.minimap.
 */
package eltelor.android.view.utils;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import eltelor.android.view.R;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.plugin.H5Plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JS action map.navigatorWithType: a route from the current location in the Baidu or AMap app. */
@RunWith(RobolectricTestRunner.class)
public class MapNavigatorTest {

    /**
     * Both route tests derive their expected origin from these values: com.autonavi.minimap
     * receives them unchanged, and com.baidu.BaiduMap receives them after gcj02ToBd09.
     */
    private static final double GCJ_LNG = 121.4737, GCJ_LAT = 31.2304; // where the phone is (Mars coordinates)

    private NewWebViewActivity page;
    private WebView webView;

    @Before
    public void openPageAtAKnownPlace() {
        Location here = new Location("baidu");
        here.setLongitude(GCJ_LNG);
        here.setLatitude(GCJ_LAT);
        LCLocationManager.getInstance().updateLocation(here);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWebViewActivity.class);
        intent.putExtra("lcb_extra_load_url", "https://m.carshop.example/shop/42");
        page = Robolectric.buildActivity(NewWebViewActivity.class, intent).setup().get();
        // Runs work the activity posted during setup before the test looks up the WebView.
        ShadowLooper.idleMainLooper();
        webView = (WebView) page.findViewById(R.id.h5_webview);
    }

    /**
     * Only the package name and version are set, and the version is what decides whether the
     * com.autonavi.minimap route is allowed.
     */
    private static void install(String packageName, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The page sends the shop in Baidu (type 0) and in Mars (type 1) coordinates. */
    private String navigateToShop() throws Exception {
        // The two points differ on purpose, so each app's URI shows which coordinate type it was
        // given.
        JSONArray destination = new JSONArray()
                .put(new JSONObject().put("type", 0).put("longitude", "121.4300").put("latitude", "31.1040"))
                .put(new JSONObject().put("type", 1).put("longitude", "121.4234").put("latitude", "31.0980"));
        // Each message needs a handlerName, data and callbackId, and onMessages takes them wrapped
        // in a JSON array.
        JSONObject message = new JSONObject().put("handlerName", "map.navigatorWithType")
                .put("data", new JSONObject().put("destination", destination)).put("callbackId", "nav1");
        ((H5Plugin.MessageReceiver) shadowOf(webView).getJavascriptInterface(H5Plugin.INTERFACE))
                .onMessages(new JSONArray().put(message).toString());
        // The answer reaches the page as a loaded JavaScript URL, so the looper must run before
        // the last loaded URL holds it.
        ShadowLooper.idleMainLooper();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * First checks that the URL answers callback nav1. It then looks for the state field as it
     * appears escaped inside that URL's JavaScript string, and anything other than success counts
     * as fail.
     */
    private static String state(String js) {
        assertTrue(js, js.contains("nav1"));
        return js.contains("\\\"state\\\":\\\"success\\\"") ? "success" : "fail";
    }

    @Test
    public void baiduMapGetsARouteFromTheCurrentPlaceInBaiduCoordinates() throws Exception {
        install("com.baidu.BaiduMap", "16.5.0");
        String js = navigateToShop();

        Intent route = shadowOf(page).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", route.getPackage());
        Uri uri = route.getData();
        assertEquals("bdapp", uri.getScheme());
        double[] bd = CoordinateConverter.gcj02ToBd09(GCJ_LNG, GCJ_LAT);
        // com.baidu.BaiduMap takes latitude before longitude. The destination is passed as the
        // page's own strings, so "31.1040" keeps its trailing zero.
        assertEquals("latlng:" + bd[1] + "," + bd[0] + "|name:当前位置", uri.getQueryParameter("origin"));
        assertEquals("latlng:31.1040,121.4300|name:终点", uri.getQueryParameter("destination"));
        assertEquals("bd09ll", uri.getQueryParameter("coord_type"));
        assertEquals("success", state(js));
    }

    @Test
    public void amapGetsARouteInMarsCoordinatesOnlyFromARecentEnoughVersion() throws Exception {
        install("com.autonavi.minimap", "10.60.0");
        String js = navigateToShop();

        Intent route = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertEquals("com.autonavi.minimap", route.getPackage());
        Uri uri = route.getData();
        assertEquals("androidamap://route", uri.getScheme() + "://" + uri.getHost());
        // The start point arrives unconverted, as String.valueOf of the doubles.
        assertEquals(String.valueOf(GCJ_LAT), uri.getQueryParameter("slat"));
        assertEquals(String.valueOf(GCJ_LNG), uri.getQueryParameter("slon"));
        assertEquals("31.0980", uri.getQueryParameter("dlat"));
        assertEquals("121.4234", uri.getQueryParameter("dlon"));
        assertEquals("success", state(js));

        // Installing the same package again replaces version 10.60.0 with 4.1.0.
        install("com.autonavi.minimap", "4.1.0"); // older than the route interface (4.1.3)
        js = navigateToShop();
        // The earlier route intent was already taken by getNextStartedActivity, so null here means
        // nothing new was started.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("fail", state(js));
    }

    @Test
    public void withoutAMapAppThePageHearsFailure() throws Exception {
        // No map package is installed in this test.
        String js = navigateToShop();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("fail", state(js));
    }
}

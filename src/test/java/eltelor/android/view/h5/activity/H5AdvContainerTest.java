/*
 * Opens H5AdvContainer with a load URL and checks three things: the shown fragment is marked as an
 * ad page, its WebView loaded that URL, and exactly one o_advertise call carrying the URL reached
 * the host adapter. The adapter is swapped in through reflection on H5AdapterManager's static
 * field, so those calls can be recorded.
 */
package eltelor.android.view.h5.activity;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad container: opened by an intent naming the ad page, it shows that page and reports it as an ad. */
@RunWith(RobolectricTestRunner.class)
public class H5AdvContainerTest {

    @Test
    public void adContainerShowsItsPageAndReportsItAsAnAdvertisement() throws Exception {
        final List<Object[]> jsCalls = new ArrayList<>();
        // the host app's adapter, where the page's o_advertise report ends up
        Field adapter = H5AdapterManager.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        // The field is static, so null is the target object; the subclass keeps
        // DefaultH5AdapterImpl's behaviour except that each JS call is appended to jsCalls.
        adapter.set(null, new DefaultH5AdapterImpl() {
            @Override
            public void onJsCall(String method, Object data) {
                jsCalls.add(new Object[]{method, data});
            }
        });
        String url = "https://m.carshop.example/activity/spring";
        H5AdvContainer container = Robolectric.buildActivity(H5AdvContainer.class,
                new Intent(RuntimeEnvironment.getApplication(), H5AdvContainer.class).putExtra("lcb_extra_load_url", url)).setup().get();
        // setup() runs create, start and resume; idling the main looper then runs the work the
        // container posted, which the asserts below depend on.
        ShadowLooper.idleMainLooper();

        H5AdvFragment page = (H5AdvFragment) container.getSupportFragmentManager().findFragmentByTag(H5AdvFragment.CLASS_NAME);
        assertTrue(page.isAdvPage);
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(1, jsCalls.size());
        assertEquals("o_advertise", jsCalls.get(0)[0]);
        assertEquals(url, ((Map<?, ?>) jsCalls.get(0)[1]).get("url"));
    }
}

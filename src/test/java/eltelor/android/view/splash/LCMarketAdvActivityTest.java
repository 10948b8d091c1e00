/*
 * Drives LCMarketAdvActivity against the backend started by BackendRule. The first test seeds the
 * eltelorAdvUrl preferences with an earlier image URL and checks that advImage loads it. It then
 * waits until the backend's answer overwrites firstadvurl and tagerAdvUrl, advances the clock
 * three seconds, and expects MainActivity to start while the screen finishes. The second test
 * presses the first button and checks that the click and the timer together start one activity.
 */
package eltelor.android.view.splash;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import eltelor.android.view.AppSession;
import eltelor.android.view.BackendRule;
import eltelor.android.view.R;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.utils.PrefsHelper;

import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market ad screen: shows the ad stored last time, asks the backend for the next one and moves on after 3 s. */
@RunWith(RobolectricTestRunner.class)
public class LCMarketAdvActivityTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void showsTheStoredAdStoresTheCitysNextAdAndMovesOnToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(app, "prefs_soa_url", backend.gatewayUrl());
        // The file name and keys have to match the ones the activity reads and writes; tagerAdvUrl
        // is used as spelled.
        SharedPreferences ads = app.getSharedPreferences("eltelorAdvUrl", Context.MODE_PRIVATE);
        ads.edit().putString("firstadvurl", "https://img.autoservice.example/adv/last.png").apply();

        LCMarketAdvActivity screen = Robolectric.buildActivity(LCMarketAdvActivity.class,
                new Intent(app, LCMarketAdvActivity.class)).setup().get();
        // Runs the posted work, so the image request for the stored URL is made.
        ShadowLooper.idleMainLooper();
        // The loader records the URI it is fetching for the view; only its start is compared.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(screen.advImage).startsWith("https://img.autoservice.example/adv/last.png"));

        // idleUntil keeps idling until the condition holds. The expected value is built from the
        // backend's host URL, so it can only come from the new answer.
        idleUntil(() -> ads.getString("firstadvurl", "").equals(backend.hostUrl() + "images/adv.png"));
        assertEquals("https://m.autoservice.example/webapp/activity/spring", ads.getString("tagerAdvUrl", ""));

        // Three seconds of looper time lets the delayed move to the main screen run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAdsFirstButtonOpensTheMainScreenOnce() {
        LCMarketAdvActivity screen = Robolectric.buildActivity(LCMarketAdvActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LCMarketAdvActivity.class)).setup().get();
        screen.findViewById(R.id.first_button).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The click's Intent carries the push-URL extra; reading it removes it from the queue.
        assertTrue(shadowOf(screen).getNextStartedActivity().hasExtra("lcb_extra_push_url"));
        // After the timer has also run, no second Intent is waiting, so the screen moves on only
        // once.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}

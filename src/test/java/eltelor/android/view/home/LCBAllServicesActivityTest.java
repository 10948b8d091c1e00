/*
 * Drives the all-services screen against the backend held by BackendRule. Debug mode, the gateway
 * preference and Fresco are all set before setup() builds the activity. The main looper is then
 * pumped until the modules list has a row. The test checks the single service group with its two
 * grid entries and the laid-out icon. Finally it taps the first entry and reads the intent that
 * was started.
 */
package eltelor.android.view.home;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.R;
import eltelor.android.view.h5.activity.NewWebViewActivity;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All services: the backend's service groups shown as a grid of entries with their icons; a tap routes the entry's URL. */
@RunWith(RobolectricTestRunner.class)
public class LCBAllServicesActivityTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void showsTheServiceGroupsAndATapOpensTheService() {
        // the service icons are SimpleDraweeViews: Fresco is initialised by React Native's FrescoModule on a device,
        // which cannot run here, and by nothing in the app's own code
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // Debug mode, together with the prefs_soa_url preference on the next line, points the
        // app's requests at the rule's gateway URL.
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        LCBAllServicesActivity activity = Robolectric.buildActivity(LCBAllServicesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LCBAllServicesActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.modulesList);
        // Waits at most 50 rounds for the list to fill. In each round, poll blocks up to 200 ms
        // for a message on the paused main looper, and idle() then runs what is due. If the
        // adapter is still empty after about 10 s, the count assertion below fails.
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // There is one adapter row per service group, and this screen is expected to hold exactly
        // one.
        assertEquals(1, list.getAdapter().getCount());
        // getView builds a fresh row with a throwaway FrameLayout parent, so the group's title and
        // grid can be read without waiting for the list's own layout pass.
        View group = list.getAdapter().getView(0, null, new FrameLayout(activity));
        assertEquals("养车服务", ((TextView) group.findViewById(R.id.categoryText)).getText().toString());
        ViewGroup grid = (ViewGroup) group.findViewById(R.id.serviceList);
        assertEquals(2, grid.getChildCount());
        // Unlike the detached row from getView, list.getChildAt(0) is the row the ListView
        // actually laid out, so only it can show a measured width and a shown state.
        View icon = list.getChildAt(0).findViewById(R.id.model_image); // the entry's icon, from the backend's images
        assertTrue(icon.isShown() && icon.getWidth() > 0);

        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // NewWebViewActivity.launch is debounced
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped entry's URL arrives as the lcb_extra_load_url extra; for this entry it is a
        // local file URL.
        assertEquals("file://local/maintain/index.html", opened.getStringExtra("lcb_extra_load_url"));
    }
}

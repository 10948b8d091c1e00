package eltelor.android.view.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.home.fragments.LC4SServiceFragment;
import eltelor.android.view.home.fragments.LCHomeFragment;
import eltelor.android.view.home.fragments.LCNewsFragment;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The bottom tab bar of the main screen: a tap on a tab shows that tab's fragment (4S shops, news, home). */
@RunWith(RobolectricTestRunner.class)
public class HomeTabControllerTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void tappingATabShowsItsFragment() throws InterruptedException {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        // the home tab's SimpleDraweeViews need Fresco, which only React Native's FrescoModule initialises on a device
        Fresco.initialize(RuntimeEnvironment.getApplication());
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_rn_url", backend.hostUrl());
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof LCHomeFragment);

        tab(main, "home tab 4s shop").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof LC4SServiceFragment);

        tab(main, "home tab hot news").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof LCNewsFragment);

        tab(main, "home tab home").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof LCHomeFragment);
    }

    /** the tab view (LCBTabView) whose title is the given text */
    private static View tab(MainActivity main, String title) throws InterruptedException {
        Thread.sleep(250); // the tab bar ignores a tap within 200 ms (wall clock) of the last one
        View text = find(main.getWindow().getDecorView(), title);
        assertNotNull(title, text);
        View view = text;
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertNotNull(view);
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package eltelor.android.view.home;

import android.content.Intent;
import android.content.res.Configuration;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import eltelor.android.view.BackendRule;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.h5.activity.MainActivityJobTest;
import eltelor.android.view.utils.PrefsHelper;

import static eltelor.android.view.home.HomeDataManagerTest.popupAd;
import static eltelor.android.view.home.HomeTabControllerTest.pointAppAtBackend;
import static eltelor.android.view.home.HomeTabControllerTest.tab;
import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The home's dialogs: the score dialog a user sees after a minute on the home is not shown at a later start; the popup
 * ad open while the phone turns shows again on the turned screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogControllerTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** Each test here is a fresh start of the app. */
    @After
    public void forgetSingletons() throws Exception {
        MainActivityJobTest.forgetSingletons();
    }

    @Test
    public void scoreDialogShownOnceIsNotShownAtTheNextStart() throws Exception {
        pointAppAtBackend(backend);
        MainActivity first = backToHomeAfterAMinute();
        // The first start must show the score dialog, or the absence checked at the next start
        // would prove nothing.
        assertNotNull(first.getSupportFragmentManager().findFragmentByTag("tag_score"));

        // the next start of the app: a new process, so new singletons
        MainActivityJobTest.forgetSingletons();
        MainActivity next = backToHomeAfterAMinute();
        // Prefs are not cleared between the two starts of one test, so what the first start wrote
        // there is what keeps the dialog away here.
        assertNull(next.getSupportFragmentManager().findFragmentByTag("tag_score"));
    }

    @Test
    public void popupAdOpenWhileThePhoneTurnsStaysOpenOnTheTurnedScreen() throws Exception {
        pointAppAtBackend(backend);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        // The popup ad comes from the backend asynchronously; turning the phone before it is open
        // would test nothing.
        idleUntil(() -> popupAd(main.get()) != null);

        Configuration turned = new Configuration(main.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After this, main.get() is read again, so the check runs on the screen the controller
        // holds now, not the one captured before the turn.
        main.configurationChange(turned);
        // Lets the turned screen restore its fragments and show the dialog before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(popupAd(main.get()).getDialog().isShowing()); // the old screen's dialog closed without a crash, the new one shows it
    }

    /** Starts the main screen, leaves the home tab and comes back to it a minute after entering it. */
    private static MainActivity backToHomeAfterAMinute() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Lets the start settle before the enter time is written below, so nothing queued by the
        // start runs after that write.
        ShadowLooper.idleMainLooper();
        // 120000 ms puts the entry two minutes back, past the minute the score dialog waits for,
        // with margin for the time the setup takes.
        PrefsHelper.putDefaultLong(RuntimeEnvironment.getApplication(), "prefs_enter_home_time", System.currentTimeMillis() - 120000);
        // Leaving home and tapping it again is what counts as coming back; the order matters, the
        // other tab first.
        for (String title : new String[]{"4S店", "首页"}) {
            tab(main, title).performClick();
            ShadowLooper.idleMainLooper();
        }
        return main;
    }
}

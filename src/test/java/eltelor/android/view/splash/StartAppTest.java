package eltelor.android.view.splash;

import android.app.Activity;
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

import java.io.File;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.TestApplication;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.reactnative.core.ReactNativeManager;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher, with the backend stand-in running, and prints what the screen shows:
 * mvn test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /**
     * One backend serves every request the app makes during the class.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void launcherLeadsThroughTheSplashAdToTheMainScreen() throws InterruptedException {
        // the home tab's SimpleDraweeViews need Fresco; on a device React Native's FrescoModule initialises it when the
        // React instance starts, which needs the native bridge: nothing in the app's own code does it, so the test does
        Fresco.initialize(RuntimeEnvironment.getApplication());
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        // prefs_rn_url sends the React Native bundle requests to the backend host.
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_rn_url", backend.hostUrl());
        // the news host is reached through the JVM's HTTP proxy setting, which BackendRule points at the stand-in

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Using the package manager's launch intent starts the app the way the launcher would.
        Activity splash = Robolectric.buildActivity(LCSplashActivity.class, launcher).setup().get();
        Intent adScreen = shadowOf(splash).getNextStartedActivity();
        // no start ad cached yet: the Pangle splash screen comes next
        assertEquals(TTAdsActivity.class.getName(), adScreen.getComponent().getClassName());

        Activity ads = Robolectric.buildActivity(TTAdsActivity.class, adScreen).setup().get();
        // The ad screen starts the main screen only after posted work has run.
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(ads).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        // A current fragment shows that the tab content was set up.
        assertNotNull(mainActivity.getCurrentFragment());
        System.out.println("Screen of " + mainActivity.getClass().getSimpleName() + ":");
        print(mainActivity.getWindow().getDecorView(), "  ");

        // the bundled modules unzip (ASSET_UNZIP_SUCCESS), the base bundle is copied out and React Native's context starts
        for (int i = 0; i < 100 && TestApplication.uncaught.isEmpty(); i++) {
            // Up to 100 rounds of 100 ms, about 10 s. The loop ends early once the first uncaught
            // error is recorded, because the bridge failing ends the start-up.
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // The base bundle is copied out before the bridge fails, so the file must already exist.
        assertTrue(new File(CacheDirectory.getBundleRootPath(), "Base/index.js").isFile());
        assertTrue(ReactNativeManager.getReactInstanceManager().hasStartedCreatingInitialContext());
        // The bridge errors are printed only; nothing asserts on them.
        System.out.println("React Native bridge stops at: " + TestApplication.uncaught);
    }

    /**
     * Prints each visible non-empty TextView. Hidden views are skipped together with their
     * children, and every depth uses the same indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

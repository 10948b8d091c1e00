/*
 * Exercises StatusBarModule against real activities. A hand-built ReactApplicationContext is given
 * the activity through onHostResume, so the module has a current activity to act on. The first
 * test reads the status-bar height constant in dp and toggles FLAG_FULLSCREEN through
 * setBarHidden. The second sets a colour while MainActivity's RN tab is shown, switches tabs away
 * and back, and checks the tint view was recoloured. The module's window changes run on the main
 * looper, which the test idles after each call.
 */
package eltelor.android.view.reactnative.modules;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.reactnative.activities.ReactActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The xhdpi qualifier below fixes density at 2, which is what turns the pixel height into the dp
 * value checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class StatusBarModuleTest {

    /**
     * The RN screen starts the JS bridge on a background thread; on the JVM that thread dies loading
     * libreactnativejni.so, and the app's CrashHandler would end the JVM when no earlier handler stands.
     */
    static final List<Throwable> bridgeThreadErrors = new CopyOnWriteArrayList<>();

    static {
        // The static block runs when the class is initialised, before either test builds a React
        // screen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> bridgeThreadErrors.add(e));
    }

    @Test
    public void statusBarHeightReachesJsInDpAndSetBarHiddenHidesItOnTheRnScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ReactActivity page = Robolectric.buildActivity(ReactActivity.class,
                new Intent(app, ReactActivity.class).putExtra("lcb_extra_load_url", "lrn://page/10022")).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(app);
        // Makes the page the context's current activity; without it the module has no window to
        // change.
        context.onHostResume(page);
        StatusBarModule module = new StatusBarModule(context);

        // xhdpi: the 24dp status bar is 48px; JS lays out in dp
        assertEquals(24.0, (Double) module.getConstants().get("statusBarHeight"), 0.01);

        // Clearing first shows that the flag is absent while shown, so the next step proves hiding
        // sets it.
        module.setBarHidden(0, false);
        // The window change only lands once the main looper runs the posted work.
        ShadowLooper.idleMainLooper();
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        module.setBarHidden(0, true);
        ShadowLooper.idleMainLooper();
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void barColourSetByTheRnTabIsAppliedWhenTheTabIsShownAgain() {
        Application app = RuntimeEnvironment.getApplication();
        Fresco.initialize(app); // the home tab's SimpleDraweeViews
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.goToPage2("10022"); // the "my" tab: lrn://page/10022
        // Lets the tab switch finish, so the RN tab is current when the colour is set.
        ShadowLooper.idleMainLooper();
        ReactApplicationContext context = new ReactApplicationContext(app);
        context.onHostResume(main);
        // #FF0000 is the same value as Color.RED, which the final check compares against.
        new StatusBarModule(context).setBarStyle(0, "#FF0000");

        // Leaving for another tab and coming back makes the RN tab show again, so the check sees
        // the stored colour being re-applied, not the first call.
        main.goToPage2("10000");
        main.goToPage2("10022");
        ShadowLooper.idleMainLooper();
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        Drawable bar = decor.getChildAt(decor.getChildCount() - 1).getBackground(); // the tint view SystemBarTint adds
        // Puts the drawable's text in the failure message so a wrong type or colour shows.
        assertTrue(String.valueOf(bar), bar instanceof ColorDrawable && ((ColorDrawable) bar).getColor() == Color.RED);
    }
}

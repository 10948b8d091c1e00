package eltelor.android.view.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import eltelor.android.view.R;
import eltelor.android.view.h5.activity.MainActivity;
import eltelor.android.view.home.fragments.LC4SServiceFragment;
import eltelor.android.view.home.fragments.LCCommentFragment;
import eltelor.android.view.home.fragments.LCHomeFragment;
import eltelor.android.view.home.fragments.LCNewsFragment;
import eltelor.android.view.utils.PrefsHelper;

import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The bottom tab bar of the main screen: the backend's tabs (showcase 183) replace the defaults; a tap shows that tab's page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabControllerTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void backendTabsWithTheirIconsReplaceTheDefaultsAndEachShowsItsPage() throws InterruptedException {
        pointAppAtBackend(backend);
        // the news tab's cache of the last refresh: one article of each layout (one picture, large picture, three pictures)
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_article_cache", "["
                + "{\"id\":1,\"title\":\"保养小知识\",\"preview_type\":0,\"preview_img\":\"\"},"
                + "{\"id\":2,\"title\":\"新车到店\",\"preview_type\":1,\"preview_large_img\":\"\"},"
                + "{\"id\":3,\"title\":\"车展图集\",\"preview_type\":2,\"preview_list_img\":[\"\",\"\",\"\"]}]");
        // Stamped now, so this cache counts as the latest refresh and its three articles are what
        // the news tab should show.
        PrefsHelper.putDefaultLong(RuntimeEnvironment.getApplication(), "prefs_article_last_refresh_time", System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        // The message names the fragment actually shown when the check fails.
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof LCHomeFragment);

        // the home tab asks for the tab bar; once its icons are downloaded the bar shows the backend's tabs, icons included
        idleUntil(() -> find(main.getWindow().getDecorView(), "口碑") != null);
        // The icon sits beside the title under the same parent, so it is looked up from the
        // title's parent.
        ImageView icon = ((View) find(main.getWindow().getDecorView(), "口碑").getParent()).findViewById(R.id.tab_icon);
        // Icons are downloaded asynchronously; a null drawable means the download has not
        // finished.
        idleUntil(() -> icon.getDrawable() != null);
        View tabBar = main.findViewById(R.id.tabLayout);
        // The row holding the tabs is the clickable tab's parent; it must be as wide as the bar.
        assertEquals(tabBar.getWidth(), ((View) clickable(find(tabBar, "口碑")).getParent()).getWidth()); // the tabs share the bar

        // tab() sleeps before finding the view, so consecutive taps here stay outside the tab
        // bar's 200 ms window.
        tab(main, "4S店").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof LC4SServiceFragment);

        tab(main, "头条").performClick();
        // Waits for the three-picture article, the last of the cached three, so all three layouts
        // have been built.
        idleUntil(() -> find(main.getWindow().getDecorView(), "车展图集") != null);
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof LCNewsFragment);
        assertNotNull(find(main.getWindow().getDecorView(), "保养小知识"));
        assertNotNull(find(main.getWindow().getDecorView(), "新车到店"));

        tab(main, "口碑").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof LCCommentFragment);

        tab(main, "首页").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(main.getCurrentFragment()), main.getCurrentFragment() instanceof LCHomeFragment);
    }

    /**
     * Readies the main screen's start here and points the app at the backend stand-in by its debug settings: the home
     * tab's SimpleDraweeViews need Fresco, which only React Native's FrescoModule initialises on a device.
     */
    public static void pointAppAtBackend(BackendRule backend) {
        // Must run before any layout with a SimpleDraweeView is inflated; inflating one without
        // Fresco initialised fails.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // The debug flag is what makes the app read the URLs set below.
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_rn_url", backend.hostUrl());
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_base_url", backend.hostUrl());
    }

    /** the tab view (LCBTabView) whose title is the given text */
    public static View tab(MainActivity main, String title) throws InterruptedException {
        // 250 ms leaves 50 ms of margin over the 200 ms window.
        Thread.sleep(250); // the tab bar ignores a tap within 200 ms (wall clock) of the last one
        // Searches the whole window depth-first; the first TextView with this exact text wins, so
        // a same-titled view found earlier would be returned instead of the tab.
        View text = find(main.getWindow().getDecorView(), title);
        assertNotNull(title, text);
        return clickable(text);
    }

    /** the view that takes a tap on the given one: itself or the nearest parent with a click listener */
    public static View clickable(View view) {
        // Walks up until a view has a click listener; stops with null past the root.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        // Fails here instead of handing a null to the caller when nothing above takes taps.
        assertNotNull(view);
        return view;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one exactly; null when
     * none matches. The text must not be null.
     */
    public static View find(View view, String text) {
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

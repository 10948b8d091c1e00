/*
 * Checks how ReactActivity turns an lrn URL into a ReactFragment. The static launcher builds the
 * Intent, the activity takes the page number as the module name, and the URL query, the car-info
 * JSON fields and the callback name are merged into one initialProperties bundle. The second test
 * covers parseUriParams on its own: query values come back percent-decoded, and a URL without a
 * query, an opaque URI or null each give an empty Bundle rather than null.
 */
package eltelor.android.view.reactnative.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import eltelor.android.view.R;
import eltelor.android.view.h5.activity.loading.LoadingView;
import eltelor.android.view.reactnative.fragments.ReactFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReactActivityTest {

    /**
     * The RN screen starts the JS bridge on a background thread; on the JVM that thread dies loading
     * libreactnativejni.so, and the app's CrashHandler would end the JVM when no earlier handler stands.
     */
    static final java.util.List<Throwable> bridgeThreadErrors = new java.util.concurrent.CopyOnWriteArrayList<>();

    static {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> bridgeThreadErrors.add(e));
    }

    @Test
    public void lrnPageOpensReactFragmentWithItsModuleAndPropertiesAndShowsErrorWhenTheBundleCannotLoad() {
        Application app = RuntimeEnvironment.getApplication();

        ReactActivity.launchWithCarInfo(app, "lrn://page/10022?orderId=7&from=push", "{\"carId\":\"88\"}",
                "{\"title\":\"订单\"}", "onOrderBack");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ReactActivity.class.getName(), intent.getComponent().getClassName());
        // The launch comes from the Application context, so FLAG_ACTIVITY_NEW_TASK is required:
        // Android refuses a non-activity start without it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ReactActivity activity = Robolectric.buildActivity(ReactActivity.class, intent).setup().get();
        ReactFragment fragment = activity.reactFragment;
        assertSame(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.react_fragment_container));
        assertEquals("10022", activity.loadUrl);
        assertEquals("10022", fragment.getModuleName());
        Bundle props = fragment.getArguments().getBundle("initialProperties");
        assertEquals("7", props.getString("orderId"));
        assertEquals("push", props.getString("from"));
        // The JSON's carId is flattened into the same bundle as the query parameters, next to the
        // callback stored under "callback".
        assertEquals("88", props.getString("carId"));
        assertEquals("onOrderBack", props.getString("callback"));
        // The navigation-bar JSON is handed over as the raw string, not parsed.
        assertEquals("{\"title\":\"订单\"}", fragment.getArguments().getString("navigateBarSetting"));
        assertFalse(fragment.commentView.isShown()); // no comment bar until a page asks for one

        // the JS bridge cannot start on the JVM: the loading view turns to its error view once the wait is over
        LoadingView loading = fragment.loadingView;
        // Every error collected so far must be the failed native load. If the bridge thread has
        // not died yet, the list is empty and the loop passes.
        for (Throwable e : bridgeThreadErrors) {
            assertTrue(String.valueOf(e), e instanceof UnsatisfiedLinkError);
        }
        // Moves the main looper clock ten seconds on, so any delayed timeout posted by the loading
        // view runs now.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.GONE, fragment.reactRootView.getVisibility());
        // The test takes the loading view's last child to be its error view.
        assertEquals(View.VISIBLE, loading.getChildAt(loading.getChildCount() - 1).getVisibility());
    }

    @Test
    public void parseUriParamsTakesTheQueryOfHierarchicalUrlsOnly() {
        // The name value is percent-escaped UTF-8, and the assertions below expect it decoded.
        Bundle params = ReactActivity.parseUriParams("lrn://page/12001?myCarId=5&name=%E8%BD%A6");
        assertEquals("5", params.getString("myCarId"));
        assertEquals("车", params.getString("name"));
        assertTrue(ReactActivity.parseUriParams("lrn://page/12001").isEmpty());
        // A mailto URI is opaque, and Android's Uri will not look up query parameters on it, so
        // the parser has to give an empty Bundle instead.
        assertTrue(ReactActivity.parseUriParams("mailto:a@b.c?x=1").isEmpty());
        assertTrue(ReactActivity.parseUriParams(null).isEmpty());
    }
}

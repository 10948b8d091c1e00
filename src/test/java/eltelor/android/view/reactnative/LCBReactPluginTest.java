/*
 * Opens a React Native page under Robolectric, then calls LCBReactPlugin.callNativeApi with the
 * same map and promise the JS side would pass. A known action is checked through the Intent it
 * starts: each map entry arrives as an extra of the same name, and the promise is left unanswered.
 * An unknown action is checked through the exception it throws and through nothing being started.
 * The started Intent is read from this activity's shadow, so the test expects the plugin to start
 * it from the resumed ReactActivity.
 */
package eltelor.android.view.reactnative;

import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.reactnative.activities.ReactActivity;
import eltelor.android.view.reactnative.widgets.dkvideoplayer.new_video.VideoPlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LCBReactPluginTest {
    /**
     * The RN screen starts the JS bridge on a background thread; on the JVM that thread dies loading
     * libreactnativejni.so, and the app's CrashHandler would end the JVM when no earlier handler stands.
     */
    static final java.util.List<Throwable> bridgeThreadErrors = new java.util.concurrent.CopyOnWriteArrayList<>();

    static {
        // A static block runs once, when the class is initialised, so the handler is in place
        // before any test builds the activity. The default handler is JVM-wide: it also catches
        // errors from any later thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> bridgeThreadErrors.add(e));
    }

    /** What the RN side hands to the bridge: records what the native side answers. */
    static class RecordingPromise implements Promise {
        /**
         * Each answer is kept as one string, in call order, so a test can compare what was settled
         * as plain text.
         */
        final List<String> answers = new ArrayList<>();
        public void resolve(Object value) { answers.add("resolve " + value); }
        public void reject(String code, String message) { answers.add("reject " + code + " " + message); }
        /**
         * Only the code is recorded here; the Throwable's message is dropped.
         */
        public void reject(String code, Throwable e) { answers.add("reject " + code); }
        public void reject(String code, String message, Throwable e) { answers.add("reject " + code + " " + message); }
        public void reject(String message) { answers.add("reject " + message); }
        public void reject(Throwable reason) { answers.add("reject " + reason); }
    }

    @Test
    public void playVideoActionReachesItsHandlerAndUnknownActionIsRejected() {
        Application app = RuntimeEnvironment.getApplication();
        // The activity needs a load URL in this extra to set up. This test never checks which page
        // it is.
        Intent page = new Intent(app, ReactActivity.class).putExtra("lcb_extra_load_url", "lrn://page/19999");
        // setup() runs create, start and resume, so this activity is the current one when the
        // plugin call comes in.
        ReactActivity activity = Robolectric.buildActivity(ReactActivity.class, page).setup().get();

        JavaOnlyMap params = JavaOnlyMap.of("videoURL", "http://video.example/a.mp4", "thumbURL", "http://video.example/a.jpg",
                "autoPlay", true, "isVideos", true, "title", "保养小课堂", "id", "42");
        RecordingPromise promise = new RecordingPromise();
        // The call runs on the test thread, and the next lines assume the video screen has been
        // started by the time it returns.
        LCBReactPlugin.callNativeApi("app.playVideo", params, promise);

        // getNextStartedActivity removes the Intent it returns, so the final null check only sees
        // activities started after this point.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://video.example/a.mp4", video.getStringExtra("videoURL"));
        assertEquals("http://video.example/a.jpg", video.getStringExtra("thumbURL"));
        assertTrue(video.getBooleanExtra("autoPlay", false));
        assertTrue(video.getBooleanExtra("isVideos", false));
        assertEquals("保养小课堂", video.getStringExtra("title"));
        assertEquals("42", video.getStringExtra("id"));
        // playVideo answers through the started screen alone: neither resolve nor reject is
        // called.
        assertTrue(promise.answers.isEmpty());

        try {
            LCBReactPlugin.callNativeApi("app.noSuchAction", params, promise);
            fail("an action nobody registered must be refused");
        } catch (RuntimeException e) {
            // The message must name the refused action. Passing it as the assertion text shows
            // what it said if it does not.
            assertTrue(e.getMessage(), e.getMessage().contains("app.noSuchAction"));
        }
        // The refused call must not queue a screen of its own.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

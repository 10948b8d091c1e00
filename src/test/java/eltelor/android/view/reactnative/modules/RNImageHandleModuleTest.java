/*
 * Calls RNImageHandleModule.uploadImage directly with the maps RN would pass, then reads how each
 * call settles its promise. The checks follow the module's order. A missing base64string is
 * refused first, then a missing user token, and both answers must already be there when the call
 * returns, since they are read with a plain poll. Once a token is stored, the module asks the
 * backend started by BackendRule for an upload token, and that refusal arrives later, so it is
 * polled with a timeout.
 */
package eltelor.android.view.reactnative.modules;

import android.app.Application;
import android.util.Base64;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RNImageHandleModuleTest {

    /**
     * As a ClassRule, the backend is started once around every test in the class.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** The promise RN hands to uploadImage: records how it is settled. */
    static class RecordingPromise implements Promise {
        /**
         * ArrayBlockingQueue.add throws once five answers are waiting. Each answer is polled right
         * away, so at most one is held at a time.
         */
        final BlockingQueue<String> answers = new ArrayBlockingQueue<>(5);
        public void resolve(Object value) { answers.add("resolve " + value); }
        /**
         * Code and message are joined with ": ", the exact form the assertions compare.
         */
        public void reject(String code, String message) { answers.add(code + ": " + message); }
        public void reject(String code, Throwable e) { answers.add(code); }
        public void reject(String code, String message, Throwable e) { answers.add(code + ": " + message); }
        public void reject(String message) { answers.add(message); }
        public void reject(Throwable reason) { answers.add(String.valueOf(reason)); }
    }

    /**
     * A payload that passes the base64string check; bucketType is given as a number, the other
     * uploadInfo fields as strings.
     */
    private static JavaOnlyMap image() {
        return JavaOnlyMap.of("base64string", Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT),
                "uploadInfo", JavaOnlyMap.of("uploadType", "1", "identity", "front", "bucketType", 2));
    }

    @Test
    public void uploadAsksTheBackendForATokenOnlyWithASessionAndFailsWhenTheSessionIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSession.isDebug = true;
        // Stores the backend's gateway URL under prefs_soa_url, alongside the debug flag set
        // above, for the module's request.
        PrefsHelper.putDefaultString(app, "prefs_soa_url", backend.gatewayUrl());
        RNImageHandleModule module = new RNImageHandleModule(new ReactApplicationContext(app));

        RecordingPromise promise = new RecordingPromise();
        // Has uploadInfo but no base64string, so the first check refuses it.
        module.uploadImage(JavaOnlyMap.of("uploadInfo", JavaOnlyMap.of("uploadType", "1", "identity", "front")), promise);
        assertEquals("UPLOAD_IMAGE_ERROR: base64string is null", promise.answers.poll());

        module.uploadImage(image(), promise);
        // No user token is stored yet, so the module stops before any network call.
        assertEquals("UPLOAD_IMAGE_ERROR: userToken is null", promise.answers.poll());

        // a token the backend does not know: img_upload/getUploadToken answers 904 and no upload starts
        PrefsHelper.putDefaultString(app, "prefs_user_token", "expired-token");
        // Ten seconds bounds the wait for the background request to reject; poll returns null on
        // timeout, and the assertion then fails.
        module.uploadImage(image(), promise);
        assertEquals("UPLOAD_IMAGE_ERROR: upload failed", promise.answers.poll(10, TimeUnit.SECONDS));
    }
}

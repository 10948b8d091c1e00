/*
 * Runs the ID-card OCR with no licence and checks that it fails with the exception1 message and
 * recognises no fields. The first test goes through IdCardScanner.recogFile on a photo file; the
 * second through the React Native module's scanRecog, one camera frame at a time. Before each test
 * the OCR service's bind is wired to the real RecogService binder, and both tests idle the main
 * looper so the service connection can be delivered.
 */
package eltelor.android.view.idcard;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import eltelor.android.view.R;
import eltelor.android.view.h5.widget.caraccident.new_photograph.IdCardScanner;
import eltelor.android.view.imagepicker.GlobalImageHandler;
import eltelor.android.view.reactnative.modules.RNORCModule;
import kernal.idcard.android.RecogService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IdCardScannerTest {

    /**
     * Under Robolectric a bindService call is not answered on its own; registering the component
     * and the binder from a set-up RecogService makes a bind with this intent reach
     * onServiceConnected.
     */
    @Before
    public void ocrServiceBindsAsOnADevice() {
        Application app = RuntimeEnvironment.getApplication();
        // the OCR service answers the bind the way the device would: with its own binder
        Intent bind = new Intent(app, RecogService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, RecogService.class),
                Robolectric.setupService(RecogService.class).onBind(bind));
    }

    @Test
    public void recognisingAPhotoWithoutALicenceEndsInTheNotAuthorisedMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "id-card.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A four-byte file is enough here: the licence check fails, so recognition is not
            // expected to return fields.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }

        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<String> failure = new AtomicReference<>();
        final AtomicReference<JSONObject> fields = new AtomicReference<>();
        // The answer arrives on another thread or a later looper turn, so it is collected through
        // the latch and the two references.
        IdCardScanner.getInstance().recogFile(Uri.fromFile(photo).toString(), 2, new GlobalImageHandler.RecognizeCallback() {
            @Override
            public void onSuccess(String message) { // the scanner reports a failure here
                // compareAndSet keeps the first failure message if more than one arrives.
                failure.compareAndSet(null, message);
                answered.countDown();
            }

            @Override
            public void onError(JSONObject recognised) { // and the recognised fields here
                fields.set(recognised);
                answered.countDown();
            }
        }, null);
        // Up to 200 waits of 25 ms, about 5 s, with the main looper idled between them so the
        // service connection can run.
        for (int i = 0; i < 200 && !answered.await(25, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper(); // delivers onServiceConnected
        }

        assertEquals(null, fields.get());
        String notAuthorised = app.getString(R.string.exception1);
        assertTrue(failure.get(), failure.get() != null && failure.get().startsWith(notAuthorised));
        // After the exception1 text only a minus sign and digits may follow, as in the "-10601"
        // ending the second test expects.
        assertTrue(failure.get().substring(notAuthorised.length()).matches("-\\d+"));
        // The scanner is a singleton; releasing it keeps its bound state out of the next test.
        IdCardScanner.getInstance().release();
    }

    @Test
    public void scanningFramesWithoutALicenceRejectsTheScanWithTheNotAuthorisedMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The module gets a bare ReactApplicationContext; the promise stands in for the JS side.
        RNORCModule module = new RNORCModule(new ReactApplicationContext(app));
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        // The proxy records each promise call as the method name and its first argument, e.g.
        // "reject <message>", in a queue the test can poll.
        Promise promise = (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class[]{Promise.class},
                (proxy, method, args) -> answers.add(method.getName() + " " + args[0]));

        // RN hands the camera's frames one by one; the first binds the OCR service
        String frame = Base64.encodeToString(new byte[640 * 480 * 3 / 2], Base64.NO_WRAP);
        String answer = null;
        // At most 100 frames, each followed by a wait of up to 50 ms and a main-looper idle that
        // can deliver the service connection; the loop stops at the first answer.
        for (int i = 0; i < 100 && answer == null; i++) {
            // Frame and preview sizes are 640×480; the frame holds 640·480·3/2 = 460800 zero
            // bytes.
            module.scanRecog(frame, 2, 0, 0, 0, 0, 640, 480, 640, 480, promise);
            answer = answers.poll(50, TimeUnit.MILLISECONDS);
            ShadowLooper.idleMainLooper();
        }
        // The answer must be a rejection whose text is exception1 followed by "-10601".
        assertEquals("reject " + app.getString(R.string.exception1) + "-10601", answer);
    }
}

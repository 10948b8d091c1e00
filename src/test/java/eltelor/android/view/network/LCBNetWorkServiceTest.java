/*
 * Starts LCBNetWorkService through Robolectric from the intents it handles and checks the files it
 * writes to the trace directory. The helper start builds, creates and starts the service. The
 * tests then reach its private executor and traceThread by reflection to wait for its background
 * work. @After destroys any service a test started. A separate test runs PingRunner against the
 * loopback address and compares its result with the progress lines it reported.
 */
package eltelor.android.view.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.HandlerThread;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import eltelor.android.view.AppSession;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.network.ping.PingListener;
import eltelor.android.view.network.ping.PingRunner;
import eltelor.android.view.utils.FileUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network trace service, started by its intents, and the ping runner it uses. */
@RunWith(RobolectricTestRunner.class)
public class LCBNetWorkServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This stays null in a test that never starts the service, which is why stopService checks it
     * before calling destroy.
     */
    private ServiceController<LCBNetWorkService> controller;

    @After
    public void stopService() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private LCBNetWorkService start(Intent intent) {
        AppSession.isDebug = true;
        // startCommand is called with flags 0 and startId 1.
        controller = Robolectric.buildService(LCBNetWorkService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    /**
     * shutdown lets the queued writes finish while refusing new ones, and awaitTermination blocks
     * until they are done. The file can therefore be read right after this helper returns.
     */
    private static void awaitWriters(LCBNetWorkService service) throws InterruptedException {
        ExecutorService executor = ReflectionHelpers.getField(service, "executor");
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
    }

    @Test
    public void h5ErrorIntentIsSavedAsAnAjaxTrace() throws Exception {
        Intent intent = new Intent(app, LCBNetWorkService.class)
                .setAction(LCBNetWorkService.ACTION_H5_ERROR_MESSAGE)
                .putExtra(LCBNetWorkService.EXTRA_ERROR_TIME, 1700000000000L)
                .putExtra(LCBNetWorkService.EXTRA_AJAX_URL, "http://127.0.0.1/gateway/mkt/getServiceList")
                .putExtra(LCBNetWorkService.EXTRA_ERROR_MSG, "timeout");

        awaitWriters(start(intent));

        // The trace file is named after the error time with the .ajax suffix, and it holds the
        // URL, the time and the message on three lines.
        File trace = new File(CacheDirectory.getTraceDir(), "1700000000000.ajax");
        assertEquals("http://127.0.0.1/gateway/mkt/getServiceList\n1700000000000\ntimeout", FileUtils.readFile(trace));
    }

    @Test
    public void diagnoseStartsTheServiceAndATraceWaitsForTheNetworkBeforeItIsSentAndRemoved() {
        LCBNetWorkService.startTraceService();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LCBNetWorkService.class.getName(), started.getComponent().getClassName());
        assertEquals(LCBNetWorkService.ACTION_NETWORK_TRACE, started.getAction());

        File trace = new File(CacheDirectory.getTraceDir(), "1.txt");
        // The trace is written before the service starts, so the service's first pass on the trace
        // looper finds it.
        FileUtils.writeFile(trace, "ping www.qq.com\n4 packets transmitted, 4 received");
        LCBNetWorkService service = start(started);
        HandlerThread traceThread = ReflectionHelpers.getField(service, "traceThread");
        ShadowLooper traceLooper = shadowOf(traceThread.getLooper());
        // Running the queued work on the trace looper before any connectivity broadcast must leave
        // the file in place.
        traceLooper.idle();
        assertTrue("offline: the trace is kept", trace.exists());

        // The broadcast is delivered on the main looper. The trace looper's clock is then advanced
        // two seconds so that its delayed work can run and the file can be removed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        traceLooper.idleFor(Duration.ofSeconds(2));
        assertFalse("online: the trace is sent and removed", trace.exists());
    }

    @Test
    public void pingRunnerKeepsOnlyTheSummaryLinesOfEachHost() throws Exception {
        final List<String> progress = Collections.synchronizedList(new ArrayList<String>());
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // onProgress is called from the runner's thread, which is why the progress list is
        // synchronized. onResult stores the text and releases the latch.
        PingRunner runner = new PingRunner(new PingListener() {
            @Override
            public void onResult(String text) {
                result[0] = text;
                done.countDown();
            }

            @Override
            public void onProgress(String line) {
                progress.add(line);
            }
        });
        // With showDetail false, the result is expected to be the "ping host" header followed only
        // by the progress lines that contain packet, min/avg/max or failed. The loop below
        // rebuilds exactly that from the collected progress and compares the two. A real ping runs
        // here, which is why the wait allows 30 seconds.
        runner.setShowDetail(false);
        runner.start(new String[]{"127.0.0.1"});

        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertNotNull(result[0]);
        assertTrue(result[0], result[0].startsWith("ping 127.0.0.1\n"));
        StringBuilder summary = new StringBuilder("ping 127.0.0.1\n");
        for (String line : progress) {
            if (line.contains("packet") || line.contains("min/avg/max") || line.contains("failed")) {
                summary.append(line).append("\n");
            }
        }
        assertEquals(summary.toString(), result[0]);
    }
}

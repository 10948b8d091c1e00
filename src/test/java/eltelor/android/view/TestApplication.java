package eltelor.android.view;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import eltelor.android.view.base.BaseApplication;

/**
 * The app as the tests start it (robolectric.properties names it): BaseApplication, on a host given what every
 * Android app has and the JVM lacks: a native library folder, which React Native's SoLoader reads, and a default
 * handler for uncaught exceptions, to which the app's CrashHandler hands on (with none it ends the process).
 * Start-up starts React Native's context; on the JVM its bridge thread dies loading libreactnativejni.so, and
 * that error lands in {@link #uncaught}.
 */
public class TestApplication extends BaseApplication implements TestLifecycleApplication {

    /**
     * Filled from whatever thread dies with an uncaught exception. Copy-on-write, so tests can
     * read it while other threads add to it.
     */
    public static final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        // Set before super.onCreate, so start-up already finds the folder.
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        // Also installed before super.onCreate, so the CrashHandler that start-up sets up finds a
        // handler to hand on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * After a test Robolectric drops the preference writes still pending. A Sensors SDK thread (they outlive the test)
     * caught inside a write would then wait for it forever, holding the SDK's lock that the next test's start-up needs:
     * let those threads finish writing first (at most five seconds).
     */
    @Override
    public void afterTest(Method method) {
        // Polls every 10 ms. After five seconds the next test goes ahead even if a write is still
        // running.
        for (long end = System.currentTimeMillis() + 5000; sensorsWriting() && System.currentTimeMillis() < end; ) {
            LockSupport.parkNanos(10_000_000L);
        }
    }

    private static boolean sensorsWriting() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // Only threads named with the "SA." prefix count. A SharedPreferencesImpl frame
            // anywhere in the stack means a write is in progress.
            if (thread.getKey().getName().startsWith("SA.")) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("android.app.SharedPreferencesImpl")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

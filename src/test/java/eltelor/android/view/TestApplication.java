package eltelor.android.view;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import eltelor.android.view.base.BaseApplication;

/**
 * The app as the tests start it (robolectric.properties names it): BaseApplication, on a host given what every
 * Android app has and the JVM lacks: a native library folder, which React Native's SoLoader reads, and a default
 * handler for uncaught exceptions, to which the app's CrashHandler hands on (with none it ends the process).
 * Start-up starts React Native's context; on the JVM its bridge thread dies loading libreactnativejni.so, and
 * that error lands in {@link #uncaught}.
 */
public class TestApplication extends BaseApplication {

    public static final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        super.onCreate();
    }
}

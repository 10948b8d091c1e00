package eltelor.android.view;

import android.content.Context;

import com.facebook.react.common.JavascriptException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import eltelor.android.view.bootstrap.ModuleUpdateManager;
import eltelor.android.view.constants.AppConstants;
import eltelor.android.view.utils.FileUtils;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Thread.UncaughtExceptionHandler previous;
    private final List<Throwable> passedOn = new ArrayList<>();

    @Before
    public void installOverARecordingHandler() {
        AppSession.isDebug = true;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        CrashHandler.getInstance().install();
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        AppSession.isDebug = BuildConfigValues.DEBUG_FLAG;
    }

    /** The start-up module update (ModuleUpdateManager.startAsync) clears files/react on its own thread. */
    private static void awaitStartupModuleUpdate() throws InterruptedException {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(ModuleUpdateManager.class.getName())) {
                    thread.getKey().join(10_000);
                    break;
                }
            }
        }
    }

    @Test
    public void uncaughtExceptionIsLoggedAndPassedOnAndASecondCrashWithinTheHourClearsTheCaches() throws Exception {
        awaitStartupModuleUpdate();
        AppSession.clientId = "crash-client";
        File crashDir = new File(AppConstants.ROOT_DIR, "crash");
        FileUtils.deleteFile(crashDir);
        RuntimeException crash = new IllegalStateException("boom at checkout");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(1, passedOn.size());
        assertSame(crash, passedOn.get(0));
        File[] logs = crashDir.listFiles();
        assertNotNull(logs);
        assertEquals(1, logs.length);
        String log = FileUtils.readFile(logs[0]);
        assertTrue(log, log.contains("boom at checkout"));
        assertTrue(log, log.contains("UserClientId : crash-client"));
        assertTrue(PrefsHelper.getDefaultLong(app, "prefs_first_crash_time", 0) > 0);

        File cachedImage = new File(app.getCacheDir(), "ad.jpg");
        File note = new File(app.getFilesDir(), "notes.txt");
        File bundle = new File(app.getFilesDir(), "react/Base/index.js");
        FileUtils.writeFile(cachedImage, "jpg");
        FileUtils.writeFile(note, "note");
        FileUtils.writeFile(bundle, "bundle");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertEquals(2, passedOn.size());
        assertFalse(cachedImage.exists());
        assertFalse(note.exists());
        assertTrue("the RN bundles survive a crash loop", bundle.exists());
    }

    @Test
    public void javascriptErrorsAreCountedAsBundleReloadsUpToThree() {
        CrashHandler handler = CrashHandler.getInstance();
        // from the fourth on, a forced bundle update replaces the reload
        for (int count = handler.getCrashCount(); count < 3; count++) {
            handler.handleException(new JavascriptException("TypeError: undefined is not an object"));
            assertEquals(count + 1, handler.getCrashCount());
        }
        assertEquals(3, handler.getCrashCount());
    }
}

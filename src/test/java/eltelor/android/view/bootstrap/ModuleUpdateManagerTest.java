package eltelor.android.view.bootstrap;


import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.model.LCBModuleInfo;
import eltelor.android.view.update.interfaces.IModuleUpdateListener;
import eltelor.android.view.update.interfaces.IModuleUpdateListener.StatusType;
import eltelor.android.view.update.interfaces.IModuleUpdateListener.UpdateStatus;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Hybrid and RN module updates, as the app's start-up (ModuleUpdateManager.startAsync) runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleUpdateManagerTest.PointedApp.class)
public class ModuleUpdateManagerTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();
    /**
     * Statuses in the order each updater reports them. Static because the listener is added in the
     * app's onCreate, before any test instance exists.
     */
    private static final BlockingQueue<UpdateStatus> hybrid = new LinkedBlockingQueue<>();
    private static final BlockingQueue<UpdateStatus> react = new LinkedBlockingQueue<>();

    /** The app, pointed at the backend stand-in (debug setting) before its start-up runs. */
    public static class PointedApp extends BaseApplication {
        @Override
        public void onCreate() {
            // This app replaces TestApplication, so it has to give itself the native library
            // folder too.
            getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
            // Debug on, so start-up reads the URL set below instead of the built-in one.
            AppSession.isDebug = true;
            PrefsHelper.putDefaultString(this, "prefs_rn_url", backend.hostUrl());
            IModuleUpdateListener listener = new IModuleUpdateListener() {
                @Override
                public void onUpdateStatus(UpdateStatus status, StatusType type, List<LCBModuleInfo> list) {
                    (type == StatusType.Hybrid ? hybrid : react).add(status);
                }
            };
            // Registered before super.onCreate: start-up begins the update check, and its first
            // statuses would otherwise be missed.
            HybridUpdater.getInstance().addUpdateListener(listener);
            ReactUpdater.getInstance().addUpdateListener(listener);
            super.onCreate();
        }
    }

    /** Waits for the end of an online check: UPDATE_* (update finished) or NO_UPDATE*. */
    private static UpdateStatus awaitCheck(BlockingQueue<UpdateStatus> statuses, long seconds, String end) throws InterruptedException {
        // Skips intermediate statuses. Returns the first status whose name starts with end, or
        // null if nothing arrives within the given seconds. An empty end matches any status.
        while (true) {
            UpdateStatus status = statuses.poll(seconds, TimeUnit.SECONDS);
            if (status == null || status.name().startsWith(end)) {
                return status;
            }
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startUpDownloadsChangedModulesChecksAndUnzipsThemAndLeavesUnchangedOnesAlone() throws Exception {
        // Twenty seconds per status, not in total: each status received restarts the wait.
        UpdateStatus status = awaitCheck(hybrid, 20, "UPDATE_");
        assertTrue(String.valueOf(status), status == UpdateStatus.UPDATE_SUCCESS || status == UpdateStatus.UPDATE_SUCCESS_INIT);
        assertEquals("<html><body>lizard</body></html>", read(new File(CacheDirectory.getHybridDir(), "lizard/index.html")));
        JSONObject versions = new JSONObject(read(new File(CacheDirectory.getHybridDir(), "version.info")));
        // Only the length is checked: a hex MD5 is 32 characters.
        assertEquals(32, versions.getJSONObject("lizard").getString("md5").length());

        status = awaitCheck(react, 20, "UPDATE_");
        assertTrue(String.valueOf(status), status == UpdateStatus.UPDATE_SUCCESS || status == UpdateStatus.UPDATE_SUCCESS_INIT);
        // Written by the RN check: the module folder, the page-id map, and the version file.
        File bundleRoot = new File(CacheDirectory.getBundleRootPath());
        assertTrue(new File(bundleRoot, "Common/index.js").isFile());
        assertEquals("Common", new JSONObject(read(new File(bundleRoot, "map.json"))).getString("10022"));
        JSONObject reactVersions = new JSONObject(read(new File(bundleRoot, "react_version.info")));
        assertEquals("1", reactVersions.getJSONObject("Common").getString("version"));
        assertEquals("1", reactVersions.getJSONObject("Base").getString("version")); // from the bundled version file

        // same MD5 and the module folder in place: a later check downloads nothing
        status = null;
        // Up to ten tries of one second each. A try that reports nothing within the second is
        // repeated.
        for (int i = 0; i < 10 && status == null; i++) { // the update clears its busy flag just after reporting
            HybridUpdater.getInstance().checkUpdate(false);
            status = awaitCheck(hybrid, 1, "");
        }
        assertTrue(String.valueOf(status), status == UpdateStatus.NO_UPDATE || status == UpdateStatus.NO_UPDATE_INIT);
    }
}

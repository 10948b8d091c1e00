/*
 * Runs the app-update flow against a class-wide backend rule. The rule publishes a release, and
 * the check reports through AppUpdateManager's callback whether it is newer. The update service is
 * then started on a simulated device. With the download provider enabled, the test expects one
 * DownloadManager request. With it disabled, the test expects an installer intent for a downloaded
 * APK whose MD5 equals the offered one. Every scenario sets debug mode and the "prefs_soa_url"
 * default to the rule's gateway, then releases its own version before checking.
 */
package eltelor.android.view.update.appUpdate;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import eltelor.android.view.BackendRule;
import eltelor.android.view.AppSession;
import eltelor.android.view.utils.AppUtils;
import eltelor.android.view.utils.Md5Util;
import eltelor.android.view.utils.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static eltelor.android.view.login.SmsLoginTest.idleUntil;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {

    /**
     * One backend serves every test of the class, so each test releases the version it needs
     * instead of relying on an earlier test's release.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /**
     * Turns the asynchronous callback into a return value. The callback drops its answer into a
     * one-slot queue, and the caller blocks on poll for up to 10 seconds. If no answer arrives,
     * the assertion fails instead of returning.
     */
    private static boolean check() throws InterruptedException {
        final BlockingQueue<Boolean> answers = new ArrayBlockingQueue<>(1);
        AppUpdateManager.getInstance().checkUpdate(new AppUpdateManager.UpdateCheckCallback() {
            @Override
            public void onCheckResult(boolean needUpdate) {
                answers.add(needUpdate);
            }
        }, null);
        // poll returns null on timeout rather than throwing, which the next line turns into a
        // readable failure.
        Boolean answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer from appinfo/checkUpdates", answer != null);
        // Unboxing happens only after the null check above.
        return answer;
    }

    @Test
    public void newerReleaseIsOfferedAndTheSameVersionIsNot() throws Exception {
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(RuntimeEnvironment.getApplication(), "prefs_soa_url", backend.gatewayUrl());

        // 5.13.0 is newer than the build's version name, so an update is offered and its version
        // is kept in the AppNewVersionInfo singleton.
        backend.releaseApp("5.13.0");
        assertTrue(check());
        assertEquals("5.13.0", AppNewVersionInfo.getInstance().version);

        // Releasing exactly the running version must not count as newer, so equal versions are
        // refused.
        backend.releaseApp(AppUtils.getVersionName());
        assertFalse(check());
    }

    /** Offers version to the app, and starts the update service on a device with its download provider and free storage. */
    private static void startUpdate(String version, boolean downloadProviderEnabled) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSession.isDebug = true;
        PrefsHelper.putDefaultString(app, "prefs_soa_url", backend.gatewayUrl());
        backend.releaseApp(version);
        assertTrue(check());

        // the device: its download provider, which the service asks about before using DownloadManager, and free storage
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        // The package is installed first, so the disabled case below changes the enabled state of
        // a package that exists.
        shadowOf(app.getPackageManager()).installPackage(provider);
        if (!downloadProviderEnabled) {
            app.getPackageManager().setApplicationEnabledSetting(provider.packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on a device, the public folders lie in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Registers 500 free and available blocks out of 1000 on external storage, so any
        // free-space query on that path sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);

        // Under Robolectric this only records the start intent; the service runs once it is built
        // and startCommand is called with flags 0 and start id 1.
        AppUpdateManager.getInstance().startUpdateService(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppUpdateService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void updateServiceStartsDownloadingTheOfferedApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startUpdate("5.14.0", true);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request must be queued, pointing at the host's apk path for the version and
        // saving under the installation folder.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Uri.parse(backend.hostUrl() + "apk/eltelor_5.14.0.apk"), shadowOf(request).getUri());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("lechebang/installation/lechebang_5.14.0.apk"));
    }

    @Test
    public void withoutTheDownloadProviderTheServiceFetchesTheApkChecksItsMd5AndOpensTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startUpdate("5.15.0", false);

        // Without the provider, the service fetches the APK itself off the calling thread, so the
        // test idles until an activity start appears instead of checking at once.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "lechebang/installation/lechebang_5.15.0.apk");
        // The file written to external storage must hash to the apkMd5 the backend offered with
        // the release.
        assertEquals(AppNewVersionInfo.getInstance().apkMd5, Md5Util.fileMd5(apk));
    }
}

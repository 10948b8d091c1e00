/*
 * Robolectric tests, run against the shared BackendRule server, of two bootstrap paths:
 * ModuleDownloadTask.call() for a module whose download fails, and HybridUpdater.loadLocalUrl
 * choosing between the local hybrid folder and a plain URL. The first test checks that a failed
 * download leaves no files behind and records no version; the second reads the WebView's last
 * loaded URL through its Robolectric shadow.
 */
package eltelor.android.view.bootstrap.download;

import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import eltelor.android.view.BackendRule;
import eltelor.android.view.bootstrap.HybridUpdater;
import eltelor.android.view.cache.CacheDirectory;
import eltelor.android.view.model.LCBModuleInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModuleDownloadTaskTest {

    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void moduleWhoseDownloadFailsItsMd5IsNeitherUnzippedNorRecorded() throws Exception {
        // Both working folders sit under the app cache dir; the asserts below look for the
        // module's name in the unzip folder and its zip name in the temp folder.
        File temp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t_temp");
        File extract = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t_unzip");
        LCBModuleInfo module = new LCBModuleInfo();
        module.name = "lizard";
        module.url = backend.hostUrl() + "modules/lizard.zip";
        module.md5 = "0123456789abcdef0123456789abcdef";
        JSONObject versions = new JSONObject();

        // The versions object is passed in and read afterwards, so a length of 0 at the end shows
        // the task recorded nothing for this module even though it ran.
        ModuleDownloadResult result = new ModuleDownloadTask(module, versions, new JSONObject(), temp.getPath(),
                extract.getPath(), "version.info", true).call();

        assertFalse(result.success);
        assertFalse(new File(extract, "lizard").exists());
        assertFalse(new File(temp, "lizard.zip").exists());
        assertEquals(0, versions.length());
    }

    @Test
    public void localHybridUrlsLoadFromTheHybridDirectoryAndOthersAsGiven() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        HybridUpdater updater = HybridUpdater.getInstance();

        updater.loadLocalUrl(webView, HybridUpdater.PageUrls.orderStrategyPage);
        // A page constant resolves to a file URL under the hybrid dir, here webapp/index.html with
        // the page's route after the hash.
        assertEquals("file://" + CacheDirectory.getHybridDir().getAbsolutePath() + "/webapp/index.html#order/strategy",
                shadowOf(webView).getLastLoadedUrl());

        updater.loadLocalUrl(webView, " https://m.autoservice.example/webapp/index ");
        assertEquals("https://m.autoservice.example/webapp/index", shadowOf(webView).getLastLoadedUrl());
    }
}

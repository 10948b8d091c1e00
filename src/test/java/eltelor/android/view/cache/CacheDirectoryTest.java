/*
 * Checks where CacheDirectory puts its folders, relative to the application's files and cache
 * dirs, and that after the getters run those folders exist on disk.
 */
package eltelor.android.view.cache;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheDirectoryTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void directoriesAreMadeWhereTheLayoutSays() {
        assertEquals(app.getFilesDir(), CacheDirectory.getBaseDir());
        assertEquals(new File(app.getFilesDir(), "hybrid_local"), CacheDirectory.getHybridDir());
        assertEquals(new File(app.getFilesDir(), "react").getPath(), CacheDirectory.getBundleRootPath());
        // The trace folder is the one placed under the cache dir rather than the files dir; for
        // getRootDir only its existence is asserted, not its location.
        assertEquals(new File(app.getCacheDir(), "trace"), CacheDirectory.getTraceDir());
        assertTrue(CacheDirectory.getHybridDir().isDirectory());
        assertTrue(CacheDirectory.getRootDir().isDirectory());
        assertTrue(CacheDirectory.getTraceDir().isDirectory());
    }
}

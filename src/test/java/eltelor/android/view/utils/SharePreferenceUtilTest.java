/*
 * Checks that SharePreferenceUtil's setters without a file name write into the "prefs_lechebang"
 * file, where the named getters find them. A different file name does not see those keys.
 */
package eltelor.android.view.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharePreferenceUtilTest {

    @Test
    public void shortFormsUseTheAppsPrefsFileAndNamedFilesStayApart() {
        Context context = RuntimeEnvironment.getApplication();
        SharePreferenceUtil.setString(context, "home_city", "上海");
        SharePreferenceUtil.setInt(context, "home_version", 3);
        SharePreferenceUtil.setBoolean(context, "home_guide_shown", true);

        assertEquals("上海", SharePreferenceUtil.getString(context, "prefs_lechebang", "home_city"));
        assertEquals(3, SharePreferenceUtil.getInt(context, "prefs_lechebang", "home_version", 0));
        assertTrue(SharePreferenceUtil.getBoolean(context, "prefs_lechebang", "home_guide_shown", false));

        // A missing string comes back as an empty string rather than null.
        assertEquals("", SharePreferenceUtil.getString(context, "other_prefs", "home_city"));
        // The short form of getInt returns the given default, -1, for a key that was never set.
        assertEquals(-1, SharePreferenceUtil.getInt(context, "missing", -1));
        assertFalse(SharePreferenceUtil.getBoolean(context, "other_prefs", "home_guide_shown", false));
    }
}

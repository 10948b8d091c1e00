/*
 * Checks that PrefsHelper stores each type under its key in the default preferences, and that
 * string arrays and object lists round-trip through a named file.
 */
package eltelor.android.view.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import eltelor.android.view.model.ProvinceInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultPrefsKeepEachTypeUnderItsKey() {
        PrefsHelper.putDefaultString(context, "prefs_city_name", "上海");
        PrefsHelper.putDefaultBoolean(context, "prefs_home_force_refresh", true);
        PrefsHelper.putDefaultLong(context, "prefs_enter_home_time", 42L);

        assertEquals("上海", PrefsHelper.getDefaultString(context, "prefs_city_name"));
        assertTrue(PrefsHelper.getDefaultBoolean(context, "prefs_home_force_refresh", false));
        assertEquals(42L, PrefsHelper.getDefaultLong(context, "prefs_enter_home_time", 0L));
        // A key that was never written returns the caller's default, 7 here.
        assertEquals(7, PrefsHelper.getDefaultInt(context, "prefs_missing", 7));
    }

    @Test
    public void listAndArrayComeBackAsStored() {
        PrefsHelper.putStringArray(context, "history", "cities", new String[]{"北京", "上海"});
        // The array is stored in file "history" under key "cities" and comes back in its original
        // order.
        assertArrayEquals(new String[]{"北京", "上海"}, PrefsHelper.getStringArray(context, "history", "cities"));

        ProvinceInfo info = new ProvinceInfo();
        info.provinceName = "江苏";
        // The same object is stored twice and comes back as two separate ProvinceInfo elements,
        // rebuilt from the class passed to getList.
        PrefsHelper.putList(context, "history", "provinces", Arrays.asList(info, info));
        List<ProvinceInfo> back = PrefsHelper.getList(context, "history", "provinces", ProvinceInfo.class);
        assertEquals(2, back.size());
        assertEquals("江苏", back.get(1).provinceName);

        // an empty list is not stored: what was there stays
        PrefsHelper.putList(context, "history", "provinces", Collections.<ProvinceInfo>emptyList());
        // The size is still 2, so the earlier list was left in place.
        assertEquals(2, PrefsHelper.getList(context, "history", "provinces", ProvinceInfo.class).size());
    }
}

/*
 * Checks AppUtils.isOlderVersion against the build version and the StringUtils formatters for
 * prices, counts and scores.
 */
package eltelor.android.view.utils;

import org.junit.Test;

import eltelor.android.view.BuildConfigValues;
import eltelor.android.view.h5.util.StringUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppUtilsTest {

    @Test
    public void savedVersionIsOlderByNumberNotByText() {
        // Every version case below is relative to this value, so changing the build version
        // changes their outcomes.
        assertEquals("5.12.11", BuildConfigValues.VERSION_NAME);
        assertTrue("nothing saved: unzip again", AppUtils.isOlderVersion(null));
        assertTrue(AppUtils.isOlderVersion(" "));
        assertTrue(AppUtils.isOlderVersion("5.12.10"));
        assertTrue(AppUtils.isOlderVersion("5.9.99"));
        assertTrue(AppUtils.isOlderVersion("5.12"));
        assertFalse(AppUtils.isOlderVersion("5.12.11"));
        assertFalse(AppUtils.isOlderVersion("5.12.11.0"));
        assertFalse(AppUtils.isOlderVersion("5.13"));
        assertFalse(AppUtils.isOlderVersion("10.0.0"));
    }

    @Test
    public void formattersShowPricesCountsAndScoresAsTheScreensDo() {
        // Input is in cents: 12345 becomes 123.45, and trailing zeros are dropped (150 becomes
        // 1.5, 100 becomes 1).
        assertEquals("123.45", StringUtils.formatPrice(12345));
        assertEquals("1.5", StringUtils.formatPrice(150));
        assertEquals("1", StringUtils.formatPrice(100));
        assertEquals("0", StringUtils.formatPrice(0));
        assertEquals("-0.05", StringUtils.formatPrice(-5));

        // Divides by 10000 to two decimals: 12345 becomes 1.23, and 50 (that is, 0.005) rounds up
        // to 0.01.
        assertEquals("1.23", StringUtils.formatCount(12345));
        assertEquals("1.5", StringUtils.formatCount(15000));
        assertEquals("0.01", StringUtils.formatCount(50));

        // Numbers round to one decimal, empty input shows 0.0, and non-numeric text comes back
        // unchanged.
        assertEquals("4.6", StringUtils.formatScore("4.56"));
        assertEquals("0.0", StringUtils.formatScore(""));
        assertEquals("暂无", StringUtils.formatScore("暂无"));
    }
}

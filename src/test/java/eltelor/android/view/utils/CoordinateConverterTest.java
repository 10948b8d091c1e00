/*
 * Checks that the GCJ-02 to BD-09 and WGS-84 to GCJ-02 conversions round-trip, that points outside
 * China are not shifted, and that getDistance returns metres.
 */
package eltelor.android.view.utils;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

public class CoordinateConverterTest {

    @Test
    public void baiduAndMarsCoordinatesConvertBothWays() {
        double[] gcj = {121.4737, 31.2304};
        double[] bd = CoordinateConverter.gcj02ToBd09(gcj[0], gcj[1]);
        assertTrue(bd[0] > gcj[0] && bd[1] > gcj[1]);
        // The BD-09 round trip must hold to 1e-5, while the WGS-84 one below is allowed 1e-4.
        assertArrayEquals(gcj, CoordinateConverter.bd09ToGcj02(bd[0], bd[1]), 1e-5);

        double[] mars = CoordinateConverter.wgs84ToGcj02(121.4737, 31.2304);
        assertArrayEquals(new double[]{121.4737, 31.2304}, CoordinateConverter.gcj02ToWgs84(mars[0], mars[1]), 1e-4);
    }

    @Test
    public void pointsOutsideChinaAreNotShifted() {
        assertTrue(CoordinateConverter.isOutOfChina(2.35, 48.85));
        assertArrayEquals(new double[]{2.35, 48.85}, CoordinateConverter.wgs84ToGcj02(2.35, 48.85), 0);
        // Unlike the converters, which take longitude first, getDistance takes latitude then
        // longitude for each point; this leg should come to about 1,065 km.
        int shanghaiToBeijing = CoordinateConverter.getDistance(31.2304, 121.4737, 39.9042, 116.4074);
        assertTrue(shanghaiToBeijing > 1_050_000 && shanghaiToBeijing < 1_080_000);
    }
}

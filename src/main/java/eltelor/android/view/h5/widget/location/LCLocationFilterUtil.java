/*
 * Decides which location fix is kept and sorts coordinates into domestic or overseas.
 * updateLocation compares an incoming fix with Constants.getLocation() and, when the new one wins,
 * hands it to Constants.setFallbackLocation. That choice rests on freshness (isStale, 120 s),
 * coordinate range, accuracy and an accuracy-against-age rule. isOverseas and isDomestic test
 * coordinates cut to whole degrees against fixed longitude/latitude boxes through isInBox.
 */
package eltelor.android.view.h5.widget.location;

import android.location.Location;
import android.location.LocationManager;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import eltelor.android.view.h5.util.DateUtil;
import eltelor.android.view.utils.Constants;

public class LCLocationFilterUtil {

    private static LCLocationFilterUtil instance;
    /**
     * Age in ms (two minutes) at which isStale treats a fix as expired; also the time scale in
     * isPlausibleUpdate.
     */
    private final int cacheTimeoutMs = 120000;
    private String[] trustedKeywords = new String[]{"exampleapp"};

    private Lock lock = new ReentrantLock();

    public static LCLocationFilterUtil getInstance() {
        if (instance == null) {
            instance = new LCLocationFilterUtil();
        }
        return instance;
    }

    /**
     * A fix without accuracy fails, because hasAccuracy is checked before the value.
     */
    public boolean isFreshAndAccurate(Location location) {
        return !isStale(location) && location.hasAccuracy() && location.getAccuracy() <= 30.0;
    }

    /**
     * Returns true only when the incoming fix replaced the stored one and should be announced.
     * Null, out-of-range or stale fixes are ignored, and a stale or missing stored fix is replaced
     * outright. An exact repeat is ignored.
     */
    public boolean updateLocation(Location location) {
        boolean result = false;
        if (location != null) {
            if (isValidCoordinate(location)) {
                if (!isStale(location)) {
                    if (isStale(Constants.getLocation())) {
                        Constants.setFallbackLocation(location);
                        result = true;
                    } else {
                        Location currentLocation = Constants.getLocation();
                        if (!currentLocation.getProvider().equals(location.getProvider())
                                || currentLocation.getLatitude() != location.getLatitude()
                                || currentLocation.getLongitude() != location.getLongitude()
                                || currentLocation.getAccuracy() != location.getAccuracy()
                                || currentLocation.getTime() != location.getTime()) {
                            // Same provider, position and accuracy but a newer time: the timestamp
                            // is refreshed, yet the result stays false so listeners are not
                            // notified.
                            if (currentLocation.getProvider().equals(location
                                    .getProvider()) && currentLocation.getLatitude() == location
                                    .getLatitude() && currentLocation.getLongitude() == location
                                    .getLongitude() && currentLocation
                                    .getAccuracy() == location.getAccuracy() && currentLocation.getTime() < location.getTime()) {
                                Constants.setFallbackLocation(location);
                            } else if (LocationManager.GPS_PROVIDER.equals(currentLocation
                                    .getProvider())) {
                                // Stored fix is GPS: the newcomer must be at least as accurate or,
                                // when it has no accuracy, print with more digits.
                                if (location.hasAccuracy()) {
                                    if (location.getAccuracy() <= currentLocation.getAccuracy()) {
                                        Constants.setFallbackLocation(location);
                                        result = true;
                                    }
                                } else {
                                    // Digit count stands in for precision. For example, latitude
                                    // 39.9 prints as 4 characters and 39.91234 as 8, so the longer
                                    // one wins.
                                    if ((location.getLatitude() + "").length() > (currentLocation
                                            .getLatitude() + "").length()
                                            || (location.getLongitude() + "").length() > (currentLocation
                                            .getLongitude() + "").length()) {
                                        Constants.setFallbackLocation(location);
                                        result = true;
                                    }
                                }
                            } else if ("baidu".equals(currentLocation.getProvider())) {
                                // Stored Baidu fix, GPS newcomer. GPS wins when it is at least as
                                // accurate, when isPlausibleUpdate allows the worse accuracy, or
                                // when the stored fix has no accuracy. Without its own accuracy it
                                // wins when its latitude prints with at least as many characters.
                                if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                                    if (location.hasAccuracy()) {
                                        if (currentLocation.hasAccuracy()) {
                                            if (location.getAccuracy() <= currentLocation.getAccuracy()) {
                                                Constants.setFallbackLocation(location);
                                                result = true;
                                            } else if (isPlausibleUpdate(location)) {
                                                Constants.setFallbackLocation(location);
                                                result = true;
                                            }
                                        } else {
                                            Constants.setFallbackLocation(location);
                                            result = true;
                                        }
                                    } else {
                                        if ((location.getLatitude() + "").length() >= (currentLocation
                                                .getLatitude() + "").length()) {
                                            Constants.setFallbackLocation(location);
                                            result = true;
                                        }
                                    }
                                } else {
                                    // Stored Baidu fix, non-GPS newcomer: the same accuracy rules
                                    // apply. Without accuracy on either side the string lengths
                                    // must be strictly longer, and a newcomer without accuracy
                                    // never replaces a stored fix that has one.
                                    if (location.hasAccuracy()) {
                                        if (currentLocation.hasAccuracy()) {
                                            if (location.getAccuracy() <= currentLocation.getAccuracy()) {
                                                Constants.setFallbackLocation(location);
                                                result = true;
                                            } else if (isPlausibleUpdate(location)) {
                                                Constants.setFallbackLocation(location);
                                                result = true;
                                            }
                                        } else {
                                            if ((location.getLatitude() + "").length() > (currentLocation
                                                    .getLatitude() + "").length()
                                                    || (location.getLongitude() + "").length() > (currentLocation
                                                    .getLongitude() + "").length()) {
                                                Constants.setFallbackLocation(location);
                                                result = true;
                                            }
                                        }
                                    } else {
                                        if (!currentLocation.hasAccuracy()) {
                                            if ((location.getLatitude() + "").length() > (currentLocation
                                                    .getLatitude() + "").length()
                                                    || (location.getLongitude() + "").length() > (currentLocation
                                                    .getLongitude() + "").length()) {
                                                Constants.setFallbackLocation(location);
                                                result = true;
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Cuts the coordinates to whole degrees. A point is overseas if it lies outside the outer box
     * (longitude 73..136, latitude 16..54) or inside either inner box. Example: 116.4, 39.9
     * becomes 116, 39. That is inside the outer box, north of the first inner box's 16..20 band
     * and west of 124.54, so the result is false.
     */
    public boolean isOverseas(Location location) {
        if (location == null) {
            return false;
        }
        int longitude = (int) location.getLongitude();
        int latitude = (int) location.getLatitude();
        CT_POINT left_top = new CT_POINT(73, 54);
        CT_POINT right_bottom = new CT_POINT(136, 16);
        CT_POINT xinjiang_left_top = new CT_POINT(73, 20);
        CT_POINT xinjiang_right_bottom = new CT_POINT(106, 16);
        CT_POINT heilongjiang_left_top = new CT_POINT(124.54, 40);
        CT_POINT heilongjiang_right_bottom = new CT_POINT(136, 16);
        CT_POINT[] OvseaPoints = {left_top, right_bottom};
        CT_POINT[] XinjiangPoints = {xinjiang_left_top, xinjiang_right_bottom};
        CT_POINT[] HeilongjiangPoints = {heilongjiang_left_top, heilongjiang_right_bottom};
        if (!isInBox(longitude, latitude, OvseaPoints)) {
            return true;
        } else if (isInBox(longitude, latitude, XinjiangPoints)) {
            return true;
        } else if (isInBox(longitude, latitude, HeilongjiangPoints)) {
            return true;
        }
        return false;
    }

    /**
     * Same truncation; true when the point is inside any of five boxes. For 116, 39 the first box
     * (100.986..123.013, 22.35..40.78) matches. A point can fail both this test and isOverseas,
     * and checkCountry then falls back to geocoding.
     */
    public boolean isDomestic(Location location) {
        if (location == null) return false;
        int longitude = (int) location.getLongitude();
        int latitude = (int) location.getLatitude();
        CT_POINT beijing_left_top = new CT_POINT(100.986, 40.78);
        CT_POINT beijing_right_bottom = new CT_POINT(123.013, 22.35);
        CT_POINT Gungxi_left_top = new CT_POINT(107.765, 24.367);
        CT_POINT Gungxi_right_bottom = new CT_POINT(119.092, 16.636);
        CT_POINT fujian_left_top = new CT_POINT(118.125, 26.116);
        CT_POINT fujian_right_bottom = new CT_POINT(125, 18);
        CT_POINT heilongjiang_left_top = new CT_POINT(120.465, 47.137);
        CT_POINT heilongjiang_right_bottom = new CT_POINT(131.012, 39.682);
        CT_POINT xinjiang_left_top = new CT_POINT(83.024, 44);
        CT_POINT xinjiang_right_bottom = new CT_POINT(102, 29.621);
        CT_POINT[] beijingPoint = {beijing_left_top, beijing_right_bottom};
        CT_POINT[] GungxiPoints = {Gungxi_left_top, Gungxi_right_bottom};
        CT_POINT[] FujianPoints = {fujian_left_top, fujian_right_bottom};
        CT_POINT[] HeilongjiangPoints = {heilongjiang_left_top, heilongjiang_right_bottom};
        CT_POINT[] XinjiangPoints = {xinjiang_left_top, xinjiang_right_bottom};
        if (isInBox(longitude, latitude, beijingPoint)) {
            return true;
        } else if (isInBox(longitude, latitude, GungxiPoints)) {
            return true;
        } else if (isInBox(longitude, latitude, FujianPoints)) {
            return true;
        } else if (isInBox(longitude, latitude, HeilongjiangPoints)) {
            return true;
        } else if (isInBox(longitude, latitude, XinjiangPoints)) {
            return true;
        }
        return false;
    }

    /**
     * CT_POINTs[0] is the west-north corner and [1] the east-south corner. All four comparisons
     * are strict, so a point on an edge is outside. Because callers pass whole degrees, latitude
     * 16 never falls inside a box whose south edge is 16.
     */
    public boolean isInBox(int longitude, int latitude, CT_POINT[] CT_POINTs) {
        if (longitude > CT_POINTs[0].longitude && longitude < CT_POINTs[1].longitude && latitude < CT_POINTs[0].latitude && latitude > CT_POINTs[1].latitude) {
            return true;
        }
        return false;
    }

    /**
     * Null fails; the boundary values ±90 and ±180 pass.
     */
    public boolean isValidCoordinate(Location location) {
        return location != null && Math.abs(location.getLatitude()) <= 90 && Math.abs(location.getLongitude()) <= 180;
    }

    /**
     * Null counts as stale. A fix 130000 ms old is stale and one 119999 ms old is not; a fix with
     * a future time gives a negative age and stays fresh.
     */
    public boolean isStale(Location location) {
        return location == null || (DateUtil.getCalendar().getTimeInMillis() - location.getTime()) >= cacheTimeoutMs;
    }

    /**
     * Allows a fix with worse accuracy when enough time has passed. Example: stored accuracy 50
     * and new accuracy 70 with a 60000 ms gap gives 20 * 0.5 = 10, over 5, so it is rejected. The
     * same pair with a 108000 ms gap gives 20 * 0.1 = 2, so it is accepted. With no stored fix the
     * result is true.
     */
    private boolean isPlausibleUpdate(Location location) {
        boolean result = true;
        Location cachedLocation = Constants.getLocation();
        if (cachedLocation != null) {
            long timeDiff = location.getTime() - cachedLocation.getTime();
            // A fix older than the stored one is rejected.
            if (timeDiff < 0) {
                result = false;
            } else {
                // The allowed accuracy loss is weighted by the time left before cacheTimeoutMs. A
                // stored accuracy of 100 m or better tolerates a weighted loss up to 5 m; worse
                // stored accuracy tolerates up to 25 m.
                if (cachedLocation.getAccuracy() <= 100.0) {
                    if (((location.getAccuracy() - cachedLocation.getAccuracy()) * (1 - ((float) timeDiff / (float) cacheTimeoutMs))) > 5.0) {
                        result = false;
                    }
                } else {
                    if (((location.getAccuracy() - cachedLocation.getAccuracy()) * (1 - ((float) timeDiff / (float) cacheTimeoutMs))) > 25.0) {
                        result = false;
                    }
                }

            }
        }
        return result;
    }

    /**
     * Inner class, so instances need an enclosing LCLocationFilterUtil. The constructor takes
     * longitude first, then latitude.
     */
    public class CT_POINT {
        public double latitude;
        public double longitude;

        public CT_POINT(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

}

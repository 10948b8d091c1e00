/*
 * Holds app-wide flags and mutable static state, maps photo-type codes to display labels, and
 * supplies the current location. getLocation uses the public location field only in debug mode,
 * stamping it with the ServerClock time, and otherwise returns the fallback set through
 * setFallbackLocation. The latitude and longitude getters return -360 when no location is
 * available.
 */
package eltelor.android.view.utils;

import android.location.Location;

import eltelor.android.view.LCConfig;
import eltelor.android.view.h5.util.ServerClock;
import eltelor.android.view.h5.util.StringUtils;

public class Constants {

    public static final Boolean sendAnalytics = true;
    public static final Boolean showDebugInfo = true;
    public static final Boolean checkUpdate = true;
    public static Location location;
    private static Location fallbackLocation;
    public static String reportTag = "";
    public static String cachedValue = "";

    /**
     * Each constant carries its own name as its value, including the mixed-case "FAiL".
     */
    public static enum ReturnType {
        NULL("NULL"), SUCCESS("SUCCESS"), FAiL("FAiL"), BACK("BACK");
        private final String value;

        ReturnType(String type) {
            this.value = type;
        }

        public String getValue() {
            return value;
        }
    }

    /** 照片类型名称 **/
    public static String getPhotoTypeName(String code) {
        // Empty, null-like or unknown codes return "". The codes are distinct, so at most one
        // branch matches. "o1" to "o5" all share the same label.
        String type = "";
        if (!StringUtils.isEmpty(code)) {

            if ("w".equals(code)) {
                type = "车全景";
            }
            if ("h".equals(code)) {
                type = "车半景";
            }
            if ("c".equals(code)) {
                type = "受损特写";
            }
            if ("r".equals(code)) {
                type = "责任认定书";
            }
            if ("l".equals(code)) {
                type = "行驶证";
            }
            if ("o1".equals(code)) {
                type = "更多";
            }
            if ("o2".equals(code)) {
                type = "更多";
            }
            if ("o3".equals(code)) {
                type = "更多";
            }
            if ("o4".equals(code)) {
                type = "更多";
            }
            if ("o5".equals(code)) {
                type = "更多";
            }
        }
        return type;
    }

    public static void setFallbackLocation(Location location) {
        // A null argument is ignored, so the previous fallback stays in place.
        if (location != null) {
            fallbackLocation = location;
        }
    }

    public static Location getLocation() {
        if (LCConfig.debugMode && Constants.location != null) {
            // This overwrites the time on the shared Location object itself, so every caller sees
            // the new timestamp.
            Constants.location.setTime(ServerClock.getCurrentCalendar().getTimeInMillis());
            return Constants.location;
        }

        return fallbackLocation;
    }

    // 纬度
    public static double getLatitude() {
        // -360 lies outside every valid latitude and longitude, so callers can tell that no fix
        // exists. getLocation is evaluated twice here.
        return getLocation() == null ? -360.0D : getLocation().getLatitude();
    }

    // 经度
    public static double getLongitude() {
        return getLocation() == null ? -360.0D : getLocation().getLongitude();
    }
}

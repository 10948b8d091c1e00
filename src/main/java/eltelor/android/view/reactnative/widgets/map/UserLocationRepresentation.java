/*
 * Holds the display settings for the user's location marker on the map as public mutable fields,
 * with a toString for logging. The colour fields are plain ints and imageName is a free String.
 * None of the fields uses the nested ImageName enum.
 */
package eltelor.android.view.reactnative.widgets.map;

public class UserLocationRepresentation {
    public boolean showsAccuracyRing;
    public boolean showsHeadingIndicator;
    public int fillColor;
    public int strokeColor;
    public double lineWidth;
    public int locationDotBgColor;
    public int locationDotFillColor;
    public boolean enablePulseAnimation;
    public String imageName;

    @Override
    public String toString() {
        return "UserLocationRepresentation{" +
                "showsAccuracyRing=" + showsAccuracyRing +
                ", showsHeadingIndicator=" + showsHeadingIndicator +
                ", fillColor=" + fillColor +
                ", strokeColor=" + strokeColor +
                ", lineWidth=" + lineWidth +
                ", locationDotBgColor=" + locationDotBgColor +
                ", locationDotFillColor=" + locationDotFillColor +
                ", enablePulseAnnimation=" + enablePulseAnimation +
                ", imageName=" + imageName +
                '}';
    }

    public enum ImageName {
        userLocation,
        image2
    }
}

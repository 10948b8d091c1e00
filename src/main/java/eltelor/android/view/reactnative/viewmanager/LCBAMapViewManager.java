/*
 * Connects a React Native component to an AMap map widget, RCTAMapView, by turning JavaScript
 * props, commands and events into calls on that view. Each @ReactProp setter reads a ReadableMap,
 * array or primitive. It builds a value object such as Annotation, MapStatus, PointType or
 * UserLocationRepresentation, or a plain setting, and passes it to the view or to the map's UI
 * settings. Commands go by name: getCommandsMap exports the name-to-id table, and receiveCommand
 * switches on the same ids. Most keys are read behind hasKey and a try/catch, so an absent or
 * mistyped value keeps its default and the rest of the parse goes on.
 */
package eltelor.android.view.reactnative.viewmanager;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.reactnative.widgets.map.Annotation;
import eltelor.android.view.reactnative.widgets.map.MapStatus;
import eltelor.android.view.reactnative.widgets.map.MapType;
import eltelor.android.view.reactnative.widgets.map.PinColor;
import eltelor.android.view.reactnative.widgets.map.PointType;
import eltelor.android.view.reactnative.widgets.map.RCTAMapView;
import eltelor.android.view.reactnative.widgets.map.TrackMode;
import eltelor.android.view.reactnative.widgets.map.UserLocationRepresentation;
import eltelor.android.view.utils.DensityUtils;

public class LCBAMapViewManager extends ViewGroupManager<RCTAMapView> {
    /**
     * Returned by getName. React Native matches it against the name the JavaScript side uses for
     * the native component, so the two must change together.
     */
    private static final String COMPONENT_NAME = "LCBAMapView";


    /*
     ********************COMMANDS******************
     */
    private static final int UPDATE_USER_LOCATION = 1; // 刷新用户位置信息
    private static final int CLEAR_DISK = 2; // 清除缓存
    private static final int SHOW_ALL_ANNOTATIONS = 3; //调整视野至合适位置，显示合适的annotation
    private static final int CHANGE_CENTER_COORDINATE = 4; //地图中心坐标改变的时候，通知高德调整中心坐标

    /**
     * Used by both the userLocationRepresentation prop and the updateUserLocationRepresentation
     * command. A null map yields null. Otherwise a fresh representation is built, and only keys
     * present in the map overwrite its fields, so an empty map gives the values the constructor
     * sets. Each read has its own try/catch: for example, a string under "lineWidth" is printed
     * and skipped, while "fillColor" in the same map is still applied.
     */
    public static UserLocationRepresentation readLocationRepresentationFromReadableMap(ReadableMap map
    ) {
        UserLocationRepresentation rep = null;
        if (null != map) {
            rep = new UserLocationRepresentation();
            if (map.hasKey("showsHeadingIndicator")) {
                try {
                    rep.showsHeadingIndicator = map.getBoolean("showsHeadingIndicator");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (map.hasKey("showsAccuracyRing")) {
                try {
                    rep.showsAccuracyRing = map.getBoolean("showsAccuracyRing");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The key is spelled "enablePulseAnnimation" on the JavaScript side and must stay
            // exactly so; its value fills enablePulseAnimation.
            if (map.hasKey("enablePulseAnnimation")) {
                try {
                    rep.enablePulseAnimation = map.getBoolean("enablePulseAnnimation");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (map.hasKey("lineWidth")) {
                try {
                    rep.lineWidth = map.getDouble("lineWidth");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (map.hasKey("fillColor")) {
                try {
                    rep.fillColor = map.getInt("fillColor");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (map.hasKey("locationDotBgColor")) {
                try {
                    rep.locationDotBgColor = map.getInt("locationDotBgColor");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (map.hasKey("locationDotFillColor")) {
                try {
                    rep.locationDotFillColor = map.getInt("locationDotFillColor");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (map.hasKey("strokeColor")) {
                try {
                    rep.strokeColor = map.getInt("strokeColor");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The name is lower-cased before it is stored, so "Pin" and "pin" give the same
            // imageName. A null string throws inside toLowerCase; the exception is caught and
            // imageName is left unset.
            if (map.hasKey("imageName")) {
                try {
                    rep.imageName = map.getString("imageName").toLowerCase();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return rep;
    }


    @Override
    protected void addEventEmitters(final ThemedReactContext reactContext, RCTAMapView view) {
    }

    @Override
    protected RCTAMapView createViewInstance(ThemedReactContext reactContext) {
        // Called once per mounted component; every prop setter and command below acts on the
        // instance made here.
        return new RCTAMapView(reactContext);
    }

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {

        // The names are what JavaScript dispatches. React Native resolves each one to the int here
        // and passes that int to receiveCommand, so each id must be unique and must have a
        // matching case there.
        return MapBuilder.of(
                "updateUserLocationRepresentation", UPDATE_USER_LOCATION,
                "clearDisk", CLEAR_DISK,
                "showAllAnnotations", SHOW_ALL_ANNOTATIONS,
                "changeCenterCoordinate", CHANGE_CENTER_COORDINATE

        );
    }

    @Override
    public void receiveCommand(RCTAMapView root, int commandId,
                               @Nullable ReadableArray args) {
        // Each command takes its options as a single map at args index 0. An id with no case
        // throws IllegalArgumentException, which reaches the caller.
        switch (commandId) {
            case UPDATE_USER_LOCATION:{
                // A null map at index 0 is still passed on.
                // readLocationRepresentationFromReadableMap turns it into null, and
                // setUserLocationRepresentation receives that null, whereas the prop setter
                // further down skips a null map.
                if (null != args) {
                    ReadableMap map = args.getMap(0);
                    root.setUserLocationRepresentation(readLocationRepresentationFromReadableMap(map));
                }

                break;
            }
            case CLEAR_DISK:
                if(null!=root) {
                    root.clearDisk();
                }
                break;
            case SHOW_ALL_ANNOTATIONS:
                if(null!=args) {
                    ReadableMap map = args.getMap(0);
                    if(null!=map) {
                        // Paddings start at 0, so any side that is missing or not readable as an
                        // int adds no inset. For example, {"top": 40} gives 0, 0, 40, 0 as left,
                        // right, top, bottom.
                        int left = 0,top = 0,right = 0,bottom = 0;
                        if(map.hasKey("left")){
                            try {
                                left = map.getInt("left");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(map.hasKey("right")){
                            try {
                                right = map.getInt("right");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(map.hasKey("bottom")){
                            try {
                                bottom = map.getInt("bottom");
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(map.hasKey("top")){
                            try {
                                top = map.getInt("top");
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(null!=root) {
                            // The view takes the insets in the order left, right, top, bottom,
                            // which differs from the order in which they are read above.
                            root.showAllAnnotations(left, right, top, bottom);
                        }
                    }
                }
                break;
            case CHANGE_CENTER_COORDINATE:
                Logger.logError("change_center_coor");
                if(null!=args) {
                    ReadableMap map = args.getMap(0);
                    if(null!=map) {
                        // A missing latitude or longitude stays 0.0, so {"latitude": 30} moves the
                        // camera to (30, 0) rather than ignoring the command.
                        double lat = 0.0d,lon = 0.0d;
                        if(map.hasKey("latitude")){
                            try {
                                lat = map.getDouble("latitude");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(map.hasKey("longitude")){
                            try {
                                lon = map.getDouble("longitude");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(null!=root) {
                            root.updateCameraLatLng(new LatLng(lat, lon));
                        }
                    }
                }
                break;
            default:
                throw new IllegalArgumentException(" UnSupported argument: "
                        + "commandId = " + commandId);
        }

    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // These are direct events, and each registrationName equals its native name, so a native
        // event is delivered to the JavaScript prop of the same name. A name not listed here has
        // no registration name to map to.
        return MapBuilder.<String, Object>builder()
                .put("onSingleTap",
                        MapBuilder.of("registrationName", "onSingleTap"))
                .put("onLongPressed",
                        MapBuilder.of("registrationName", "onLongPressed"))
                .put("onAnnotationChanged",
                        MapBuilder.of("registrationName", "onAnnotationChanged"))
                .put("onFailLocateUser", MapBuilder.of("registrationName", "onFailLocateUser"))
                .put("onUpdateUserLocation", MapBuilder.of("registrationName", "onUpdateUserLocation"))
                .put("onCalloutViewTapped",
                        MapBuilder.of("registrationName", "onCalloutViewTapped"))
                .put("onAnnotationSelect",
                        MapBuilder.of("registrationName", "onAnnotationSelect"))
                .put("onWillStartLocatingUser", MapBuilder.of("registrationName", "onWillStartLocatingUser"))
                .put("onDidStopLocatingUser", MapBuilder.of("registrationName", "onDidStopLocatingUser"))
                .put("onRegionWillChange", MapBuilder.of("registrationName", "onRegionWillChange"))
                .put("onRegionChanged", MapBuilder.of("registrationName", "onRegionChanged"))
                .put("onRegionDidChange", MapBuilder.of("registrationName", "onRegionDidChange"))
                .put("onMapWillStartLoading", MapBuilder.of("registrationName", "onMapWillStartLoading"))
                .put("onRegionWillChange", MapBuilder.of("registrationName", "onRegionWillChange"))
                .put("onMapDidFinishLoading", MapBuilder.of("registrationName", "onMapDidFinishLoading"))
                .put("onInitComplete", MapBuilder.of("registrationName", "onInitComplete"))
                .put("onMapDidFailLoading", MapBuilder.of("registrationName", "onMapDidFailLoading"))
                .put("onWillZoom", MapBuilder.of("registrationName", "onWillZoom"))
                .put("onDidZoom", MapBuilder.of("registrationName", "onDidZoom"))
                .put("onWillMove", MapBuilder.of("registrationName", "onWillMove"))
                .put("onDidMove", MapBuilder.of("registrationName", "onDidMove"))
                .build();
    }

    /**
     * Rebuilds the whole marker list from the array on every change of the prop and passes it to
     * the view in one call. A null or empty array returns without calling
     * updateLocationMarkerByAnnotations. Null entries are skipped, so the list passed on can be
     * shorter than the array.
     */
    @ReactProp(name = "annotations")
    public void setAnnotations(final RCTAMapView view, @Nullable ReadableArray array) {
        if (null != array) {
            int count = array.size();
            if (count > 0) {
                List<Annotation> annotations = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ReadableMap map = array.getMap(i);
                    if (null != map) {
                        Annotation annotation = new Annotation();
                        // title and id are read without a try/catch, unlike the keys below. A
                        // non-string value here throws out of the setter and ends the whole
                        // update.
                        if (map.hasKey("title")) {
                            annotation.title = map.getString("title");
                        }
                        if (map.hasKey("id")) {
                            annotation.id = map.getString("id");
                        }
                        if (map.hasKey("titleColor")) {
                            try {
                                annotation.titleColor = map.getInt("titleColor");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (map.hasKey("lockedToScreen")) {
                            try {
                                annotation.lockedToScreen = map.getBoolean("lockedToScreen");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (map.hasKey("draggable")) {
                            try {
                                annotation.draggable = map.getBoolean("draggable");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (map.hasKey("selected")) {
                            try {
                                annotation.selected = map.getBoolean("selected");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // This value is not stored on the annotation; it moves the view's center
                        // point instead. Because it sits inside the loop, it runs once for each
                        // annotation that carries the key, in array order.
                        if(map.hasKey("bottomViewHeight")){
                            try {
                                Logger.logError("bottom_change"+map.getDouble("bottomViewHeight")+",heigh:"+view.getHeight()+","+new Double(map.getDouble("bottomViewHeight")).intValue()/2);
                                // x is half the view width. y is half the screen height minus 25
                                // dp minus half the bottom view height in dp, with the value
                                // truncated to an int before the integer halving. For example,
                                // bottomViewHeight 101.8 truncates to 101 and halves to 50, so y
                                // becomes screenHeight/2 - dpToPx(25) - dpToPx(50).
                                view.setCenterLocation(view.getWidth()/2,DensityUtils.getScreenHeight()/2-DensityUtils.dpToPx(25.0F)-DensityUtils.dpToPx(new Double(map.getDouble("bottomViewHeight")).intValue()/2));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Only the exact name of pinColorRed selects red; any other string,
                        // including a different letter case, gives blue.
                        if (map.hasKey("pinColor")) {
                            String pinColor = map.getString("pinColor");
                            PinColor color = PinColor.pinColorRed;
                            if (!color.name().equals(pinColor)) {
                                color = PinColor.pinColorBlue;
                            }
                            annotation.pinColor = color;
                        }
                        if (map.hasKey("coordinate")) {
                            ReadableMap coordinate = map.getMap("coordinate");
                            if (null != coordinate) {
                                // An axis that is missing or not a number is placed at 0. If the
                                // "coordinate" key is absent, annotation.coordinate is left as the
                                // Annotation constructor set it.
                                double latitude = 0d, longitude = 0d;
                                if (coordinate.hasKey("latitude")) {
                                    try {
                                        latitude = coordinate.getDouble("latitude");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (coordinate.hasKey("longitude")) {
                                    try {
                                        longitude = coordinate.getDouble("longitude");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                annotation.coordinate = new LatLng(latitude, longitude);
                            }

                        }

                        annotations.add(annotation);
                    }

                }
                // Called once per prop update, after every entry is parsed, so the view receives
                // the complete list at once.
                view.updateLocationMarkerByAnnotations(annotations);

            }

        }
    }

    /**
     * The prop value is cast to float and used as the camera tilt. rotationDegree below feeds the
     * bearing and zoomLevel feeds the zoom in the same way.
     */
    @ReactProp(name = "cameraDegree")
    public void setCameraDegree(RCTAMapView view, double value) {
        view.updateCameraTilt((float) value);
    }

    /**
     * A missing x or y defaults to 0, so {"x": 12} places the compass at (12, 0). logoCenter below
     * follows the same rule for the logo.
     */
    @ReactProp(name = "compassOrigin")
    public void setCompassOrigin(RCTAMapView view, @Nullable ReadableMap map) {
        if (null != map) {
            double x = 0d, y = 0d;
            if (map.hasKey("x")) {
                try {
                    x = map.getDouble("x");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (map.hasKey("y")) {
                try {
                    y = map.getDouble("y");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != view) {
                view.setCompassOrigin(new PointType(x, y));
            }
        }
    }

    @ReactProp(name = "logoCenter")
    public void setLogoCenter(RCTAMapView view, @Nullable ReadableMap map) {
        if (null != map) {
            double x = 0d, y = 0d;
            if (map.hasKey("x")) {
                try {
                    x = map.getDouble("x");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (map.hasKey("y")) {
                try {
                    y = map.getDouble("y");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != view) {
                view.setLogoCenter(new PointType(x, y));
            }

        }

    }

    /**
     * Nothing is applied unless mapStatus holds a non-null "coordinate" map, and inside it a
     * missing latitude or longitude is 0. zoomLevel is read from the outer map, not the coordinate
     * map, and defaults to 0 when it is absent or not a number.
     */
    @ReactProp(name = "mapStatus")
    public void setMapStatus(RCTAMapView view, @Nullable ReadableMap mapStatus) {
        if (null != mapStatus) {
            if (mapStatus.hasKey("coordinate")) {
                ReadableMap map = mapStatus.getMap("coordinate");
                if (null != map) {
                    double latitude = 0D, longitude = 0D;
                    if (map.hasKey("latitude")) {
                        try {
                            latitude = map.getDouble("latitude");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (map.hasKey("longitude")) {
                        try {
                            longitude = map.getDouble("longitude");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LatLng coordinate = new LatLng(latitude, longitude);
                    float zoomLevel = 0f;
                    if (mapStatus.hasKey("zoomLevel")) {
                        try {
                            zoomLevel = (float) mapStatus.getDouble("zoomLevel");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    view.setMapStatus(new MapStatus(coordinate, zoomLevel));

                }
            }
        }

    }

    /**
     * null and "standard" both select map type 1, and "satellite" selects type 2. Any other string
     * throws IllegalArgumentException. Nothing happens while getMap() returns null.
     */
    @ReactProp(name = "mapType")
    public void setMapTye(RCTAMapView view, @Nullable String mapType) {
        if (null != view.getMap()) {
            if (null == mapType || MapType.standard.name().equals(mapType)) {
                view.getMap().setMapType(1);
            } else if (MapType.satellite.name().equals(mapType)) {
                view.getMap().setMapType(2);
            } else {
                throw new IllegalArgumentException("UnSupport argument!");
            }

        }
    }

    /**
     * This prop drives tilt gestures in the UI settings; rotation gestures are controlled by
     * rotateEnabled below.
     */
    @ReactProp(name = "rotateCameraEnabled")
    public void setRotateCameraEnabled(RCTAMapView view, boolean enable) {
        if (null != view && null != view.getMap()) {
            view.getMap().getUiSettings().setTiltGesturesEnabled(enable);
        }
    }

    @ReactProp(name = "rotateEnabled")
    public void setRotateEnabled(RCTAMapView view, boolean enable) {
        if (null != view && null != view.getMap()) {
            view.getMap().getUiSettings().setRotateGesturesEnabled(enable);
        }

    }

    @ReactProp(name = "rotationDegree")
    public void setRotationDegree(RCTAMapView view, double degree) {
        view.updateCameraBearing((float) degree);
    }

    @ReactProp(name = "scrollEnabled")
    public void setScrollEnabled(RCTAMapView view, boolean scrollEnable) {
        if (null != view && null != view.getMap()) {
            view.getMap().getUiSettings().setScrollGesturesEnabled(scrollEnable);
        }
    }

    @ReactProp(name = "skyModelEnable")
    public void setSkyModelEnable(RCTAMapView view, boolean enable) {

    }

    @ReactProp(name = "touchPOIEnabled")
    public void setTouchPOIEnabled(RCTAMapView view, boolean enable) {

    }

    /**
     * defaultBoolean true means that removing the prop in JavaScript calls this setter with true,
     * so buildings are shown again. showsLabels and zoomEnabled below also default to true, while
     * showsZoom defaults to false.
     */
    @ReactProp(defaultBoolean = true, name = "showsBuildings")
    public void setShowsBuildings(RCTAMapView view, boolean show) {
        if (null != view && null != view.getMap()) {
            view.getMap().showBuildings(show);
        }
    }

    @ReactProp(name = "showsCompass")
    public void setShowsCompass(RCTAMapView view, boolean show) {
        if (null != view && null != view.getMap()) {
            view.getMap().getUiSettings().setCompassEnabled(show);
        }
    }

    @ReactProp(defaultBoolean = true, name = "showsLabels")
    public void setShowsLabels(RCTAMapView view, boolean show) {
        if (null != view && null != view.getMap()) {
            view.getMap().showMapText(show);
        }
    }

    @ReactProp(name = "showsScale")
    public void setShowsScale(RCTAMapView view, boolean show) {
        if (null != view && null != view.getMap()) {
            view.getMap().getUiSettings().setScaleControlsEnabled(show);
        }
    }

    /**
     * Turns the location layer on or off and keeps the style's own show flag in step with it.
     * getMyLocationStyle may return null, in which case a new style is created. The style is then
     * written back with setMyLocationStyle, so a newly created style is applied as well.
     */
    @ReactProp(name = "showsUserLocation")
    public void setShowsUserLocation(RCTAMapView view, boolean show) {
        if (null != view && null != view.getMap()) {
            view.getMap().setMyLocationEnabled(show);
            MyLocationStyle style = view.getMap().getMyLocationStyle();
            if (null == style) {
                style = new MyLocationStyle();
            }
            style.showMyLocation(show);
            view.getMap().setMyLocationStyle(style);
        }

    }

    @ReactProp(defaultBoolean = false, name = "showsZoom")
    public void setShowsZoom(RCTAMapView view, boolean show) {
        if (null != view && null != view.getMap()) {
            view.getMap().getUiSettings().setZoomControlsEnabled(show);
        }
    }

    /**
     * Unlike the updateUserLocationRepresentation command, this setter ignores a null map, so
     * clearing the prop leaves the last representation on the view.
     */
    @ReactProp(name = "userLocationRepresentation")
    public void setUserLocationRepresentation(RCTAMapView view, @Nullable ReadableMap map) {
        Logger.logError("location_change");
        if (null != map) {
            UserLocationRepresentation rep = readLocationRepresentationFromReadableMap(map);
            view.setUserLocationRepresentation(rep);
        }
    }

    /**
     * Reuses the map's current location style, or a new one if there is none, so that only the
     * location type changes before the style is written back.
     */
    @ReactProp(name = "userTrackingMode")
    public void setUserTrackingMode(RCTAMapView view, @Nullable String mode) {
        if (null != view && null != view.getMap()) {
            MyLocationStyle style = view.getMap().getMyLocationStyle();
            if (style == null) {
                style = new MyLocationStyle();
            }

            // null and "none" give type 0, "follow" gives 2, and "followWithHeading" gives 3. Any
            // other string throws IllegalArgumentException before the style is written.
            if (null == mode || TrackMode.none.name().equals(mode)) {
                style.myLocationType(0);
            } else if (TrackMode.follow.name().equals(mode)) {
                style.myLocationType(2);
            } else if (TrackMode.followWithHeading.name().equals(mode)) {
                style.myLocationType(3);

            } else {
                throw new IllegalArgumentException("UnSupport argument!");
            }
            view.getMap().setMyLocationStyle(style);

        }
    }


    @ReactProp(name = "zoomLevel")
    public void setZoomLevel(RCTAMapView view, double level) {
        view.updateCameraZoom((float) level);
    }

    @ReactProp(defaultBoolean = true, name = "zoomEnabled")
    public void setZoomEnabled(RCTAMapView view, boolean zoomEnabled) {
        if (null != view && null != view.getMap()) {
            view.getMap().getUiSettings().setZoomGesturesEnabled(zoomEnabled);

        }
    }

    /**
     * Each React child is inserted one slot later than React asks, so JavaScript index 0 lands at
     * parent position 1. ViewGroup.addView throws IndexOutOfBoundsException when the index is
     * greater than the child count, so the parent must already hold a child at position 0 before
     * the first React child arrives.
     */
    @Override
    public void addView(RCTAMapView parent, View child, int index) {
        super.addView(parent, child, index + 1);
    }
}

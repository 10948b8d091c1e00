/*
 * Hosts an AMap MapView inside a FrameLayout and turns the map's callbacks into React Native view
 * events sent through RCTEventEmitter under this view's id. Building the view with a
 * ThemedReactContext stores the context and then runs init, which adds the MapView, calls its
 * onCreate, and wires this object in as the camera, marker, info window, POI and location-source
 * listener. Drawn markers are kept in markerList and annotationHashMap; the click, drag and info
 * window handlers look up the matching Annotation there and send it to JS as JSON. Camera setters
 * all go through one shared CameraPosition.Builder, so a field set by one call carries over into
 * later camera updates. The firstMove flag splits each camera gesture into will, changed and did
 * events.
 */
package eltelor.android.view.reactnative.widgets.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.h5.manager.LCLocationManager;
import eltelor.android.view.h5.util.Logger;
import eltelor.android.view.h5.util.StringUtils;
import eltelor.android.view.reactnative.utils.MarkerCompassListener;
import eltelor.android.view.reactnative.utils.ReactJsonConverter;
import eltelor.android.view.utils.CollectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RCTAMapView extends FrameLayout implements
        LocationSource,
        AMap.OnCameraChangeListener,
        AMap.OnMarkerClickListener,
        AMap.OnMarkerDragListener,
        AMap.OnInfoWindowClickListener,
        AMap.OnPOIClickListener {
    private static final String TAG = " RCTAMapView ";

    /**
     * Last fix from the location callback. The info window adapter compares a marker's position
     * with this object using == (identity, not value) to decide whether to label the window as the
     * current position.
     */
    private LatLng userLocation;

    /**
     * Stays null until initAMap runs, so every method that uses it checks for null first, except
     * setCenterLocation.
     */
    private AMap aMap;
    private MapView mMapView;
    private UiSettings mapUiSettings;
    /**
     * compassOrigin and logoCenter are only stored by their setters; no code shown here reads
     * them.
     */
    private PointType compassOrigin;
    private PointType logoCenter;
    private ThemedReactContext reactContext;
    private UserLocationRepresentation userLocationRepresentation;
    private MarkerCompassListener mSensorHelper;
    private LCLocationManager.LocationCallback locationCallback;
    /**
     * Shared by every camera update. Fields set earlier are never reset, so each later update
     * starts from the fields the previous updates left behind.
     */
    private CameraPosition.Builder cameraPositionBuilder;
    /**
     * markerList and annotationHashMap are filled and cleared together in
     * updateLocationMarkerByAnnotations. The list keeps drawing order and the map links each
     * Marker to the Annotation it was built from.
     */
    private List<Marker> markerList = new ArrayList<>();
    private HashMap<Marker, Annotation> annotationHashMap = new HashMap<>();

    /**
     * True while no camera gesture is under way. onCameraChange sets it to false on the first
     * callback of a move, and onCameraChangeFinish sets it back to true.
     */
    private boolean firstMove = true;

    /**
     * This constructor neither stores reactContext nor calls init, so no MapView is added and
     * every guarded method does nothing.
     */
    public RCTAMapView(Context context) {
        super(context);
    }

    /**
     * Runs from the ThemedReactContext constructor after reactContext is set. It sends the
     * will-start-loading event first, then builds the MapView, and configures the map only if an
     * Activity is available.
     */
    private void init() {
        mSensorHelper = new MarkerCompassListener(reactContext);
        onMapStartLoad();
        LayoutParams params = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mMapView = new MapView(reactContext);
        mMapView.setLayoutParams(params);
        // Index 0 puts the map beneath any other children of this layout.
        this.addView(mMapView, 0);
        try {
            Activity activity = reactContext.getCurrentActivity();
            if (activity != null && mMapView != null) {
                // The map is created, and setMapOptions runs, only when an Activity is present.
                // Without one, aMap stays null and no load-failure event is sent.
                mMapView.onCreate(activity.getIntent().getExtras());
                setMapOptions();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during onCreate or setup is turned into an onMapDidFailLoading event.
            onMapLoadedFail();
        }

    }


    /**
     * Configures the AMap instance once the MapView exists: it hides the zoom buttons, sets a
     * default location style, registers every listener and sets the custom info window. It must
     * run before any camera or marker method can have an effect.
     */
    private void initAMap() {
        aMap = mMapView.getMap();
        cameraPositionBuilder = CameraPosition.builder();
        mapUiSettings = aMap.getUiSettings();
        mapUiSettings.setZoomControlsEnabled(false);

        // This default style object is the one setUserLocationRepresentation later reads back
        // through getMyLocationStyle and restyles.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setOnMarkerDragListener(this);
        // Long presses and taps are forwarded as latitude/longitude events through onLongPressed
        // and onSingleTap.
        aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng latLng) {
                onLongPressed(latLng);
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                onSingleTap(latLng);
            }
        });
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnPOIClickListener(this);

        // The map reports onMapDidFinishLoading only after AMap itself has finished loading. This
        // comes after onInitComplete, which is sent once setup returns.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                onMapLoadedFinish();
            }
        });

        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {

            }
        });

        // 自定义 Marker 信息窗口
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            // Inflates a new window view on every call. The title and optional color come from the
            // marker's Annotation, and markers with no Annotation get an invisible window.
            @Override
            public View getInfoWindow(Marker marker) {

                View v = View.inflate(reactContext, R.layout.layout_info_window, null);
                try {
                    TextView tv = v.findViewById(R.id.title);
                    Annotation annotation = annotationHashMap.get(marker);
                    if (annotation != null) {
                        tv.setText(annotation.title);
                        v.setVisibility(VISIBLE);
                        if (annotation.titleColor != null) {
                            tv.setTextColor(annotation.titleColor);
                        }
                    }
                    if (annotation == null) {
                        v.setVisibility(INVISIBLE);
                    }
                    // A marker whose position is the very userLocation object always shows a
                    // visible window with the fixed text 当前位置, even if it has no Annotation.
                    if (marker.getPosition() == userLocation) {
                        v.setVisibility(VISIBLE);
                        tv.setText("当前位置");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return v;//设置自定义信息窗口
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // Registers this view as the LocationSource, so the map calls activate and deactivate on
        // it to start and stop location updates.
        aMap.setLocationSource(this);

    }

    /**
     * onInitComplete is sent only when initAMap finishes without an exception. Errors are printed
     * and no event is sent.
     */
    private void setMapOptions() {

        try {
            initAMap();
            onMapInitComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends onWillStartLocatingUser, then checks permission (code 401) and location service (code
     * 402). On either failure it sends onFailLocateUser and returns without sending a stop event.
     * Otherwise it registers the callback with LCLocationManager and starts locating.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        onUserStartLocation();
        //有定位权限
        if (!LCLocationManager.getInstance().hasLocationPermission(reactContext)) {
            onFailLocateUser(401, "定位权限未开");
            //定位服务开启
        } else if (!LCLocationManager.getInstance().isLocationAvailable()) {
            onFailLocateUser(402, "定位服务未开");
            //回调
        } else {
            // The callback is built once and reused until deactivate sets it back to null. It
            // captures the listener passed to this call.
            if (locationCallback == null) {
                locationCallback = new LCLocationManager.LocationCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                    }

                    @Override
                    public void onLocation(Location location) {
                        // Each fix is passed to the map's listener, stored, and sent as
                        // onUpdateUserLocation. A null fix is reported as code 404. Both paths end
                        // with onDidStopLocatingUser.
                        if (location != null) {
                            listener.onLocationChanged(location);
                            userLocation = new LatLng(location.getLatitude(), location.getLongitude());
                            onUpdateUserLocation(userLocation);
                            // Reapplies the stored style, because setUserLocationRepresentation
                            // only takes effect once userLocation is known. A style set before the
                            // first fix is applied here.
                            if (userLocationRepresentation != null) {
                                setUserLocationRepresentation(userLocationRepresentation);
                            }
                        } else {
                            onFailLocateUser(404, "定位失败");
                        }
                        onUserEndLocation();
                    }

                    @Override
                    public void onFailure() {
                        onFailLocateUser(404, "定位失败");
                        onUserEndLocation();
                    }
                };
            }
            LCLocationManager.getInstance().addSuccessCallback(locationCallback);
            LCLocationManager.getInstance().startLocating(false);
        }
    }

    /**
     * Removes everything AMap has drawn. markerList and annotationHashMap keep their entries, so
     * the next updateLocationMarkerByAnnotations still calls remove on those markers.
     */
    public void clearDisk() {
        if (aMap != null) {
            aMap.clear();
        }
    }

    /**
     * Unregisters the callback and sets it to null, so the next activate builds a fresh one with
     * the new listener. Locating is stopped even if no callback was registered.
     */
    @Override
    public void deactivate() {
        if (locationCallback != null) {
            LCLocationManager.getInstance().removeSuccessCallback(locationCallback);
            locationCallback = null;
        }
        LCLocationManager.getInstance().stopLocating();
    }

    public AMap getMap() {
        return aMap;
    }


    /**
     * Serializes the Annotation with fastjson, parses it back with org.json and converts it to a
     * WritableMap for onAnnotationChanged. Only a JSONException falls back to an empty map; other
     * exceptions propagate.
     */
    public void onAnnotationChanged(Annotation annotation) {
        if (reactContext != null && annotation != null) {
            try {
                String annotationToStr = JSON.toJSONString(annotation);
                JSONObject object = new JSONObject(annotationToStr);
                WritableMap m = ReactJsonConverter.toWritableMap(object);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onAnnotationChanged",
                        m);
            } catch (JSONException e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onAnnotationChanged",
                        Arguments.createMap());
            }
        }
    }

    /**
     * The compass sensor helper runs only while the view is attached: it starts here and stops in
     * onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        if (mSensorHelper != null) {
            mSensorHelper.start();
        }
        super.onAttachedToWindow();
    }

    /**
     * For one gesture, the first callback sends onWillMove, onWillZoom and onRegionWillChange.
     * Every later callback sends onRegionChanged until onCameraChangeFinish resets firstMove.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (cameraPosition != null) {
            if (firstMove) {
                firstMove = false;
                onMapWillMove();
                onMapStartZoom();
                // The position is wrapped in a CameraUpdate only because the region emitters read
                // anchor and size fields from its factory delegate.
                onRegionWillChange(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                onRegionChanged(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Resets firstMove even when cameraPosition is null, so the next gesture starts with the will
     * events again.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        firstMove = true;
        if (cameraPosition != null) {
            onMapDidMove();
            onMapZoomFinish();
            onRegionDidChange(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mSensorHelper != null) {
            mSensorHelper.stop();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Codes used here: 401 means no permission, 402 means the location service is off, and 404
     * means no fix or the request failed. The payload is {code, msg}, and it falls back to an
     * empty map if building it throws.
     */
    public void onFailLocateUser(int code, String errorMsg) {
        if (reactContext != null) {
            try {
                WritableMap m = Arguments.createMap();
                m.putInt("code", code);
                m.putString("msg", errorMsg);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onFailLocateUser",
                        m);
            } catch (Exception e) {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onFailLocateUser",
                        Arguments.createMap());
            }
        }
    }

    /**
     * Clicks on a marker with no Annotation are ignored. Otherwise the Annotation overload sends
     * onCalloutViewTapped.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (annotationHashMap == null) {
            return;
        }
        Annotation annotation = annotationHashMap.get(marker);
        if (annotation != null) {
            onInfoWindowClick(annotation);
        }
    }


    /**
     * Sends the pressed coordinate as {latitude, longitude}. A null reactContext or null point
     * sends nothing.
     */
    public void onLongPressed(LatLng latLng) {
        if (reactContext != null && latLng != null) {
            try {
                WritableMap m = Arguments.createMap();
                m.putDouble("latitude", latLng.latitude);
                m.putDouble("longitude", latLng.longitude);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onLongPressed",
                        m);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onLongPressed",
                        Arguments.createMap());
            }
        }
    }

    /**
     * Reads the map's current camera target rather than a parameter, so the payload is wherever
     * the camera rests when the finish callback runs.
     */
    public void onMapDidMove() {
        if (reactContext != null && aMap != null) {
            try {
                WritableMap m = Arguments.createMap();
                m.putDouble("latitude", aMap.getCameraPosition().target.latitude);
                m.putDouble("longitude", aMap.getCameraPosition().target.longitude);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onDidMove",
                        m);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onDidMove",
                        Arguments.createMap());
            }
        }
    }

    /**
     * onInitComplete, onMapDidFailLoading, onMapDidFinishLoading and onMapWillStartLoading carry
     * an empty payload. Errors in sending them are only printed.
     */
    public void onMapInitComplete() {
        if (reactContext != null) {
            try {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onInitComplete",
                        Arguments.createMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onMapLoadedFail() {
        if (reactContext != null) {
            try {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onMapDidFailLoading",
                        Arguments.createMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onMapLoadedFinish() {
        if (reactContext != null) {
            try {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onMapDidFinishLoading",
                        Arguments.createMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onMapStartLoad() {
        if (reactContext != null) {
            try {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onMapWillStartLoading",
                        Arguments.createMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The payload key is spelled zoomLever, and the JS side must read that exact key. The same
     * spelling is used by onDidZoom.
     */
    public void onMapStartZoom() {
        if (reactContext != null && aMap != null) {
            try {
                WritableMap m = Arguments.createMap();
                m.putDouble("zoomLever", aMap.getCameraPosition().zoom);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onWillZoom",
                        m);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onWillZoom",
                        Arguments.createMap());
            }
        }
    }

    /**
     * Sends the camera target at the start of a gesture as {latitude, longitude}, read from the
     * map rather than from the callback argument.
     */
    public void onMapWillMove() {
        if (reactContext != null && aMap != null) {
            try {
                WritableMap m = Arguments.createMap();
                m.putDouble("latitude", aMap.getCameraPosition().target.latitude);
                m.putDouble("longitude", aMap.getCameraPosition().target.longitude);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onWillMove",
                        m);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onWillMove",
                        Arguments.createMap());
            }
        }
    }

    public void onMapZoomFinish() {
        if (reactContext != null && aMap != null) {
            try {
                WritableMap m = Arguments.createMap();
                m.putDouble("zoomLever", aMap.getCameraPosition().zoom);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onDidZoom",
                        m);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onDidZoom",
                        Arguments.createMap());
            }
        }
    }

    /**
     * Opens the marker's info window and, if it has an Annotation, sends onAnnotationSelect.
     * Returning true tells AMap the click was handled.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (annotationHashMap == null) {
            return false;
        }
        if (marker != null) {
            marker.showInfoWindow();
            Annotation annotation = annotationHashMap.get(marker);
            if (annotation != null) {
                onMarkerClick(annotation);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    /**
     * A drag changes the stored Annotation only when lockedToScreen is true. The new position is
     * written into annotation.coordinate and sent as onAnnotationChanged.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (marker != null && annotationHashMap != null) {
            Annotation annotation = annotationHashMap.get(marker);
            if (annotation != null && annotation.lockedToScreen == true) {
                annotation.coordinate = marker.getPosition();
                onAnnotationChanged(annotation);
            }
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    /**
     * The payload is {origin: {x, y}, size: {width, height}}, taken from the update's factory
     * delegate. Any exception sends an empty map instead. onRegionDidChange and onRegionWillChange
     * build the same shape.
     */
    public void onRegionChanged(CameraUpdate cameraUpdate) {
        if (reactContext != null) {
            try {
                WritableMap startPointm = Arguments.createMap();
                startPointm.putInt("x", cameraUpdate.getCameraUpdateFactoryDelegate().anchorX);
                startPointm.putInt("y", cameraUpdate.getCameraUpdateFactoryDelegate().anchorY);
                WritableMap sizem = Arguments.createMap();
                sizem.putInt("width", cameraUpdate.getCameraUpdateFactoryDelegate().width);
                sizem.putInt("height", cameraUpdate.getCameraUpdateFactoryDelegate().height);

                WritableMap m = Arguments.createMap();
                m.putMap("origin", startPointm);
                m.putMap("size", sizem);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onRegionChanged",
                        m);
            } catch (Exception e) {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onRegionChanged",
                        Arguments.createMap());
            }
        }
    }

    public void onRegionDidChange(CameraUpdate cameraUpdate) {
        // This variant also skips a null cameraUpdate. In the code shown, each caller passes an
        // update built with newCameraPosition.
        if (reactContext != null && cameraUpdate != null) {
            try {
                WritableMap startPointm = Arguments.createMap();
                startPointm.putInt("x", cameraUpdate.getCameraUpdateFactoryDelegate().anchorX);
                startPointm.putInt("y", cameraUpdate.getCameraUpdateFactoryDelegate().anchorY);
                WritableMap sizem = Arguments.createMap();
                sizem.putInt("width", cameraUpdate.getCameraUpdateFactoryDelegate().width);
                sizem.putInt("height", cameraUpdate.getCameraUpdateFactoryDelegate().height);

                WritableMap m = Arguments.createMap();
                m.putMap("origin", startPointm);
                m.putMap("size", sizem);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onRegionDidChange",
                        m);
            } catch (Exception e) {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onRegionDidChange",
                        Arguments.createMap());
            }
        }
    }

    public void onRegionWillChange(CameraUpdate cameraUpdate) {
        if (reactContext != null) {
            try {
                WritableMap startPointm = Arguments.createMap();
                startPointm.putInt("x", cameraUpdate.getCameraUpdateFactoryDelegate().anchorX);
                startPointm.putInt("y", cameraUpdate.getCameraUpdateFactoryDelegate().anchorY);
                WritableMap sizem = Arguments.createMap();
                sizem.putInt("width", cameraUpdate.getCameraUpdateFactoryDelegate().width);
                sizem.putInt("height", cameraUpdate.getCameraUpdateFactoryDelegate().height);

                WritableMap m = Arguments.createMap();
                m.putMap("origin", startPointm);
                m.putMap("size", sizem);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onRegionWillChange",
                        m);
            } catch (Exception e) {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onRegionWillChange",
                        Arguments.createMap());
            }
        }
    }

    /**
     * Passes the current Activity intent's extras (the bundle given to onCreate in init) to the
     * MapView, then returns the FrameLayout's own saved state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null && mMapView != null) {
                mMapView.onSaveInstanceState(intent.getExtras());
            }
        }
        return super.onSaveInstanceState();
    }

    @Override
    public void onPOIClick(Poi poi) {

    }

    /**
     * Sends the tapped coordinate as {latitude, longitude}. If building the map throws, an empty
     * map is sent.
     */
    public void onSingleTap(LatLng latLng) {
        if (reactContext != null && latLng != null) {
            try {
                WritableMap m = Arguments.createMap();
                m.putDouble("latitude", latLng.latitude);
                m.putDouble("longitude", latLng.longitude);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onSingleTap",
                        m);
            } catch (Exception e) {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onSingleTap",
                        Arguments.createMap());
            }
        }
    }

    /**
     * The parameter shadows the field of the same name. The location callback passes the field's
     * freshly built value.
     */
    public void onUpdateUserLocation(LatLng userLocation) {
        if (reactContext != null) {
            try {
                WritableMap m = Arguments.createMap();
                m.putDouble("latitude", userLocation.latitude);
                m.putDouble("longitude", userLocation.longitude);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onUpdateUserLocation",
                        m);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onUpdateUserLocation",
                        Arguments.createMap());
            }
        }
    }

    /**
     * Sent after each location result, success or failure, but not after the 401 or 402 early
     * exits in activate.
     */
    public void onUserEndLocation() {
        if (reactContext != null) {
            try {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onDidStopLocatingUser",
                        Arguments.createMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onUserStartLocation() {
        if (reactContext != null) {
            try {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onWillStartLocatingUser",
                        Arguments.createMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ties the MapView's resume and pause to window focus: gaining focus resumes it and losing
     * focus pauses it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (mMapView != null) {
            if (hasWindowFocus)
                mMapView.onResume();
            else
                mMapView.onPause();
        }
    }

    /**
     * Pins the given screen pixel as the map's center point. Unlike the other setters, it does not
     * check aMap for null.
     */
    public void setCenterLocation(int xPointToCenter, int yPointToCenter) {
        aMap.setPointToCenter(xPointToCenter, yPointToCenter);
    }


    public void setCompassOrigin(PointType compassOrigin) {
        this.compassOrigin = compassOrigin;
    }


    public void setLogoCenter(PointType logoCenter) {
        this.logoCenter = logoCenter;
    }


    /**
     * Jumps without animation to the given target and zoom. Bearing and tilt keep whatever the
     * shared builder already holds.
     */
    public void setMapStatus(MapStatus mapStatus) {
        if (mapStatus != null) {
            updateCameraPosition(mapStatus.coordinate, null, null, mapStatus.zoomLevel, false);
        }
    }


    /**
     * Always stores the representation, but applies it only once the map, a user fix and a style
     * all exist. Before the first fix it takes effect later from the location callback.
     */
    public void setUserLocationRepresentation(UserLocationRepresentation userLocationRepresentation) {
        this.userLocationRepresentation = userLocationRepresentation;
        MyLocationStyle myLocationStyle = aMap != null ? aMap.getMyLocationStyle() : null;
        if (aMap != null && userLocation != null && myLocationStyle != null) {
            myLocationStyle.strokeColor(userLocationRepresentation.strokeColor);
            myLocationStyle.radiusFillColor(userLocationRepresentation.fillColor);
            myLocationStyle.strokeWidth((float) userLocationRepresentation.lineWidth);
            // imageName only decides whether an icon is set, and it is logged. The drawable is
            // always looked up under the fixed name icon_map_location. getIdentifier returns 0
            // when no such drawable exists.
            if (StringUtils.isNotEmpty(userLocationRepresentation.imageName)) {
                try {
                    int resId = getResources().getIdentifier("icon_map_location", "drawable", reactContext.getApplicationInfo().packageName);
                    Logger.logDebug("image_name" + userLocationRepresentation.imageName);
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(resId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            myLocationStyle.showMyLocation(true);
            aMap.setMyLocationStyle(myLocationStyle);
        }
    }


    /**
     * Animates the camera to a bounds that encloses every drawn marker. An empty markerList or a
     * null map does nothing. The four paddings are passed to newLatLngBoundsRect in the order
     * received.
     */
    public void showAllAnnotations(int top, int left, int bottom, int right) {
        Logger.logDebug("showAllAnnotations");
        if (aMap != null && CollectionUtils.isNotEmpty(markerList)) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (int i = 0; i < markerList.size(); i++) {
                boundsBuilder.include(markerList.get(i).getPosition());
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(boundsBuilder.build(), top, left, bottom, right);
            aMap.animateCamera(cameraUpdate);

        }
    }


    /**
     * updateCameraBearing, updateCameraLatLng, updateCameraTilt and updateCameraZoom each set one
     * field and animate. The other fields keep the builder's earlier values.
     */
    public void updateCameraBearing(float bearing) {
        updateCameraPosition(null, bearing, null, null, true);
    }


    public void updateCameraLatLng(LatLng latLng) {
        updateCameraPosition(latLng, null, null, null, true);
    }


    /**
     * Null arguments leave the builder's existing value in place. Example: updateCameraZoom(15f)
     * then updateCameraBearing(90f) gives the second animation zoom 15 and bearing 90, plus any
     * target set before. needAnim chooses animateCamera over moveCamera.
     */
    public void updateCameraPosition(LatLng latLng, Float bearing, Float tilt, Float zoomLevel, boolean needAnim) {
        if (cameraPositionBuilder != null && aMap != null) {
            if (latLng != null) {
                cameraPositionBuilder.target(latLng);
            }
            if (bearing != null) {
                cameraPositionBuilder.bearing(bearing);
            }
            if (tilt != null) {
                cameraPositionBuilder.tilt(tilt);
            }
            if (zoomLevel != null) {
                cameraPositionBuilder.zoom(zoomLevel);
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build());
            if (needAnim) {
                aMap.animateCamera(cameraUpdate);
            } else {
                aMap.moveCamera(cameraUpdate);
            }
        }
    }


    public void updateCameraTilt(float tilt) {
        updateCameraPosition(null, null, tilt, null, true);
    }


    public void updateCameraZoom(float zoomLevel) {
        updateCameraPosition(null, null, null, zoomLevel, true);
    }


    /**
     * A null or empty list changes nothing, and existing markers stay on the map. Otherwise it
     * removes every current marker, clears both collections, and draws a marker for each non-null
     * Annotation in list order.
     */
    public void updateLocationMarkerByAnnotations(List<Annotation> list) {
        if (aMap != null && CollectionUtils.isNotEmpty(list)) {
            //foreach
            for (Marker marker : markerList) {
                marker.remove();
            }
            annotationHashMap.clear();
            markerList.clear();
            //draw annotations
            for (int i = 0; i < list.size(); i++) {
                Annotation annotate = list.get(i);
                if (annotate != null) {
                    // pinColorBlue selects marker_distination; every other pinColor, including
                    // null, selects marker_start_point.
                    int resId = (PinColor.pinColorBlue.equals(annotate.pinColor)) ? R.drawable.marker_distination : R.drawable.marker_start_point;
                    MarkerOptions options = new MarkerOptions()
                            .title(annotate.title)
                            .draggable(annotate.draggable)
                            .anchor(0.5f, 0.5f)
                            .position(annotate.coordinate)
                            .zIndex(100)
                            .icon((BitmapDescriptorFactory.fromResource(resId)));
                    Marker marker = aMap.addMarker(options);
                    // A locked marker is fixed at the screen pixel of the current camera target,
                    // not at its coordinate. Dragging it later writes the new position back
                    // through onMarkerDragEnd.
                    if (annotate.lockedToScreen == true) {
                        LatLng currentLocation = aMap.getCameraPosition().target;
                        Point point = aMap.getProjection().toScreenLocation(currentLocation);
                        Logger.logDebug("setposition_info"+point.x+","+point.y);
                        marker.setPositionByPixels(
                                point.x,
                                point.y);
                    } else {
                        marker.setPosition(annotate.coordinate);
                    }
                    //selected
                    if (annotate.selected) {
                        marker.showInfoWindow();
                    } else {
                        marker.hideInfoWindow();
                    }

                    // Registering the pair here is what lets the click, drag and info window
                    // handlers find this Annotation later.
                    annotationHashMap.put(marker, annotate);
                    markerList.add(marker);
                }
            }
        }
    }

    /**
     * Sends the whole Annotation, converted through JSON, as onCalloutViewTapped. Any exception
     * sends an empty map instead.
     */
    public void onInfoWindowClick(Annotation annotation) {
        if (reactContext != null && annotation != null) {
            try {
                String annotationToStr = JSON.toJSONString(annotation);
                JSONObject object = new JSONObject(annotationToStr);
                WritableMap m = ReactJsonConverter.toWritableMap(object);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onCalloutViewTapped",
                        m);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onCalloutViewTapped",
                        Arguments.createMap());
            }
        }
    }

    /**
     * reactContext must be assigned before init, because init builds the sensor helper and MapView
     * from it and sends events through it.
     */
    public RCTAMapView(ThemedReactContext themedReactContext) {
        super(themedReactContext);
        reactContext = themedReactContext;
        this.init();
    }


    /**
     * Sends the clicked marker's Annotation, converted through JSON, as onAnnotationSelect. Any
     * exception sends an empty map instead.
     */
    public void onMarkerClick(Annotation annotation) {
        if (reactContext != null && annotation != null) {
            try {
                String annotationToStr = JSON.toJSONString(annotation);
                JSONObject object = new JSONObject(annotationToStr);
                WritableMap m = ReactJsonConverter.toWritableMap(object);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onAnnotationSelect",
                        m);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onAnnotationSelect",
                        Arguments.createMap());
            }
        }
    }

}

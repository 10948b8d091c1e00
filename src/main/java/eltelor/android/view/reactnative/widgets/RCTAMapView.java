/*
 * Hosts an AMap MapView inside a FrameLayout as a React Native map view and relays map activity to
 * JavaScript as events addressed to this view's id. Props arrive through the setters and are held
 * in fields. Only setMapStatus and setAnnotations act on the map directly, and only once it
 * exists. onAttachedToWindow creates the MapView, configureMap applies the stored flags once, and
 * initializeMap then adds any annotations queued before the map existed. The AMap camera, marker,
 * POI and touch callbacks, plus location status from the LCBAMapLocationManager singleton, are
 * each turned into an emit* call. Those calls build a WritableMap and send it through
 * RCTEventEmitter.
 */
package eltelor.android.view.reactnative.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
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
import com.amap.api.maps.model.Poi;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import eltelor.android.view.R;
import eltelor.android.view.h5.util.LogUtil;
import eltelor.android.view.h5.util.StringUtil;
import eltelor.android.view.reactnative.location.LCBAMapLocationManager;
import eltelor.android.view.reactnative.util.ReactUtils;
import eltelor.android.view.reactnative.util.SensorEventHelper;
import eltelor.android.view.reactnative.viewmanager.LCBAMapViewManager;
import eltelor.android.view.reactnative.widgets.map.Annotation;
import eltelor.android.view.reactnative.widgets.map.MapStatus;
import eltelor.android.view.reactnative.widgets.map.MapType;
import eltelor.android.view.reactnative.widgets.map.PinColor;
import eltelor.android.view.reactnative.widgets.map.PointType;
import eltelor.android.view.reactnative.widgets.map.TrackMode;
import eltelor.android.view.reactnative.widgets.map.UserLocationRepresentation;
import eltelor.android.view.utils.EmptyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高德地图
 */
public class RCTAMapView extends FrameLayout implements AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener, AMap.OnMarkerDragListener, AMap.OnPOIClickListener, LocationSource, LCBAMapLocationManager.AMapLocationStatusListener {

    /**
     * Prefix added to every LogUtil.e message written by the marker drag, POI click and location
     * callbacks.
     */
    private static final String logTag = " RCTAMapView ";

    /**
     * Created and registered in createMapView; unregistered both in onDetachedFromWindow and in
     * deactivate.
     */
    private SensorEventHelper sensorHelper;
    /**
     * Stays null when the view is built with the plain Context constructor; each emit method
     * checks it first and sends nothing in that case.
     */
    private ThemedReactContext reactContext;

    /**
     * Replaced by a new instance on every attach and destroyed on detach.
     */
    private MapView mapView;
    /**
     * Null until configureMap runs, so clearMap, setAnnotations, animateCamera and
     * zoomToFitMarkers check it before touching the map.
     */
    private AMap aMap;
    private UiSettings uiSettings;
    /**
     * configureMap uses the normal map type when this is null or standard, and the satellite type
     * for any other value.
     */
    private MapType mapType;

    private double rotationDegree;
    /**
     * Passed as the tilt argument of the CameraPosition built in setCenterCoordinate, alongside
     * zoomLevel, with bearing fixed at 0.
     */
    private double cameraDegree;
    /**
     * These flags are read once in configureMap. Changing one later through its setter only
     * updates the field; the map already created is not reconfigured.
     */
    private boolean zoomEnabled = true;
    private boolean scrollEnabled = true;
    private boolean rotateEnabled = true;
    private boolean rotateCameraEnabled = true;
    private boolean skyModelEnabled;
    private boolean showsBuildings = true;
    private boolean showsLabels = true;
    private boolean touchPOIEnabled = true;
    private boolean showsCompass = true;
    private boolean showsScale = true;
    private boolean showsUserLocation;
    private TrackMode userTrackingMode;
    /**
     * Zoom used whenever setCenterCoordinate builds a camera. It starts at 15 until setZoomLevel
     * or setMapStatus replaces it.
     */
    private float zoomLevel = 15f;
    private PointType logoCenter;
    private PointType compassOrigin;

    private UserLocationRepresentation userLocationRepresentation;

    /**
     * Holds the same markers as the keys of markerAnnotations, kept in the order addAnnotations
     * created them; zoomToFitMarkers iterates over it.
     */
    private List<Marker> markers = new ArrayList<>();

    /**
     * Holds the list given to setAnnotations while aMap is still null; initializeMap adds it and
     * then sets this back to null.
     */
    private List<Annotation> pendingAnnotations;

    /**
     * Shared by zoomToFitMarkers and setCenterCoordinate. When an animation completes it reports
     * the camera's final position as onRegionDidChange. A cancelled animation sends no event.
     */
    private AMap.CancelableCallback cameraCallback = new AMap.CancelableCallback() {
        @Override
        public void onFinish() {
            emitRegionDidChange(CameraUpdateFactory.newCameraPosition(aMap.getCameraPosition()));
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Lets the info window adapter, marker click, drag end and info window click handlers look up
     * the Annotation behind the Marker that AMap hands them.
     */
    private HashMap<Marker, Annotation> markerAnnotations = new HashMap<>();

    //记录首次地图镜头变化的状态
    private boolean firstCameraChange = true;
    /**
     * The lockedToScreen marker most recently added by addAnnotations. If several annotations are
     * locked, only the last one is kept here and re-centred after the first camera change.
     */
    private Marker centerMarker;

    /**
     * Leaves reactContext null, so this instance emits no events.
     */
    public RCTAMapView(Context context) {
        super(context);
    }

    public RCTAMapView(ThemedReactContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    //地图类型
    public void setMapTye(MapType type) {
        this.mapType = type;
    }

    public void setRotationDegree(double rotationDegree) {
        this.rotationDegree = rotationDegree;
    }

    public void setCameraDegree(double cameraDegree) {
        this.cameraDegree = cameraDegree;
    }

    public void setZoomEnabled(boolean enable) {
        this.zoomEnabled = enable;
    }

    public void setScrollEnabled(boolean enable) {
        this.scrollEnabled = enable;
    }

    public void setRotateEnabled(boolean enable) {
        this.rotateEnabled = enable;
    }

    public void setRotateCameraEnabled(boolean enable) {
        this.rotateCameraEnabled = enable;
    }

    public void setSkyModelEnable(boolean enable) {
        this.skyModelEnabled = enable;
    }

    public void setShowsBuildings(boolean showBuilding) {
        this.showsBuildings = showBuilding;
    }

    public void setShowsLabels(boolean showLabels) {
        this.showsLabels = showLabels;
    }

    public void setTouchPOIEnabled(boolean touchPOIEnabled) {
        this.touchPOIEnabled = touchPOIEnabled;
    }

    public void setShowsCompass(boolean showsCompass) {
        this.showsCompass = showsCompass;
    }

    public void setShowsScale(boolean showsScale) {
        this.showsScale = showsScale;
    }

    public void setShowsUserLocation(boolean showUserLocation) {
        this.showsUserLocation = showUserLocation;
    }

    public void setUserTrackingMode(TrackMode userTrackingMode) {
        this.userTrackingMode = userTrackingMode;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setLogoCenter(PointType logoCenter) {
        this.logoCenter = logoCenter;
    }

    public void setCompassOrigin(PointType compassOrigin) {
        this.compassOrigin = compassOrigin;
    }

    //地图位置和缩放大小
    public void setMapStatus(MapStatus mapStatus) {
        if (mapStatus != null) {
            setZoomLevel(mapStatus.zoomLevel);
            setCenterCoordinate(mapStatus.coordinate);
        }
    }

    //地图上的pin标志
    public void setAnnotations(List<Annotation> annotations) {
        if (aMap == null) {
            pendingAnnotations = annotations;
            return;
        }
        addAnnotations(annotations);
    }

    public void setUserLocationRepresentation(UserLocationRepresentation userLocationRepresentation) {
        this.userLocationRepresentation = userLocationRepresentation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh MapView is built on every attach; onDetachedFromWindow removes and destroys the
        // previous one.
        createMapView();
    }

    /**
     * Adds the MapView as a full-size child and then starts the AMap lifecycle with onCreate. Map
     * configuration and annotations follow in initializeMap. If there is no current activity, none
     * of this runs: aMap stays null and neither onInitComplete nor onMapDidFailLoading is sent.
     */
    private void createMapView() {
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sensorHelper = new SensorEventHelper(reactContext);
        sensorHelper.register();
        mapView = new MapView(reactContext);
        mapView.setLayoutParams(params);
        addView(mapView);
        //emit开始地图加载事件
        emitMapWillStartLoading();
        try {
            Activity activity = reactContext.getCurrentActivity();
            if (activity != null && mapView != null) {
                // The activity intent's extras act as the saved-state bundle; onSaveInstanceState
                // writes map state back into that same bundle.
                Bundle arguments = activity.getIntent().getExtras();
                mapView.onCreate(arguments);
                initializeMap();
            }
        } catch (Exception e) {
            // Exceptions thrown by configureMap are caught inside initializeMap, so this branch
            // reports failures from onCreate and from obtaining the activity or intent.
            e.printStackTrace();
            emitMapDidFailLoading();
        }
    }

    /**
     * Must run after mapView.onCreate, because getMap is called on the created view. The order of
     * the later steps does not matter, since each one only registers a setting or a listener.
     */
    private void configureMap() {
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();

        //去掉默认样式等配置
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(showsCompass);
        uiSettings.setZoomGesturesEnabled(zoomEnabled);
        uiSettings.setScrollGesturesEnabled(scrollEnabled);
        uiSettings.setRotateGesturesEnabled(rotateEnabled);
        uiSettings.setScaleControlsEnabled(showsScale);
        uiSettings.setZoomPosition(1);
        uiSettings.setLogoPosition(0);
        //隐藏默认的定位按钮
        uiSettings.setMyLocationButtonEnabled(false);

        //地图类型
        aMap.setMapType(mapType == null || MapType.standard.equals(mapType) ? AMap.MAP_TYPE_NORMAL : AMap.MAP_TYPE_SATELLITE);
        //设置定位监听
        aMap.setLocationSource(this);
        //文字标注开关
        aMap.showMapText(showsLabels);
        //3d建筑物开关
        aMap.showBuildings(showsBuildings);
        //设置maker拖拽监听
        aMap.setOnMarkerDragListener(this);
        aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                emitLongPress(latLng);
            }
        });

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                emitSingleTap(latLng);
            }
        });
        //设置标注点击事件
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnPOIClickListener(this);
        // Enabling the my-location layer here is what leads AMap to call activate and start
        // location updates.
        aMap.setMyLocationEnabled(showsUserLocation);

        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                emitMapDidFinishLoading();
            }
        });

        // Only ACTION_DOWN triggers onWillMove, so a drag gesture emits it once rather than once
        // for each move event.
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    emitWillMove();
                }
            }
        });

        // Inflates a new info window view on each request and fills its title text and colour from
        // the marker's Annotation. Because getInfoWindow returns a view, getInfoContents returning
        // null does not matter.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View infoWindow = View.inflate(reactContext, R.layout.layout_info_window, null);
                TextView textView = (TextView) infoWindow.findViewById(R.id.title);

                Annotation annotation = markerAnnotations.get(marker);
                textView.setText(annotation.title);
                textView.setTextColor(annotation.titleColor);
                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    public void clearMap() {
        if (aMap != null) {
            // Removes every overlay from the map, markers included. addAnnotations pairs this with
            // clearing markers and markerAnnotations so that the three stay in step.
            aMap.clear();
        }
    }

    /**
     * 根据传进来的属性设置用户位置的显示方式
     */
    public void setLocationRepresentation(ReadableMap jMap) {
        if (jMap != null) {
            // A null map is ignored and the previous representation is kept.
            setUserLocationRepresentation(LCBAMapViewManager.readLocationRepresentationFromReadableMap(jMap));
        }
    }

    //缩放地图以显示所有的大头针
    public void zoomToFitMarkers(int paddingTop, int paddingRight, int paddingBottom, int padddingLeft) {
        if (aMap != null && EmptyHelper.isNotEmpty(markers)) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < markers.size(); i++) {
                builder.include(markers.get(i).getPosition());
            }
            //将地图中心也添加进去
            builder.include(aMap.getCameraPosition().target);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBoundsRect(builder.build(), paddingTop, paddingRight, paddingBottom, padddingLeft);
            emitWillZoom();
            emitRegionWillChange(CameraUpdateFactory.newCameraPosition(aMap.getCameraPosition()));
            emitWillMove();
            // No duration is given here, unlike animateCamera below; completion reaches
            // cameraCallback.
            aMap.animateCamera(cameraUpdate, cameraCallback);
        }
    }

    public void setCenterCoordinate(LatLng latLng) {
        // Bearing is fixed at 0, so any rotation set by the user is reset when the map is
        // re-centred.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoomLevel, (float) cameraDegree, 0));
        animateCamera(cameraUpdate, cameraCallback);
    }

    /**
     * Configuration comes first because addAnnotations needs aMap. onInitComplete is sent only if
     * both steps succeed; an exception is only printed, and no failure event is sent.
     */
    private void initializeMap() {
        try {
            configureMap();
            if (pendingAnnotations != null) {
                addAnnotations(pendingAnnotations);
                pendingAnnotations = null;
            }
            //初始化完成
            emitInitComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (markerAnnotations == null || marker == null) {
            return false;
        }

        marker.showInfoWindow();

        Annotation annotation = markerAnnotations.get(marker);
        if (annotation != null) {
            emitAnnotationSelect(annotation);
        }
        return true;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        LatLng latLng = marker.getPosition();
        if (latLng != null) {
            LogUtil.e(logTag + " onMarkerDragStart :latitude =" + latLng.latitude + ",longitude =" + latLng.longitude);
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        LatLng latLng = marker.getPosition();
        if (latLng != null) {
            LogUtil.e(logTag + " onMarkerDrag :latitude =" + latLng.latitude + ",longitude =" + latLng.longitude);
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (marker != null && markerAnnotations != null) {
            Annotation annotation = markerAnnotations.get(marker);
            if (annotation != null && annotation.lockedToScreen) {
                annotation.coordinate = marker.getPosition();
                emitAnnotationChanged(annotation);
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (markerAnnotations != null) {
            Annotation annotation = markerAnnotations.get(marker);
            if (annotation != null) {
                emitCalloutViewTapped(annotation);
            }
        }
    }

    @Override
    public void onPOIClick(Poi poi) {
        if (touchPOIEnabled) {
            LatLng latLng = poi.getCoordinate();
            if (latLng != null) {
                LogUtil.e(logTag + " onPOIClick :latitude =" + latLng.latitude + ",longitude =" + latLng.longitude);
            }
        } else {
            LogUtil.e(logTag + " touchPOIEnabled = false");
        }
    }


    /**
     * Sends onRegionWillChange, onWillZoom and onWillMove, all carrying the camera as it is before
     * the move, then animates over 500 ms. With no map, nothing is sent and nothing moves.
     */
    private void animateCamera(CameraUpdate cameraUpdate, AMap.CancelableCallback callback) {
        if (aMap != null) {
            emitRegionWillChange(CameraUpdateFactory.newCameraPosition(aMap.getCameraPosition()));
            emitWillZoom();
            emitWillMove();
            aMap.animateCamera(cameraUpdate, 500, callback);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null && mapView != null) {
                mapView.onSaveInstanceState(intent.getExtras());
            }
        }
        return super.onSaveInstanceState();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mapView != null) {
            removeView(mapView);
            mapView.onDestroy();
        }
        if (sensorHelper != null) {
            sensorHelper.unregister();
        }
        super.onDetachedFromWindow();
    }

    //根据窗口焦点恢复或暂停地图
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (mapView != null) {
            if (hasWindowFocus) {
                mapView.onResume();
            } else {
                mapView.onPause();
            }
        }
    }

    @Override
    public void onLocationStart() {
        emitWillStartLocatingUser();
    }

    @Override
    public void onLocationStopped() {

    }

    @Override
    public void onLocationFinished() {
        emitDidStopLocatingUser();
    }

    @Override
    public void onLocationReceived(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                LogUtil.e(logTag + "Latitude:" + aMapLocation.getLatitude() + " Longitude:" + aMapLocation.getLongitude());
                //通知定位到的位置
                emitUserLocationUpdate(latLng);
            } else {
                emitLocateFailure(aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        //开始定位
        LCBAMapLocationManager.getInstance().startLocation(reactContext, getDefaultOptions());
        LCBAMapLocationManager.getInstance().addStatusListener(this);
    }

    @Override
    public void deactivate() {
        LCBAMapLocationManager.getInstance().removeStatusListener(this);
        LCBAMapLocationManager.getInstance().stopLocation();
        if (sensorHelper != null) {
            sensorHelper.unregister();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (cameraPosition != null) {
            emitRegionChanged(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (cameraPosition != null) {
            if (firstCameraChange) {
                firstCameraChange = false;
                if (aMap != null && centerMarker != null) {
                    LatLng latLng = aMap.getCameraPosition().target;
                    Point centerPoint = aMap.getProjection().toScreenLocation(latLng);
                    centerMarker.setPositionByPixels(centerPoint.x, centerPoint.y);
                }
            } else {
                emitDidMove();
                emitRegionDidChange(CameraUpdateFactory.newCameraPosition(cameraPosition));
                emitDidZoom();
                emitRegionChanged(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * A null or empty list returns early and leaves the current markers in place. Otherwise every
     * existing marker is cleared and the list rebuilt. Null entries are skipped, and each created
     * marker is recorded in both markers and markerAnnotations. Requires aMap to be non-null.
     */
    private void addAnnotations(List<Annotation> annotations) {
        if (EmptyHelper.isNotEmpty(annotations)) {
            clearMap();
            markerAnnotations.clear();
            markers.clear();

            for (int i = 0; i < annotations.size(); i++) {
                Annotation annotation = annotations.get(i);
                if (annotation != null) {
                    // A blue pin colour selects the marker_distination icon; any other value, null
                    // included, selects marker_start_point.
                    int drawable = PinColor.pinColorBlue.equals(annotation.pinColor) ? R.drawable.marker_distination : R.drawable.marker_start_point;
                    Marker marker;
                    if (annotation.lockedToScreen) {//大头针固定在屏幕中心,大头针标注不跟随地图移动而移动
                        // The screen point of the camera target is taken before the marker is
                        // added, so setPositionByPixels below places the marker at the view centre
                        // instead of at annotation.coordinate.
                        LatLng latLng = aMap.getCameraPosition().target;
                        Point centerPoint = aMap.getProjection().toScreenLocation(latLng);

                        MarkerOptions markerOptions = new MarkerOptions().title(annotation.title)
                                .draggable(annotation.draggable).anchor(0.5f, 0.5f)
                                .position(annotation.coordinate).icon(BitmapDescriptorFactory.fromResource(drawable));

                        marker = aMap.addMarker(markerOptions);

                        // Markers with a non-empty title show their info window as soon as they
                        // are added.
                        if (StringUtil.isNotEmpty(annotation.title))
                            marker.showInfoWindow();

                        marker.setPositionByPixels(centerPoint.x, centerPoint.y);

                        //记录固定在地图中心的marker，用于地图变化时重新定位
                        centerMarker = marker;

                    } else {//可以跟随地图的移动
                        MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(drawable))
                                .title(annotation.title).draggable(annotation.draggable).anchor(0.5f, 0.5f).position(annotation.coordinate);
                        marker = aMap.addMarker(markerOptions);
                        if (StringUtil.isNotEmpty(annotation.title))
                            marker.showInfoWindow();
                        marker.setPosition(annotation.coordinate);
                    }

                    markerAnnotations.put(marker, annotation);
                    markers.add(marker);
                }
            }
        }
    }

    /**
     * Each emitter follows the same pattern: build a payload, then send it with receiveEvent under
     * this view's id and a fixed event name. Exceptions are printed. Emitters with a payload then
     * resend the event with an empty map, so JS still gets it.
     */
    public void emitWillStartLocatingUser() {
        if (reactContext != null) {
            try {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onWillStartLocatingUser", Arguments.createMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void emitDidStopLocatingUser() {
        if (reactContext != null) {
            try {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onDidStopLocatingUser", Arguments.createMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The location must be non-null; a null one raises an exception inside the try and the event
     * goes out with an empty map.
     */
    public void emitUserLocationUpdate(LatLng latLng) {
        if (reactContext != null) {
            try {
                WritableMap jMap = Arguments.createMap();
                jMap.putDouble("latitude", latLng.latitude);
                jMap.putDouble("longitude", latLng.longitude);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onUpdateUserLocation", jMap);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onUpdateUserLocation", Arguments.createMap());
            }
        }
    }

    /**
     * The code is the AMapLocation error code; msg is its error info and may be null.
     */
    public void emitLocateFailure(int code, String msg) {
        if (reactContext != null) {
            try {
                WritableMap jMap = Arguments.createMap();
                jMap.putInt("code", code);
                jMap.putString("msg", msg);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onFailLocateUser", jMap);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onFailLocateUser", Arguments.createMap());
            }
        }
    }

    /**
     * A null coordinate sends the event with an empty map instead of latitude and longitude.
     */
    public void emitSingleTap(LatLng latLng) {
        if (reactContext != null) {
            try {
                if (latLng != null) {
                    WritableMap jMap = Arguments.createMap();
                    jMap.putDouble("latitude", latLng.latitude);
                    jMap.putDouble("longitude", latLng.longitude);
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onSingleTap", jMap);
                } else {
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onSingleTap", Arguments.createMap());
                }
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onSingleTap", Arguments.createMap());
            }
        }
    }

    /**
     * Origin x/y come from the delegate's anchorX/anchorY and size from its width/height. A null
     * update throws inside the try and results in an empty payload.
     */
    public void emitRegionWillChange(CameraUpdate cameraUpdate) {
        if (reactContext != null) {
            try {

                WritableMap origin = Arguments.createMap();
                origin.putInt("x", cameraUpdate.getCameraUpdateFactoryDelegate().anchorX);
                origin.putInt("y", cameraUpdate.getCameraUpdateFactoryDelegate().anchorY);

                WritableMap size = Arguments.createMap();
                size.putInt("width", cameraUpdate.getCameraUpdateFactoryDelegate().width);
                size.putInt("height", cameraUpdate.getCameraUpdateFactoryDelegate().height);

                WritableMap jMap = Arguments.createMap();
                jMap.putMap("origin", origin);
                jMap.putMap("size", size);

                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onRegionWillChange", jMap);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onRegionWillChange", Arguments.createMap());
            }
        }
    }

    /**
     * Same payload as emitRegionWillChange, sent while the camera is moving and again after each
     * completed change.
     */
    public void emitRegionChanged(CameraUpdate cameraUpdate) {
        if (reactContext != null) {
            try {

                WritableMap origin = Arguments.createMap();
                origin.putInt("x", cameraUpdate.getCameraUpdateFactoryDelegate().anchorX);
                origin.putInt("y", cameraUpdate.getCameraUpdateFactoryDelegate().anchorY);

                WritableMap size = Arguments.createMap();
                size.putInt("width", cameraUpdate.getCameraUpdateFactoryDelegate().width);
                size.putInt("height", cameraUpdate.getCameraUpdateFactoryDelegate().height);

                WritableMap jMap = Arguments.createMap();
                jMap.putMap("origin", origin);
                jMap.putMap("size", size);

                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onRegionChanged", jMap);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onRegionChanged", Arguments.createMap());
            }
        }
    }

    /**
     * Unlike the two region emitters above, a null update sends nothing at all.
     */
    public void emitRegionDidChange(CameraUpdate cameraUpdate) {
        if (reactContext != null && cameraUpdate != null) {
            try {
                WritableMap origin = Arguments.createMap();
                origin.putInt("x", cameraUpdate.getCameraUpdateFactoryDelegate().anchorX);
                origin.putInt("y", cameraUpdate.getCameraUpdateFactoryDelegate().anchorY);

                WritableMap size = Arguments.createMap();
                size.putInt("width", cameraUpdate.getCameraUpdateFactoryDelegate().width);
                size.putInt("height", cameraUpdate.getCameraUpdateFactoryDelegate().height);

                WritableMap jMap = Arguments.createMap();
                jMap.putMap("origin", origin);
                jMap.putMap("size", size);

                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onRegionDidChange", jMap);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onRegionDidChange", Arguments.createMap());
            }
        }
    }

    /**
     * Lifecycle events like this one carry an empty map; if sending throws, the exception is
     * printed and the event is not retried.
     */
    public void emitMapWillStartLoading() {
        if (reactContext != null) {
            try {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onMapWillStartLoading", Arguments.createMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Triggered by AMap's map-loaded callback registered in configureMap.
     */
    public void emitMapDidFinishLoading() {
        if (reactContext != null) {
            try {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onMapDidFinishLoading", Arguments.createMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sent from initializeMap only after configuration and pending annotations have been applied.
     */
    public void emitInitComplete() {
        if (reactContext != null) {
            try {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onInitComplete", Arguments.createMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sent only from the catch block in createMapView.
     */
    public void emitMapDidFailLoading() {
        if (reactContext != null) {
            try {
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onMapDidFailLoading", Arguments.createMap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The current zoom is sent under the key "zoomLever". It is read from aMap, so if the map is
     * missing the exception path sends an empty map.
     */
    public void emitWillZoom() {
        if (reactContext != null) {
            try {
                WritableMap jMap = Arguments.createMap();
                jMap.putDouble("zoomLever", aMap.getCameraPosition().zoom);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onWillZoom", jMap);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onWillZoom", Arguments.createMap());
            }
        }
    }

    /**
     * Same key and source as emitWillZoom; sent after a camera change completes.
     */
    public void emitDidZoom() {
        if (reactContext != null) {
            try {
                WritableMap jMap = Arguments.createMap();
                jMap.putDouble("zoomLever", aMap.getCameraPosition().zoom);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onDidZoom", jMap);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onDidZoom", Arguments.createMap());
            }
        }
    }

    /**
     * Reports the camera target at the moment of the call, which is the starting point of a move.
     */
    public void emitWillMove() {
        if (reactContext != null) {
            try {
                WritableMap jMap = Arguments.createMap();
                jMap.putDouble("latitude", aMap.getCameraPosition().target.latitude);
                jMap.putDouble("longitude", aMap.getCameraPosition().target.longitude);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onWillMove", jMap);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onWillMove", Arguments.createMap());
            }
        }
    }

    /**
     * Reports the camera target after the move completes.
     */
    public void emitDidMove() {
        if (reactContext != null) {
            try {
                WritableMap jMap = Arguments.createMap();
                jMap.putDouble("latitude", aMap.getCameraPosition().target.latitude);
                jMap.putDouble("longitude", aMap.getCameraPosition().target.longitude);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onDidMove", jMap);
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onDidMove", Arguments.createMap());
            }
        }
    }

    /**
     * Serialises the annotation with fastjson, parses the result into an org.json JSONObject, then
     * converts it to a WritableMap. The payload fields are therefore those fastjson writes for the
     * Annotation.
     */
    public void emitCalloutViewTapped(Annotation annotation) {
        if (reactContext != null) {
            try {
                if (annotation != null) {
                    String string = JSON.toJSONString(annotation);
                    WritableMap jMap = ReactUtils.jsonToWritableMap(new JSONObject(string));
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onCalloutViewTapped", jMap);
                } else {
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onCalloutViewTapped", Arguments.createMap());
                }
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onCalloutViewTapped", Arguments.createMap());
            }
        }
    }

    /**
     * Sent from onMarkerClick with the clicked marker's Annotation, converted the same way as
     * emitCalloutViewTapped.
     */
    public void emitAnnotationSelect(Annotation annotation) {
        if (reactContext != null) {
            try {
                if (annotation != null) {
                    String string = JSON.toJSONString(annotation);
                    WritableMap jMap = ReactUtils.jsonToWritableMap(new JSONObject(string));
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onAnnotationSelect", jMap);
                } else {
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onAnnotationSelect", Arguments.createMap());
                }
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onAnnotationSelect", Arguments.createMap());
            }
        }
    }

    //长按地图
    public void emitLongPress(LatLng latLng) {
        if (reactContext != null) {
            try {
                if (latLng != null) {
                    WritableMap jMap = Arguments.createMap();
                    jMap.putDouble("latitude", latLng.latitude);
                    jMap.putDouble("longitude", latLng.longitude);
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onLongPressed", jMap);
                } else {
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onLongPressed", Arguments.createMap());
                }
            } catch (Exception e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onLongPressed", Arguments.createMap());
            }
        }
    }

    /**
     * Only JSONException is caught here. Any other exception from serialisation or sending
     * propagates to the caller, which is onMarkerDragEnd.
     */
    public void emitAnnotationChanged(Annotation annotation) {
        if (reactContext != null) {
            try {
                if (annotation != null) {
                    String string = JSON.toJSONString(annotation);
                    WritableMap jMap = ReactUtils.jsonToWritableMap(new JSONObject(string));
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onAnnotationChanged", jMap);
                } else {
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onAnnotationChanged", Arguments.createMap());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onAnnotationChanged", Arguments.createMap());
            }
        }
    }

    /**
     * Requests a single high-accuracy fix and allows a cached location. Each activate therefore
     * produces one location rather than continuous updates.
     */
    private AMapLocationClientOption getDefaultOptions() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setOnceLocation(true);//单次定位
        mOption.setLocationCacheEnable(true); //使用缓存定位
        return mOption;
    }
}

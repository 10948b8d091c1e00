/*
 * Rotates a map marker to follow the device heading read from the orientation sensor. register
 * starts delivering events to onSensorChanged and unregister stops them. setMarker may be called
 * at any time; with a null marker, headings are tracked but not drawn. Each event is throttled,
 * corrected for screen rotation and wrapped into the range -180 to 180 degrees. It is applied only
 * when it differs by at least 3 degrees from the last applied heading.
 */
package eltelor.android.view.reactnative.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

public class SensorEventHelper implements SensorEventListener {
    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * This is set only when a heading is applied, so small ignored changes do not restart the 100
     * ms window.
     */
    private long lastUpdateTime = 0;
    private float lastRotation;
    private Marker marker;
    /**
     * Minimum gap in milliseconds between two applied headings.
     */
    private final int interval = 100;

    public SensorEventHelper(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void register() {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregister() {
        sensorManager.unregisterListener(this, sensor);
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // 如果小于100ms就忽略这次变化
        if (System.currentTimeMillis() - lastUpdateTime < interval) {
            return;
        }

        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION: {
                float x = sensorEvent.values[0];
                // Adds the screen rotation in degrees. For example, a reading of 350 with the
                // display at 90 gives 440, which the modulo below turns into 80.
                x += getDisplayRotation(context);
                x = x % 360.0f;
                if (x > 180.0f) {
                    x -= 360.0f;
                } else if (x < -180.0f) {
                    x += 360.0f;
                }
                // Changes under 3 degrees are dropped without touching lastRotation or
                // lastUpdateTime. A NaN reading fails this test, because any comparison with NaN
                // is false, so it reaches the reset to 0 below.
                if (Math.abs(lastRotation - x) < 3.0f) {
                    break;
                }
                if (Float.isNaN(x)) {
                    x = 0.0f;
                }
                lastRotation = x;
                if (marker != null) {
                    // The marker angle runs counter to the heading: a heading of 80 gives the
                    // marker an angle of 280.
                    marker.setRotateAngle(360-lastRotation);
                }
                lastUpdateTime = System.currentTimeMillis();
                break;
            }
            default:
                break;
        }

    }

    /**
     * Maps the display's Surface rotation constant to degrees, giving ROTATION_270 as -90 rather
     * than 270; an unknown value gives 0.
     */
    public static int getDisplayRotation(Context context) {
        int rotation = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return -90;
        }
        return 0;
    }
}

/*
 * Watches the accelerometer and asks the camera to refocus when the phone settles after moving.
 * Each reading is compared with the one before. A large change marks the phone as moving. The
 * first small change more than 500 ms after the last large one clears that mark and requests one
 * autofocus through the hosting photograph activity's camera manager.
 */
package eltelor.android.view.h5.widget.scanner;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import eltelor.android.view.h5.widget.caraccident.PhotographActivity;
import eltelor.android.view.h5.widget.caraccident.new_photograph.NewPhotographActivity;
import eltelor.android.view.h5.widget.scanner.camera.CameraManager;

/**
 * 加速度监听：手机移动后重新静止时重新对焦
 */
public final class SensorController implements SensorEventListener {
    /**
     * Limit on the summed absolute per-axis change between two readings; e.g. (0, 9.8, 0) to (1,
     * 9.0, 0.2) gives 1 + 0.8 + 0.2 = 2.0, which counts as movement.
     */
    private static final float MOVE_THRESHOLD = 1.4f;
    private static final long STILL_DELAY_MS = 500;

    private final Activity activity;
    private Sensor accelerometer;
    private float lastX, lastY, lastZ;
    private boolean hasLast;
    private boolean moving;
    private long lastMoveTime;

    public SensorController(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        // Cleared so a reading from an earlier run is not compared with the first new one.
        hasLast = false;
        moving = false;
    }

    public void stop() {
        if (accelerometer != null) {
            SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
            accelerometer = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = System.currentTimeMillis();
        // The first reading only sets the baseline.
        if (hasLast) {
            float delta = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
            if (delta > MOVE_THRESHOLD) {
                moving = true;
                lastMoveTime = now;
            } else if (moving && now - lastMoveTime > STILL_DELAY_MS) {
                moving = false;
                focus();
            }
        }
        // The baseline moves every reading, so delta compares consecutive samples, not the
        // position where the phone stopped.
        lastX = x;
        lastY = y;
        lastZ = z;
        hasLast = true;
    }

    private void focus() {
        CameraManager cameraManager = null;
        // Only the two photograph activities give a camera manager; any other activity gets no
        // refocus.
        if (activity instanceof PhotographActivity) {
            cameraManager = ((PhotographActivity) activity).getCameraManager();
        } else if (activity instanceof NewPhotographActivity) {
            cameraManager = ((NewPhotographActivity) activity).getCameraManager();
        }
        if (cameraManager != null) {
            cameraManager.requestAutoFocus();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

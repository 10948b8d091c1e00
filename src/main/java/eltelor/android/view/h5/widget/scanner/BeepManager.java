/*
 * Watches the ambient light sensor while started and drives the camera torch from it. Readings of
 * 45 lux or below turn the torch on, and readings of 450 lux or above turn it off. start supplies
 * the camera manager and registers the listener; stop unregisters it and drops the manager.
 */
package eltelor.android.view.h5.widget.scanner;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import eltelor.android.view.h5.widget.scanner.camera.CameraManager;

/**
 * 环境光监听：光线太暗时打开闪光灯，足够亮时关闭
 */
public final class BeepManager implements SensorEventListener {
    /**
     * The gap between the two limits keeps the torch steady; a reading in between, e.g. 200 lux,
     * leaves it as it is.
     */
    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final Context context;
    private CameraManager cameraManager;
    private Sensor lightSensor;

    public BeepManager(Context context) {
        this.context = context;
    }

    public void start(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A device without a light sensor gets no torch control.
        if (sensorManager != null) {
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (lightSensor != null) {
                sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stop() {
        // Does nothing when start found no sensor.
        if (lightSensor != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
            cameraManager = null;
            lightSensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first value of a light event is the illuminance in lux.
        float lux = event.values[0];
        if (cameraManager != null) {
            if (lux <= TOO_DARK_LUX) {
                cameraManager.setTorch(true);
            } else if (lux >= BRIGHT_ENOUGH_LUX) {
                cameraManager.setTorch(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

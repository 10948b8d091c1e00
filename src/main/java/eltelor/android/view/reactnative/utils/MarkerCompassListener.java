/*
 * Turns a map marker to follow the device heading. start registers for orientation sensor events
 * and stop unregisters them. Each event adds the screen rotation to the azimuth, normalises the
 * sum to about -180..180, and applies it to the marker. Events are dropped if they come within 100
 * ms of the last applied update or differ by under 3 degrees. A marker can be set before or after
 * start; without one, only currentAngle is updated.
 */
package eltelor.android.view.reactnative.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

//支持地图的marker和坐标的自动旋转角度

public class MarkerCompassListener implements SensorEventListener {
    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;
    private Marker marker;

    // 记录当前的旋转角度
    private float currentAngle; //根据手机方向传感器检测到的方向变化调整 marker的方向 都是角度数值
    private long lastUpdateTime = 0l;
    private final int minInterval = 100;//监听方向变化的最短更新时间间隔

    public MarkerCompassListener(Context context) {
        this.context = context;
        //初始化SensorManager
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        //获取方向传感器
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * Maps the display rotation to a degree offset; 270 is returned as -90, the same heading
     * modulo 360.
     */
    public static int getScreenRotation(Context context) {
        int rotation = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();

        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return -90;
            default:
                return 0;
        }
    }

    //注册对传感器监听事件
    public void start() {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    //外部调用时注册要显示的maker
    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    //取消注册，以免在不需要的情况扔监听角度变化
    public void stop() {
        sensorManager.unregisterListener(this, sensor);
    }

    //根据方向传感器的值调整maker方向
    @Override
    public void onSensorChanged(SensorEvent event) {
        //降低监听频率
        if (System.currentTimeMillis() - this.lastUpdateTime < minInterval) return;
        //获取当前的传感器事件
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // Example: azimuth 350 with ROTATION_90 gives (350+90)%360 = 80. Azimuth 10 with
            // ROTATION_270 gives -80, because Java's % keeps the sign.
            float angle = (event.values[0] + getScreenRotation(context)) % 360;
            //将角度规范到 -180 ~ 180 之间
            if (angle > 180.0F) {
                angle -= 360.0F;
            } else if (angle < -180.0F) {
                angle += 360.0F;
            }

            //小于3度 跳过，防抖
            if (Math.abs(this.currentAngle - angle) < 3) return;

            // A NaN angle slips past the 3-degree check, since any comparison with NaN is false,
            // and is reset to 0 here.
            if (Float.isNaN(angle)) angle = 0.0F;
            //记录当前角度
            this.currentAngle = angle;
            // Example: an angle of 80 sets the marker rotation to 280.
            if (marker != null) marker.setRotateAngle(360.0f - angle); //高德旋转方向
            // Only applied updates move the timestamp, so skipped small changes do not delay the
            // next check.
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

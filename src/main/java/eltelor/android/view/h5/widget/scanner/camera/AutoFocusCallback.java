/*
 * Keeps the camera refocusing. Each completed autofocus schedules another 1.5 s later on the main
 * looper, and focusNow triggers one at once. stop ends the cycle for this object, since stopped is
 * never cleared.
 */
package eltelor.android.view.h5.widget.scanner.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * 连续对焦：每次对焦完成后隔一段时间再次对焦，直到停止
 */
public final class AutoFocusCallback implements Camera.AutoFocusCallback {
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private boolean stopped;
    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            // Checked when the task runs too, since stop may have run after the task was posted.
            if (stopped || camera == null) {
                return;
            }
            try {
                camera.autoFocus(AutoFocusCallback.this);
            } catch (RuntimeException e) {
                // 预览已停止或相机已释放
            }
        }
    };

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        this.camera = camera;
        // Removing first keeps only one pending focus even if focusNow and a completion overlap.
        handler.removeCallbacks(focusTask);
        if (!stopped) {
            handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    void focusNow(Camera camera) {
        this.camera = camera;
        handler.removeCallbacks(focusTask);
        if (!stopped) {
            handler.post(focusTask);
        }
    }

    void stop() {
        stopped = true;
        handler.removeCallbacks(focusTask);
        camera = null;
    }
}

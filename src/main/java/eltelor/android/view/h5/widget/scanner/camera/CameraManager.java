/*
 * Owns the device camera for the scan and photograph pages. openDriver opens it once, binds it to
 * the surface in portrait orientation, records the preview size and prepares autofocus.
 * startPreview must follow before frames or focus can be requested, and closeDriver undoes all of
 * it. The framing rectangle is computed on screen, then mapped into the rotated preview frame,
 * which buildLuminanceSource uses to crop each frame for ZXing.
 */
package eltelor.android.view.h5.widget.scanner.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 相机驱动：打开/关闭相机、预览、取景框、闪光灯、缩放和对焦
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    /**
     * Frame width limits in pixels, applied before the width is capped to the screen width.
     */
    private static final int MIN_FRAME_WIDTH = 240;
    private static final int MAX_FRAME_WIDTH = 1200;

    private final Context context;
    public Camera camera;
    public AutoFocusCallback autoFocusCallback;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private Point previewSize;
    /**
     * Tracks the running preview so start and stop are not repeated and frames or focus are
     * requested only while it runs.
     */
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        // A camera that is already open is reused; only the surface and settings are applied
        // again.
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        // 90° suits a portrait screen over a landscape sensor; preview frame bytes stay landscape,
        // which is why getFramingRectInPreview swaps axes.
        theCamera.setDisplayOrientation(90);
        Camera.Parameters parameters = theCamera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        if (size != null) {
            // If no size is reported, frames are never delivered and there is no framing area in
            // preview coordinates.
            previewSize = new Point(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Auto focus mode is set only when the camera lists it; otherwise the focus settings are
        // left unchanged.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            theCamera.setParameters(parameters);
        }
        // A new callback on each open, since a stopped callback never restarts.
        autoFocusCallback = new AutoFocusCallback();
    }

    public synchronized void closeDriver() {
        // Autofocus is stopped before release so no pending focus task reaches a released camera.
        if (autoFocusCallback != null) {
            autoFocusCallback.stop();
            autoFocusCallback = null;
        }
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            // Cached rectangles are dropped so the next open computes them again.
            framingRect = null;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 请求一帧预览数据，数据到达后以 message 发给 handler（obj 为 byte[]，arg1/arg2 为宽高）
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // One-shot: each call yields at most one frame, so the decode loop must ask again
            // after every frame.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (handler != null && previewSize != null) {
                        // Width and height come from the stored preview size, not from the frame
                        // itself.
                        handler.obtainMessage(message, previewSize.x, previewSize.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    public synchronized void requestAutoFocus() {
        // Ignored unless the preview is running and openDriver has set up autofocus.
        if (camera != null && previewing && autoFocusCallback != null) {
            autoFocusCallback.focusNow(camera);
        }
    }

    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        // The mode is applied only if the camera lists it; otherwise the torch is left unchanged.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public synchronized void zoomIn() {
        zoomBy(1);
    }

    public synchronized void zoomOut() {
        zoomBy(-1);
    }

    private void zoomBy(int step) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            // Clamped to 0..max; e.g. at zoom 0 with max 30, zoomOut stays at 0 and zoomIn gives
            // 1.
            int zoom = Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step));
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        }
    }

    /**
     * 取景框在屏幕上的位置（居中，宽为屏幕的 5/6）
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // An unknown display size returns null and caches nothing, so a later call tries
            // again.
            if (screenWidth <= 0 || screenHeight <= 0) {
                return null;
            }
            // Width is 5/6 of the screen, kept in 240..1200 and no wider than the screen, and
            // height is 5/8 of width; on 1080×1920 that is width 900, height 562, left 90, top
            // 679.
            int width = Math.max(MIN_FRAME_WIDTH, Math.min(MAX_FRAME_WIDTH, screenWidth * 5 / 6));
            width = Math.min(width, screenWidth);
            int height = Math.min(width * 5 / 8, screenHeight);
            int left = (screenWidth - width) / 2;
            int top = (screenHeight - height) / 2;
            framingRect = new Rect(left, top, left + width, top + height);
        }
        return framingRect;
    }

    /**
     * 取景框在预览帧中的位置（预览帧为横向，屏幕为纵向）
     */
    synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect rect = getFramingRect();
            if (rect == null || previewSize == null) {
                return null;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            Rect result = new Rect();
            // Screen y maps to preview x and screen x to preview y, each scaled by preview size
            // over screen size; preview 1920×1080 on a 1080×1920 screen maps (90,679,990,1241) to
            // left 679, right 1241, top 90, bottom 990.
            result.left = rect.top * previewSize.x / screenHeight;
            result.right = rect.bottom * previewSize.x / screenHeight;
            result.top = rect.left * previewSize.y / screenWidth;
            result.bottom = rect.right * previewSize.y / screenWidth;
            framingRectInPreview = result;
        }
        return framingRectInPreview;
    }

    /**
     * 把预览帧中取景框内的部分构造成 ZXing 的亮度源
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        // Uses the whole frame when there is no framing area or it runs past the frame size.
        if (rect == null || rect.right > width || rect.bottom > height) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        // Crops to the framing area; the final false means the data is not flipped horizontally.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}

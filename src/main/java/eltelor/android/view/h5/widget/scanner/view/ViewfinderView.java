/*
 * Draws the scanner overlay: a translucent mask around the camera framing rectangle, a two-pixel
 * white border and dots for candidate result points. Points arrive through addPossibleResultPoint,
 * possibly from another thread. onDraw swaps out the list under the same lock, draws it once, and
 * schedules a redraw of the frame area every 80 ms so new points keep appearing.
 */
package eltelor.android.view.h5.widget.scanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

import eltelor.android.view.h5.widget.scanner.camera.CameraManager;

/**
 * 取景框：取景框外半透明遮罩，框线，以及识别过程中找到的特征点
 */
public final class ViewfinderView extends View {
    private static final long ANIMATION_DELAY = 80L;
    private static final int MAX_RESULT_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor = 0x60000000;
    private final int frameColor = Color.WHITE;
    private final int pointColor = 0xC0FFBD21;
    private CameraManager cameraManager;
    private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>(5);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no CameraManager or no framing rect, nothing is drawn and no redraw is scheduled,
        // so the refresh loop starts only on a later draw.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The four mask rectangles cover the areas above, left of, right of and below the frame;
        // the +1 on right and bottom counts those edges as part of the frame.
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // Each border stroke is two pixels thick and lies inside the frame's edges.
        paint.setColor(frameColor);
        canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
        canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
        canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
        canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

        List<ResultPoint> points;
        // Swapping in a fresh list under the lock lets drawing run unlocked, and it means each
        // point is shown for one frame only.
        synchronized (this) {
            points = possibleResultPoints;
            possibleResultPoints = new ArrayList<ResultPoint>(5);
        }
        if (!points.isEmpty()) {
            paint.setColor(pointColor);
            for (ResultPoint point : points) {
                // Point coordinates are taken relative to the frame's top-left corner.
                canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
            }
        }
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * Once the list passes 20 entries, the oldest are dropped down to 10: at 21 entries subList(0,
     * 11) is cleared, which leaves the 10 newest.
     */
    public synchronized void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
        if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
            possibleResultPoints.subList(0, possibleResultPoints.size() - MAX_RESULT_POINTS / 2).clear();
        }
    }
}

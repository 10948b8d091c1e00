/*
 * Draws a circular gauge filled to a fixed level, with an animated sine-wave water surface. Each
 * onDraw clips to the circle, builds a closed wave path up from the circle's bottom, fills it and
 * then draws the ring. It then advances the wave phase and schedules the next frame 30 ms later,
 * so drawing keeps itself going.
 */
package eltelor.android.view.h5.widget.waterwaveprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形水波进度：圆内的水面以正弦波形不断流动
 */
public class WaterWaveProgress extends View {
    private static final long FRAME_DELAY = 30L;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private float waveOffset;
    private float level = 0.5f;

    public WaterWaveProgress(Context context) {
        this(context, null);
    }

    public WaterWaveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4f);
        ringPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
        waterPaint.setStyle(Paint.Style.FILL);
        waterPaint.setColor(Color.argb(0xb0, 0x33, 0x99, 0xff));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the stroke width keeps the ring inside the view's bounds.
        float radius = size / 2f - ringPaint.getStrokeWidth();

        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);

        // level 0 maps to the circle's bottom and 1 to its top; the default 0.5 puts the water
        // line at cy.
        float waterTop = cy + radius - 2 * radius * level;
        float amplitude = radius / 12f;
        wavePath.reset();
        wavePath.moveTo(cx - radius, cy + radius);
        for (float x = cx - radius; x <= cx + radius; x += 4f) {
            // One full sine period spans the diameter, and waveOffset shifts its phase; the curve
            // is sampled every 4 px.
            double angle = (x - (cx - radius)) / (2 * radius) * 2 * Math.PI + waveOffset;
            wavePath.lineTo(x, (float) (waterTop + amplitude * Math.sin(angle)));
        }
        wavePath.lineTo(cx + radius, cy + radius);
        wavePath.close();
        canvas.drawPath(wavePath, waterPaint);
        canvas.restore();

        canvas.drawCircle(cx, cy, radius, ringPaint);

        // Each frame shifts the phase by 0.15 rad, which makes the wave appear to move.
        waveOffset += 0.15f;
        postInvalidateDelayed(FRAME_DELAY);
    }
}

/*
 * Custom View that draws a white "×" as two rounded diagonal strokes, with a preferred square side
 * given in dp.
 */
package cn.veltelio.mlink.aba;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 关闭"×"
 */
public class CloseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public CloseView(Context context, float sizeDp) {
        super(context);
        // Same dp-to-px rounding as the back arrow: 24 dp at density 2.75 gives 66.
        size = (int) (sizeDp * context.getResources().getDisplayMetrics().density + 0.5f);
        paint.setColor(Color.WHITE);
        // Stroke width is one eighth of the preferred side.
        paint.setStrokeWidth(size / 8f);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Arm length comes from the preferred size, not the laid-out one, so a larger view keeps
        // the same cross; a 60 px size gives half = 30 × 0.7 = 21 px each way from the centre.
        float half = size / 2f * 0.7f;
        canvas.drawLine(cx - half, cy - half, cx + half, cy + half, paint);
        canvas.drawLine(cx - half, cy + half, cx + half, cy - half, paint);
    }
}

/*
 * Custom View that draws a white back chevron as two rounded strokes, with a preferred square side
 * given in dp.
 */
package cn.veltelio.mlink.aba;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 返回箭头"<"
 */
public class BackView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public BackView(Context context, float sizeDp) {
        super(context);
        // dp to px with rounding: 24 dp at density 2.75 gives 66 + 0.5 = 66.5, cast to 66.
        size = (int) (sizeDp * context.getResources().getDisplayMetrics().density + 0.5f);
        paint.setColor(Color.WHITE);
        // Stroke width is one sixth of the preferred side.
        paint.setStrokeWidth(size / 6f);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets an exact or at-most spec from the parent override the preferred size.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Points are fractions of the laid-out size, so the chevron scales with the view: tip at
        // 30% width and half height, arms out to 70% width at 15% and 85% height.
        canvas.drawLine(w * 0.7f, h * 0.15f, w * 0.3f, h * 0.5f, paint);
        canvas.drawLine(w * 0.3f, h * 0.5f, w * 0.7f, h * 0.85f, paint);
    }
}

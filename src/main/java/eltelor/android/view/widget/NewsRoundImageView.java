/*
 * ImageView that clips its drawing to a rounded rectangle with 4dp corners, converting the radius
 * to pixels once, at construction.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 资讯列表的圆角图片
 */
public class NewsRoundImageView extends ImageView {
    private static final float RADIUS_DP = 4f;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public NewsRoundImageView(Context context) {
        this(context, null);
    }

    public NewsRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp at density 3 gives a 12 px radius.
        radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip path is rebuilt from the current size on every draw, so a resize needs no extra
        // handling. The path and rect objects are reused, so onDraw allocates nothing.
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore keep the clip limited to the image drawing done by super.onDraw.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}

/*
 * Glide bitmap transformation that copies a loaded bitmap into a same-size ARGB_8888 bitmap with
 * rounded corners. The radius is fixed at construction as system display density times dp. For
 * example, the default 5 dp at density 3.0 gives 15 px. outWidth and outHeight are ignored, so the
 * result keeps the source size. getId includes the rounded radius, so Glide caches one result per
 * radius.
 */
package eltelor.android.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornerTransform extends BitmapTransformation {
    private float radius = 0.0f;

    @Override
    public String getId() {
        // Glide uses this as the cache key. Instances with equal rounded radii share cached
        // results.
        return getClass().getName() + Math.round(radius);
    }

    public RoundedCornerTransform(Context context) {
        this(context, 5);
    }

    public RoundedCornerTransform(Context context, int dp) {
        super(context);
        // Density comes from the system resources, not from the given context.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return applyRoundedCorners(pool, toTransform);
    }

    private Bitmap applyRoundedCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();

        // Reuses a pooled bitmap when one of this size and config exists, and otherwise allocates
        // a new one.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);

        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The clamped shader paints the source's own pixels. Only the rounded rectangle is drawn,
        // so the corners outside the arcs are left unpainted.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }
}

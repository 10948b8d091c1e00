/*
 * Rounds the corners of each bitmap that Glide loads. It draws the source through a shader into a
 * new ARGB_8888 bitmap of the same size. The corner radius in pixels is density times dp; for
 * example, 5 dp at density 2.0 gives 10 px. Requested output sizes play no part. The id string
 * joins the class name and the rounded radius, so cached results differ only when the radius
 * differs.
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

public class RoundedCornerTransformAlt extends BitmapTransformation {

    private float radius = 0.0f;

    @Override
    public String getId() {
        // Cache key for Glide. For example, a radius of 10.0 px ends the key with 10.
        return getClass().getName() + Math.round(radius);
    }

    public RoundedCornerTransformAlt(Context context) {
        this(context, 5);
    }

    public RoundedCornerTransformAlt(Context context, int dp) {
        super(context);
        // The scale comes from Resources.getSystem(), so the context argument does not affect the
        // radius.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return applyRoundedCorners(pool, toTransform);
    }

    private Bitmap applyRoundedCorners(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap of matching size is taken from Glide's pool when one is available. A fresh
        // bitmap is created only when the pool returns null.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        // Drawing a rounded rectangle over the full bounds with the bitmap shader copies the image
        // and rounds its corners in one step.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }
}

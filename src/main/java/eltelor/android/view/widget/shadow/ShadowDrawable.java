/*
 * Draws a rounded rectangle with a drop shadow from Paint.setShadowLayer, filled with either a
 * solid color or a horizontal linear gradient. The inset rectangle and the paint are both created
 * lazily on the first draw and then reused. Because of this, draw must run before setAlpha or
 * setColorFilter reach the paint.
 */
package eltelor.android.view.widget.shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ShadowDrawable extends Drawable {

	@ColorInt
	private int color;
	@Nullable
	private int[] gradientColors;
	@Nullable
	private float[] gradientPositions;
	@ColorInt
	private int shadowColor;
	@Nullable
	private LinearGradient gradient;
	private int cornerRadius;
	private int shadowRadius;
	private int shadowDx;
	private int shadowDy;

	@Nullable
	private RectF bounds;
	@Nullable
	private Paint paint;

	protected ShadowDrawable(@ColorInt int color, @Nullable int[] gradientColors, @Nullable float[] gradientPositions, @ColorInt int shadowColor,
			@Nullable LinearGradient gradient, int cornerRadius, int shadowRadius, int shadowDx, int shadowDy) {
		this.color = color;
		this.gradientColors = gradientColors;
		this.gradientPositions = gradientPositions;
		this.shadowColor = shadowColor;
		this.gradient = gradient;
		this.cornerRadius = cornerRadius;
		this.shadowRadius = shadowRadius;
		this.shadowDx = shadowDx;
		this.shadowDy = shadowDy;
	}

	/**
	 * Runs only from draw, after bounds is set, because the default gradient spans bounds.left to
	 * bounds.right. A supplied gradient takes priority. Otherwise a gradient is built when there
	 * are at least two colors, and positions are used only when their count equals the color
	 * count. With fewer than two colors, the solid color is used.
	 */
	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		if (gradientColors != null && gradientColors.length > 1) {
			boolean hasPosition = gradientPositions != null && gradientPositions.length > 0 && gradientPositions.length == gradientColors.length;
			paint.setShader(gradient != null ? gradient : new LinearGradient(bounds.left, 0, bounds.right, 0, gradientColors, hasPosition ? gradientPositions : null,
					Shader.TileMode.CLAMP));
		} else {
			paint.setColor(color);
		}
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		if (bounds == null) {
			Rect b = getBounds();
			// Insets by shadowRadius to leave room for the blur, and shifts against the offset.
			// Example: bounds 0,0,200,100 with radius 16 and dx = dy = 4 give 12,12,180,80.
			bounds = new RectF(b.left + shadowRadius - shadowDx, b.top + shadowRadius - shadowDy, b.right - shadowRadius - shadowDx, b.bottom - shadowRadius
					- shadowDy);
		}
		if (paint == null) {
			initPaint();
		}
		canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Translucent because the shadow blur and the rounded corners leave partly transparent
		// pixels.
		return PixelFormat.TRANSLUCENT;
	}
}

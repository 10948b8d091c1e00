package eltelor.android.view.widget.shadow;

import android.graphics.LinearGradient;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import eltelor.android.view.R;
import eltelor.android.view.base.BaseApplication;

public class ShapeBuilder {

	public static class ShapeBuilderHelper {
		private int[] gradientColors;
		private LinearGradient gradient;
		@ColorInt
		private int color = ContextCompat.getColor(BaseApplication.getAppContext(), R.color.white);
		@ColorInt
		private int shadowColor = ContextCompat.getColor(BaseApplication.getAppContext(), R.color.primary_text_disabled_material_dark);
		private int shadowDx = 0;
		private int shadowDy = 0;
		@Nullable
		private float[] gradientPositions;
		private int cornerRadius = 10;
		private int shadowRadius = 16;

		public ShapeBuilderHelper() {
			shadowDx = 0;
			shadowDy = 0;
		}

		public ShadowDrawable build() {
			return new ShadowDrawable(color, gradientColors, gradientPositions, shadowColor, gradient, cornerRadius, shadowRadius, shadowDx, shadowDy);
		}

		/**
		 * set default background color
		 * 
		 * @param color
		 * @return
		 */
		public ShapeBuilderHelper setColor(@ColorInt int color) {
			this.color = color;
			return this;
		}

		/**
		 * set gradient colors
		 * 
		 * @param gradientColors
		 * @return
		 */
		public ShapeBuilderHelper setGradientColors(@Nullable int[] gradientColors) {
			this.gradientColors = gradientColors;
			return this;
		}

		/**
		 * set gradient boundaries
		 * 
		 * @param gradientPositions
		 * @return
		 */
		public ShapeBuilderHelper setGradientPositions(@Nullable float[] gradientPositions) {
			this.gradientPositions = gradientPositions;
			return this;
		}

		/**
		 * set custom gradient
		 * 
		 * @param gradient
		 * @return
		 */
		public ShapeBuilderHelper setGradient(@Nullable LinearGradient gradient) {
			this.gradient = gradient;
			return this;
		}

		/**
		 * set shadow x-axis offset
		 * 
		 * @param shadowDx
		 * @return
		 */
		public ShapeBuilderHelper setShadowDx(int shadowDx) {
			this.shadowDx = shadowDx;
			return this;
		}

		/**
		 * set shadow y-axis offset
		 * 
		 * @param shadowDy
		 * @return
		 */
		public ShapeBuilderHelper setShadowDy(int shadowDy) {
			this.shadowDy = shadowDy;
			return this;
		}

		/**
		 * set background corner radius
		 * 
		 * @param cornerRadius
		 * @return
		 */
		public ShapeBuilderHelper setCornerRadius(int cornerRadius) {
			this.cornerRadius = cornerRadius;
			return this;
		}

		/**
		 * set shadow color
		 * 
		 * @param shadowColor
		 * @return
		 */
		public ShapeBuilderHelper setShadowColor(@ColorInt int shadowColor) {
			this.shadowColor = shadowColor;
			return this;
		}

		/**
		 * set shadow radius in px
		 * 
		 * @param shadowRadius
		 * @return
		 */
		public ShapeBuilderHelper setShadowRadius(int shadowRadius) {
			this.shadowRadius = shadowRadius;
			return this;
		}
	}

}

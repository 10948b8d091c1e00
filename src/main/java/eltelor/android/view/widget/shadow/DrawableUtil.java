/*
 * Builds a ShadowDrawable from the helper and sets it as the view's background after moving the
 * view onto a software layer.
 */
package eltelor.android.view.widget.shadow;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class DrawableUtil {
	public static void setShadowBackground(View view, ShapeBuilder.ShapeBuilderHelper helper) {
		// setShadowLayer needs software rendering
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		ViewCompat.setBackground(view, helper.build());
	}
}

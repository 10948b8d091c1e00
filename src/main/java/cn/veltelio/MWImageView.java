/*
 * Image view for ad pictures. Only the constructor used from code sets center-crop scaling, so
 * instances inflated from XML keep their attribute or default scale type.
 */
package cn.veltelio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * SDK广告图片
 */
public class MWImageView extends ImageView {

    public MWImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public MWImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

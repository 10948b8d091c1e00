package eltelor.android.view.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.l;

import java.io.File;

import eltelor.android.view.R;
import eltelor.android.view.h5.util.StringUtils;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayLocalImage(Activity activity, String uri, ImageView imageView, int width, int height){
        l.I(activity)
                .A(new File(uri))
                .J(R.drawable.default_image)
                .D(imageView);

    }
    @Override
    public void displayOnLineImage(Activity activity, String uri, ImageView imageView, int width, int height) {
        if(StringUtils.isEmpty(uri)) return;
        l.I(activity)
                .D(uri)
                .g()
                .J(R.drawable.default_image)
                .D(imageView);
    }

    @Override
    public void clearMemoryCache() {
    }
}

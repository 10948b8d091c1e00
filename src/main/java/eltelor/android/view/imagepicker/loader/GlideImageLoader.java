/*
 * Implements ImageLoader with Glide: it loads local paths as files and online addresses as URLs
 * with a center crop, and both show the default image while loading.
 */
package eltelor.android.view.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import eltelor.android.view.R;
import eltelor.android.view.h5.util.StringUtils;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayLocalImage(Activity activity, String uri, ImageView imageView, int width, int height){
        Glide.with(activity)
                .load(new File(uri))
                .placeholder(R.drawable.default_image)
                .into(imageView);

    }
    @Override
    public void displayOnLineImage(Activity activity, String uri, ImageView imageView, int width, int height) {
        // An empty address returns early and leaves the view showing its current content.
        if(StringUtils.isEmpty(uri)) return;
        Glide.with(activity)
                .load(uri)
                .centerCrop()
                .placeholder(R.drawable.default_image)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
    }
}

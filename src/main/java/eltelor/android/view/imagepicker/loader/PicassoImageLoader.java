/*
 * Loads images into an ImageView through Picasso, showing the default_image drawable while
 * loading; local files are resized to the given pixel size, while remote paths are fitted and
 * centred inside the view.
 */
package eltelor.android.view.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import eltelor.android.view.R;
import eltelor.android.view.h5.util.StringUtils;

public class PicassoImageLoader implements ImageLoader{

    @Override
    public void displayLocalImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Picasso.with(activity).load(new File(path))
                .placeholder(R.drawable.default_image)//预览图
                .resize(width, height)//重设大小
                .into(imageView);
    }

    @Override
    public void displayOnLineImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // An empty path returns without touching the view, so whatever it showed before stays on
        // screen and no placeholder is set.
        if(!StringUtils.isEmpty(path)) {
            Picasso.with(activity).load(path)
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.default_image)
                    .into(imageView);
        }
    }

    /**
     * Empty body, so calling it leaves Picasso's memory cache as it is.
     */
    @Override
    public void clearMemoryCache() {

    }
}

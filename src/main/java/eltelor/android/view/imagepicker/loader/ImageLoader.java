/*
 * Defines how an image loader draws a local file or an online image into an ImageView; it extends
 * Serializable so an implementation can travel inside serialized data.
 */
package eltelor.android.view.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayLocalImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayOnLineImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}

// Stand-in for query.core.ImageLoader2, a renamed AQuery (Android Query) image binder that is not served:
// bind/target pick the ImageView, loadImage loads the URL into it (here through the served Glide 3).
package query.core;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader2 {
    private final Context context;
    private View view;

    public ImageLoader2(Context context) {
        this.context = context;
    }

    public ImageLoader2(View root) {
        this.context = root.getContext();
    }

    public ImageLoader2 bind(ImageView imageView) {
        this.view = imageView;
        return this;
    }

    public ImageLoader2 target(View view) {
        this.view = view;
        return this;
    }

    public ImageLoader2 loadImage(String url) {
        if (view instanceof ImageView) {
            Glide.with(context).load(url).into((ImageView) view);
        }
        return this;
    }
}

package eltelor.android.view.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import eltelor.android.view.R;
import eltelor.android.view.h5.util.StringUtil;

public class PicassoImageLoader implements ImageLoader{

    @Override
    public void displayLocalImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Picasso.with(activity).load(new File(path))
                .a(R.drawable.default_image)//预览图
                .b(width, height)//重设大小
                .into(imageView);
    }

    @Override
    public void displayOnLineImage(Activity activity, String path, ImageView imageView, int width, int height) {
        if(!StringUtil.isEmpty(path)) {
            Picasso.with(activity).load(path)
                    .b()
                    .d()
                    .a(R.drawable.default_image)
                    .into(imageView);
        }
    }

    @Override
    public void clearMemoryCache() {

    }
}

/*
 * Displays an image through the Universal-Image-Loader singleton after passing the uri through
 * BitmapUtil.getLocalPath.
 */
package eltelor.android.view.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.h5.util.BitmapUtil;

/**
 * 用 Universal-Image-Loader 显示图片（本地路径自动补 file://）
 */
public class ImageLoaderUtils {

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader cannot display before it is initialised, so this sets up a default
        // configuration on first use; a configuration installed earlier elsewhere is kept.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(BaseApplication.getInstance()));
        }
        imageLoader.displayImage(BitmapUtil.getLocalPath(uri), imageView, options);
    }
}

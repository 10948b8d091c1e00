/*
 * Loads an image file scaled down by a power of two so neither side exceeds 1024 pixels. It reads
 * the bounds first and decodes the pixels only once the sample size is known.
 */
package eltelor.android.view.h5.widget.scanner.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 读取本地图片用于识别：按比例缩小，避免大图占用过多内存
 */
public class BitmapLoader {
    private static final int MAX_SIDE = 1024;

    public static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A 4000x3000 image tries 2 (2000 wide, still too big), then 4 (1000x750), so it decodes
        // at 1000x750.
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}

/*
 * Encodes, decodes, resizes and caches images. Most methods are static and keep no state. They
 * convert between Bitmap, Drawable, byte arrays, Base64 text and files, or draw a transformed copy
 * onto a new Canvas. The singleton from getInstance owns a cache keyed by resource id. Its
 * instance methods combine sampled decoding with compressBelow100Kb, which lowers JPEG quality in
 * steps of 10 until the data fits. loadBitmap decodes on a background thread and hands Base64 text
 * back through LoadCallback on the main thread.
 */
package eltelor.android.view.h5.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import eltelor.android.view.base.BaseApplication;
import eltelor.android.view.model.CarAccUploadViewModel;

public class BitmapUtil {
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static BitmapUtil instance;
    /**
     * Decoded resource bitmaps keyed by resource id; loadCachedResource fills it and releaseCached
     * removes one id at a time.
     */
    private SparseArray<Bitmap> bitmapCache;

    private BitmapUtil() {
        if (bitmapCache == null) {
            bitmapCache = new SparseArray();
        }
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        // Flag 0 is Base64.DEFAULT. Malformed Base64 makes Base64.decode throw
        // IllegalArgumentException, and bytes that are not an image make the decoder return null.
        byte[] arrayOfByte = Base64.decode(base64Data, 0);
        return BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
    }

    public static byte[] readFileBytes(String filePath) {
        File localFile = new File(filePath);
        FileInputStream localFileInputStream = null;

        // Reads the whole file into memory one byte at a time. Any exception, such as a missing
        // file, gives null, and the finally block closes the stream even after the return inside
        // the loop.
        try {
            localFileInputStream = new FileInputStream(localFile);
            ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();

            while (true) {
                int i = localFileInputStream.read();
                if (i == -1) {
                    return localByteArrayOutputStream.toByteArray();
                }

                localByteArrayOutputStream.write(i);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        } finally {
            if (localFileInputStream != null) {
                try {
                    localFileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        return null;
    }

    public static String bitmapToBase64(Bitmap bmp) {
        String imgStr = null;
        ByteArrayOutputStream baos = null;

        try {
            if (bmp != null) {
                baos = new ByteArrayOutputStream();
                // JPEG keeps no alpha channel. Closing a ByteArrayOutputStream has no effect, so
                // toByteArray still returns the data afterwards. Flag 0 wraps the Base64 text into
                // lines, and a null bitmap gives null.
                bmp.compress(CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                imgStr = Base64.encodeToString(baos.toByteArray(), 0);
            }

            return imgStr;
        } catch (IOException e) {
            e.printStackTrace();
            return imgStr;
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String bitmapToBase64NoWrap(Bitmap bmp) {
        String imgStr = null;
        ByteArrayOutputStream baos = null;

        try {
            if (bmp != null) {
                baos = new ByteArrayOutputStream();
                bmp.compress(CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // Flag 2 is Base64.NO_WRAP, so unlike bitmapToBase64 the result is one line with
                // no line breaks.
                imgStr = Base64.encodeToString(baos.toByteArray(), 2);
            }

            return imgStr;
        } catch (IOException e) {
            e.printStackTrace();
            return imgStr;
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap compressBelow100Kb(Bitmap src) {
        int quality = 100;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        src.compress(CompressFormat.JPEG, quality, baos);

        // Size is compared in whole kilobytes, so anything up to 103423 bytes passes. Each pass
        // re-encodes at the current quality and then lowers it by 10, so a 250 KB start is retried
        // at 100, 90, 80 and so on. The loop also ends once quality drops below 0, even if the
        // data is still larger.
        while (baos.toByteArray().length / 1024 > 100 && quality >= 0) {
            baos.reset();
            src.compress(CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }

        // The bitmap is decoded back from the compressed bytes, so it carries the JPEG loss, but
        // its memory use still depends only on its pixel size.
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(bais, null, null);
    }

    public static byte[] toPngBytes(Bitmap bmp) {
        // PNG is lossless, so the quality argument is ignored; a null or recycled bitmap gives
        // null.
        if (isAvailable(bmp)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(CompressFormat.PNG, 100, bos);
            return bos.toByteArray();
        } else {
            return null;
        }
    }

    public static Drawable toDrawable(Bitmap bmp) {
        Drawable drawable = new BitmapDrawable(bmp);
        return drawable;
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        // Null or empty input returns null without calling the decoder; bytes that cannot be
        // decoded also give null.
        if (bytes != null && bytes.length > 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bmp;

        if (drawable != null) {
            // Bitmap.createBitmap throws for a zero or negative size, so the drawable must report
            // a positive intrinsic width and height.
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Opaque drawables use RGB_565 at two bytes per pixel; all others use ARGB_8888 so
            // transparency is kept.
            bmp = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ?
                    Config.ARGB_8888 : Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } else {
            bmp = null;
        }

        return bmp;
    }

    public static Bitmap createReflection(Bitmap origin, int height) {
        if (isAvailable(origin)) {
            Bitmap denominator = null;
            int width = origin.getWidth();
            int originHeight = origin.getHeight();
            int halfHeight = originHeight / 2;
            // The reflection band is capped at half the original height, so for a 200 px tall
            // original a requested 150 becomes 100.
            height = Math.min(height, halfHeight);
            Matrix matrix = new Matrix();
            matrix.preScale(1.0F, -1.0F);
            // The matrix scale (1, -1) flips the bottom half of the original upside down to form
            // the reflected image.
            Bitmap reflection = Bitmap.createBitmap(origin, 0, halfHeight, width, halfHeight, matrix, false);
            // The result is tall enough for the original plus half its height.
            denominator = Bitmap.createBitmap(width, halfHeight + originHeight, Config.RGB_565);
            Canvas canvas = new Canvas(denominator);
            Paint paint = new Paint();
            canvas.drawBitmap(origin, 0.0F, 0.0F,  (Paint) null);
            canvas.drawRect(0.0F, origin.getHeight(), width, originHeight + height, paint);
            canvas.drawBitmap(reflection, 0.0F, originHeight + height,  (Paint) null);
            LinearGradient shader = new LinearGradient(0.0F, origin.getHeight(), 0.0F,
                    denominator.getHeight() + height, 1895825407, 16777215, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            // DST_IN keeps the pixels already drawn below the original and weights them by the
            // alpha of the gradient, which runs downward from the original's bottom edge between
            // two fixed colours.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0.0F, origin.getHeight(), width, denominator.getHeight() + height, paint);
            // The flipped copy is only needed while drawing, so it is recycled and only the
            // combined bitmap stays in memory.
            if (reflection != null && !reflection.isRecycled()) {
                reflection.recycle();
            }

            return denominator;
        } else {
            return null;
        }
    }

    /**
     * angle is used as both corner radii, in pixels.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float angle, int borderColor) {
        if (isAvailable(bitmap)) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Rect rect = new Rect(0, 0, width, height);
            Canvas canvas = new Canvas(roundedBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(borderColor);
            // The ARGB_8888 canvas starts fully transparent, and the rounded rectangle drawn next
            // acts as a mask.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(new RectF(rect), angle, angle, paint);
            // SRC_IN draws the bitmap only where the rounded rectangle was painted. Colour comes
            // from the bitmap and alpha from the mask, so the corners stay transparent and only
            // the alpha of borderColor affects the result.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return roundedBitmap;
        } else {
            return null;
        }
    }

    public static BitmapUtil getInstance() {
        if (instance == null) {
            instance = new BitmapUtil();
        }
        return instance;
    }

    public static Bitmap rotateAndScale(Bitmap book, float rotate, float scale) {
        Matrix localMatrix = new Matrix();

        // Rotation and scaling are applied only for positive values, so negative angles are
        // ignored and a scale of 0 keeps the size. Rotation comes before scaling: a 400x200 bitmap
        // with rotate 90 and scale 0.5 comes out 100x200.
        if (rotate > 0.0F) {
            localMatrix.postRotate(rotate);
        }

        if (scale > 0.0F) {
            localMatrix.postScale(scale, scale);
        }

        book.getWidth();
        book.getHeight();
        return Bitmap.createBitmap(book, 0, 0, book.getWidth(), book.getHeight(), localMatrix, false);
    }

    public static Bitmap loadSampledBitmap(String path, int reqWidth, int reqHeight) {
        File localFile = new File(path);

        if (!localFile.exists()) {
            return null;
        } else {
            Options localOptions = new Options();
            localOptions.inPreferredConfig = Config.RGB_565;
            localOptions.inPurgeable = true;
            localOptions.inInputShareable = true;
            // The first decode only fills outWidth and outHeight and allocates no pixels.
            localOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, localOptions);
            // The sample size is the larger ratio truncated to int. A 4000x3000 file with a
            // 1280x1280 request gives max(3.125, 2.34), which becomes 3. Images already within
            // bounds give 0, which the decoder treats as 1.
            float f2 = Math.max((float) localOptions.outWidth / reqWidth, (float) localOptions.outHeight / reqHeight);
            localOptions.inSampleSize = ((int)f2);
            // inJustDecodeBounds must be reset here, or the second decode would again return no
            // bitmap.
            localOptions.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, localOptions);
        }
    }

    /**
     * Returns null when connecting or reading throws IOException, when memory runs out, or when
     * the response is not a decodable image.
     */
    public static Bitmap downloadBitmap(String imageUrl) {
        Bitmap localBitmap = null;
        Logger.logError("getbitmap:" + imageUrl);

        try {
            HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(imageUrl).openConnection();
            localHttpURLConnection.setDoInput(true);
            localHttpURLConnection.connect();
            InputStream localInputStream = localHttpURLConnection.getInputStream();
            Bitmap decodedBitmap = BitmapFactory.decodeStream(localInputStream);
            localInputStream.close();
            Logger.logError("image download finished." + imageUrl);
            localBitmap = decodedBitmap;
        } catch (OutOfMemoryError localOutOfMemoryError) {
            localOutOfMemoryError.printStackTrace();
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
            Logger.logError("getbitmap bmp fail---");
        }

        return localBitmap;
    }

    /**
     * Uses the same bounds-only first pass as loadSampledBitmap, but with fixed limits of 480 wide
     * for landscape and 800 tall for portrait. For example, 1920x1080 gives 1920/480 = 4. Square
     * images match neither branch and keep sample size 1.
     */
    private Bitmap decodeScaledFile(String path) {
        Options localOptions = new Options();
        localOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, localOptions);
        localOptions.inJustDecodeBounds = false;
        int i = localOptions.outWidth;
        int j = localOptions.outHeight;
        int k;

        if ((i > j) && (i > 480.0F)) {
            k = ((int)(i / 480.0F));
        } else if ((i < j) && (j > 800.0F)) {
            k = ((int)(j / 800.0F));
        } else {
            k = 1;
        }

        if (k <= 0) {
            k = 1;
        }

        localOptions.inSampleSize = k;
        Bitmap bitmap = BitmapFactory.decodeFile(path, localOptions);
        // The sampled bitmap is then re-encoded down to about 100 KB and decoded again.
        return compressBelow100Kb(bitmap);
    }

    /**
     * A null bitmap and a recycled bitmap both count as unavailable; the callers here skip their
     * work for either.
     */
    public static boolean isAvailable(Bitmap bmp) {
        return (bmp != null) && (!bmp.isRecycled());
    }

    public static Bitmap scaleBitmap(Bitmap source, int newWidth, int newHeight) {
        if (isAvailable(source)) {
            int width = source.getWidth();
            int height = source.getHeight();
            Matrix matrix = new Matrix();
            // Each axis is scaled on its own, so the aspect ratio is not kept: 200x100 to 100x100
            // uses factors 0.5 and 1.0. The last argument turns on filtering.
            float scalewidth = (float)newWidth / width;
            float scaleheight = (float)newHeight / height;
            matrix.postScale(scalewidth, scaleheight);
            return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
        } else {
            return null;
        }
    }

    /**
     * The arguments are height first, then width.
     */
    public static Bitmap centerCrop(Bitmap source, int height, int width) {
        if (source != null && !source.isRecycled()) {
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();
            // The larger ratio makes the scaled image cover the whole target, and the overflow is
            // split equally on both sides. For example, 400x200 into 100x100 gives scale 0.5 and a
            // 200x100 image with startX -100, drawn from -50 to 150, so the middle 100 columns
            // remain.
            float scale = Math.max((float)width / (float)sourceWidth, (float)height / (float)sourceHeight);
            float scaleWidth = (float)sourceWidth * scale;
            float scaleHeight = (float)sourceHeight * scale;
            float startX = (float)width - scaleWidth;
            float startY = (float)height - scaleHeight;
            RectF rectF = new RectF(startX / 2.0F, startY / 2.0F, scaleWidth + startX / 2.0F, scaleHeight + startY / 2.0F);
            Bitmap centerCroped = Bitmap.createBitmap(width, height, source.getConfig());
            Canvas canvas = new Canvas(centerCroped);
            canvas.drawBitmap(source,  (Rect) null, rectF,  (Paint) null);
            return centerCroped;
        } else {
            // Unlike the other helpers, an unusable source throws instead of returning null.
            throw new IllegalArgumentException("source bitmap for scale is not available");
        }
    }

    public Bitmap compressAndScale(Bitmap bitmap) {
        Bitmap newBitmap = null;
        int quality = 100;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(CompressFormat.JPEG, quality, baos);

        // Data over 1024 KB at quality 100 is re-encoded once at quality 50 before resampling.
        if (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();
            bitmap.compress(CompressFormat.JPEG, 50, baos);
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        Options options = new Options();
        options.inJustDecodeBounds = true;
        // Reads only the dimensions of the encoded bytes. This consumes the stream, so a new
        // ByteArrayInputStream is built before the real decode.
        BitmapFactory.decodeStream(bais, null, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        int sampleSize;

        // Limits are 1080 wide for landscape and 1920 tall for portrait, so a 4000x3000 image
        // gives sampleSize 3; square images keep 1.
        if ((w > h) && (w > 1080.0F)) {
            sampleSize = ((int)(w / 1080.0F));
        } else if ((w < h) && (h > 1920.0F)) {
            sampleSize = ((int)(h / 1920.0F));
        } else {
            sampleSize = 1;
        }

        if (sampleSize <= 0) {
            sampleSize = 1;
        }

        options.inSampleSize = sampleSize;
        bais = new ByteArrayInputStream(baos.toByteArray());
        newBitmap = BitmapFactory.decodeStream(bais, null, options);
        // Ends with the same stepwise quality reduction to about 100 KB.
        return compressBelow100Kb(newBitmap);
    }

    /**
     * Returns encoded JPEG bytes instead of a bitmap. Any exception, including one from a null
     * source, gives an empty array instead of null.
     */
    public byte[] compressToMaxKb(Bitmap source, int maxKb) {
        byte[] out;
        int quality = 100;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            source.compress(CompressFormat.JPEG, quality, baos);

            // Same kilobyte check and 10-step quality loop as compressBelow100Kb, with maxKb as
            // the limit. The output may still exceed maxKb once quality has dropped below 0.
            while (baos.toByteArray().length / 1024 > maxKb && quality >= 0) {
                baos.reset();
                source.compress(CompressFormat.JPEG, quality, baos);
                quality -= 10;
            }

            out = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            out = new byte[0];
        }

        return out;
    }

    public Bitmap loadCachedResource(int resId) {
        // A recycled entry counts as a miss.
        if (bitmapCache.get(resId) != null && !bitmapCache.get(resId).isRecycled()) {
            return bitmapCache.get(resId);
        } else {
            // Removes the stale entry, then decodes again from the application's resources. A
            // failed decode is cached and returned as null.
            bitmapCache.remove(resId);
            Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), resId);
            bitmapCache.put(resId, bitmap);
            return bitmap;
        }
    }

    /**
     * Removes the entry and recycles it, so any bitmap that loadCachedResource returned earlier
     * for this id must no longer be drawn. Exceptions from recycle are ignored.
     */
    public void releaseCached(int resId) {
        if (bitmapCache.get(resId) != null) {
            Bitmap bitmap = bitmapCache.get(resId);
            bitmapCache.remove(resId);

            if (bitmap != null) {
                try {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * 图片结果回调（图片数据为 base64，加载失败时为 null）
     */
    public interface LoadCallback {
        /**
         * model is the object given to loadBitmap, passed back unchanged.
         */
        void onLoaded(String imageData, CarAccUploadViewModel model);
    }

    /**
     * 本地图片路径转成 Uri 形式（无协议的路径加 file://），已是 Uri 的原样返回
     */
    public static String getLocalPath(String path) {
        if (path == null || path.length() == 0 || path.contains("://")) {
            return path;
        }
        if (path.startsWith("file:")) {
            return "file://" + path.substring("file:".length());
        }
        return "file://" + path;
    }

    /**
     * 在后台读取图片（缩到 1280 以内、JPEG 压缩）并转成 base64，回调在主线程
     */
    public static void loadBitmap(final Activity activity, final Uri uri, final LoadCallback callback, final CarAccUploadViewModel model) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imageData = null;
                try {
                    Bitmap bitmap;
                    // No scheme or the file scheme means a local path, which is decoded with
                    // sampling against 1280x1280. Any other scheme, such as content, is opened
                    // through the ContentResolver and decoded at full size.
                    if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                        bitmap = loadSampledBitmap(uri.getPath(), 1280, 1280);
                    } else {
                        InputStream in = BaseApplication.getInstance().getContentResolver().openInputStream(uri);
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                    }
                    // JPEG at quality 80 with line-wrapped Base64; a null bitmap gives null here.
                    imageData = bitmapToString(bitmap, 80);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                final String result = imageData;
                // The result is always posted to the main looper, whether or not decoding
                // succeeded.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(result, model);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 图片按指定质量压成 JPEG 后转 base64
     */
    public static String bitmapToString(Bitmap bmp, int quality) {
        if (!isAvailable(bmp)) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(CompressFormat.JPEG, quality, baos);
        // Base64.DEFAULT wraps lines, the same format as bitmapToBase64 but with a chosen quality
        // instead of 100.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 把控件当前显示的内容画成 JPEG 数据
     */
    public static byte[] viewToBytes(View view) {
        // Returns null before the view is laid out, while its width or height is still 0.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        byte[] bytes = toJpegBytes(bitmap, 90);
        // Only the bytes are returned, so the temporary bitmap is recycled right after encoding.
        bitmap.recycle();
        return bytes;
    }

    /**
     * Does no availability check, so callers must pass a usable bitmap.
     */
    private static byte[] toJpegBytes(Bitmap bmp, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(CompressFormat.JPEG, quality, baos);
        return baos.toByteArray();
    }

    public static void releaseBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are ignored.
        if (isAvailable(bitmap)) {
            bitmap.recycle();
        }
    }

    /**
     * 保存到应用缓存目录，返回文件路径，失败返回 null
     */
    public static String saveToFile(Bitmap bitmap) {
        if (!isAvailable(bitmap)) {
            return null;
        }
        // Prefers the external cache directory and falls back to the internal one when
        // getExternalCacheDir returns null.
        File dir = BaseApplication.getInstance().getExternalCacheDir();
        if (dir == null) {
            dir = BaseApplication.getInstance().getCacheDir();
        }
        // The file name comes from the current time in milliseconds.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

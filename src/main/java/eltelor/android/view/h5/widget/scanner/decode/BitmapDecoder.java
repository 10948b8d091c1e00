/*
 * Decodes a barcode or QR code from an in-memory Bitmap with ZXing. The constructor sets up one
 * MultiFormatReader with TRY_HARDER and UTF-8 hints. decode copies the bitmap's ARGB pixels into a
 * luminance source, binarizes it and runs the reader, returning null when no code is found.
 */
package eltelor.android.view.h5.widget.scanner.decode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 用 ZXing 从图片中识别条码/二维码
 */
public class BitmapDecoder {
    /**
     * The reader keeps the constructor's hints; decodeWithState reuses them on every call instead
     * of taking hints each time.
     */
    private final MultiFormatReader reader;

    public BitmapDecoder(Context context) {
        reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    /**
     * @return 识别结果，识别不到时为 null
     */
    public Result decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset after every attempt, whether it succeeds or fails, so no reader state carries
            // over to the next image.
            reader.reset();
        }
    }
}

/*
 * A QR code is drawn into a PNG file in the app's cache directory, then loaded and decoded back to
 * its text. A plain white bitmap and null must each give null instead of a result.
 */
package eltelor.android.view.h5.widget.scanner;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import eltelor.android.view.h5.widget.scanner.decode.BitmapDecoder;
import eltelor.android.view.h5.widget.scanner.image.BitmapLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The photograph screens' album scan: a picture file is loaded and its QR code decoded by the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class QrDecodeTest {

    @Test
    public void qrCodeInAPictureFileIsDecodedAndABlankPictureIsNot() throws Exception {
        String text = "https://m.carshop.example/shop?id=42";
        // Encoding returns a 240 by 240 grid of module bits, including the quiet zone.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set bits become black pixels and clear bits white ones; get takes the column
                // first, then the row.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        ImageIO.write(image, "png", picture);

        BitmapDecoder decoder = new BitmapDecoder(RuntimeEnvironment.getApplication());
        Result result = decoder.decode(BitmapLoader.loadBitmap(picture.getPath()));
        assertEquals(BarcodeFormat.QR_CODE, result.getBarcodeFormat());
        // ResultParser turns the raw result into a parsed form whose string form is the encoded
        // text.
        assertEquals(text, ResultParser.parseResult(result).toString());

        Bitmap blank = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        // A picture with no code, like a null bitmap below, decodes to null rather than throwing.
        assertNull(decoder.decode(blank));
        assertNull(decoder.decode(null));
    }
}

/*
 * Builds a QR matrix with ZXing, paints each module black or white into a bitmap, optionally draws
 * a logo in the centre, and hands the bitmap to BitmapUtil.saveBitmapToFile, whose result it
 * returns.
 */
package com.quamera.ipc.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Renders a QR code into a PNG file.
 */
public class QRCodeUtil {

    /**
     * Encodes content as a widthPix x heightPix QR code, with logoBm (if not null) in its middle,
     * and saves it as a PNG at filePath. Returns false if encoding or writing failed.
     */
    public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 lets non-ASCII content be encoded instead of being limited to the default
        // character set.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Level H can recover about 30% of damaged modules, which leaves room for the logo to
        // cover the centre.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone of 2 modules instead of ZXing's default of 4, so the code fills more of the
        // image.
        hints.put(EncodeHintType.MARGIN, 2);
        try {
            // QRCodeWriter scales the code to the requested size, so the matrix has widthPix by
            // heightPix cells that match the pixel loop below.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // Row-major buffer where pixel (x, y) sits at y * widthPix + x; for example, with
            // widthPix 300 the pixel (5, 2) is index 605.
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    pixels[y * widthPix + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBm != null) {
                // A logo a fifth of the code's size; error correction H still reads through it.
                int w = widthPix / 5, h = heightPix / 5;
                // Centred box: for a 300 by 300 code, w = h = 60 and dst runs from (120, 120) to
                // (180, 180).
                Rect dst = new Rect((widthPix - w) / 2, (heightPix - h) / 2, (widthPix + w) / 2, (heightPix + h) / 2);
                // A null source rectangle draws the whole logo, scaled into dst.
                new Canvas(bitmap).drawBitmap(logoBm, null, dst, null);
            }
            return BitmapUtil.saveBitmapToFile(bitmap, filePath);
        } catch (WriterException e) {
            // Only encoding errors end up here; a failed write comes back as false from
            // saveBitmapToFile.
            e.printStackTrace();
        }
        return false;
    }
}

/*
 * Static bitmap helpers that turn any Drawable into a Bitmap, mask a bitmap to rounded corners,
 * and write bitmaps as PNG files. caputureOneFile only builds a time-based path under
 * Utils.LOCAL_DATA_PATH and passes it to saveBitmapToFile, whose true or false it returns. Nothing
 * here keeps state between calls.
 */
package com.quamera.ipc.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // A BitmapDrawable already holds a bitmap, so that bitmap is returned as is, not copied.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so clamping to 1 keeps createBitmap from
        // getting a zero or negative size.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A copy of src with the corners on the given side rounded by radius pixels. */
    public static Bitmap getRoundCornerImage(Bitmap src, int radius, HalfType type) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The rounded rectangle acts as the mask, and its opaque pixels decide which pixels of src
        // are kept.
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        // Square off the corners that stay sharp.
        if (type == HalfType.TOP) {
            // For TOP the lower half is filled square, so only the two upper corners stay round;
            // for example, with h = 200 rows 100 to 200 are filled.
            canvas.drawRect(0, h / 2, w, h, paint);
        }
        // SRC_IN keeps src only where the mask already drawn is opaque, so this step must come
        // after the mask is drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, new Rect(0, 0, w, h), new Rect(0, 0, w, h), paint);
        return out;
    }

    /** Writes bmp as a PNG at fullPath, making its folder. */
    public static boolean saveBitmapToFile(Bitmap bmp, String fullPath) {
        File file = new File(fullPath);
        // mkdirs returns false when the folder already exists, so its result is not checked.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless and ignores the quality argument.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Saves a snapshot as a dated PNG where the album lists pictures. */
    public static boolean caputureOneFile(Bitmap bmp) {
        return saveBitmapToFile(bmp, Utils.LOCAL_DATA_PATH + Utils.getCurrentTime() + ".png");
    }
}

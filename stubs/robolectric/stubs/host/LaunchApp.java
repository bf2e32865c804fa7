package stubs.host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would and follows it to the screen it settles on; prints that
 * screen and writes a PNG of it (system property screen.png, by default target/screen.png).
 * Run with the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Activity screen = AppHost.launch();
        for (Activity next = AppHost.next(3000); next != null; next = AppHost.next(3000)) {
            screen = next;
        }
        View view = screen.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Screen: " + screen.getClass().getName());
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog shown over it");
            // Only the dialog's own window goes into the picture, without the activity behind it,
            // unlike a device screen, which shows the dialog over that activity.
            view = dialog.getWindow().getDecorView();
        }
        File png = new File(System.getProperty("screen.png", "target/screen.png"));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}

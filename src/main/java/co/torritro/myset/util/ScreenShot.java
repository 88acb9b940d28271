/*
 * Captures the activity's window as a bitmap and writes a bitmap to a file as PNG.
 */
package co.torritro.myset.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {
    /** Draws the activity's window into a bitmap. */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Before layout the view has zero size; clamping each side to 1 keeps createBitmap from
        // getting a zero dimension.
        int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void savePic(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write is only logged, so callers cannot tell whether the file was written.
            e.printStackTrace();
        }
    }
}

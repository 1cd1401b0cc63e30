package core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

/**
 * Saves what a screen shows as a PNG for sharing, leaving out the ad banner at its bottom.
 */
public final class ScreenshotHelper {

    private ScreenshotHelper() {
    }

    /** Draws view into path as PNG without its bottom adHeight pixels; false if nothing was saved. */
    public static boolean saveScreenshot(String path, View view, int adHeight) {
        if (view == null) {
            return false;
        }
        int width = view.getWidth();
        int height = view.getHeight() - adHeight;
        if (width <= 0 || height <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}

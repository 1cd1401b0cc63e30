package app.weather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a screen area as a PNG for sharing.
 */
public final class MapScreenshot {

    private MapScreenshot() {
    }

    /**
     * Draws view (the map screen's main layout, the plain stand-in map included) into fileName as
     * PNG; infoHeight is the height of the address panel at its bottom, which
     * must be in the image, so an empty view area fails.
     */
    public static void capture(View view, GoogleMap map, String fileName, int infoHeight) throws IOException {
        int width = view.getWidth();
        int height = Math.max(view.getHeight(), infoHeight);
        if (width <= 0 || view.getHeight() <= 0) {
            throw new IOException("nothing to capture");
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bitmap.recycle();
    }
}

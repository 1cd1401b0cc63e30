/*
 * Wraps a Bitmap together with a width and height given by the caller. The dimensions are stored
 * as passed and are not read from the bitmap. The ready flag starts true and only setReady changes
 * it afterwards.
 */
package app.weather;

import android.graphics.Bitmap;

public final class BitmapHolder {
    private Bitmap bitmap;
    private boolean ready;
    private int width;
    private int height;

    public BitmapHolder(Bitmap image, int w, int h) {
        bitmap = image;
        width = w;
        height = h;
        ready = true;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final boolean isReady() {
        return ready;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }
}

/*
 * Static one-call wrappers: four permission checks, each returning the platform's granted or
 * denied code for a fixed permission name, a duplex-mode setter for print attributes and a size
 * setter for a drawable layer.
 */
package app.weather;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.print.PrintAttributes;

public final class SystemPermissionUtils {
    /**
     * Returns the raw check result; compare it with PackageManager.PERMISSION_GRANTED.
     */
    public static int checkFineLocationPermission(Activity activity) {
        return activity.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION");
    }

    public static int checkCoarseLocationPermission(Context context) {
        return context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * i should be one of the PrintAttributes DUPLEX_MODE constants.
     */
    public static void setPrintDuplexMode(PrintAttributes.Builder builder, int i) {
        builder.setDuplexMode(i);
    }

    public static int checkWriteStoragePermission(Context context) {
        return context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public static int checkMediaLocationPermission(Context context) {
        return context.checkSelfPermission("android.permission.ACCESS_MEDIA_LOCATION");
    }

    /**
     * Only layer 1, the second layer, is resized, to width i and height i2 in pixels.
     */
    public static void setLayerSize(LayerDrawable layerDrawable, int i, int i2) {
        layerDrawable.setLayerSize(1, i, i2);
    }
}

/*
 * Static helpers that each wrap one platform call: three permission checks returning the
 * platform's granted or denied code, an overlay color lookup from resources, and a layer gravity
 * setter.
 */
package app.weather;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import com.zalrotra.d3flipclockweather.premium.R;

public final class PermissionUtils {
    /**
     * Returns the raw check result; compare it with PackageManager.PERMISSION_GRANTED to tell
     * whether the permission is held.
     */
    public static int checkCoarseLocationPermission(Activity activity) {
        return activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
    }

    public static int checkDeviceStatsPermission(Context context) {
        return context.checkSelfPermission("android.permission.UPDATE_DEVICE_STATS");
    }

    public static int getOverlayColor(Resources resources) {
        // Passing null as the theme resolves the color without applying theme attributes.
        return resources.getColor(R.color.current_weather_background_overlay, null);
    }

    public static int checkStoragePermission(FragmentActivity activity) {
        return activity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * LayerDrawable.setLayerGravity needs API 23 or higher.
     */
    public static void setLayerGravityCenter(LayerDrawable layerDrawable) {
        // Layer 1 is the second layer and must exist.
        layerDrawable.setLayerGravity(1, Gravity.CENTER);
    }
}

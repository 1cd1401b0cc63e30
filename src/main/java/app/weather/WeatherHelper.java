package app.weather;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Static helpers shared by the app's screens, widgets and services.
 */
public final class WeatherHelper {

    private WeatherHelper() {
    }

    /**
     * Records the version code that last ran under "app_version_code", so that a start after an
     * update can be told from an ordinary start.
     */
    public static void checkAppVersion(Context context) {
        int versionCode;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        PreferenceStore prefs = PreferenceStore.getInstance();
        if (prefs.getInt(context, -1, "app_version_code") != versionCode) {
            prefs.putInt(context, versionCode, "app_version_code");
        }
    }
}

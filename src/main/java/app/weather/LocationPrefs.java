package app.weather;

import android.content.Context;

/**
 * The "use my location" state and per-location request settings.
 */
public class LocationPrefs {
    private static LocationPrefs instance;

    // when set, location 0 follows the device position
    public boolean useMyLocation;

    public static synchronized LocationPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new LocationPrefs();
            instance.useMyLocation = PreferenceStore.getInstance().getBoolean(context, "useMyLocation", false);
        }
        return instance;
    }

    /**
     * Sets "use my location" for this process; source names the caller.
     */
    public void setBoolean(String source, boolean useMyLocation) {
        this.useMyLocation = useMyLocation;
    }

    /**
     * Minutes a cached forecast of this location stays fresh (remote "app_default_wx_refresh_minutes").
     */
    public static int getUpdateInterval(Context context, Location2 location) {
        return (int) RemoteConfigManager.getInstance().getDefaultWxRefreshMinutes();
    }
}

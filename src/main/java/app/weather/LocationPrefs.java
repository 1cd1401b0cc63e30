package app.weather;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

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

    /**
     * Whether it is night now at the stored location: before its sunrise or after its sunset, by
     * the location's clock. False while the location has no sunrise and sunset yet.
     */
    public static boolean isNightTime(int locationIndex, Context context) {
        Location2 location = LocationSettings.getInstance(context).getLocation(locationIndex);
        if (location == null || location.weatherData == null || location.weatherData.getCurrentConditions() == null) {
            return false;
        }
        WeatherData current = location.weatherData.getCurrentConditions();
        if (current.sunrise == null || current.sunset == null) {
            return false;
        }
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone(TextFormat.getTimeZoneId(location.timezoneOffset)));
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int sunrise = current.sunrise.get(Calendar.HOUR_OF_DAY) * 60 + current.sunrise.get(Calendar.MINUTE);
        int sunset = current.sunset.get(Calendar.HOUR_OF_DAY) * 60 + current.sunset.get(Calendar.MINUTE);
        return minutes < sunrise || minutes >= sunset;
    }
}

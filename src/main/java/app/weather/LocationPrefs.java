package app.weather;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.zalrotra.weatherinterface.AddLocationActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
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
     * Whether the row of the stored location at index gets the lighter (day) background filter
     * rather than the darker night one.
     */
    public static boolean usePrimaryFilter(int locationIndex, Context context) {
        return !isNightTime(locationIndex, context);
    }

    /**
     * Looks up at most maxResults addresses for the position on a worker thread: with the remote
     * flag app_use_location_iq and app_location_iq_base_url set, from that service's reverse
     * lookup, otherwise from the platform Geocoder. The addresses go to callback.onAddresses on
     * the main thread, with true when the geocoder answered (an empty list and false when it
     * failed).
     */
    public void reverseGeocode(final Context context, final int maxResults, final Location location, final LocationCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> addresses = new ArrayList<>();
                boolean answered = false;
                try {
                    RemoteConfigManager rc = RemoteConfigManager.getInstance();
                    List<Address> found = rc.isAppUseLocationIq() && !rc.getLocationIqBaseUrl().isEmpty()
                            ? AddLocationActivity.reversePlace(location.getLatitude(), location.getLongitude())
                            : new Geocoder(context.getApplicationContext())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), maxResults);
                    if (found != null) {
                        addresses = found;
                    }
                    answered = true;
                } catch (Exception e) {
                    AppLogger2.logAsync(context, "[loc] geocoder failed: " + e.getMessage());
                }
                final List<Address> result = addresses;
                final boolean ok = answered;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAddresses(result, ok);
                    }
                });
            }
        }).start();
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

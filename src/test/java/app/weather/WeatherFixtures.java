package app.weather;

import android.content.Context;

import org.robolectric.shadows.ShadowLooper;

/** Locations and a weather refresh through the app's own request, for the tests and the start runner. */
public final class WeatherFixtures {

    private WeatherFixtures() {
    }

    public static Location2 place(String name, double lat, double lon, String country) {
        Location2 location = new Location2();
        location.locationId = name.toLowerCase().replace(' ', '_');
        location.locationName = name;
        location.fullLocationName = name;
        location.latitude = lat;
        location.longitude = lon;
        location.countryCode = country;
        return location;
    }

    /**
     * Runs WidgetUpdater2.requestData for every location and waits for its callback: its success,
     * or null when it never came.
     */
    public static Boolean refreshAll(Context context) throws InterruptedException {
        final Boolean[] result = new Boolean[1];
        WidgetUpdater2.requestData(context, new DataRequestCallback() {
            @Override
            public void onResult(Context c, int locationIndex, boolean success) {
                result[0] = success;
            }
        }, -1, "test", true);
        for (int i = 0; i < 1200 && result[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }
}

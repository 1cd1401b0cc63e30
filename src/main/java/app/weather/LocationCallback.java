package app.weather;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import java.util.List;

/**
 * Callback of the location lookups (LocationFinder, LocationPrefs.reverseGeocode) and of weather
 * data requests. Every method is a no-op, so a caller overrides only the step it waits for.
 */
public abstract class LocationCallback extends DataRequestCallback {

    /**
     * A position was found.
     */
    public void onLocation(Location location) {
    }

    /**
     * The addresses for a position; empty when none was found. isDefaultLocation is true when
     * the geocoder answered.
     */
    public void onAddresses(List<Address> addresses, boolean isDefaultLocation) {
    }

    /**
     * A weather data request made with this callback has finished.
     */
    public void onRequestComplete(Context context, int appWidgetId, boolean success) {
    }

    @Override
    public void onResult(Context context, int locationIndex, boolean success) {
        onRequestComplete(context, locationIndex, success);
    }
}

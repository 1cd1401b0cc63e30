/*
 * Holds at most one device-location listener in a static field: startLocationUpdates replaces any
 * earlier one and stopLocationUpdates removes it, both synchronized on the class so they do not
 * interleave. Every position, whether from the listener or from the last known fix at start, goes
 * to updateMyLocation. That method asks LocationPrefs.reverseGeocode for one address on a worker
 * thread. The answer comes back on the main thread, where entry 0 of the shared LocationSettings
 * is overwritten, the list is saved and weather for index 0 is requested.
 */
package app.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.zalrotra.weatherinterface.AddLocationActivity;

import java.util.List;

/**
 * Keeps location 0 in step with the device while "use my location" is on: each new position is
 * reverse geocoded, written into location 0, saved, and its weather is requested.
 */
public final class LocationUpdateManager {

    /**
     * Non-null only while updates are registered; stopLocationUpdates uses it both to unregister
     * and to tell whether anything is running.
     */
    private static LocationListener listener;

    private LocationUpdateManager() {
    }

    /**
     * Listens to the network provider (GPS when it is off) at the remote-config period
     * "app_location_update_period_minutes", starting from the provider's last known position.
     * Without a location permission nothing is started.
     */
    @SuppressLint("MissingPermission")
    public static synchronized void startLocationUpdates(final Context context) {
        // Removing any earlier listener first keeps a single registration, so calling start twice
        // does not double the updates.
        stopLocationUpdates(context);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // GPS is taken unchecked when the network provider is off; if the request for it is
        // refused, the catch below leaves updates stopped.
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        // Remote minutes become milliseconds with a floor of one minute: 15 gives 900000, and 0 or
        // a negative value gives 60000.
        long periodMillis = Math.max(1, RemoteConfigManager.getInstance().getLocationUpdatePeriodMinutes()) * 60000L;

        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                updateMyLocation(context, location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // A minimum distance of 0 means a fix is delivered after each period however little
            // the device moved; callbacks run on the main looper.
            locationManager.requestLocationUpdates(provider, periodMillis, 0f, listener, Looper.getMainLooper());
            AppLogger2.logAsync(context, "[loc] location updates started, provider " + provider);
            // location 0 follows the newest known position at once, not only from the next fix
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                updateMyLocation(context, last);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // Clearing the field keeps stopLocationUpdates from trying to remove a listener that
            // was never registered.
            listener = null;
            AppLogger2.logAsync(context, "[loc] location updates not started: " + e.getMessage());
        }
    }

    /**
     * Returns at once when nothing is registered, so a repeated call, or a call before start, does
     * nothing.
     */
    public static synchronized void stopLocationUpdates(Context context) {
        if (listener == null) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        listener = null;
        AppLogger2.logAsync(context, "[loc] location updates stopped");
    }

    private static void updateMyLocation(final Context context, final Location position) {
        // Asks for at most one address; isDefaultLocation is not consulted below, so a failed
        // lookup shows up only as an empty list.
        LocationPrefs.getInstance(context).reverseGeocode(context, 1, position, new LocationCallback() {
            @Override
            public void onAddresses(List<Address> addresses, boolean isDefaultLocation) {
                LocationSettings settings = LocationSettings.getInstance(context);
                // Checked when the address arrives rather than when the fix came, because the
                // setting may have been turned off, or the list emptied, while the lookup ran.
                if (!LocationPrefs.getInstance(context).useMyLocation || settings.getCount() == 0) {
                    return;
                }
                Location2 location = settings.getLocation(0);
                // The coordinates are written even when no address came back, for example after a
                // failed lookup, so the forecast follows the new position while the names keep
                // their old values.
                location.latitude = position.getLatitude();
                location.longitude = position.getLongitude();
                if (!addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    boolean detailed = PreferenceStore.getInstance().getBoolean(context, "display_detailed_location", false);
                    location.locationId = AddLocationActivity.toLocation(context, address).locationId;
                    location.locationName = WindUnitConverter.Companion.getAddressLocationName(addresses, false, detailed);
                    location.fullLocationName = WindUnitConverter.Companion.getSearchLocationName(context, addresses);
                    location.city = address.getLocality() != null ? address.getLocality() : "";
                    location.countryCode = address.getCountryCode() != null ? address.getCountryCode() : "";
                    location.countryName = address.getCountryName() != null ? address.getCountryName() : "";
                }
                WeatherRepository.saveLocations(context, settings, false);
                // manual, so the forecast cached for the old position is not reused
                WidgetUpdater2.requestData(context, null, 0, "LocationUpdateManager", true);
            }
        });
    }
}

package app.weather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds the device position once through the platform LocationManager. The caller must hold a
 * location permission.
 */
public class LocationFinder {

    /**
     * Answers at once with the newest last known position of any provider; without one it waits
     * for the first fix of the network provider (or GPS when the network provider is off). The
     * callback runs on the main thread; nothing is reported when no provider is enabled.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation(Activity activity, final LocationCallback callback) {
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }

        try {
            Location best = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                AppLogger2.logAsync(context, "[loc] last known location from " + best.getProvider());
                callback.onLocation(best);
                return;
            }

            String provider;
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else {
                AppLogger2.logAsync(context, "[loc] no location provider enabled");
                return;
            }

            AppLogger2.logAsync(context, "[loc] requesting location from " + provider);
            locationManager.requestLocationUpdates(provider, 0L, 0f, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    locationManager.removeUpdates(this);
                    callback.onLocation(location);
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
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            AppLogger2.logException(e, context);
        }
    }
}

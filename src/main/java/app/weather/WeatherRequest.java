package app.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads fresh weather for one or all saved locations from the selected provider, stores it in the
 * locations and saves them, then tells the callback on the main thread.
 */
public final class WeatherRequest {

    // one request at a time, so two refreshes never write the locations file together
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * provider is the "weatherServer" id (2 OWM, 7 Foreca); locationIndex -1 means every location.
     * A manual request bypasses the cache.
     */
    public static void request(final Context context, String storagePath, final int provider,
                               final DataRequestCallback callback, final int locationIndex, final boolean manual) {
        final Context appContext = context.getApplicationContext();
        AppLogger2.logAsync(appContext, "[wpd] request provider " + provider + ", location " + locationIndex);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    LocationSettings settings = LocationSettings.getInstance(appContext);
                    for (int i = 0; i < settings.getCount(); i++) {
                        if (locationIndex >= 0 && i != locationIndex) {
                            continue;
                        }
                        Location2 location = settings.getLocation(i);
                        ChartData data;
                        try {
                            data = useNws(appContext, location)
                                    ? new ForecastLoader().getForecast(appContext, locationIndex, manual, location, true)
                                    : loadForecast(appContext, provider, location, manual, !manual);
                        } catch (Exception e) {
                            AppLogger2.logAsync(appContext, "[wpd] request failed for location " + i + " " + e);
                            continue;
                        }
                        if (data != null && data.getCurrentConditions() != null) {
                            data.setUpdateTime(Calendar.getInstance());
                            location.weatherData = data;
                            success = true;
                        }
                    }
                    if (success) {
                        WeatherRepository.saveLocations(appContext, settings, false);
                    }
                } catch (Exception e) {
                    AppLogger2.logAsync(appContext, "[wpd] request failed " + e);
                    success = false;
                }
                final boolean result = success;
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(appContext, locationIndex, result);
                        }
                    });
                }
            }
        });
    }

    /**
     * US locations take the NWS hourly conditions on top of the provider's forecast when the
     * setting "use_nws_for_usa_locations" (shown while the remote flag is on) and the flag allow.
     */
    private static boolean useNws(Context context, Location2 location) {
        return RemoteConfigManager.getInstance().isEnableNwsServer()
                && PreferenceStore.getInstance().getBoolean(context, "use_nws_for_usa_locations", false)
                && WindUnitConverter.isUnitedStates(location.countryCode, location.countryName);
    }

    /**
     * The forecast of one location from the given provider, or null when the provider has no
     * loader here or loading failed.
     */
    static ChartData loadForecast(Context context, int provider, Location2 location, boolean forceRefresh, boolean background) {
        switch (provider) {
            case 2:
                return IconResolver.fetchWeather(context, provider, forceRefresh, location, !background);
            case 7:
                return new WeatherLoader().getForecast(context, provider, forceRefresh, location,
                        location.latitude, location.longitude, background);
            default:
                AppLogger2.logAsync(context, "[wpd] no loader for provider " + provider);
                return null;
        }
    }
}

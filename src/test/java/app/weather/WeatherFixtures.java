package app.weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;

import org.robolectric.shadows.ShadowLooper;

/**
 * Locations, a weather refresh through the app's own request and a placed widget, for the tests
 * and the start runner.
 */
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

    /** Saves the places as the location list and refreshes their weather: refreshAll's answer. */
    public static Boolean saveAndRefresh(Context context, Location2... places) throws InterruptedException {
        LocationSettings settings = LocationSettings.getInstance(context);
        for (Location2 place : places) {
            settings.addLocation(place);
        }
        WeatherRepository.saveLocations(context, settings, false);
        return refreshAll(context);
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

    /**
     * Places the widget as a launcher does: bound with its provider info, then updated (Robolectric
     * records no provider info and calls onUpdate before a launcher would have bound it). Returns
     * its id; it draws from background work.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int placeWidget(Context context, Class<? extends AppWidgetProvider> provider, int layout) {
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget((Class) provider, layout);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, provider);
        info.initialLayout = layout;
        widgets.putWidgetInfo(id, info);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return id;
    }

    /** The app's WorkManager work runs at once, on the calling thread, as the start runner has it. */
    public static void runWorkAtOnce(Context context) {
        WorkManagerImpl.setDelegate(null);
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /** Runs the main looper until the condition holds, for at most 30 s (work on a busy machine). */
    public static void settle(BooleanSupplier until) throws InterruptedException {
        for (int i = 0; i < 1200 && !until.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
    }
}

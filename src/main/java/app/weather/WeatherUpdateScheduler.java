package app.weather;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

/**
 * Periodic weather refresh of every saved location, as the unique work "weather_updates".
 */
public final class WeatherUpdateScheduler {

    private WeatherUpdateScheduler() {
    }

    /**
     * Replaces any scheduled refresh with one every refreshMinutes (WorkManager raises periods
     * under 15 minutes to 15).
     */
    public static void schedule(int refreshMinutes, Context context) {
        AppLogger2.logAsync(context, "[wpd] [wuw] scheduling weather updates every " + refreshMinutes + " min");
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                UpdateWorker.class, refreshMinutes, TimeUnit.MINUTES)
                .addTag("WeatherUpdateWorker")
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "weather_updates",
                ExistingPeriodicWorkPolicy.REPLACE,
                request
        );
    }

    /**
     * Schedules the refresh at the "refreshPeriod" setting (minutes, default 180); 0 stops it.
     */
    public static void scheduleUpdates(Context context) {
        int refreshMinutes = 180;
        try {
            refreshMinutes = Integer.parseInt(PreferenceStore.getInstance().getString(context, "refreshPeriod", "180"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (refreshMinutes == 0) {
            cancelUpdates(context);
        } else {
            schedule(refreshMinutes, context);
        }
    }

    public static void cancelUpdates(Context context) {
        AppLogger2.logAsync(context, "[wpd] [wuw] stopping weather updates");
        WorkManager.getInstance(context).cancelUniqueWork("weather_updates");
    }

    /**
     * One scheduled run: asks for new data for all locations.
     */
    public static final class UpdateWorker extends Worker {

        public UpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            WidgetUpdater2.requestData(getApplicationContext(), null, -1, "weather_updates", false);
            return Result.success();
        }
    }
}

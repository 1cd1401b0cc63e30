/*
 * Schedules widget refreshes through WorkManager. After initialising WidgetUpdater2 it enqueues a
 * 15-minute PeriodicUpdateWorker job under the unique name "periodic_updates", replacing any job
 * already under that name.
 */
package app.weather;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.zalrotra.d3flipclockweather.services.PeriodicUpdateWorker;

import java.util.concurrent.TimeUnit;

public final class PeriodicUpdateScheduler {

    public static void schedulePeriodicUpdates(Context context) {

        AppLogger2.logAsync(context, "[wdg] [puw] start periodic updates");

        try {
            WidgetUpdater2.init(context);

            // create a periodic work request to update widgets every 15 minutes
            PeriodicWorkRequest periodic = new PeriodicWorkRequest.Builder(
                    PeriodicUpdateWorker.class, 15, TimeUnit.MINUTES)
                    .addTag("PeriodicUpdateWorker")
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 0, TimeUnit.MINUTES)
                    .build();

            // replace any previously scheduled periodic request
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    "periodic_updates",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    periodic
            );
        } catch (Exception e) {
            // Catching here means a scheduling failure is only logged; the caller gets no signal
            // that no work was enqueued.
            AppLogger2.logException(e, context);
        }
    }
}

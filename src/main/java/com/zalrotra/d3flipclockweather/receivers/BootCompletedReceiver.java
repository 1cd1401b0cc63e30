/*
 * Re-establishes the app's background work after boot, package replacement or package restart,
 * with each broadcast going to the public static startJobs. startJobs runs in order: it looks up
 * the remote config singleton, and on MIUI cancels the "weather_updates" unique work and the
 * scheduler's updates. It then schedules periodic and weather refreshes, enqueues the alert worker
 * under "alert_updates" when alerts are on, and arms the hourly alarm. Finally it starts the
 * forecast notifier on its own thread. Every decision reads stored preferences through
 * PreferenceStore, and WorkManager unique names keep repeated calls from piling up duplicate work.
 */
package com.zalrotra.d3flipclockweather.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.zalrotra.d3flipclockweather.Widget;
import com.zalrotra.d3flipclockweather.Widget_5x2;
import com.zalrotra.d3flipclockweather.services.WeatherAlertUpdateWorker;

import java.util.concurrent.TimeUnit;

import app.weather.WeatherUpdateScheduler;
import app.weather.HourAlarmScheduler;
import app.weather.ForecastNotifier;
import app.weather.AppStartup;
import app.weather.PeriodicUpdateScheduler;
import app.weather.RemoteConfigManager;
import app.weather.PreferenceStore;
import app.weather.DeviceCheck;
import app.weather.AppLogger2;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        // Only a package replacement runs AppStartup.init before scheduling. Boot and restart
        // schedule directly.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            startJobs(context);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            AppStartup.getInstance().init(context);
            startJobs(context);
        } else if (Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())) {
            startJobs(context);
        }
    }

    public static void startJobs(Context context) {
        // init the remote config
        AppLogger2.logAsync(context, "[bcr] [frc] init rc");
        // Only the singleton lookup happens here, and the returned instance is not kept.
        RemoteConfigManager.getInstance();

        AppLogger2.logAsync(context,"[bcr] starting jobs");

        // on miui, stop the weather updates
        try {
            // The check and the cancellation share one try, so a failure in either is printed and
            // the rest of startJobs still runs.
            boolean isMiui = DeviceCheck.isMiuiDevice();
            AppLogger2.logAsync(context, "[bcr] ---> miui is " + isMiui);
            if (isMiui) {
                AppLogger2.logAsync(context, "[wpd] [wuw] stopping weather updates");
                WorkManager.getInstance(context).cancelUniqueWork("weather_updates");
                WeatherUpdateScheduler.cancelUpdates(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLogger2.logAsync(context,"[bcr] starting jobs");

        // start all jobs
        PeriodicUpdateScheduler.schedulePeriodicUpdates(context);

        int refreshPeriod = 0;
        try {
            // Defaults to "180". A stored value that is not a number leaves refreshPeriod at 0,
            // and 0 is still passed to schedule.
            String strPeriod = PreferenceStore.getInstance().getString(context, "refreshPeriod", "180");
            refreshPeriod = Integer.parseInt(strPeriod);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        // The period comes from the string preference parsed above. For example, "180" gives 180.
        WeatherUpdateScheduler.schedule(refreshPeriod, context);

        // only schedule updates if we have widgets
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // True only when neither the 5x2 provider nor the standard provider has any placed widget
        // ids.
        boolean noWidgets =
                appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget_5x2.class)).length <= 0 &&
                appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget.class)).length <= 0;

        // This second call is made only when at least one widget exists. The call a few lines
        // above runs unconditionally.
        if (!noWidgets) {
            PeriodicUpdateScheduler.schedulePeriodicUpdates(context);
        }

        WeatherUpdateScheduler.scheduleUpdates(context);

        // if weather background alerts are active, re-enable them
        if (PreferenceStore.getInstance().getBoolean(context, "weatherAlerts", false)) {
            AppLogger2.logAsync(context, "[auw] [puw] start periodic updates");
            // The remote switch overrides the user preference. When the switch is off, the alert
            // work is cancelled even though "weatherAlerts" is true.
            if (!RemoteConfigManager.getInstance().isEnableAerisAlerts()) {
                AppLogger2.logAsync(context, "[auw] [puw] stopping periodic updates");
                WorkManager.getInstance(context).cancelUniqueWork("alert_updates");
            } else {
                try {
                    int delay = RemoteConfigManager.getInstance().getSevereAlertsCacheMinutes(); // minutes

                    // This sets a floor of 120 minutes. A remote value of 30 becomes 120, while
                    // 360 is kept as is.
                    if (delay < 120) {
                        delay = 120;
                    }

                    // WorkManager raises a backoff delay below its own minimum up to that minimum,
                    // so the 0 here does not give instant retries.
                    PeriodicWorkRequest alertUpdates = new PeriodicWorkRequest.Builder(
                            WeatherAlertUpdateWorker.class,
                            delay,
                            TimeUnit.MINUTES
                    ).addTag("WeatherAlertUpdateWorker")
                            .setBackoffCriteria(
                                    BackoffPolicy.LINEAR,
                                    0,
                                    TimeUnit.MINUTES
                            ).build();
                    // REPLACE cancels any existing "alert_updates" chain and enqueues this one.
                    // Repeated boots therefore keep a single chain with the latest interval.
                    WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                            "alert_updates",
                            ExistingPeriodicWorkPolicy.REPLACE,
                            alertUpdates
                    );

                } catch (Exception e) {
                    // Any failure while building or enqueuing is logged, and the alarm and
                    // notification steps below still run.
                    AppLogger2.logException(e, context);
                }
            }
        }

        // start hourly alarm
        if (PreferenceStore.getInstance().getBoolean(context, "playHourSound", false)) {
            // The hourly alarm is armed only when the chime preference is on, and
            // HourAlarmReceiver re-arms it after each fire.
            HourAlarmScheduler.schedule(context);
        }

        // display weather notification
        if (PreferenceStore.getInstance().getBoolean(context, "displayWeatherForecastNotification", false)) {
            // The forecast notifier runs as a Runnable on a new thread, so its work happens off
            // the thread running startJobs.
            Thread th = new Thread(new ForecastNotifier(context, 3));
            th.start();
        }
    }
}

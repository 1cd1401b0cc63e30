/*
 * Runs as a WorkManager job that reads the saved locations, asks WeatherRepository for each one's
 * current alerts, compares them with the list kept on that location from the previous run, and
 * saves all locations once at the end. That stored list is the only record of what was already
 * posted, so a run after a failure still compares against the last good list.
 */
package com.zalrotra.d3flipclockweather.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import java.util.ArrayList;

import app.weather.AlertData;
import app.weather.AppLogger2;
import app.weather.Location2;
import app.weather.LocationSettings;
import app.weather.NotificationHelper2;
import app.weather.WeatherRepository;

/**
 * The background severe-weather check ("alert_updates", BootCompletedReceiver): while the
 * "weatherAlerts" setting is on, fetches the alerts of every saved location, posts each alert the
 * location did not have before (notification 100 + location index; a tap opens the forecast on
 * that location) and stores the new list. A failed download is retried.
 */
public class WeatherAlertUpdateWorker extends Worker {

    public WeatherAlertUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        if (!ApplicationUtilities.isWeatherAlertsEnabled(context)) {
            return Result.success();
        }
        AppLogger2.logAsync(context, "[auw] checking weather alerts");
        LocationSettings settings = LocationSettings.getInstance(context);
        WeatherRepository repository = new WeatherRepository();
        boolean failed = false;
        // Index i names both the location and its notification id: with three locations the ids
        // are 100, 101 and 102.
        for (int i = 0; i < settings.getCount(); i++) {
            Location2 location = settings.getLocation(i);
            ArrayList<AlertData> alerts = repository.getAlerts(context, location);
            // A null list counts as a failed download; skipping the assignment below keeps the old
            // list for the next comparison.
            if (alerts == null) {
                failed = true;
                continue;
            }
            for (AlertData alert : alerts) {
                // An alert with an empty name is never posted but is still stored below.
                if (!alert.name.isEmpty() && !isKnown(location.alertData, alert)) {
                    NotificationHelper2.showWeatherAlert(context, i, WeatherForecastActivity.class,
                            context.getDrawable(R.drawable.ni_alert), alert.name,
                            location.locationName + ": " + alert.body, 100 + i,
                            ApplicationUtilities.getNotificationStyle(context));
                }
            }
            location.alertData = alerts;
        }
        // Saved even when a location failed, so the other locations keep their new lists;
        // Result.retry then asks WorkManager to run the job again later.
        WeatherRepository.saveLocations(context, settings, false);
        return failed ? Result.retry() : Result.success();
    }

    /**
     * Matches on name and body together; a null list makes every alert new.
     */
    private static boolean isKnown(ArrayList<AlertData> known, AlertData alert) {
        if (known != null) {
            for (AlertData k : known) {
                if (k.name.equals(alert.name) && k.body.equals(alert.body)) {
                    return true;
                }
            }
        }
        return false;
    }
}

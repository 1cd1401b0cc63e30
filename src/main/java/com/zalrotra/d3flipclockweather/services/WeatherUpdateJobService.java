/*
 * Runs a dispatcher job that sets up WeatherUpdateScheduler, checks UpdateChecker, and requests a
 * weather update with a callback bound to this service only when an update is allowed.
 */
package com.zalrotra.d3flipclockweather.services;

import com.zalrotra.d3flipclockweather.WeatherUpdateScheduler;
import app.weather.AppLogger2;
import com.zalrotra.d3flipclockweather.utilities.UpdateChecker;
import com.firebase.jobdispatcher.JobService;

/**
 * The firebase weather service.
 */

public class WeatherUpdateJobService extends JobService {

    @Override
    public final boolean a() {
        AppLogger2.logAsync(this, "[wal] [fjd] onStart");
        // Any Throwable from creating the callback, setup, the check or the request is caught and
        // its message is logged, so a() still returns false.
        try {
            WeatherUpdateCallback wuc = new WeatherUpdateCallback(this);
            // Setup gets the application context, while canUpdate and requestUpdate get the
            // service itself.
            WeatherUpdateScheduler.setup(getApplicationContext());
            if (!UpdateChecker.canUpdate(this)) {
                AppLogger2.logAsync(this, "[fjd] [wpd] not ok to update...");
            } else {
                AppLogger2.logAsync(getApplicationContext(), "[fjd] [wpd] requesting update");
                WeatherUpdateScheduler.requestUpdate(this, wuc, -1, "wur check", false);
            }
        } catch (Throwable e) {
            AppLogger2.logAsync(getApplicationContext(), e.getMessage());
        }
        return false;
    }

    @Override
    public final boolean b() {
        AppLogger2.logAsync(this, "[fjd] onStop");
        return true;
    }
}

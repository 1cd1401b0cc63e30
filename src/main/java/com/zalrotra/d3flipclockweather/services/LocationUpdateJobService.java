/*
 * Runs a dispatcher job that logs and asks WeatherUpdateScheduler to refresh the location.
 */
package com.zalrotra.d3flipclockweather.services;

import com.zalrotra.d3flipclockweather.WeatherUpdateScheduler;
import app.weather.AppLogger2;
import com.firebase.jobdispatcher.JobService;

/**
 * The firebase location update service.
 */
public class LocationUpdateJobService extends JobService {

    @Override
    public final boolean a() {
        AppLogger2.logAsync(this, "[loc] [lal] [fjd] onStart");
        WeatherUpdateScheduler.refreshLocation(this);
        // a() returns false once refreshLocation returns, while b() returns true.
        return false;
    }

    @Override
    public final boolean b() {
        AppLogger2.logAsync(this, "[loc] [lal] [fjd] onStop");
        return true;
    }
}

/*
 * Runs a platform job that starts location updates from a service whose locale follows the stored
 * weather language.
 */
package com.zalrotra.d3flipclockweather.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import app.weather.AppLogger2;
import app.weather.LocaleHelper;
import app.weather.LocationUpdateManager;
import app.weather.PreferenceStore;

public class LocationService extends JobService {

    @Override
    protected void attachBaseContext(Context c) {
        // The base context is wrapped before it is attached, so resources follow the
        // weatherLanguage preference, with an empty string as the default.
        String language = PreferenceStore.getInstance().getString(c, "weatherLanguage", "");
        super.attachBaseContext(LocaleHelper.wrapContext(c, language));
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // refresh location
        AppLogger2.logAsync(this, "[loc] [lal] [check] onStart");

        LocationUpdateManager.startLocationUpdates(this);

        // jobFinished is called before returning, and its false argument asks for no reschedule.
        jobFinished(jobParameters, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        AppLogger2.logAsync(this, "[loc] [lal] [job] onStop");
        // Returning false tells the system not to retry this job once it has been stopped.
        return false;
    }
}

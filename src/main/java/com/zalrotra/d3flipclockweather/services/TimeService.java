/*
 * Runs as a scheduled job that refreshes the widgets, reports itself finished, then resets and
 * re-arms the time alarm, with its context localized to the saved weather language.
 */
package com.zalrotra.d3flipclockweather.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.zalrotra.d3flipclockweather.WidgetUpdater;
import com.zalrotra.d3flipclockweather.receivers.AlarmScheduler;
import app.weather.AppLogger2;
import app.weather.PreferenceStore;
import app.weather.LocaleHelper;

public class TimeService extends JobService {

    @Override
    protected void attachBaseContext(Context base) {
        // Apply the user's chosen weather language to this service's context
        super.attachBaseContext(LocaleHelper.wrapContext(base,
                PreferenceStore.getInstance().getString(base, "weatherLanguage", "")));
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        AppLogger2.logAsync(this, "[tic] [check] onStart");
        WidgetUpdater.update(this);
        // The job is finished without asking for a retry, because the next tick comes from
        // AlarmScheduler instead.
        jobFinished(params, false);
        AlarmScheduler.reset();
        AlarmScheduler.schedule(this);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        AppLogger2.logAsync(this, "[tic] [job] onStop");
        // Returning false means a job stopped early is not rescheduled.
        return false;
    }
}

/*
 * Runs as a scheduled job that arms the next hourly alarm and plays the hour sound when the
 * "playHourSound" preference is on.
 */
package com.zalrotra.d3flipclockweather.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import androidx.annotation.RequiresApi;

import com.zalrotra.d3flipclockweather.receivers.HourAlarmReceiver;
import app.weather.AppLogger2;
import app.weather.HourAlarmScheduler;
import app.weather.LocaleHelper;
import app.weather.PreferenceStore;

@RequiresApi(21)
public class HourBeepService extends JobService {

    @Override
    protected void attachBaseContext(Context base) {
        // Resources resolve in the language stored under "weatherLanguage"; an empty string is
        // passed when the preference is unset.
        super.attachBaseContext(LocaleHelper.wrapContext(base,
                PreferenceStore.getInstance().getString(base, "weatherLanguage", "")));
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        AppLogger2.logAsync(this, "[hal] [check] onStart");
        // schedule next alarm
        HourAlarmScheduler.schedule(this);
        // False tells the scheduler not to retry this job; the next run comes from the schedule
        // call above.
        jobFinished(params, false);
        boolean playSound = PreferenceStore.getInstance().getBoolean(this, "playHourSound", false);
        if (playSound) {
            HourAlarmReceiver.playHourSoundIfAllowed(this);
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        AppLogger2.logAsync(this, "[hal] [job] onStop");
        // False asks the system not to reschedule a stopped job.
        return false;
    }
}

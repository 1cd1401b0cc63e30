/*
 * Handles the location alarm broadcast by logging, asking WeatherUpdateScheduler to refresh the
 * location and reschedule location work, and, on newer platforms, arming the next alarm.
 */
package com.zalrotra.d3flipclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrotra.d3flipclockweather.WeatherUpdateScheduler;
import app.weather.AppLogger2;

public class LocationAlarmReceiver extends BroadcastReceiver {
    public static String locationAlarmAction = "com.zalrotra.3df.LOCATION_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {

        // log
        AppLogger2.logAsync(context, "[loc] [lal] [fire] location");

        // refresh location
        WeatherUpdateScheduler.refreshLocation(context);

        // The application context is preferred for rescheduling, and the receiver's own context is
        // used when getApplicationContext returns null.
        if ((context.getApplicationContext() != null)) {
            WeatherUpdateScheduler.rescheduleLocation(context.getApplicationContext());
        } else {
            WeatherUpdateScheduler.rescheduleLocation(context);
        }

        // Only above API level 18 does the receiver schedule the next alarm itself, so each firing
        // sets up the following one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            AppLogger2.logAsync(context, "[loc] [lal] rescheduling alarm");
            LocationAlarmScheduler.schedule(context);
        }
    }
}

/*
 * Runs as a started, unbound service whose only work is checking whether the time alarm is armed
 * and arming it through AlarmScheduler when it is not.
 */
package com.zalrotra.d3flipclockweather.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrotra.d3flipclockweather.receivers.AlarmScheduler;
import app.weather.AppLogger2;

public class ClockService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger2.logAsync(this, "[csvc] create");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger2.logAsync(this, "[csvc] destroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky service restarted by the system can receive a null intent, so it is logged as
        // "no intent" instead of calling toString.
        AppLogger2.logAsync(this, "[csvc] [check] " + (intent == null ? "no intent" : intent.toString()));

        AppLogger2.logAsync(this, "[csvc] checking alarm");
        if (AlarmScheduler.isScheduled(this)) {
            AppLogger2.logAsync(this, "[csvc] alarm is up");
        } else {
            AppLogger2.logAsync(this, "[csvc] alarm is down. starting...");
            AlarmScheduler.schedule(this);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which repeats
        // the alarm check.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

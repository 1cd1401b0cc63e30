/*
 * Handles the time alarm broadcast: each delivery refreshes the widgets through WidgetUpdater,
 * then re-arms the alarm through AlarmScheduler.
 */
package com.zalrotra.d3flipclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrotra.d3flipclockweather.WidgetUpdater;
import app.weather.AppLogger2;

public class TimeAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger2.logAsync(context, "[tic] [fire] time");
        WidgetUpdater.update(context);
        // The alarm is re-armed only on KitKat (API 19) or newer; on older versions each delivery
        // just updates the widgets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppLogger2.logAsync(context, "[tic] Rescheduling time alarm");
            AlarmScheduler.schedule(context);
        }
    }
}

package com.zalrotra.d3flipclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrotra.d3flipclockweather.WidgetUpdater;
import com.zalrotra.d3flipclockweather.utilities.Logger;

public class TimeAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(context, "[tic] [fire] time");
        WidgetUpdater.update(context);
        // Only on KitKat and later is the alarm re-armed after each firing; on earlier versions
        // this receiver does not reschedule it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Logger.log(context, "[tic] Rescheduling time alarm");
            AlarmScheduler.schedule(context);
        }
    }
}

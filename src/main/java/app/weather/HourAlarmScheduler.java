/*
 * Builds the hourly chime broadcast, rounds the current time up to the next full hour in the
 * device's zone, and registers a single wakeup alarm for it. scheduleHourAlarm does the same thing
 * by calling schedule.
 */
package app.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrotra.d3flipclockweather.receivers.HourAlarmReceiver;

import java.util.Calendar;

/**
 * Sets the hourly chime's alarm for the next full hour. The PendingIntent (request 107, receiver
 * HourAlarmReceiver, extra "com.zalrotra.3df.HOUR_ALARM") is the one the notifications screen
 * cancels, so the two must stay in step.
 */
public final class HourAlarmScheduler {

    private HourAlarmScheduler() {
    }

    public static void schedule(Context context) {
        Intent intent = new Intent(context, HourAlarmReceiver.class);
        intent.putExtra("com.zalrotra.3df.HOUR_ALARM", "com.zalrotra.3df.HOUR_ALARM");
        // FLAG_UPDATE_CURRENT reuses the PendingIntent already registered under request 107 and
        // replaces its extras, so repeated calls never add a second alarm. FLAG_IMMUTABLE exists
        // only from API 23, hence the version check.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 107, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT);

        // Zeroing minute, second and millisecond and then adding one hour gives the next full hour
        // even at the exact hour: 14:37 and 14:00:00.000 both give 15:00.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.HOUR_OF_DAY, 1);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            AppLogger2.logAsync(context, "[hal] next hour alarm at " + next.getTime());
            // set registers the alarm inexactly from API 19, so the chime may be late; the same
            // PendingIntent replaces any alarm set earlier.
            alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
        }
    }

    public static void scheduleHourAlarm(Context context) {
        schedule(context);
    }
}

package app.weather

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.zalrotra.alarm.domain.AlarmBroadcastReceiver
import java.util.Calendar

/**
 * Sets an alarm's next ring with AlarmManager. The broadcast goes to AlarmBroadcastReceiver with
 * ALARM_ID, ALARM_RECURRING and ALARM_DAYS; a repeating alarm is set for every day at its time and
 * the receiver skips the days that are not in ALARM_DAYS (and sets the next one).
 */
class AlarmScheduler(context: Context) {

    private val context: Context = context.applicationContext
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Sets the alarm for the next time its hour and minute come round: later today, else tomorrow.
     * [requestCode] tells the PendingIntents apart; the same code replaces the earlier one. An
     * alarm that is off is not set.
     */
    fun schedule(alarm: AlarmItem, requestCode: Int) {
        if (!alarm.isEnabled) return
        val now = Calendar.getInstance()
        val next = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, alarm.hour)
            set(Calendar.MINUTE, alarm.minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        if (!next.after(now)) {
            next.add(Calendar.DATE, 1)
        }
        SystemHelper.scheduleExactAlarm(alarmManager, next.timeInMillis, buildIntent(alarm, requestCode, alarm.isRepeating))
    }

    /**
     * Rings the alarm once, [minutes] from now, whatever its days (snooze). It uses its own request
     * code, so the alarm's regular time stays set.
     */
    fun snooze(alarm: AlarmItem, minutes: Int) {
        val triggerAt = System.currentTimeMillis() + minutes * 60_000L
        SystemHelper.scheduleExactAlarm(alarmManager, triggerAt, buildIntent(alarm, -alarm.id, false))
    }

    /** Removes the alarm's regular time and a pending snooze. */
    fun cancel(alarm: AlarmItem) {
        alarmManager.cancel(buildIntent(alarm, alarm.id, alarm.isRepeating))
        alarmManager.cancel(buildIntent(alarm, -alarm.id, false))
    }

    private fun buildIntent(alarm: AlarmItem, requestCode: Int, recurring: Boolean): PendingIntent {
        val intent = Intent(context, AlarmBroadcastReceiver::class.java).apply {
            putExtra("ALARM_ID", alarm.id)
            putExtra("ALARM_RECURRING", recurring)
            putStringArrayListExtra("ALARM_DAYS", ArrayList(alarm.days.orEmpty()))
        }
        return PendingIntent.getBroadcast(
            context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}

package app.weather

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.zalrotra.d3flipclockweather.premium.R
import java.util.Locale

/**
 * Fills the ringing alarm's notification: its label and time, the ring screen as content and
 * full-screen intent, and the snooze and stop actions that AlarmService listens for.
 */
class AlarmNotifierBuilder(
    private val alarm: AlarmItem,
    private val notifier: AlarmNotifier,
    private val contentIntent: PendingIntent
) : (NotificationCompat.Builder) -> Unit {

    override fun invoke(builder: NotificationCompat.Builder) {
        val time = String.format(Locale.getDefault(), "%02d:%02d", alarm.hour, alarm.minute)
        builder.setSmallIcon(R.drawable.wd_next_alarm)
            .setContentTitle(alarm.label?.takeIf { it.isNotEmpty() } ?: notifier.getStringResource(R.string.alarm_title))
            .setContentText(time)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setOngoing(true)
            .setContentIntent(contentIntent)
            .setFullScreenIntent(contentIntent, true)
            .addAction(0, notifier.getStringResource(R.string.alarm_snooze), notifier.buildBroadcast("action.SNOOZE"))
            .addAction(0, notifier.getStringResource(R.string.alarm_stop), notifier.buildBroadcast("action.STOP"))
    }
}

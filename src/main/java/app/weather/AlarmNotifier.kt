/*
 * Builds the pending intents and the ringing notification for an alarm. showAlarmNotification
 * closes system dialogs on platforms below Android 12. It then wraps an AlarmRingActivity intent
 * keyed by the alarm id and lets AlarmNotifierBuilder fill a NotificationCompat builder. The
 * finished notification either makes the given service a foreground service or is posted through
 * NotificationManager. In both paths the notification id is the alarm id.
 */
package app.weather

import timber.log.Timber

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zalrotra.alarm.service.AlarmService
import com.zalrotra.alarm.ui.ring.AlarmRingActivity

class AlarmNotifier(
    private val mContext: Context,
    private val notificationManager: NotificationManager
) {

    /**
     * Every call uses request code 101 with FLAG_UPDATE_CURRENT. Calls with the same action
     * therefore share one PendingIntent, while a different action gives a distinct one, because
     * intent matching compares the action.
     */
    fun buildBroadcast(action: String): PendingIntent {
        val intent = Intent()
        intent.action = action

        return PendingIntent.getBroadcast(
            mContext, 101, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // FLAG_IMMUTABLE exists only from API 23 (M), so older platforms get
                    // FLAG_UPDATE_CURRENT alone.
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
        )
    }

    fun getStringResource(id: Int): String {
        return mContext.getString(id)
    }

    fun cancelAllNotifications() {
        notificationManager.cancelAll()
    }

    fun showAlarmNotification(
        service: AlarmService,
        r: AlarmItem
    ) {
        // From Android 12 the platform restricts this broadcast for ordinary apps, so it is only
        // sent on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            val d2i = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            mContext.sendBroadcast(d2i)
        }

        val activityIntent = Intent(mContext, AlarmRingActivity::class.java)
        activityIntent.putExtra("ALARM_ID", r.id)
        // The alarm id is the request code, so each alarm gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the ALARM_ID extra on a PendingIntent that already exists.
        val pendingIntent = PendingIntent.getActivity(
            mContext,
            r.id,
            activityIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )

        val notificationBuilder = AlarmNotifierBuilder(
            r,
            this,
            pendingIntent
        )
        val builder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Both branches build the same builder with the channel id; platforms before O
                // ignore the channel.
                NotificationCompat.Builder(mContext, "action.ALARM_CHANNEL")
            } else {
                @Suppress("DEPRECATION")
                NotificationCompat.Builder(mContext, "action.ALARM_CHANNEL")
            }
        notificationBuilder.invoke(builder)
        builder.build().also {
            // From O the notification is posted through startForeground, which also promotes the
            // service. Before O it is only posted and the service is not promoted here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Timber.d("startForeground() for ${r.id}")
                service.startForeground(r.id, it)
            } else {
                Timber.d("nm.notify() for ${r.id}")
                notificationManager.notify(r.id, it)
            }
        }
    }
}

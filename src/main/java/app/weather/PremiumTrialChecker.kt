/*
 * Checks whether the timed premium-background trial is still running and then either re-arms its
 * end alarm or ends the trial. The value stored under the start-millis key is compared with the
 * current time as the trial's end. While now is earlier, TrialAlarmScheduler is scheduled for that
 * instant. Otherwise the alarm is cancelled, the flag and time are cleared, theme settings are
 * reloaded and widgets are refreshed.
 */
package app.weather

import timber.log.Timber

import android.app.AlarmManager
import android.content.Context
import java.util.Calendar

class PremiumTrialChecker(private val context: Context) :
    SuspendUseCase<Unit, Unit>(ApplicationScope.defaultDispatcher) {

    override suspend fun execute(parameters: Unit) {
        Timber.tag("PremiumBackground")
        Timber.d("Check Premium Background Trial Period")

        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val trialAlarm = TrialAlarmScheduler(alarmManager, context)
        val prefs = PreferenceStore.getInstance()

        val now = Calendar.getInstance()
        val endMillis = prefs.readLong(0L, context, "preview_premium_bg_start_millis");

        // A stored 0 means no trial and goes to the reset branch. For example, now = 1,000 and end
        // = 5,000 schedules the alarm at 5,000, while now = 6,000 resets the trial.
        if (now.timeInMillis < endMillis && endMillis != 0L)
        {
            trialAlarm.schedule(endMillis)
        } else {
            Timber.tag("PremiumBackground")
            Timber.d("reset Premium Background trail period")
            trialAlarm.cancel()

            // disable premium background setting
            prefs.writeBoolean(context, "preview_premium_bg", false)
            prefs.writeLong(0L, context, "preview_premium_bg_start_millis")
            // Theme settings are reloaded after the writes, so they read the cleared flag before
            // the widgets redraw.
            ThemeSettings.getInstance(context).load(context)
            WidgetUpdater2.refreshWidgets(context, null)
        }
    }
}

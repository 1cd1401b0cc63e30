package app.weather

import android.app.AlarmManager
import android.content.Context
import android.os.Build

/**
 * Whether the app may set exact alarms. From Android 12 this can be withdrawn by the user; without
 * it setExactAndAllowWhileIdle throws, so alarms are neither rung nor rescheduled.
 */
object PermissionChecker {
    @JvmStatic
    fun isGranted(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return alarmManager.canScheduleExactAlarms()
    }
}

package app.weather

import android.content.Context
import kotlinx.coroutines.Dispatchers

/**
 * Whether alarm times are shown in 24-hour form: the widget's "display24HourTime" setting.
 */
class ActiveAlarmsManager(context: Context) : SuspendUseCase<Unit, Boolean>(Dispatchers.IO) {

    private val context: Context = context.applicationContext

    override suspend fun execute(parameters: Unit): Boolean =
        PreferenceStore.getInstance().getBoolean(context, "display24HourTime", false)
}

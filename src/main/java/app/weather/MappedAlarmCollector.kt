/*
 * Converts each emitted list of AlarmEntity into AlarmItem values and forwards the result
 * downstream. An empty list becomes Resource2.Empty, and any other list becomes Resource2.Success.
 * Before forwarding, the list size is written to the use case's count, but only when it differs
 * from the stored value. Comma-separated days are split into a list and stay null when absent.
 */
package app.weather

import android.net.Uri
import kotlinx.coroutines.flow.FlowCollector

class MappedAlarmCollector(private val downstream: FlowCollector<Resource2<List<AlarmItem>>>,
                           private val useCase: ObserveAllAlarmsUseCase): FlowCollector<List<AlarmEntity>> {

    override suspend fun emit(value: List<AlarmEntity>) {
        val result = value.run {
            map {
                AlarmItem(
                        id = it.id,
                        hour = it.hour,
                        minute = it.minute,
                        isEnabled = it.isEnabled,
                        vibrate = it.vibrate,
                        ringtoneUri = Uri.parse(it.ringtoneUri),
                        repeatIntervalMinutes = it.repeat,
                        title = it.title,
                        label = it.label,
                        days = it.days?.split(",")
                )
            }
        }

        if (useCase.getCount() != value.size) {
            useCase.setCount(value.size)
        }

        val success = if (result.isEmpty()) Resource2.Empty else Resource2.Success(result)
        downstream.emit(success)
    }
}

package app.weather

import kotlinx.coroutines.flow.Flow

/**
 * The stored alarms as they change: Empty while there are none, else Success with the list.
 * getCount is the number of alarms in the latest list.
 */
class ObserveAllAlarmsUseCase(private val repository: AlarmDataSource) {

    private var count: Int = 0

    fun getCount(): Int = count

    fun setCount(value: Int) {
        count = value
    }

    operator fun invoke(): Flow<Resource2<List<AlarmItem>>> =
        MappedAlarmFlow(repository.observeItems(), this)
}

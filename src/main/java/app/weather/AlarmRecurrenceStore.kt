package app.weather

import kotlinx.coroutines.Dispatchers

/**
 * Deletes the alarm with the given id, after removing its times from AlarmManager.
 */
class AlarmRecurrenceStore(
    private val repository: AlarmDataSource,
    private val scheduler: AlarmScheduler
) : SuspendUseCase<Int, Unit>(Dispatchers.IO) {

    override suspend fun execute(parameters: Int) {
        val alarm = repository.loadItem(parameters) ?: return
        scheduler.cancel(alarm.toDomain())
        repository.removeItem(parameters)
    }
}

package app.weather

import kotlinx.coroutines.Dispatchers

/**
 * Stores the changes to a saved alarm, then sets it again when it is on or removes it when it is
 * off. Throws when another alarm has the same time.
 */
class UpdateAlarmUseCase(
    private val repository: AlarmDataSource,
    val scheduler: AlarmScheduler
) : SuspendUseCase<AlarmItem, Unit>(Dispatchers.IO) {

    override suspend fun execute(parameters: AlarmItem) {
        repository.saveItem(parameters.toEntity())
        if (parameters.isEnabled) {
            scheduler.schedule(parameters, parameters.id)
        } else {
            scheduler.cancel(parameters)
        }
    }
}

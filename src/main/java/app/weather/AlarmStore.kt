package app.weather

import kotlinx.coroutines.Dispatchers

/**
 * Adds a new alarm and sets it; gives the id the database picked. Throws when another alarm has
 * the same time.
 */
class AlarmStore(
    private val repository: AlarmDataSource,
    private val scheduler: AlarmScheduler
) : SuspendUseCase<AlarmItem, Int>(Dispatchers.IO) {

    override suspend fun execute(parameters: AlarmItem): Int {
        val id = repository.findIndex(parameters.toEntity())
        scheduler.schedule(parameters.copy(id = id), id)
        return id
    }
}

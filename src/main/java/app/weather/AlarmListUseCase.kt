/*
 * Streams the repository's alarm rows, maps each to a domain AlarmItem and lists enabled alarms
 * first, declaring Dispatchers.IO for the base FlowUseCase.
 */
package app.weather

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AlarmListUseCase(
    repository: AlarmRepositoryImpl,
) : FlowUseCase<Unit, List<AlarmItem>>(Dispatchers.IO) {
    private val repository: AlarmDataSource = repository

    override fun execute(parameters: Unit): Flow<List<AlarmItem>> =
        repository.observeItems().map { list ->
            list.map { it.toDomain() }.sortedBy { alarm ->
                if (alarm.isEnabled) 0 else 1
            }
        }
}

package app.weather

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AlarmListUseCase(
    repository: AlarmRepositoryImpl,
) : FlowUseCase<Unit, List<AlarmItem>>(Dispatchers.IO) {
    private val repository: AlarmRepository = repository

    override fun execute(parameters: Unit): Flow<List<AlarmItem>> =
        repository.observeItems().map { list ->
            list.map { it.toDomain() }.sortedBy { alarm ->
                if (alarm.active) 0 else 1
            }
        }
}

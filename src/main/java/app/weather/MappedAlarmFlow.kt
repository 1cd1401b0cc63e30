/*
 * Adapts an entity-list flow into a Resource2 flow. Each collection wraps its collector in a
 * MappedAlarmCollector that shares the use case.
 */
package app.weather

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedAlarmFlow(private val upstream: Flow<List<AlarmEntity>>,
                      private val useCase: ObserveAllAlarmsUseCase) : Flow<Resource2<List<AlarmItem>>> {

    override suspend fun collect(collector: FlowCollector<Resource2<List<AlarmItem>>>) {
        upstream.collect(MappedAlarmCollector(collector, useCase))
    }
}

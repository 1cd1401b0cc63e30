package app.weather

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.internal.ChannelFlow

/**
 * Body run in the scope of ChannelFlow.collect: produces the flow's values in [scope]
 * and emits all of them into [collector].
 */
@OptIn(InternalCoroutinesApi::class)
internal suspend fun <T> ChannelFlow<T>.collectTo(scope: CoroutineScope, collector: FlowCollector<T>) {
    // emitAll drains the produced channel and cancels it if collection fails or is cancelled.
    collector.emitAll(produceImpl(scope))
}

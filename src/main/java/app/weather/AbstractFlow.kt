/*
 * Wraps each collector in a SafeCollector bound to the calling coroutine's context, passes it to
 * collectSafely, and releases it afterwards even on failure.
 */
package app.weather

import kotlin.coroutines.coroutineContext

abstract class AbstractFlow<T> : Flow<T> {
    abstract suspend fun collectSafely(collector: SafeCollector<T>)

    final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            collectSafely(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
}

/*
 * Builds one DispatcherBase when the object is initialized and keeps it in dispatcher for all
 * later reads. Factories come from FactoryLoader and are collected into a list. The factory with
 * the highest priority is asked to create the dispatcher. Any failure, or a null result, is turned
 * into a MissingDispatchers value instead of a thrown exception.
 */
package app.weather

object DispatcherLoader {
    @JvmField
    val dispatcher: DispatcherBase = load()

    private fun load(): DispatcherBase {
        val property = WindUnitConverter.getSystemProperty("kotlinx.coroutines.fast.service.loader")
        if (property != null) {
            property.toBoolean()
        }

        try {
            val iterator = FactoryLoader.loadAll()
            val sequence: ValueSequence<Any?> = IteratorSequence(iterator)
            val factories = SequenceUtils.toList(if (sequence !is OneShotSequence) OneShotSequence(sequence) else sequence)

            // pick the factory with the highest priority
            val candidates = factories.iterator()
            var best: Any?
            if (!candidates.hasNext()) {
                best = null
            } else {
                best = candidates.next()
                // A single factory is chosen without reading its priority. Because the comparison
                // is a strict less-than, the earliest factory wins ties: priorities 1, 3, 3 select
                // the second factory, not the third.
                if (candidates.hasNext()) {
                    var bestPriority = (best as DispatcherFactory).priority
                    do {
                        val candidate = candidates.next()
                        val priority = (candidate as DispatcherFactory).priority
                        if (bestPriority < priority) {
                            best = candidate
                            bestPriority = priority
                        }
                    } while (candidates.hasNext())
                }
            }

            val factory = best as DispatcherFactory?
            if (factory == null) {
                return MissingDispatchers.create(null, 3)
            }

            // The whole factory list is passed in, not just the chosen one. If creation throws,
            // the factory's hintOnError runs first, and then the fallback is built with that
            // exception.
            val created: DispatcherBase? = try {
                factory.createDispatcher(factories)
            } catch (e: Throwable) {
                factory.hintOnError()
                MissingDispatchers.create(e, 2)
            }
            if (created == null) {
                return MissingDispatchers.create(null, 3)
            }
            return created
        } catch (e: Throwable) {
            return MissingDispatchers.create(e, 2)
        }
    }
}

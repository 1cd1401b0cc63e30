/*
 * Coroutine-context element producing a T from a context and taking untyped updates.
 */
package app.weather

import kotlin.coroutines.CoroutineContext

interface StateReducer<T> : CoroutineContext.Element {
    fun reduce(scope: CoroutineContext): T
    fun update(value: Any?)
}

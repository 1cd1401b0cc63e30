/*
 * Property reference callable with a receiver, exposing a callable getter stage.
 */
package app.weather

import kotlin.reflect.KProperty

interface ValueStage<T, V> : KProperty<V>, (T) -> V {
    fun getStage(): Stage<T, V>

    interface Stage<T, V> : KProperty.Getter<V>, (T) -> V
}

package app.weather

/**
 * Consumes T and V pairs and also exposes an inner Stage.
 */
interface ValueStage<T, V> : ValueStageBase<V>, Consumer2<T, V> {
    fun getStage(): Stage<T, V>

    interface Stage<T, V> : ValueStageBase2, Consumer2<T, V>
}

package app.weather

/**
 * Unlimited channel buffer.
 */
internal class UnlimitedChannel<E>(
    onUndeliveredElement: Consumer2<E, Unit>?
) : AbstractChannel<E>(onUndeliveredElement) {
    /**
     * All four flags are constant, whatever the number of queued elements.
     */
    override val isBufferAlwaysFull: Boolean get() = false
    override val isBufferFull: Boolean get() = false
    override val hasNoCapacityLimit: Boolean get() = true
    protected override val isFull: Boolean get() = false
}

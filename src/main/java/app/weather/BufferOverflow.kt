package app.weather

/**
 * A strategy for buffer overflow handling.
 */
enum class BufferOverflow {
    /**
     * Suspend on buffer overflow.
     */
    SUSPEND,

    /**
     * Drop the oldest value in the buffer on overflow.
     */
    DROP_OLDEST,

    /**
     * Drop the latest value on overflow.
     */
    DROP_LATEST
}

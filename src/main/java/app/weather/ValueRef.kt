package app.weather

/**
 * A holder a task writes its result into.
 */
class ValueRef<T> {
    @JvmField
    var value: T? = null
}

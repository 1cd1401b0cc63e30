package app.weather

/**
 * The state of a value that a use case loads: still loading, loaded but empty, or loaded.
 */
sealed class Resource2<out T> {

    open val data: T? get() = null

    object Loading : Resource2<Nothing>()

    object Empty : Resource2<Nothing>()

    data class Success<out T>(override val data: T) : Resource2<T>()

    /** The loaded value, or null while loading or when empty. */
    fun unwrap(): T? = data
}

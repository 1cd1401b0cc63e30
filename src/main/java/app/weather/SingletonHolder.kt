/*
 * Builds one T lazily from the argument of the first get call, using double-checked locking on a
 * volatile field. Later arguments are ignored, and the creator is dropped once it has run.
 */
package app.weather

open class SingletonHolder<out T : Any, in A>(creator: (A) -> @UnsafeVariance T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var cachedValue: T? = null

    fun get(arg: A): T {
        val c = cachedValue
        if (c != null) return c

        return synchronized(this) {
            val c2 = cachedValue
            if (c2 != null) c2
            else {
                val value = creator!!(arg)
                cachedValue = value
                creator = null
                value
            }
        }
    }
}

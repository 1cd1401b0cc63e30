package app.weather

/**
 * A value posted through LiveData that is handled once: the first getContent returns it, later
 * calls return null, so an observer that comes back (a new view, a rotation) does not act again.
 */
class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContent(): T? {
        if (hasBeenHandled) return null
        hasBeenHandled = true
        return content
    }
}

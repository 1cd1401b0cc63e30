package app.weather

interface StateReducer<T> : Scope.ContextElement {
    fun reduce(scope: Scope): T
    /**
     * Takes Any? rather than T, so nothing checks the value's type here.
     */
    fun update(value: Any?)
}

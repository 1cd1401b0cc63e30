package app.weather

interface ReflectCallable<R> : ReflectElement {
    /**
     * call takes arguments by position; callBy takes them as a map.
     */
    fun call(vararg args: Any?): R

    fun callBy(args: Map<Any, Any?>): R

    val name: String

    val parameters: List<Any>

    val returnType: ReflectType

    val typeParameters: List<Any>

    val visibility: ReflectVisibility

    val isAbstract: Boolean

    val isFinal: Boolean

    val isOpen: Boolean

    val isSuspend: Boolean
}

/*
 * Describes something invokable through reflection: a positional call or a map-keyed callBy, plus
 * its name, parameters, return type, type parameters, visibility and modifier flags.
 */
package app.weather

import kotlin.reflect.KAnnotatedElement
import kotlin.reflect.KType
import kotlin.reflect.KVisibility

interface ReflectCallable<R> : KAnnotatedElement {
    fun call(vararg args: Any?): R

    fun callBy(args: Map<Any, Any?>): R

    val name: String

    val parameters: List<Any>

    val returnType: KType

    val typeParameters: List<Any>

    val visibility: KVisibility

    val isAbstract: Boolean

    val isFinal: Boolean

    val isOpen: Boolean

    val isSuspend: Boolean
}

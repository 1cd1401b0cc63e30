/*
 * Extends TypeProvider with a method that returns a runtime Class of any type.
 */
package app.weather

interface ClassTypeProvider: TypeProvider {
    fun getTypeClass(): Class<*>
}

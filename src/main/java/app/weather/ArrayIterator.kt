/*
 * Iterates an array front to back; calling next past the end restores the index and throws
 * NoSuchElementException, and remove always throws UnsupportedOperationException.
 */
package app.weather

internal class ArrayIterator<T>(private val array: Array<T>) : MutableIterator<T> {
    private var index = 0

    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
    }

    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}

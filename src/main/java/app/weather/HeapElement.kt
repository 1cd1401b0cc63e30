/*
 * Setters for an element's owning heap, which may be null, and its index.
 */
package app.weather

interface HeapElement {
    fun setHeap(heap: NodePairingHeap<*>?)

    fun setIndex(index: Int)
}

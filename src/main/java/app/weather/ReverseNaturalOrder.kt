package app.weather

internal object ReverseNaturalOrder : Comparator<Comparable<Any>> {
    /**
     * Swapped arguments give descending order.
     */
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)

    /**
     * Returns naturalOrder() instead of wrapping this comparator again.
     */
    override fun reversed(): Comparator<Comparable<Any>> = naturalOrder()
}

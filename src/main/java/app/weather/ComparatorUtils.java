package app.weather;

import java.util.Comparator;

/**
 * Contains utility methods for {@link Comparator} classes.
 */
public final class ComparatorUtils {

    /**
     * Compares two (possibly {@code null}) {@link Comparable} objects.
     * <p>
     * A {@code null} object sorts before any non-null object.
     *
     * @param obj1 the first object to compare.
     * @param obj2 the second object to compare.
     *
     * @return negative if obj1 &lt; obj2, positive if obj1 &gt; obj2 or zero if equal.
     *
     */
    public static int compareNullSafe(Comparable obj1, Comparable obj2) {
        // The identity check makes two nulls equal and skips compareTo for the same instance.
        // Nulls sort first, and compareTo across unrelated types can throw ClassCastException.
        return (obj1 == obj2) ? 0 : (obj1 == null) ? -1 : (obj2 == null) ? 1 : obj1.compareTo(obj2);
    }

    /**
     * Returns the natural-order comparator.
     */
    public static Comparator defaultComparator() {
        return Comparator.naturalOrder();
    }
}

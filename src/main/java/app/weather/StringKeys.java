package app.weather;

/**
 * String composition helpers used in cache and lookup keys.
 */
public final class StringKeys {

    /**
     * Builds a two-segment key by joining {@code a} and {@code b} with ':'.
     */
    public static String joinPair(String a, String b) {
        // Segments containing ':' can collide: ("a:b","c") and ("a","b:c") both give "a:b:c".
        return LogHelper.concat3(a, ":", b);
    }

    /**
     * Builds a three-segment key by joining with ':'.
     */
    public static String joinTriple(String a, String b, String c) {
        return LogHelper.concat5(a, ":", b, ":", c);
    }
}

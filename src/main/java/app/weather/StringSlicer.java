package app.weather;

/**
 * Cuts known parts off strings.
 */
public final class StringSlicer {

    /**
     * value without a leading prefix; a value that does not start with it is returned unchanged.
     */
    public static String trimPrefix(String value, String prefix) {
        if (value != null && prefix != null && value.startsWith(prefix)) {
            return value.substring(prefix.length());
        }
        return value;
    }
}

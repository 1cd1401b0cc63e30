package app.weather;

/**
 * String building helpers for display texts and file names.
 */
public final class StringFormatHelper {

    public static String concat(String prefix, int value) {
        return prefix + value;
    }

    /**
     * A builder holding the parts in order, for callers that append more.
     */
    public static StringBuilder builderOf(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }
}

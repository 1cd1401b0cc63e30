package app.weather;

/**
 * String joining for resource and asset names.
 */
public final class Formatter {

    public static String concat(String first, String second) {
        return first + second;
    }
}

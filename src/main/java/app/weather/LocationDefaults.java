package app.weather;

/**
 * Limits for device position fixes.
 */
public final class LocationDefaults {

    /**
     * A last known fix less accurate than this many metres is not good enough: a fresh one is
     * requested.
     */
    public static final int accuracyLimit = 100;

    private LocationDefaults() {
    }
}

package app.weather;

/** Enumeration of supported scheduling priorities. */
public enum Priority {
    /**
     * Declared from most to least urgent; reordering changes each constant's ordinal.
     */
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW,
}

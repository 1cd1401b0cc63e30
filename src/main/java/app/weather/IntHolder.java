package app.weather;

import java.io.Serializable;

/**
 * Wrapper for a primitive data type 'int'.
 *
 */
public final class IntHolder implements Serializable {
    /** 
     * The wrapped value.
     */
    public int value;

    /** Returns the wrapped value as text. */
    @Override
    public final String toString() { return String.valueOf(value); }
}

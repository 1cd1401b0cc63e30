package app.weather;

import java.util.ArrayList;

/**
 * Shared default lists.
 */
public final class ListDefaults {

    /** An empty list; callers must not add to it. */
    public static final ArrayList EMPTY = new ArrayList<>();

    private ListDefaults() {
    }
}

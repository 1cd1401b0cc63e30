package app.weather;

import android.content.Context;

/**
 * The widgets' process-wide state object; WidgetUpdater2.init creates it once and synchronizes on
 * it.
 */
public final class WidgetState {

    private static WidgetState instance = null;

    private WidgetState() {
    }

    public static synchronized WidgetState getInstance(Context context) {
        if (instance == null) {
            instance = new WidgetState();
        }
        return instance;
    }
}

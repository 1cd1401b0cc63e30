package app.weather;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's usage events: a name, or a category with an action and a label, and screen views.
 */
public final class Analytics {

    private static Analytics instance;

    private final FirebaseAnalytics firebase;

    private Analytics(Context context) {
        firebase = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        return instance;
    }

    public void logEvent(Context context, String name) {
        firebase.logEvent(name, null);
    }

    public void logEvent(Context context, String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        firebase.logEvent(category, params);
    }

    /** Counts an event: the category's action, value times. */
    public void logEvent(Context context, int value, String category, String action) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putLong("value", value);
        firebase.logEvent(category, params);
    }

    public void logScreenView(Context context, String screen) {
        Bundle params = new Bundle();
        params.putString("screen_name", screen);
        firebase.logEvent("screen_view", params);
    }

    /** The clock font picked, by its place in the font list. */
    public void trackFontChange(Context context, int position) {
        Bundle params = new Bundle();
        params.putLong("font", position);
        firebase.logEvent("font_change", params);
    }
}

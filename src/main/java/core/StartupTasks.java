package core;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Process-wide switches set once at start, before any screen inflates.
 */
public final class StartupTasks {

    private StartupTasks() {
    }

    public static void run() {
        // The skins and icons are vector drawables that layouts also use outside of app:srcCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}

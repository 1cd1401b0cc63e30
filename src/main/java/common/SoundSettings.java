package common;

import android.content.Context;

/**
 * Whether the scene sounds are paused (the screen that plays them is in the background): no
 * sound starts while they are.
 */
public final class SoundSettings {

    private static boolean paused;

    private SoundSettings() {
    }

    public static void setPaused(boolean paused, Context context) {
        SoundSettings.paused = paused;
        SoundLog.debug("[ani]", (paused ? "sounds paused in " : "sounds resumed in ") + context);
    }

    static boolean isPaused() {
        return paused;
    }
}

/*
 * Passes the scene sounds' debug and error messages to android.util.Log under the caller's tag.
 */
package common;

import android.util.Log;

/**
 * The log of the scene sounds.
 */
public final class SoundLog {

    private SoundLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}

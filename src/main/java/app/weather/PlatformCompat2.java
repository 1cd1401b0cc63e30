package app.weather;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.view.View;

/**
 * Android API wrappers.
 */
public final class PlatformCompat2 {

    /** Getter for {@link Color#getComponent} on API 26+. */
    public static float getGreen(Color color) {
        // Index 1 is green only in RGB color spaces; other models order components differently.
        return color.getComponent(1);
    }

    /** Wrapper for {@link ShortcutManager#createShortcutResultIntent}, API 26+. */
    public static Intent createShortcutIntent(ShortcutManager mgr,
                                              ShortcutInfo info) {
        return mgr.createShortcutResultIntent(info);
    }

    /** Setter for {@link View#setNextClusterForwardId}, API 26+. */
    public static void setClusterForwardId(int id, View container) {
        // Takes effect only on API 26 and later.
        container.setNextClusterForwardId(id);
    }

    /** Removes the "tn_channel_100" notification channel (API 26+). */
    public static void deleteChannel(NotificationManager mgr) {
        // Only the channel with this fixed id is removed; other channels are untouched.
        mgr.deleteNotificationChannel("tn_channel_100");
    }
}

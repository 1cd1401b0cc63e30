/*
 * Thin static wrappers over platform calls: reading a bubble's shortcut id, listing shortcuts from
 * ShortcutManager with the given match flags, and setting the visibility of inset types on a
 * WindowInsets.Builder.
 */
package app.weather;

import android.app.Notification.BubbleMetadata;
import android.content.pm.ShortcutManager;
import android.view.WindowInsets.Builder;

import java.util.List;

public final class ShortcutHelper {

    public static String getShortcutId(BubbleMetadata metadata) {
        return metadata.getShortcutId();
    }

    public static List getShortcuts(ShortcutManager manager, int matchFlags) {
        return manager.getShortcuts(matchFlags);
    }

    public static void setInsetVisible(Builder builder, int typeMask, boolean visible) {
        builder.setVisible(typeMask, visible);
    }
}

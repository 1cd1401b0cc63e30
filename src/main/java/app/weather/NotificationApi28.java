/*
 * Static pass-throughs to three platform calls: an icon's URI, a notification action's semantic
 * action, and whether a channel group is blocked. Each one forwards its argument unchanged.
 */
package app.weather;

import android.app.Notification;
import android.app.NotificationChannelGroup;
import android.graphics.drawable.Icon;
import android.net.Uri;

public final class NotificationApi28 {

    public static Uri getIconUri(Icon state) {
        return state.getUri();
    }

    public static void setSemanticAction(Notification.Action.Builder paramBuilder, int paramInt)
    {
        paramBuilder.setSemanticAction(paramInt);
    }

    public static boolean isGroupBlocked(NotificationChannelGroup notificationChannelGroup) {
        return notificationChannelGroup.isBlocked();
    }
}

/*
 * Two platform helpers: getBlue reads colour component 2, which is blue in RGB spaces, and
 * deleteFallbackChannel removes channel fbn_channel_001.
 */
package app.weather;

import android.app.NotificationManager;
import android.graphics.Color;

public final class NotificationUtils {
    public static float getBlue(Color color) {
        return color.getComponent(2);
    }

    public static void deleteFallbackChannel(NotificationManager notificationManager) {
        notificationManager.deleteNotificationChannel("fbn_channel_001");
    }
}

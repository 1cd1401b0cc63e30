/*
 * Static one-line wrappers around framework methods that exist only from API level 26: color
 * components, adaptive icons, autofill importance, notification channel removal, storage job
 * constraints, clipping and pinned shortcuts. None of the methods checks the API level itself, so
 * callers must check Build.VERSION.SDK_INT first.
 */
package app.weather;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Icon;
import android.view.View;

public final class PlatformCompat {
    public static float getRed(Color color) {
        // Component 0 is red only when the color's model is RGB; in other color models it is that
        // model's first component.
        return color.getComponent(0);
    }

    public static Icon createAdaptiveIcon(Bitmap bitmap) {
        return Icon.createWithAdaptiveBitmap(bitmap);
    }

    public static void applyAutofillImportance(int importance, View view) {
        view.setImportantForAutofill(importance);
    }

    public static void deleteChatChannel(NotificationManager manager) {
        // Removes the channel with the fixed id "wa_channel"; the id must match the one used when
        // the channel was created.
        manager.deleteNotificationChannel("wa_channel");
    }

    public static void requireStorageNotLow(JobInfo.Builder builder, boolean useDefaultStorageAlertBounds) {
        builder.setRequiresStorageNotLow(useDefaultStorageAlertBounds);
    }

    public static void clipOutRectangle(Canvas canvas, RectF rectF) {
        // Unlike clipRect, clipOutRect removes the rectangle from the current clip, so later
        // drawing skips that area.
        canvas.clipOutRect(rectF);
    }

    public static boolean isPinShortcutSupported(ShortcutManager manager) {
        return manager.isRequestPinShortcutSupported();
    }

    /** Getter for {@link Color#getComponent} on API 26+. */
    public static float getGreen(Color color) {
        return color.getComponent(1);
    }

    /** Wrapper for {@link ShortcutManager#createShortcutResultIntent}, API 26+. */
    public static Intent createShortcutIntent(ShortcutManager mgr,
                                              ShortcutInfo info) {
        return mgr.createShortcutResultIntent(info);
    }

    /** Setter for {@link View#setNextClusterForwardId}, API 26+. */
    public static void setClusterForwardId(int id, View container) {
        container.setNextClusterForwardId(id);
    }

    /** Removes the "tn_channel_100" notification channel (API 26+). */
    public static void deleteChannel(NotificationManager mgr) {
        mgr.deleteNotificationChannel("tn_channel_100");
    }
}

package app.weather;

import android.appwidget.AppWidgetManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's widget host: as a launcher does, it applies the views that the app sends on its
 * own main thread, one update after another. Robolectric's AppWidgetManager applies them on the
 * caller's thread, so two widget workers updating at once raced on the same view tree.
 */
@Implements(AppWidgetManager.class)
public class LauncherWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    @Override
    protected void updateAppWidget(int[] appWidgetIds, RemoteViews views) {
        onMainThread(() -> super.updateAppWidget(appWidgetIds, views));
    }

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        onMainThread(() -> super.updateAppWidget(appWidgetId, views));
    }

    private static void onMainThread(Runnable apply) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            apply.run();
        } else {
            new Handler(Looper.getMainLooper()).post(apply);
        }
    }
}

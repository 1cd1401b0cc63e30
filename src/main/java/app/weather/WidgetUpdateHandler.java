package app.weather;

import android.content.Context;

final class WidgetUpdateHandler extends LocationUpdateListener {
    @Override
    public final void onUpdate(Context context, int appWidgetId, boolean displayInitialAd) {
        // Widgets refresh only when displayInitialAd is true; appWidgetId is not passed on.
        if (displayInitialAd) {
            AppLogger2.logAsync(context, "[mloc] update widgets");
            WidgetUpdater2.refreshWidgets(context, null);
        }
    }
}

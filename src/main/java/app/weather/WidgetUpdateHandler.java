/*
 * Callback that, only when displayInitialAd is true, logs and refreshes the widgets through
 * WidgetUpdater2 with a null second argument; appWidgetId is not used.
 */
package app.weather;

import android.content.Context;

final class WidgetUpdateHandler extends DataRequestCallback {
    @Override
    public final void onResult(Context context, int appWidgetId, boolean displayInitialAd) {
        if (displayInitialAd) {
            AppLogger2.logAsync(context, "[mloc] update widgets");
            WidgetUpdater2.refreshWidgets(context, null);
        }
    }
}

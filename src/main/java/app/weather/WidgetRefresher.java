package app.weather;

import android.content.Context;
import android.content.Intent;

/**
 * Tells a screen that shows the weather that new data was stored, so it redraws.
 */
public final class WidgetRefresher {

    private WidgetRefresher() {
    }

    /**
     * Sends "com.zalrotra.3df.WEATHER_UPDATED" to the given component, the same way the location
     * settings send "com.zalrotra.3df.LOCATION_UPDATED" to the forecast screen.
     */
    public static void updateWidgets(Context context, Class<?> target) {
        Intent intent = new Intent("com.zalrotra.3df.WEATHER_UPDATED");
        intent.setClass(context.getApplicationContext(), target);
        context.getApplicationContext().sendBroadcast(intent);
    }
}

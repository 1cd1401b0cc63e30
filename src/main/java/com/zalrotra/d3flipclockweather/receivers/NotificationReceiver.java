/*
 * Handles the two actions sent from the app's notification. "enkey_forecast_toggle" re-posts the
 * forecast notification for the first stored location, attaching an intent for the forecast
 * screen. "enkey_settings" opens the settings screen in a fresh task and collapses the
 * notification shade.
 */
package com.zalrotra.d3flipclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotra.d3flipclockweather.preferences.PreferencesActivity;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import app.weather.ChartData;
import app.weather.LocationSettings;
import app.weather.NotificationHelper2;
import app.weather.PreferenceStore;
import app.weather.AppLogger2;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLogger2.logAsync(context, "NotificationReceiver.onReceive, " + intent.getAction());

        // An action-less broadcast is ignored, which also keeps the equals calls below from
        // hitting null.
        if (intent.getAction() == null)
            return;

        if (intent.getAction().equals("enkey_forecast_toggle")) {
            ChartData cd;
            // A missing first location or any lookup failure ends the handler quietly, and so does
            // a location whose weatherData is still null.
            try {
                cd = LocationSettings
                        .getInstance(context)
                        .getLocation(0).weatherData;
            } catch (Exception e) {
                return;
            }

            if (cd == null)
                return;

            // display forecast activity
            Intent i = new Intent(context, WeatherForecastActivity.class);
            i.putExtra("location_index", 0);
            i.putExtra("forecast_type",
                    PreferenceStore.getInstance().getInt(context, 0, "forecast_type"));

            // All notifications are dismissed before the forecast one is posted again, so only the
            // new one remains.
            NotificationHelper2.getInstance().dismissAll(context);
            NotificationHelper2.getInstance().showForecast(
                    context,
                    true,
                    ApplicationUtilities.getNotificationStyle(context),
                    ApplicationUtilities.isCelsius(context),
                    i
            );
        } else if (intent.getAction().equals("enkey_settings")) {
            Intent i = new Intent(context, PreferencesActivity.class);
            // A receiver has no activity task, so NEW_TASK is required, and CLEAR_TASK discards
            // whatever the existing task held.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
            // Collapses the notification shade so that the settings screen is visible.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }
}

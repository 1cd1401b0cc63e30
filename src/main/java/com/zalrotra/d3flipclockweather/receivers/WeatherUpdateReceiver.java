/*
 * Handles a broadcast by checking for internet access and, when online, asking WeatherUpdater for
 * a weather update with a callback shared by every receiver instance. The callback logs each
 * result and opens the forecast activity only when it reports true with index 0.
 */
package com.zalrotra.d3flipclockweather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotra.d3flipclockweather.WeatherUpdater;
import app.weather.AppLogger2;
import app.weather.ConnectivityUtils;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import o.ActivityStarter;
import o.WeatherCallback;

public class WeatherUpdateReceiver extends BroadcastReceiver {

    private static WeatherCallback weatherCallback = new WeatherCallback() {
        @Override
        public void onWeatherResult(Context con, boolean resultData,
                                    int i) {
            AppLogger2.logAsync(con, "[wpd] ext-wres - got weather, i="
                    + i + ", rd = " + resultData);

            // Any other combination is only logged, and a failure to start the activity is logged
            // rather than rethrown.
            if (resultData && i == 0) {
                try {
                    ActivityStarter.startActivity(con, WeatherForecastActivity.class, 0);
                } catch (Exception e) {
                    AppLogger2.logException(e, con);
                }
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLogger2.logAsync(context, "[wal] [check] weather...");
        AppLogger2.logAsync(context, "[wal] [wpd] checking for weather update");

        boolean c = ConnectivityUtils.isOnline(context);

        // Offline broadcasts only log; no update is requested or retried here.
        if (c) {
            WeatherUpdater.update(context, weatherCallback, -1, "wur check", false);
        } else {
            AppLogger2.logAsync(context, "[wal] [wpd] no internet access...");
        }

    }

}

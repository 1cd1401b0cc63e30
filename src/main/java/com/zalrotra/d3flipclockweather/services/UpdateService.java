/*
 * A background job service that redraws the app widgets and, for some broadcast actions, does
 * more. Every action branch calls updateWidgets. A weather-updated action also notifies listeners
 * when the updated location is the selected one. A connectivity change records the network type
 * and, if a network is present, schedules a weather request two seconds later on the main thread.
 * The base context is wrapped with the stored weather language before anything runs.
 */
package com.zalrotra.d3flipclockweather.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.zalrotra.d3flipclockweather.WeatherSettings;
import com.zalrotra.d3flipclockweather.WidgetRenderer;
import com.zalrotra.d3flipclockweather.WeatherUpdater;
import app.weather.AppLogger2;
import app.weather.LocaleHelper;
import app.weather.PreferenceStore;

import o.WeatherEventNotifier;

/**
 * Helper service for updating widgets using a background thread.
 */
public class UpdateService extends JobIntentService {

    /**
     * Created lazily by updateWidgets and reused for every widget and every later call on this
     * service instance.
     */
    WidgetRenderer widgetRenderer = null;

    /**
     * Synchronized on the service, like updateWidgets, so the two never run at the same time on
     * different threads.
     */
    private synchronized void handleAction(Context context, Intent intent) {

        int[] appWidgetIds;
        AppWidgetManager appWidgetManager;
        int appWidgetSize;

        // Widget ids and size come from the intent extras, and the size defaults to 0 when absent.
        appWidgetIds = intent.getIntArrayExtra("EXTRA_WIDGET_IDS");
        appWidgetSize = intent.getIntExtra("WIDGET_SIZE", 0);

        AppLogger2.logAsync(context, "[svc] checkAction: " + intent.getAction());
        // Initialises WeatherUpdater before any branch below uses it.
        WeatherUpdater.init(this);

        appWidgetManager = AppWidgetManager.getInstance(this);
        // With no widget manager nothing is rendered or notified.
        if (appWidgetManager == null) {
            return;
        }

        if ("com.zalrotra.3df.WEATHER_UPDATED".equals(intent.getAction())) {

            AppLogger2.logAsync(context, "[upd] [bmwu] got wup, manual = " + WeatherSettings.getInstance().manual);

            int selLocation;
            // If reading the settings throws, location 0 is treated as selected.
            try {
                selLocation = WeatherSettings.getInstance().lastLocationIndex;
            } catch (Exception ex) {
                ex.printStackTrace();
                selLocation = 0;
            }

            updateWidgets(this, appWidgetIds, appWidgetSize, null);

            // A missing extra defaults to 0, so with selLocation 0 a weather update that carries
            // no index still triggers the notification.
            int location_index = intent.getIntExtra("location_index", 0);
            if (location_index == selLocation) {
                WeatherEventNotifier.getInstance(this).notifyUpdate();
            }

        } else if ("com.zalrotra.3df.LOCATION_UPDATED".equals(intent.getAction())) {

            AppLogger2.logAsync(this, "[loc] [upd] location update");
            updateWidgets(this, appWidgetIds, appWidgetSize, null);

        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            updateWidgets(this, appWidgetIds, appWidgetSize, null);

            // Also persists the new network status as a side effect.
            boolean c = checkConnection(this);
            if (c) {
                AppLogger2.logAsync(this, "[svc] checking for weather update");
                // The request runs on the main looper 2000 ms later, not on this worker thread,
                // and passes a null callback.
                Handler mainHandler = new Handler(getMainLooper());
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        WeatherUpdater.requestWeatherUpdate(UpdateService.this, null, "conn chg", false);
                    }
                }, 2000);
            }

        } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            // Time, timezone, user-present and locale changes only redraw, the same as the
            // fallback branch.
            updateWidgets(this, appWidgetIds, appWidgetSize, null);
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            updateWidgets(this, appWidgetIds, appWidgetSize, null);
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            updateWidgets(this, appWidgetIds, appWidgetSize, null);
        } else {
            updateWidgets(this, appWidgetIds, appWidgetSize, null);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Read before super.attachBaseContext so the service's resources resolve in the stored
        // language, with "" passed when no language is set.
        PreferenceStore sp = PreferenceStore.getInstance();
        String lang = sp.getString(newBase, "weatherLanguage", "");

        Context wrapper = LocaleHelper.wrapContext(newBase, lang);

        super.attachBaseContext(wrapper);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Null intents are ignored.
        if (intent != null) {
            handleAction(this, intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Maps the active network to a status code: 1 for Wi-Fi, 0 for mobile, 99 for any other type,
     * and -1 for no network or an exception. A missing ConnectivityManager counts as 1.
     */
    private boolean checkConnection(Context c) {
        boolean result = true;

        int wifiStatus;
        try {
            // Falls back to the given context when there is no application context.
            Context ctx = c.getApplicationContext() != null ? c.getApplicationContext() : c;
            ConnectivityManager mgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgr != null) {
                NetworkInfo info = mgr.getActiveNetworkInfo();
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    wifiStatus = 1;
                } else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    wifiStatus = 0;
                } else if (info != null) {
                    wifiStatus = 99;
                } else {
                    wifiStatus = -1;
                }
            } else {
                wifiStatus = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            wifiStatus = -1;
        }

        AppLogger2.logAsync(c, "[con] wifiStatus -> " + wifiStatus + ", prev status is " + WeatherSettings.getInstance().getWifiStatus(c));

        // Writes only on change, updating both the in-memory settings field and the stored
        // "wifi_status".
        if (wifiStatus != WeatherSettings.getInstance().getWifiStatus(c)) {
            WeatherSettings settings = WeatherSettings.getInstance();
            settings.wifiStatus = wifiStatus;
            PreferenceStore.getInstance().putInt(c, "wifi_status", settings.wifiStatus);
        }

        // For example, mobile gives 0 and returns true, while no active network gives -1 and
        // returns false. Only -1 reports no connection.
        if (wifiStatus == -1) {
            result = false;
        }

        return result;
    }

    /**
     * Updates widgets
     */
    public synchronized void updateWidgets(Context context, int[] appWidgetIds, int appWidgetSize, Intent intent) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // A non-empty id array renders each widget with the shared renderer. An empty array hands
        // the work to WeatherUpdater.updateAll instead.
        if (appWidgetIds.length > 0) {

            if (widgetRenderer == null) {
                widgetRenderer = new WidgetRenderer();
            }

            for (int appWidgetId : appWidgetIds) {
                // Every call in this class passes a null intent.
                widgetRenderer.render(context, appWidgetManager, appWidgetId, appWidgetSize, intent);
            }
        } else {
            WeatherUpdater.updateAll(context);
        }

    }

}

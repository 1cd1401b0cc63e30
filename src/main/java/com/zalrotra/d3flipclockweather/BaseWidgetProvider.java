/*
 * An app-widget provider that redraws its widgets through UpdateService and, when the clock-update
 * setting is on, starts a clock runnable. Framework broadcasts and the custom ACTION_UPDATE intent
 * both arrive in onReceive, which turns the custom action into an onUpdate call for every widget
 * id of this provider class. onUpdate starts rtcRunnable at most once per instance, calls
 * WidgetUpdateScheduler, and hands the ids to the service. refreshClock re-enters onReceive
 * through the weakly held context, which onUpdate must have set first.
 */
package com.zalrotra.d3flipclockweather;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.zalrotra.d3flipclockweather.services.UpdateService;
import com.zalrotra.d3flipclockweather.utilities.AppSettings;
import app.weather.AppLogger2;
import com.zalrotra.weatherinterface.WidgetDataHelper;

import java.lang.ref.WeakReference;

public class BaseWidgetProvider extends AppWidgetProvider {
    boolean debugLogging = false;
    long lastUpdateTime = 0;

    //clock/widget refresher section
    boolean rtcRunning = false;
    /**
     * -1 means the setting has not been read yet, 1 means on and 0 means off; once read it is
     * reused, so this instance does not see later setting changes.
     */
    private int cachedEnabled = -1;
    Handler handler = new Handler();
    WeakReference<Context> contextRef;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // goAsync lets the broadcast outlive this method while WidgetEnableThread works with the
        // pending result.
        final BroadcastReceiver.PendingResult result = goAsync();
        new WidgetEnableThread(this, context, result).start();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (debugLogging) AppLogger2.logAsync(context, "[wdg] onReceive " + intent.getAction());

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Built from getClass() so each subclass receives the ids of its own widgets only.
        ComponentName widgetComponent = new ComponentName(
                context.getPackageName(), getClass().getName());

        // update request sent by the clock refresher
        if ("com.zalrotra.3df.ACTION_UPDATE".equals(intent.getAction())) {
            // For example, with two widgets of this class placed, both ids are passed to onUpdate,
            // not just one.
            int[] widgetLocationIds = widgetManager.getAppWidgetIds(widgetComponent);
            onUpdate(context, widgetManager, widgetLocationIds);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (debugLogging) AppLogger2.logAsync(context, "[wdg] Widget.onUpdate");

        // launch real-time clock here.
        if (cachedEnabled == -1) {
            // Read only on the first onUpdate of this instance.
            cachedEnabled = (AppSettings.isClockUpdateEnabled(context)) ? 1 : 0;
        }

        if (cachedEnabled == 1) {
            // cache the context
            contextRef = new WeakReference<>(context);

            // launch the RTC
            if (rtcRunning) {
                if (debugLogging) AppLogger2.logAsync(contextRef.get(), "[rtc] already running");
            } else {
                if (debugLogging) AppLogger2.logAsync(contextRef.get(), "[rtc] starting");
                // Set before run() so that any onUpdate reached from inside the runnable sees the
                // clock as running and does not start it again.
                rtcRunning = true;
                rtcRunnable.run();
            }
        }

        WidgetUpdateScheduler.schedule(context);

        Intent widgetServiceIntent = new Intent(context, UpdateService.class);
        widgetServiceIntent.setAction("com.zalrotra.3df.ACTION_UPDATE");
        widgetServiceIntent.putExtra("EXTRA_WIDGET_IDS", appWidgetIds);
        // The service receives the same id array onUpdate was given.
        context.startService(widgetServiceIntent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        if (debugLogging) AppLogger2.logAsync(context, "[wdg] Widget.onDeleted");

        WidgetDataHelper.cleanUp(context);

    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (debugLogging) AppLogger2.logAsync(context, "[wdg] Widget.onDisabled");
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager,
                appWidgetId, newOptions);
        if (debugLogging) AppLogger2.logAsync(context, "[wdg] Widget.onAppWidgetOptionsChanged");
        // Redraws only the widget whose options changed.
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    // sends an update request for the clock to the provider, if its context is still alive
    static void refreshClock(BaseWidgetProvider provider) {
        // contextRef is assigned only by onUpdate when the clock setting is on, so this is called
        // after that has happened.
        if (provider.contextRef.get() == null) {
            if (provider.debugLogging) AppLogger2.logAsync(provider.contextRef.get(), "[rtc] update, context is null, exit");
            return;
        }
        if (provider.debugLogging) AppLogger2.logAsync(provider.contextRef.get(), "[rtc] updating widgets");
        AppWidgetManager.getInstance(provider.contextRef.get());
        Intent intent = new Intent();
        intent.setAction("com.zalrotra.3df.ACTION_UPDATE");
        intent.putExtra("update_time", true);
        // Called directly rather than broadcast, so it takes the ACTION_UPDATE branch and updates
        // all of this class's widgets.
        provider.onReceive(provider.contextRef.get(), intent);
    }

    /**
     * Built with this provider, which it can pass to refreshClock.
     */
    final Runnable rtcRunnable = new ClockUpdateRunnable(this);
}

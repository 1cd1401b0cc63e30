/*
 * Routes widget tap broadcasts by action string to the settings screen, the forecast screen, a
 * clock app, user-chosen apps, location cycling or a manual weather refresh. Before dispatch it
 * switches to the application context and initialises WidgetUpdater2.
 * AppStartup.getInstance().logMode serves as the shared current-location index: the location
 * hotspot advances it and openForecast passes it to the forecast screen. A manual refresh goes
 * through WidgetUpdater2.requestData with the static weatherUpdateCallback, which redraws widgets
 * once data arrives.
 */
package com.zalrotra.d3flipclockweather.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Vibrator;
import android.provider.Settings;

import com.zalrotra.d3flipclockweather.preferences.PreferencesActivity;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import java.util.ArrayList;

import app.weather.LocationSettings;
import app.weather.AppStartup;
import app.weather.Analytics;
import app.weather.WidgetUpdater2;
import app.weather.DataRequestCallback;
import app.weather.PreferenceStore;
import app.weather.WidgetRefresher;
import app.weather.ConnectivityUtils;
import app.weather.AppLogger2;

/**
 * Receiver class that receives broadcasts when widgets are interacted with
 */
public class WidgetBroadcastReceiver extends BroadcastReceiver {

    /**
     * A single static callback is shared by every manual refresh. It redraws all widgets and asks
     * WidgetRefresher to update the forecast screen, and the status code is not inspected.
     */
    static DataRequestCallback weatherUpdateCallback = new DataRequestCallback() {
        @Override
        public void onResult(Context context, int status_code, boolean isManual) {
            WidgetUpdater2.updateAllWidgets(context, null);
            // update forecast activity
            WidgetRefresher.updateWidgets(context, WeatherForecastActivity.class);
            WidgetRefresher.updateWidgets(context, WeatherForecastActivity.class);
        }
    };

    /**
     * The flags start settings as the root of a fresh task, replacing whatever that task showed. A
     * failed start is only printed.
     */
    private static void openSettings(final Context context) {
        try {
            Intent intent = new Intent(context, PreferencesActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The location index is the current logMode, so the forecast opens on the location the widget
     * is showing. Only Resources.NotFoundException is caught here, and other exceptions reach
     * onReceive.
     */
    private static void openForecast(int forecastType, Context context) {
        try {
            Intent intent = new Intent(context, WeatherForecastActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("location_index", AppStartup.getInstance().logMode);
            intent.putExtra("forecast_type", forecastType);
            context.startActivity(intent);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StringFormatInvalid")
    private static void launchComponent(Context context, String pkg, String className) {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        ComponentName cn = new ComponentName(pkg, className);

        try {
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // The preferences default to "", so an unset click target fails silently, and only a
            // configured class name produces a toast and a logged exception.
            if (!className.equals("")) {
                final String msg = String.format(context.getResources().getString(
                        R.string.msg_error_launching_application), className);
                AppLogger2.showToast(context, msg);
                AppLogger2.logException(e, context);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLogger2.logAsync(context, "[wbr] WidgetBroadcastReceiver.onReceive, " + intent.getAction());

        // An action-less broadcast is ignored.
        if (intent.getAction() == null) {
            return;
        }
        if (context.getApplicationContext() != null) {
            // Every activity start below sets FLAG_ACTIVITY_NEW_TASK, which the application
            // context requires.
            context = context.getApplicationContext();
        }
        WidgetUpdater2.init(context);

        if (intent.getAction().equals("CONFIGURE")) {
            openSettings(context);
        } else if (intent.getAction().equals("HOURS_CLICKED")) {
            // This defaults to true. The known clock apps are tried, and the handler returns even
            // when none is installed, so the custom hour target is used only when the preference
            // is off.
            if (PreferenceStore.getInstance().getBoolean(context, "useDefaultAlarmApplication", true)) {
                // launch alarms
                final PackageManager mgr = context.getPackageManager();
                Intent intent1 = new Intent(Intent.ACTION_MAIN);
                intent1.addCategory(Intent.CATEGORY_LAUNCHER);

                boolean appFound = false;

                // Each entry is a list of friendly name, package and class, tried in the order
                // added.
                ArrayList<ArrayList<String>> alarmApps = new ArrayList<ArrayList<String>>();
                addPackage(
                        "HTC Alarm Clock",
                        "com.htc.android.worldclock",
                        "com.htc.android.worldclock.WorldClockTabControl",
                        alarmApps
                );
                addPackage(
                        "Standard Alarm Clock",
                        "com.android.deskclock",
                        "com.android.deskclock.AlarmClock",
                        alarmApps
                );
                addPackage(
                        "Froyo Nexus Alarm ClockDT",
                        "com.google.android.deskclock",
                        "com.android.deskclock.DeskClock",
                        alarmApps
                );
                addPackage(
                        "Moto Blur Alarm ClockDT",
                        "com.motorola.blur.alarmclock",
                        "com.motorola.blur.alarmclock.AlarmClock",
                        alarmApps
                );
                addPackage(
                        "Samsung Galaxy S",
                        "com.sec.android.app.clockpackage",
                        "com.sec.android.app.clockpackage.ClockPackage",
                        alarmApps
                );
                addPackage(
                        "LG",
                        "com.lge.alarm",
                        "com.lge.alarm.Super_Clock",
                        alarmApps
                );
                addPackage(
                        "Android default Clock",
                        "com.android.alarmclock",
                        "com.android.alarmclock.AlarmClock",
                        alarmApps
                );
                addPackage(
                        "ASUS Alarm Clock",
                        "com.asus.alarmclock",
                        "com.asus.alarmclock.AlarmClock",
                        alarmApps
                );
                addPackage(
                        "ASUS Desk Clock",
                        "com.asus.deskclock",
                        "com.asus.deskclock.DeskClock",
                        alarmApps
                );
                addPackage(
                        "Sony Ericsson XPERIA X10",
                        "com.sonyericsson.alarm",
                        "com.sonyericsson.alarm.Alarm",
                        alarmApps
                );
                addPackage(
                        "Sony Ericsson Xperia Z",
                        "com.sonyericsson.organizer",
                        "com.sonyericsson.organizer.Organizer_WorldClock",
                        alarmApps
                );

                for (ArrayList<String> alarmApp : alarmApps) {
                    String alarmPackageName = alarmApp.get(1);
                    String alarmClassName = alarmApp.get(2);
                    try {
                        ComponentName cn = new ComponentName(alarmPackageName, alarmClassName);
                        // getActivityInfo throws when the component is absent. The catch moves on
                        // to the next candidate, and the first one that resolves is chosen.
                        mgr.getActivityInfo(cn, PackageManager.GET_META_DATA);
                        appFound = true;
                        intent1.setComponent(cn);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // When no candidate resolves, the tap does nothing.
                if (appFound) {
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
                return;
            }

            launchComponent(context, PreferenceStore.getInstance().getString(context, "hourClickPackageName", ""),
                    PreferenceStore.getInstance().getString(context, "hourClickClassName", ""));
        } else if (intent.getAction().equals("SETTINGS_HOTSPOT_CLICKED")) {
            openSettings(context);
        } else if (intent.getAction().equals("WEEKDAY_CLICKED")) {
            launchComponent(context, PreferenceStore.getInstance().getString(context, "weekdayClickPackageName", ""),
                    PreferenceStore.getInstance().getString(context, "weekdayClickClassName", ""));
        } else if (intent.getAction().equals("MONTH_CLICKED")) {
            launchComponent(context, PreferenceStore.getInstance().getString(context, "monthClickPackageName", ""),
                    PreferenceStore.getInstance().getString(context, "monthClickClassName", ""));
        } else if (intent.getAction().equals("MINUTES_CLICKED")) {
            // This defaults to true, and a minutes tap then opens settings instead of a chosen
            // app.
            if (PreferenceStore.getInstance().getBoolean(context, "useDefaultMinutesAction", true)) {
                openSettings(context);
            } else {
                launchComponent(context, PreferenceStore.getInstance().getString(context, "minutesClickPackageName", ""),
                        PreferenceStore.getInstance().getString(context, "minutesClickClassName", ""));
            }
        } else if (intent.getAction().equals("BACKGROUND_CLICKED")) {
            int forecastType = PreferenceStore.getInstance().getInt(context, 0, "forecast_type");
            // A stored forecast type of 0 is opened as type 1, so the background tap always
            // requests a concrete type.
            if (forecastType == 0) {
                forecastType = 1;
            }
            Analytics.getInstance(context)
                    .logEvent(context, 1, "ca_app_engagement", "launch_from_widget_background");
            openForecast(forecastType, context);
        } else if (intent.getAction().equals("SETTINGS_HOTSPOT_CLICKED")) {
            openSettings(context);
        } else if (intent.getAction().equals("LOCATION_CHANGE_HOTSPOT_CLICKED")) {
            Analytics.getInstance(context).logEvent(context,
                    "ca_widget_engagement",
                    "widget_interaction",
                    "change_location");

            // This cycles through the stored locations. With 3 locations, index 2 becomes 3, which
            // exceeds 2, so it wraps to 0. With no locations the check is always true and the
            // index stays 0.
            int logMode = AppStartup.getInstance().logMode + 1;
            if (logMode > LocationSettings.getInstance(context).getCount() - 1) {
                logMode = 0;
            }
            AppStartup.getInstance().logMode = logMode;
            // Widgets are redrawn at once so they show the newly selected location.
            WidgetUpdater2.updateAllWidgets(context, null);

        } else if (intent.getAction().equals("TEMPERATURE_CLICKED")) {
            AppLogger2.vibrate(context);

            Analytics.getInstance(context).logEvent(context,
                    "ca_widget_engagement",
                    "widget_interaction",
                    "refresh_weather");

            try {
                // The extra 150 ms vibration runs only when the system haptic setting is non-zero,
                // which is the case when read as 0 if unset. Failures here are printed and the
                // refresh continues.
                if (Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0) {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(150);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // before refreshing, check if we have internet connection and display a message
            // if no internet connectivity is detected, return
            try {
                // When offline, a toast is shown and the handler returns before any request is
                // made.
                if (!ConnectivityUtils.isOnline(context)) {
                    AppLogger2.logAsync(context, "[wpd] Unable to update the weather. No internet connection detected.");
                    final String msg = context.getResources().getString(R.string.msg_unable_to_update_weather);
                    AppLogger2.showToast(context, msg);
                    return;
                } else {
                    AppLogger2.logAsync(context, "[wpd] requesting weather update..., setting manualRequest to true");
                    // request new data directly
                    WidgetUpdater2.requestData(
                            context,
                            weatherUpdateCallback,
                            -1,
                            "WidgetBroadcastReceiver",
                            true
                    );
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        } else if (intent.getAction().equals("WEATHER_FORECAST")) {
            Analytics.getInstance(context).logEvent(context,
                    "ca_widget_engagement",
                    "widget_interaction",
                    "launch_forecast");
            // This tap always opens forecast type 1, unlike the background tap, which uses the
            // stored type.
            openForecast(1, context);
        }
    }

    /**
     * The list order matters: the lookup loop reads index 1 as the package and index 2 as the
     * class, and index 0 holds the friendly name.
     */
    private void addPackage(
            String packageFriendlyName,
            String alarmPackageName,
            String alarmClassName,
            ArrayList<ArrayList<String>> alarmApps
    ) {

        ArrayList<String> alarmApp = new ArrayList<String>();
        alarmApp.add(packageFriendlyName);
        alarmApp.add(alarmPackageName);
        alarmApp.add(alarmClassName);
        alarmApps.add(alarmApp);
    }
}

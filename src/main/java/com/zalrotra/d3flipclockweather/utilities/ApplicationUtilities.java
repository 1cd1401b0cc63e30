package com.zalrotra.d3flipclockweather.utilities;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

import com.zalrotra.d3flipclockweather.Widget;
import com.zalrotra.d3flipclockweather.Widget_5x2;

import app.weather.PreferenceStore;
import app.weather.PremiumTheme;
import app.weather.RemoteConfigManager;

/**
 * Reads of the settings that several screens share: the weather provider and the units.
 */
public final class ApplicationUtilities {

    private ApplicationUtilities() {
    }

    /** The provider the "weatherServer" setting picks (2 OWM, 4 WUN, 6 MET Norway, 7 Foreca). */
    public static int getDataProvider(Context context) {
        try {
            return Integer.parseInt(PreferenceStore.getInstance().getString(context, "weatherServer", "7"));
        } catch (NumberFormatException e) {
            return 7;
        }
    }

    /** The language for provider texts: the one picked in the settings, else the device's. */
    public static String getLanguageCode(Context context) {
        String language = PreferenceStore.getInstance().getString(context, "weatherLanguage", "");
        return language.isEmpty() ? Locale.getDefault().getLanguage() : language;
    }

    /** The time of the last weather update in the device's time format, "" before the first. */
    public static String formatLastUpdate(Context context, Calendar updated) {
        return updated == null ? "" : DateFormat.getTimeFormat(context).format(updated.getTime());
    }

    public static boolean isCelsius(Context context) {
        return "c".equals(PreferenceStore.getInstance().getString(context, "temperatureUnit", "f"));
    }

    /**
     * The layout style of the notifications: the "notificationTheme" setting (0 light, 1 dark)
     * below API 31, where the setting is shown; 2 (the system's) from API 31.
     */
    public static int getNotificationStyle(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            return 2;
        }
        try {
            return Integer.parseInt(PreferenceStore.getInstance().getString(context, "notificationTheme", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getWindSpeedUnit(Context context) {
        return PreferenceStore.getInstance().getString(context, "windSpeedUnit", "mph");
    }

    public static String getPrecipitationUnit(Context context) {
        return PreferenceStore.getInstance().getString(context, "precipitationUnit", "in");
    }

    public static String getPressurePref(Context context) {
        return PreferenceStore.getInstance().getString(context, "pressureUnit", "mbar");
    }

    /** Whether a pressure in mmHg or inHg is also shown in hPa ("displayBothPressureUnits"). */
    public static boolean displayBothPressureUnits(Context context) {
        return PreferenceStore.getInstance().getBoolean(context, "displayBothPressureUnits", false);
    }

    /** Whether location 0 is the device's own position ("use my location"). */
    public static boolean isDefaultLocationEnabled(Context context) {
        return PreferenceStore.getInstance().getBoolean(context, "useMyLocation", false);
    }

    public static boolean isWeatherAlertsEnabled(Context context) {
        return PreferenceStore.getInstance().getBoolean(context, "weatherAlerts", false);
    }

    /** The colours of the premium screens for the remote "subscription_style" (default 1). */
    public static PremiumTheme getPremiumTheme(Context context) {
        int style;
        try {
            style = Integer.parseInt(RemoteConfigManager.getInstance().getSubscriptionStyle());
        } catch (NumberFormatException e) {
            style = 1;
        }
        return new PremiumTheme(context, style);
    }

    /**
     * Whether new weather data would be shown anywhere: a widget of either size is placed, or,
     * with includeNotification, the forecast notification is on.
     */
    public static boolean shouldRefreshWidgets(Context context, boolean includeNotification) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager.getAppWidgetIds(new ComponentName(context, Widget.class)).length > 0
                || manager.getAppWidgetIds(new ComponentName(context, Widget_5x2.class)).length > 0) {
            return true;
        }
        return includeNotification
                && PreferenceStore.getInstance().getBoolean(context, "displayWeatherForecastNotification", false);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

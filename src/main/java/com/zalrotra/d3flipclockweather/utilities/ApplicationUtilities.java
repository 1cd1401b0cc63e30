package com.zalrotra.d3flipclockweather.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

import app.weather.PreferenceStore;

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

    public static String getWindSpeedUnit(Context context) {
        return PreferenceStore.getInstance().getString(context, "windSpeedUnit", "mph");
    }

    public static String getPrecipitationUnit(Context context) {
        return PreferenceStore.getInstance().getString(context, "precipitationUnit", "in");
    }

    public static boolean isWeatherAlertsEnabled(Context context) {
        return PreferenceStore.getInstance().getBoolean(context, "weatherAlerts", false);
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

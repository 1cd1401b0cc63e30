/*
 * Builds and pushes RemoteViews for the 4x2 and 5x2 flip clock widgets. updateWidget localizes the
 * context and picks the layout from the provider class. It then fills time, date, panel artwork
 * and next alarm, and, when a saved location has weather data, the location and weather views,
 * before it wires click broadcasts and calls updateAppWidget. Almost every choice reads the
 * PreferenceStore and ThemeSettings singletons, and AppStartup.getInstance().logMode supplies the
 * selected location index. Clock and date views get patterns and a time zone so they tick on their
 * own; when WidgetTimeUtils.needsStaticTime holds, fixed text for the current moment is also
 * written.
 */
package app.weather;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrotra.d3flipclockweather.Widget;
import com.zalrotra.d3flipclockweather.Widget_5x2;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.receivers.WidgetBroadcastReceiver;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class WidgetUpdater {

    /**
     * Maps a boolean preference that defaults to true onto View.VISIBLE or View.GONE, so an unset
     * key shows the element; GONE also frees its layout space.
     */
    private static int getVisibility(Context context, String prefName) {
        return (PreferenceStore.getInstance().getBoolean(context, prefName, true) ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the weekday, date and optional week number views. The weekday and date views receive
     * patterns and a time zone rather than text, so they stay current between updates; the week
     * number is computed once per call and stays fixed until the next update.
     */
    private static void updateDateViews(Context context, RemoteViews views) {
        PreferenceStore sp = PreferenceStore.getInstance();

        boolean displayDateInfo = sp.getBoolean(context, "displayDateInfo", true);
        if (!displayDateInfo) {
            views.setViewVisibility(R.id.txtWeekday, View.GONE);
            views.setViewVisibility(R.id.txtDate, View.GONE);
        } else {

            views.setViewVisibility(R.id.txtWeekday, View.VISIBLE);
            views.setViewVisibility(R.id.txtDate, View.VISIBLE);

            // The theme colour is used unless custom text colours are on; then the stored
            // dateColor is read, with the theme colour passed as its default.
            int dateColor = ThemeSettings.getInstance(context).dateColor;
            if (PreferenceStore.getInstance().getBoolean(context, "useDefaultTextColors", true)) {
                dateColor = ThemeSettings.getInstance(context).dateColor;
            } else {
                dateColor = PreferenceStore.getInstance().getInt(context, dateColor, "dateColor");
            }

            views.setTextColor(R.id.txtWeekday, dateColor);
            // The same pattern goes into both the 12- and 24-hour slots, so the view shows the
            // short day name, such as Mon, whichever mode the system uses.
            views.setCharSequence(R.id.txtWeekday, "setFormat12Hour", "EEE");
            views.setCharSequence(R.id.txtWeekday, "setFormat24Hour", "EEE");

            views.setTextColor(R.id.txtDate, dateColor);
            // Selected location index; the zone rule below matches updateTimeViews and the
            // static-time branch of updateWidget, so date and clock agree.
            int selectedLocation = AppStartup.getInstance().logMode;
            String timeZone;
            // any location other than the first one always uses its own time zone
            boolean useLocationTimeZone = (selectedLocation != 0
                    || !LocationPrefs.getInstance(context).useMyLocation
                    && PreferenceStore.getInstance().getBoolean(context, "displayLocationTime", false));
            // Because && binds tighter than ||, location 0 takes its stored offset only when
            // useMyLocation is off and displayLocationTime is on; otherwise the device default
            // zone id is used.
            if (useLocationTimeZone) {
                timeZone = TextFormat.getTimeZoneId(
                        LocationSettings.getInstance(context).getLocation(selectedLocation).timezoneOffset);
            } else {
                timeZone = TimeZone.getDefault().getID();
            }
            views.setString(R.id.txtDate, "setTimeZone", timeZone);
            views.setString(R.id.txtWeekday, "setTimeZone", timeZone);

            // The week number is off by default and is shown in parentheses in the date colour,
            // for example (7).
            if (PreferenceStore.getInstance().getBoolean(context, "displayWeekNumber", false)) {
                Calendar myCal = null;
                // A French locale calendar starts weeks on Monday and needs four days in the first
                // week, which gives ISO 8601 numbering; otherwise the weatherLanguage locale
                // decides the rules, or the device locale when that preference is empty.
                if (PreferenceStore.getInstance().getBoolean(context, "isoWeekNumber", false)) {
                    myCal = Calendar.getInstance(Locale.forLanguageTag("FR"));
                } else {
                    String language = PreferenceStore.getInstance().getString(context, "weatherLanguage", "");
                    Locale locale;
                    if (!language.equals("")) {
                        locale = Locale.forLanguageTag(language);
                    } else {
                        locale = Locale.getDefault();
                    }
                    myCal = Calendar.getInstance(locale);
                }

                // Read from a calendar set to the current instant in the default time zone, not
                // the location zone chosen above.
                int month = myCal.get(Calendar.WEEK_OF_YEAR);
                views.setViewVisibility(R.id.txtWeekNumber, View.VISIBLE);
                views.setTextColor(R.id.txtWeekNumber, dateColor);

                views.setTextViewText(R.id.txtWeekNumber, "(" + month + ")");
            } else {
                views.setViewVisibility(R.id.txtWeekNumber, View.GONE);
            }

            // The date view takes its pattern from getDateFormat, the same helper the static-time
            // path uses for literal text.
            String pattern = getDateFormat(context);
            views.setCharSequence(R.id.txtDate, "setFormat12Hour", pattern);
            views.setCharSequence(R.id.txtDate, "setFormat24Hour", pattern);
        }
    }

    /**
     * Sets the location label from the selected location's stored names, with two preferences
     * choosing the name form.
     */
    private static void updateLocationViews(Context context, RemoteViews views) {

        LocationPrefs dLoc = LocationPrefs.getInstance(context);
        // With no location preferences the method returns and the label keeps what the layout
        // sets.
        if (dLoc == null) {
            return;
        }

        boolean hideWeather = PreferenceStore.getInstance().getBoolean(context, "hideWeather", false);

        if (hideWeather) {
            views.setViewVisibility(R.id.txtLocation, View.GONE);
        } else {

            String locationName = "";
            views.setViewVisibility(R.id.txtLocation, View.VISIBLE);

            int value = AppStartup.getInstance().logMode;
            boolean appendCountry = (PreferenceStore.getInstance().getBoolean(context, "displayExtendedLocationName", false));
            // With extended names on, abbreviateState prefers abbreviatedLocationName but falls
            // back to fullLocationName when that is empty; with them off the short locationName is
            // used.
            if (appendCountry) {
                AppLogger2.logAsync(context, "[wpd] Display full location...");
                if (PreferenceStore.getInstance().getBoolean(context, "abbreviateState", false)) {
                    locationName = LocationSettings.getInstance(context).getLocation(value).abbreviatedLocationName;
                    if (locationName.equals("")) {
                        locationName = LocationSettings.getInstance(context).getLocation(value).fullLocationName;
                    }
                } else {
                    locationName = LocationSettings.getInstance(context).getLocation(value).fullLocationName;
                }

            } else {
                locationName = LocationSettings.getInstance(context).getLocation(value).locationName;
            }

            // displayLocationInfo can still hide the label after it was made visible above; the
            // default colour is the theme locationColor, and a custom colour falls back to white.
            if (PreferenceStore.getInstance().getBoolean(context, "displayLocationInfo", true)) {
                views.setViewVisibility(R.id.txtLocation, View.VISIBLE);
                views.setTextColor(R.id.txtLocation, PreferenceStore.getInstance().getBoolean(context, "useDefaultTextColors", true) ? ThemeSettings.getInstance(context).locationColor :
                        PreferenceStore.getInstance().getInt(context, Color.WHITE, "locationColor"));
                views.setTextViewText(R.id.txtLocation, locationName);
            } else {
                views.setViewVisibility(R.id.txtLocation, View.GONE);
            }
        }
    }

    /**
     * Shows the next alarm as text beside an icon. The text comes from the app's own alarm lookup,
     * or, when useDefaultAlarmApplication is off, from system sources.
     */
    @SuppressLint("SimpleDateFormat")
    private static void updateNextAlarmViews(Context context, RemoteViews views) {
        // Both views start hidden, so every early return below leaves the alarm row out of the
        // widget.
        views.setViewVisibility(R.id.imgNextAlarm, View.GONE);
        views.setViewVisibility(R.id.txtNextAlarm, View.GONE);
        PreferenceStore sp = PreferenceStore.getInstance();
        if (!sp.getBoolean(context, "displayNextAlarm", false)) {
            return;
        }
        // display24HourTime picks between patterns such as Mon 7:05 AM (EEE h:mm a) and Mon 7:05
        // (EEE H:mm).
        boolean mobile = PreferenceStore.getInstance().getBoolean(context, "display24HourTime", false);
        String formattedAlarm = null;
        boolean defaultAlarm = sp.getBoolean(context, "useDefaultAlarmApplication", true);
        // A null calendar from the lookup leaves formattedAlarm null, so the row stays hidden.
        if (defaultAlarm) {
            Calendar alarm = GetNextPendingAlarmUseCase.INSTANCE.execute(context);
            if (alarm != null) {
                Date alarmTime = new Date();
                alarmTime.setTime(alarm.getTimeInMillis());
                SimpleDateFormat sdf;
                if (!mobile) {
                    sdf = new SimpleDateFormat("EEE h:mm a");
                } else {
                    sdf = new SimpleDateFormat("EEE H:mm");
                }
                formattedAlarm = sdf.format(alarm.getTime());
            }
        } else {
            // On the system path, with samsung_alarm_fix on, a MIUI check decides whether the
            // formatted next_alarm_clock_formatted setting is read directly.
            boolean miuiAlarmRead = false;
            if (sp.getBoolean(context, "samsung_alarm_fix", true)) {
                // -1 marks an unknown result; the first check stores 1 or 0, so later updates skip
                // DeviceCheck.
                int is_miui_device = sp.getInt(context, -1, "is_miui_device");
                if (is_miui_device == -1) {
                    boolean miui = DeviceCheck.isMiuiDevice();
                    is_miui_device = (miui ? 1 : 0);
                    sp.setInt(context, is_miui_device, "is_miui_device");
                }

                AppLogger2.logAsync(context, LogHelper.newBuilder("[wdg] miui is ").append(is_miui_device == 1).toString());
                if (is_miui_device == 1) {
                    formattedAlarm = Settings.System.getString(context.getContentResolver(), "next_alarm_clock_formatted");
                    miuiAlarmRead = true;
                }
            }
            // Otherwise the AlarmManager's next alarm clock is formatted; its trigger time is in
            // epoch milliseconds.
            if (!miuiAlarmRead) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                AlarmManager.AlarmClockInfo alarmClockInfo = null;
                if (alarmManager != null) {
                    alarmClockInfo = alarmManager.getNextAlarmClock();
                }
                if (alarmClockInfo != null) {
                    try {
                        Date alarmTime = new Date();
                        alarmTime.setTime(alarmClockInfo.getTriggerTime());

                        SimpleDateFormat sdf;
                        // On Android 9 Samsung devices with samsung_alarm_fix on, five minutes are
                        // added before formatting, so a trigger at 6:55 shows as 7:00; every other
                        // device formats the trigger time unchanged.
                        if (PreferenceStore.getInstance().getBoolean(context, "samsung_alarm_fix", true) && Build.VERSION.SDK_INT == Build.VERSION_CODES.P &&
                                Build.BRAND.toLowerCase().equals("samsung")) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(alarmTime);
                            cal.add(Calendar.MINUTE, 5);
                            if (!mobile) {
                                sdf = new SimpleDateFormat("EEE h:mm a");
                            } else {
                                sdf = new SimpleDateFormat("EEE H:mm");
                            }
                            formattedAlarm = sdf.format(cal.getTime());
                        } else {
                            if (!mobile) {
                                sdf = new SimpleDateFormat("EEE h:mm a");
                            } else {
                                sdf = new SimpleDateFormat("EEE H:mm");
                            }
                            formattedAlarm = sdf.format(alarmTime);
                        }
                    } catch (Exception e) {
                        // Any failure while formatting yields null, which keeps the row hidden.
                        e.printStackTrace();
                        formattedAlarm = null;
                    }

                } else {
                    // Without an AlarmClockInfo the legacy NEXT_ALARM_FORMATTED system setting is
                    // tried, and any Throwable it raises becomes null.
                    try {
                        formattedAlarm = Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
                    } catch (Throwable e) {
                        formattedAlarm = null;
                    }
                }
            }
        }

        // Three checks keep the row hidden: no value, a blank string, and the literal text null.
        if (formattedAlarm == null) {
            return;
        }

        if (formattedAlarm.trim().equals("")) {
            return;
        }

        if (formattedAlarm.equals("null")) {
            return;
        }


        // Only a non-empty alarm string reaches here; its colour is the theme locationColor by
        // default, or nextAlarmColor with white as fallback.
        views.setViewVisibility(R.id.imgNextAlarm, View.VISIBLE);
        views.setViewVisibility(R.id.txtNextAlarm, View.VISIBLE);

        views.setTextColor(R.id.txtNextAlarm , PreferenceStore.getInstance().getBoolean(context, "useDefaultTextColors", true) ? ThemeSettings.getInstance(context).locationColor :
                PreferenceStore.getInstance().getInt(context, Color.WHITE, "nextAlarmColor"));
        views.setTextViewText(R.id.txtNextAlarm, formattedAlarm);
    }

    /**
     * Sets up the hour, minute and AM/PM clock views: fresh digit layouts from FontItem, colours,
     * patterns chosen by the 24-hour and zero-padding preferences, and one time zone on all three
     * so they tick together.
     */
    private static void updateTimeViews(Context context, PreferenceStore sp, RemoteViews views, int selectedLocation) {

        AppLogger2.logAsync(context, "[wdg] updating text...");

        // An empty fontname is replaced by sans-serif in the store before
        // FontItem.createWidgetViews runs with that same store.
        String fName = sp.getString(context, "fontname", "");

        if (fName.equals("")) {
            sp.setString(context, "fontname", "sans-serif");
        }

        // Same rule as in updateDateViews, so time and date share one zone.
        String timeZone;
        // any location other than the first one always uses its own time zone
        boolean useLocationTimeZone = (selectedLocation != 0
                || !LocationPrefs.getInstance(context).useMyLocation
                && sp.getBoolean(context, "displayLocationTime", false));
        if (useLocationTimeZone) {
            timeZone = TextFormat.getTimeZoneId(
                    LocationSettings.getInstance(context).getLocation(selectedLocation).timezoneOffset);
        } else {
            timeZone = TimeZone.getDefault().getID();
        }

        // zeroPadHour defaults to true, so nine o'clock shows as 09 unless it is turned off.
        boolean mobile = PreferenceStore.getInstance().getBoolean(context, "display24HourTime", false);
        boolean zeroPadHours = PreferenceStore.getInstance().getBoolean(context, "zeroPadHour", true);

        // Each container is cleared before its new child is added; without removeAllViews,
        // repeated updates would stack digit views.
        views.removeAllViews(R.id.hourLayout);
        views.addView(R.id.hourLayout, com.zalrotra.d3flipclockweather.skinning.fonts.FontItem.createWidgetViews(context, sp, true));

        views.removeAllViews(R.id.minuteLayout);
        views.addView(R.id.minuteLayout, com.zalrotra.d3flipclockweather.skinning.fonts.FontItem.createWidgetViews(context, sp, false));

        // Hours and minutes share timeColor and AM/PM uses amPmColor; all three default to the
        // theme digitsColor.
        int minCol = getTextColor(context, ThemeSettings.getInstance(context).digitsColor, "timeColor");
        int hourCol = getTextColor(context, ThemeSettings.getInstance(context).digitsColor, "timeColor");
        int amPmCol = getTextColor(context, ThemeSettings.getInstance(context).digitsColor, "amPmColor");

        views.setTextColor(R.id.txtHours, hourCol);
        views.setTextColor(R.id.txtMinutes, minCol);
        views.setTextColor(R.id.txtAmPm, amPmCol);

        // Both format slots get the same pattern, so display24HourTime decides the format instead
        // of the system 12/24-hour setting: at 21:00, HH gives 21 and hh gives 09, with the AM/PM
        // view showing the marker.
        if (mobile) {
            views.setCharSequence(R.id.txtHours, "setFormat12Hour", zeroPadHours ? "HH" : "H");
            views.setCharSequence(R.id.txtHours, "setFormat24Hour", zeroPadHours ? "HH" : "H");
            views.setViewVisibility(R.id.txtAmPm, View.GONE);
        } else {
            views.setCharSequence(R.id.txtHours, "setFormat12Hour", zeroPadHours ? "hh" : "h");
            views.setCharSequence(R.id.txtHours, "setFormat24Hour", zeroPadHours ? "hh" : "h");
            views.setViewVisibility(R.id.txtAmPm, View.VISIBLE);
            views.setCharSequence(R.id.txtAmPm, "setFormat12Hour", "a");
            views.setCharSequence(R.id.txtAmPm, "setFormat24Hour", "a");
        }
        views.setCharSequence(R.id.txtMinutes, "setFormat12Hour", "mm");
        views.setCharSequence(R.id.txtMinutes, "setFormat24Hour", "mm");

        // All three views get the zone; otherwise hours and AM/PM could follow different zones,
        // and so could minutes for half-hour offsets.
        views.setString(R.id.txtHours, "setTimeZone", timeZone);
        views.setString(R.id.txtMinutes, "setTimeZone", timeZone);
        views.setString(R.id.txtAmPm, "setTimeZone", timeZone);
    }

    /**
     * Fills temperature, condition text, the daily high and low, the last update time and the
     * condition icon for the selected location, or hides all of them when hideWeather is on.
     */
    private static void updateWeatherViews(Context c, WeatherData currentConditions, ChartData chartData, RemoteViews views) {

        // The refresh indicator is hidden on every update.
        views.setViewVisibility(R.id.imgRefresh, View.GONE);

        if (PreferenceStore.getInstance().getBoolean(c, "hideWeather", false)) {

            views.setViewVisibility(R.id.imgCurrentWeather, View.GONE);
            views.setViewVisibility(R.id.hiLoLayout, View.GONE);
            views.setViewVisibility(R.id.txtDegrees, View.GONE);
            views.setViewVisibility(R.id.txtWeatherCondition, View.GONE);
            views.setViewVisibility(R.id.txtLastUpdate, View.GONE);

        } else {

            // Night time selects the night variants of the condition text and icon.
            boolean isNightTime = LocationPrefs.isNightTime(AppStartup.getInstance().logMode, c);

            // With no chart data the method returns before this branch changes any weather view,
            // so the layout defaults remain.
            if (chartData == null) {
                return;
            }

            views.setViewVisibility(R.id.hiLoLayout,
                    getVisibility(c, "display_hilo_panel"));
            views.setViewVisibility(R.id.txtDegrees,
                    getVisibility(c, "displayTemperatureInfo"));
            views.setViewVisibility(R.id.txtWeatherCondition,
                    getVisibility(c, "displayWeatherConditionInfo"));

            views.setViewVisibility(R.id.imgCurrentWeather, View.VISIBLE);

            try {

                views.setTextColor(R.id.txtDegrees, getDefaultOrCustomColor(c, "temperatureColor"));
                views.setTextColor(R.id.txtWeatherCondition, getDefaultOrCustomColor(c, "weatherConditionColor"));
                views.setTextColor(R.id.txtHi, getDefaultOrCustomColor(c, "hiColor"));
                views.setTextColor(R.id.txtLo, getDefaultOrCustomColor(c, "loColor"));

                // Texts are cleared first, so if an exception is thrown later in the block, the
                // fields are left empty rather than showing layout defaults; the catch only prints
                // it and the widget still updates.
                views.setTextViewText(R.id.txtDegrees, "");
                views.setTextViewText(R.id.txtWeatherCondition, "");
                views.setTextViewText(R.id.txtHi, "");
                views.setTextViewText(R.id.txtLo, "");

                views.setTextViewText(R.id.txtWeatherCondition, ConditionUtils.getConditionText(c, currentConditions.conditionId, isNightTime));

                // isCelsius picks the unit for every converted temperature below.
                boolean metric = ApplicationUtilities.isCelsius(c);

                int dayMax = ScaleUtils.convertTemperature(chartData.getTodayForecast().tempMax, metric);
                int dayMin = ScaleUtils.convertTemperature(chartData.getTodayForecast().tempMin, metric);
                int temp = ScaleUtils.convertTemperature(currentConditions.temperature, metric);

                // The day range is widened to include the current reading: with max 23, min 14 and
                // current 25, the widget shows 25° high and 14° low.
                dayMin = (temp < dayMin ? temp : dayMin);
                dayMax = (temp > dayMax ? temp : dayMax);


                String txtHi = String.valueOf(dayMax) + "\u00B0";
                String txtLo = String.valueOf(dayMin) + "\u00B0";

                views.setTextViewText(R.id.txtHi, txtHi);
                views.setTextViewText(R.id.txtLo, txtLo);

                views.setTextViewText(R.id.txtDegrees,
                        String.valueOf(temp) + "\u00B0");

                // The last update text is off by default; its default colour is plain white rather
                // than a theme colour, and ApplicationUtilities formats the time, shown in
                // parentheses.
                if (PreferenceStore.getInstance().getBoolean(c, "displayWeatherUpdateTimeOnWidget", false)) {
                    views.setTextColor(R.id.txtLastUpdate,  PreferenceStore.getInstance().getBoolean(c, "useDefaultTextColors", true) ? Color.WHITE :
                            PreferenceStore.getInstance().getInt(c, Color.WHITE, "lastUpdateColor"));
                    views.setViewVisibility(R.id.txtLastUpdate, View.VISIBLE);
                    views.setTextViewText(R.id.txtLastUpdate,
                            "(" + ApplicationUtilities.formatLastUpdate(c, chartData.getUpdateTime()) + ")");
                } else {
                    views.setViewVisibility(R.id.txtLastUpdate, View.GONE);
                }
                int w = currentConditions.conditionId;
                // An empty weatherIconPackageName means packaged icons; otherwise the IconResolver
                // drawable is cast to BitmapDrawable and sent as a bitmap, and a drawable of
                // another type throws into the catch below.
                if (PreferenceStore.getInstance().getString(c, "weatherIconPackageName", "").equals("")) {
                    views.setImageViewResource(R.id.imgCurrentWeather,
                            IconResolver.getIconResId(0, w, !isNightTime));
                } else {
                    views.setImageViewBitmap(R.id.imgCurrentWeather, ((BitmapDrawable) IconResolver.loadIconDrawable(c, 0, w, !isNightTime)).getBitmap());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * synchronized on the updater instance, so calls through one object run one at a time; each
     * call builds the whole view set and ends with a single updateAppWidget.
     */
    public final synchronized void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int widgetSize) {
        String language = PreferenceStore.getInstance().getString(context, "weatherLanguage", "");
        // The weatherLanguage locale becomes the process default and the context locale, so
        // resource strings and SimpleDateFormat output follow it; on failure the exception is
        // printed and the update continues with the old locale.
        try {
            Configuration config = new Configuration();
            Locale loc = LocaleUtils.getLocale(language);
            Locale.setDefault(loc);
            // Before Android 7.1 the shared Resources configuration is changed in place; from 7.1
            // on, a configuration context is created and used as context for the rest of the
            // update.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                config.locale = loc;
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
            } else {
                config.setLocale(loc);
                context = context.createConfigurationContext(config);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // A widget id that the manager no longer knows returns without any update.
            AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
            if (appWidgetInfo == null) {
                return;
            }

            // The provider class name picks the layout; any provider other than the two known
            // classes gets no update.
            String className = appWidgetInfo.provider.getClassName();
            int layout;
            if (className.equals(Widget.class.getName())) {
                layout = R.layout.widget_4x2;
            } else if (className.equals(Widget_5x2.class.getName())) {
                layout = R.layout.widget_5x2;
            } else {
                return;
            }

            // A new RemoteViews is built on each call, so every view state the widget needs is set
            // again below.
            RemoteViews views = new RemoteViews(context.getPackageName(), layout);

            // A break out of this labelled block skips location and weather, but click intents and
            // the final push still run.
            front:
            {
                int selectedLocation = AppStartup.getInstance().logMode;

                updateTimeViews(context, PreferenceStore.getInstance(), views, selectedLocation);
                updateDateViews(context, views);

                // When needsStaticTime holds, the clock views also receive literal text for this
                // instant, using the same patterns, zone rule and date format as the ticking setup
                // above.
                if (WidgetTimeUtils.needsStaticTime(context)) {

                    AppLogger2.logAsync(context, "[wdg] updating text (t.o.)...");

                    // Calendar.getInstance uses the device zone; the location branch replaces it
                    // with a calendar for the stored offset.
                    Calendar c = Calendar.getInstance();
                    boolean useLocationTimeZone = (AppStartup.getInstance().logMode != 0
                            || !LocationPrefs.getInstance(context).useMyLocation
                            && PreferenceStore.getInstance().getBoolean(context, "displayLocationTime", false));
                    if (useLocationTimeZone) {
                        int location = AppStartup.getInstance().logMode;
                        c = WeatherHelper.getCalendarForOffset(
                                LocationSettings.getInstance(context).getLocation(location).timezoneOffset);
                    }

                    SimpleDateFormat sdf;
                    boolean mobile = PreferenceStore.getInstance().getBoolean(context, "display24HourTime", false);
                    boolean zeroPadHours = PreferenceStore.getInstance().getBoolean(context, "zeroPadHour", true);

                    if (mobile) {
                        sdf = new SimpleDateFormat(zeroPadHours ? "HH" : "H");
                    } else {
                        sdf = new SimpleDateFormat(zeroPadHours ? "hh" : "h");
                    }
                    views.setTextViewText(R.id.txtHours, sdf.format(c.getTime()));
                    sdf = new SimpleDateFormat("mm");
                    views.setTextViewText(R.id.txtMinutes, sdf.format(c.getTime()));
                    // The marker is written even in 24-hour mode, where the AM/PM view is already
                    // hidden.
                    sdf = new SimpleDateFormat("a");
                    views.setTextViewText(R.id.txtAmPm, sdf.format(c.getTime()));

                    String pattern = getDateFormat(context);
                    sdf = new SimpleDateFormat(pattern);
                    views.setTextViewText(R.id.txtDate, sdf.format(c.getTime()));
                    sdf = new SimpleDateFormat("EEE");
                    views.setTextViewText(R.id.txtWeekday, sdf.format(c.getTime()));
                }

                // Panel artwork and the alarm row do not depend on saved locations, so they run
                // before the location checks.
                updatePanelViews(context, views);

                updateNextAlarmViews(context, views);

                // Without a saved place the clock shows and the place and weather views are left out.
                if (LocationSettings.getInstance(context).getCount() == 0) {
                    break front;
                }

                if (LocationSettings.getInstance(context) != null) {
                    updateLocationViews(context, views);
                }

                // A location without weatherData keeps the label set above, while the weather
                // views stay at their layout defaults.
                if (LocationSettings.getInstance(context).getLocation(selectedLocation).weatherData == null) {
                    break front;
                }

                // The selected location's weatherData serves both as the source of current
                // conditions and as the chart data.
                updateWeatherViews(context, LocationSettings.getInstance(context).getLocation(selectedLocation).weatherData.getCurrentConditions(),
                        LocationSettings.getInstance(context).getLocation(selectedLocation).weatherData, views);
            }

            // Click targets are set on every path past the provider check, including the early
            // breaks above.
            setClickIntents(context, views, appWidgetId, widgetSize);

            // An exception anywhere in the build is printed, and the widget keeps its previous
            // views.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the panel artwork behind the clock; each panel follows a display_* preference that
     * defaults to on, and an exception is printed and leaves the views partly set.
     */
    private static void updatePanelViews(Context context, RemoteViews views) {
        try {
            // Skin ids below 100 use packaged drawables. Others are composited from PNG files
            // named after the theme's backgroundImage.
            if (ThemeSettings.getInstance(context).themeId < 100) {
                // The background panel becomes INVISIBLE rather than GONE, so it keeps its layout
                // space, while the other panels use GONE.
                views.setViewVisibility(R.id.imgPanelBackground,
                        PreferenceStore.getInstance().getBoolean(context, "display_background_panel", true)
                                ? View.VISIBLE : View.INVISIBLE);
                views.setViewVisibility(R.id.imgPanelTimeBack,
                        getVisibility(context, "display_background_flaps_panel"));
                views.setViewVisibility(R.id.imgPanelDate,
                        getVisibility(context, "display_date_panel"));
                views.setViewVisibility(R.id.imgPanelKnobs,
                        getVisibility(context, "display_knobs_panel"));
                views.setViewVisibility(R.id.imgFlapShadow,
                        getVisibility(context, "display_flaps_shadow"));

                int r;

                // The same packaged drawables are set for every theme below 100; only the flap
                // image varies.
                views.setImageViewResource(R.id.imgPanelBackground, R.drawable.lp_back_01);
                views.setImageViewResource(R.id.imgPanelDate, R.drawable.lp_date_01);
                views.setImageViewResource(R.id.imgPanelKnobs, R.drawable.lp_knobs_01);
                views.setImageViewResource(R.id.imgPanelTimeBack, R.drawable.lp_time_back_01);
                views.setImageViewResource(R.id.imgFlapShadow, R.drawable.lp_flap_shadow_01);

                r = 0;

                // The flap image is looked up by name as a drawable in this package; a missing
                // name or an exception leaves r at 0, which is then passed as the resource.
                String n = ThemeSettings.getInstance(context).backgroundImage;
                String packageName = context.getPackageName();
                try {
                    PackageManager pm = context.getPackageManager();
                    Resources res = pm.getResourcesForApplication(packageName);

                    if (res != null) {
                        r = res.getIdentifier(n, "drawable", packageName);
                    }
                } catch (Exception e) {
                    r = 0;
                }

                views.setImageViewResource(R.id.imgPanelTime, r);

            } else {

                String n = ThemeSettings.getInstance(context).backgroundImage;

                // Each layer is read as a PNG named after backgroundImage plus a suffix; a theme
                // named steel, for example, uses steel_back.png. Any of these files may be null.
                Bitmap back = AppLogger2.loadBitmap(context, n + "_back.png");
                Bitmap flaps = AppLogger2.loadBitmap(context, n + "_flaps.png");
                Bitmap date = AppLogger2.loadBitmap(context, n + "_date.png");
                Bitmap knobs = AppLogger2.loadBitmap(context, n + "_knobs.png");
                Bitmap timeBack = AppLogger2.loadBitmap(context, n + "_time_back.png");
                Bitmap shadow = AppLogger2.loadBitmap(context, n + "_shadow.png");

                views.setViewVisibility(R.id.imgPanelBackground, View.VISIBLE);
                views.setViewVisibility(R.id.imgPanelDate, View.VISIBLE);

                // The time back, knob and shadow views are hidden because those parts are drawn
                // into the time layer instead.
                views.setViewVisibility(R.id.imgPanelTimeBack, View.GONE);
                views.setViewVisibility(R.id.imgPanelKnobs, View.GONE);
                views.setViewVisibility(R.id.imgFlapShadow, View.GONE);

                // Without the back image no layer is built, and the three image views keep their
                // layout images; every layer takes the back image's size and is drawn at 0,0.
                if (back != null) {
                    Bitmap backLayer = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvasBack = new Canvas(backLayer);
                    if (PreferenceStore.getInstance().getBoolean(context, "display_background_panel", true)) {
                        canvasBack.drawBitmap(back, 0, 0, null);
                    }

                    // The date layer is always created; it stays transparent when the date image
                    // is missing or display_date_panel is off.
                    Bitmap dateLayer = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvasDate = new Canvas(dateLayer);
                    if (date != null && PreferenceStore.getInstance().getBoolean(context, "display_date_panel", true)) {
                        canvasDate.drawBitmap(date, 0, 0, null);
                    }

                    Bitmap timeLayer = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvasTimeLayer = new Canvas(timeLayer);

                    // Draw order sets stacking: time back first, then flaps, shadow and knobs on
                    // top; flaps ignore preferences and are drawn whenever present.
                    if (timeBack != null && PreferenceStore.getInstance().getBoolean(context, "display_background_flaps_panel", true)) {
                        canvasTimeLayer.drawBitmap(timeBack, 0, 0, null);
                    }
                    if (flaps != null) {
                        canvasTimeLayer.drawBitmap(flaps, 0, 0, null);
                    }
                    if (shadow != null && PreferenceStore.getInstance().getBoolean(context, "display_flaps_shadow", true)) {
                        canvasTimeLayer.drawBitmap(shadow, 0, 0, null);
                    }
                    if (knobs != null && PreferenceStore.getInstance().getBoolean(context, "display_knobs_panel", true)) {
                        canvasTimeLayer.drawBitmap(knobs, 0, 0, null);
                    }

                    views.setImageViewBitmap(R.id.imgPanelBackground, backLayer);
                    views.setImageViewBitmap(R.id.imgPanelDate, dateLayer);
                    views.setImageViewBitmap(R.id.imgPanelTime, timeLayer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns defaultColor when useDefaultTextColors is on; otherwise it returns the value stored
     * under key, with defaultColor passed as the fallback.
     */
    private static int getTextColor(Context context, int defaultColor, String key) {
        int color = defaultColor;
        if (PreferenceStore.getInstance().getBoolean(context, "useDefaultTextColors", true)) {
            color = defaultColor;
        } else {
            color = PreferenceStore.getInstance().getInt(context, defaultColor, key);
        }
        return color;
    }

    /**
     * Maps widget_date_format, stored as a numeric string, to a SimpleDateFormat pattern: 1 gives
     * day.month.year with dots, 4 gives month/day/year with slashes, and 7 gives the day with a
     * short month name.
     */
    static String getDateFormat(Context context) {
        String pattern = "";
        try {
            switch (Integer.parseInt(PreferenceStore.getInstance().getString(context, "widget_date_format", "0"))) {
                case 1:
                    pattern = "dd.MM.yyyy";
                    break;
                case 2:
                    pattern = "MM.dd.yyyy";
                    break;
                case 3:
                    pattern = "dd/MM/yyyy";
                    break;
                case 4:
                    pattern = "MM/dd/yyyy";
                    break;
                case 5:
                    pattern = "dd-MM-yyyy";
                    break;
                case 6:
                    pattern = "MM-dd-yyyy";
                    break;
                case 7:
                    pattern = "dd MMM";
                    break;
                // 0 and any unlisted number fall through to MMM dd; a non-numeric value makes
                // parseInt throw, and the empty initial pattern is returned.
                default:
                    pattern = "MMM dd";
                    break;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return pattern;
    }

    /**
     * Used for the temperature, condition, high and low colours: all four default to the theme
     * locationColor, and custom values fall back to white.
     */
    private static int getDefaultOrCustomColor(Context c, String prefId) {
        if (PreferenceStore.getInstance().getBoolean(c, "useDefaultTextColors", true)) {
            return ThemeSettings.getInstance(c).locationColor;
        } else {
            return PreferenceStore.getInstance().getInt(c, Color.WHITE, prefId);
        }
    }

    /**
     * Registers one broadcast per tappable view, each with its own action string, so every tap
     * reaches WidgetBroadcastReceiver with a distinct action plus the widget id and size as
     * extras.
     */
    private static void setClickIntents(Context context, RemoteViews views, int appWidgetId, int widgetSize) {
        setClickIntent(context, appWidgetId, widgetSize, views, R.id.txtHours, "HOURS_CLICKED");
        setClickIntent(context, appWidgetId, widgetSize, views, R.id.txtWeekday, "WEEKDAY_CLICKED");
        setClickIntent(context, appWidgetId, widgetSize, views, R.id.txtDate, "MONTH_CLICKED");
        setClickIntent(context, appWidgetId, widgetSize, views, R.id.txtMinutes, "MINUTES_CLICKED");
        setClickIntent(context, appWidgetId, widgetSize, views, R.id.txtLocation, "LOCATION_CLICKED");
        setClickIntent(context, appWidgetId, widgetSize, views, R.id.settingsHotspot, "SETTINGS_HOTSPOT_CLICKED");
        setClickIntent(context, appWidgetId, widgetSize, views, R.id.locationChangeHotspot, "LOCATION_CHANGE_HOTSPOT_CLICKED");
        setClickIntent(context, appWidgetId, widgetSize, views, R.id.txtDegrees, "TEMPERATURE_CLICKED");
        setClickIntent(context, appWidgetId, widgetSize, views, R.id.imgWeatherHotspot, "WEATHER_FORECAST");
    }

    private static void setClickIntent(Context context, int appWidgetId, int widgetSize, RemoteViews views, int actionId, String action) {
        Intent intent = new Intent(context, WidgetBroadcastReceiver.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("widget_size", widgetSize);
        // PendingIntents match on action, component and request code, not extras. Each widget
        // uses its own id as code, and targets differ by action. FLAG_UPDATE_CURRENT overwrites the extras of
        // an existing match. FLAG_IMMUTABLE exists from API 23.
        views.setOnClickPendingIntent(actionId, PendingIntent.getBroadcast(context, appWidgetId, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT));
    }
}

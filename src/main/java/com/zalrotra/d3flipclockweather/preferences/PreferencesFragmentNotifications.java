/*
 * Builds the notification settings screen from an XML resource and reacts to changes on it.
 * onCreate registers this fragment as the change listener for the forecast notification, theme,
 * hourly sound, expandable option and chime hours, and as the click listener for the alert
 * conditions entry. onPreferenceChange applies most changes at once. It writes values to the
 * "com.zalrotra.d3flipclockweather" store, cancels or refreshes the notification through
 * WidgetUpdater, and starts or cancels the hourly alarm through AlarmScheduler. The only state
 * shared between callbacks is notificationChanged, which is set in onPreferenceChange and read in
 * onPause.
 */
package com.zalrotra.d3flipclockweather.preferences;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.ringtonepreference.CustomRingtonePreference;
import com.zalrotra.timepickerpreference.TimePreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import common.AlarmScheduler;
import app.weather.AppLogger2;
import app.weather.PremiumChecker;
import app.weather.PreferenceStore;
import common.WidgetUpdater;

/**
 * Settings screen for the ongoing weather notification, the hourly chime and weather alerts. Most
 * changes are written to the "com.zalrotra.d3flipclockweather" store and applied right away. The
 * expandable option is the exception and waits for onPause.
 */
public class PreferencesFragmentNotifications extends PreferencesFragmentBase implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Set by onPreferenceChange when the expandable option changes and read by onPause. Nothing
     * here clears it, so once it is set, every later pause of this instance also runs an update.
     */
    private boolean notificationChanged = false;

    private CheckBoxPreference weatherForecastPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences_notifications);

        setToolbarTitle(getResources().getString(R.string.notification_settings));
        showUpNavigationIcon();

        weatherForecastPreference = (CheckBoxPreference) findPreference("displayWeatherForecastNotification");
        weatherForecastPreference.setOnPreferenceChangeListener(this);

        Preference notificationThemePreference = findPreference("notificationTheme");
        notificationThemePreference.setOnPreferenceChangeListener(this);

        CheckBoxPreference hourSoundPreference = (CheckBoxPreference) findPreference("playHourSound");
        // Only this lookup is null-checked. The other preferences are dereferenced directly, so a
        // key missing from the XML would throw in onCreate.
        if (hourSoundPreference != null) {
            hourSoundPreference.setOnPreferenceChangeListener(this);
        }

        findPreference("expandableNotification");

        PremiumChecker.refresh();

        CheckBoxPreference expandableNotificationPreference = (CheckBoxPreference) findPreference("expandableNotification");
        expandableNotificationPreference.setOnPreferenceChangeListener(this);

        Preference startHour = findPreference("hourSoundStartTime");
        startHour.setOnPreferenceChangeListener(this);

        Preference endHour = findPreference("hourSoundEndTime");
        endHour.setOnPreferenceChangeListener(this);

        updateHourSoundSummaries();

        findPreference("weatherAlertConditions").setOnPreferenceClickListener(this);

        findPreference("displayWeatherForecastNotification").setOnPreferenceChangeListener(this);

        AppLogger2.logAsync(getActivity(), "[hns] sound is " + PrefsStore.get("com.zalrotra.d3flipclockweather").getString(getActivity(), "hourNotificationSound", ""));

        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("mainCategory");
        // The option is switched off in the store before its entry is removed, so it is both
        // hidden and disabled. Any exception from the removal is only printed and does not stop
        // onCreate.
        PrefsStore.get("com.zalrotra.d3flipclockweather").putBoolean(getContext(), "notifyOnLocationChanges", false);
        try {
            preferenceScreen.removePreference(findPreference("notifyOnLocationChanges"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ringtone and time preferences open their own dialog fragments, keyed by the preference key,
     * instead of going through the default handling. setTargetFragment links each dialog back to
     * this fragment.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof CustomRingtonePreference) {
            final DialogFragment fragment = CustomRingtonePreference.DialogPreferenceCompatDialogFragment
                    .newInstance(preference.getKey());
            fragment.setTargetFragment(this, 0);
            fragment.show(getFragmentManager(), null);
        } else if (preference instanceof TimePreference) {
            final DialogFragment fragment = TimePreference.DialogPreferenceCompatDialogFragment
                    .newInstance(preference.getKey());
            fragment.setTargetFragment(this, 0);
            fragment.show(getFragmentManager(), null);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // One widget update covers any number of expandable-option changes made while the screen
        // was open.
        if (notificationChanged) {
            WidgetUpdater.update(getActivity());
        }
    }

    /**
     * Keeps only the hour and pads it to two digits. For example, "7:0" splits into ["7","0"], the
     * hour becomes "07" and the result is "07:00". "23:0" gives "23:00".
     */
    private String toHourString(String hourString) {
        String n[] = hourString.split(":");
        String hour = n[0].length() == 1 ? "0" + n[0] : n[0];
        return (hour + ":00");
    }

    /**
     * Returns the part before the first colon as an int, so "7:0" gives 7. Text that is not a
     * number, such as "abc", throws NumberFormatException and falls back to 0.
     */
    private int parseHour(String hourString) {
        try {
            String n[] = hourString.split(":");
            int hour = Integer.parseInt(n[0]);
            return hour;
        } catch (NumberFormatException e) {
            // not a number, fall back to midnight
        }
        return 0;
    }

    /**
     * Sets the chime start and end summaries from the stored hours, using the defaults "7:0" and
     * "23:0". It is called from onCreate and again after each hour change.
     */
    private void updateHourSoundSummaries() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        // Hour 23 formats as "11:00 PM" with "h:mm a", or as "23:00" with "H:mm" when
        // display24HourTime is on.
        String timeFormat = "h:mm a";
        if (PrefsStore.get("com.zalrotra.d3flipclockweather").getBoolean(getActivity(), "display24HourTime", false)) {
            timeFormat = "H:mm";
        }
        SimpleDateFormat timeformat = new SimpleDateFormat(timeFormat);

        int hour = parseHour(PrefsStore.get("com.zalrotra.d3flipclockweather").getString(getActivity(), "hourSoundStartTime", "7:0"));
        cal.set(Calendar.HOUR_OF_DAY, hour);
        Preference startHour = findPreference("hourSoundStartTime");
        startHour.setSummary(timeformat.format(cal.getTime()));

        hour = parseHour(PrefsStore.get("com.zalrotra.d3flipclockweather").getString(getActivity(), "hourSoundEndTime", "23:0"));
        cal.set(Calendar.HOUR_OF_DAY, hour);
        Preference endHour = findPreference("hourSoundEndTime");
        endHour.setSummary(timeformat.format(cal.getTime()));

        // These calls replace the summaries set above, so the text shown is the zero-padded form
        // from toHourString, such as "07:00", whatever the 24-hour setting.
        startHour = findPreference("hourSoundStartTime");
        startHour.setSummary(toHourString(PrefsStore.get("com.zalrotra.d3flipclockweather").getString(getActivity(), "hourSoundStartTime", "7:0")));

        endHour = findPreference("hourSoundEndTime");
        endHour.setSummary(toHourString(PrefsStore.get("com.zalrotra.d3flipclockweather").getString(getActivity(), "hourSoundEndTime", "23:0")));
    }

    /**
     * Returning true lets the preference accept and keep the new value. Every branch returns true,
     * including keys that no branch handles.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("displayWeatherForecastNotification")) {
            // When the notification is turned off, it is cancelled by the id held on the
            // WidgetUpdater instance. The false value itself is not written to the store here.
            if (!((Boolean) newValue)) {
                WidgetUpdater wu = WidgetUpdater.getInstance();
                Context c = getActivity();
                try {
                    AppLogger2.logAsync(c, "[not] removing notification");
                    NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        nm.cancel(wu.notificationId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // When the notification is turned on, true is written to the store before the
                // widget update runs.
                PrefsStore.get("com.zalrotra.d3flipclockweather").putBoolean(getActivity(), "displayWeatherForecastNotification", true);
                WidgetUpdater.update(getActivity());
            }
            return true;
        } else if (preference.getKey().equals("notificationTheme")) {
            PrefsStore.get("com.zalrotra.d3flipclockweather").putString(getActivity(), "notificationTheme", (String)newValue);
            WidgetUpdater.update(getActivity());
            return true;
        } else if (preference.getKey().equals("expandableNotification")) {
            // No update here. The change is applied in onPause.
            notificationChanged = true;
            return true;
        } else if (preference.getKey().equals("playHourSound")) {
            // Unchecking cancels the hourly alarm, and checking starts it.
            if (!((Boolean) newValue)) {
                AlarmScheduler.cancelAlarm(getActivity());
            } else {
                AppLogger2.logAsync(getContext(), "[hal] starting alarm prefs");
                AlarmScheduler.startAlarm(getActivity());
            }
            return true;
        } else if (preference.getKey().equals("hourSoundStartTime")) {
            // The new hour string is stored first, because updateHourSoundSummaries reads the
            // store and not newValue.
            PrefsStore.get("com.zalrotra.d3flipclockweather").putString(getActivity(), "hourSoundStartTime", (String)newValue);
            updateHourSoundSummaries();
            return true;
        } else if (preference.getKey().equals("hourSoundEndTime")) {
            PrefsStore.get("com.zalrotra.d3flipclockweather").putString(getActivity(), "hourSoundEndTime", (String)newValue);
            updateHourSoundSummaries();
            return true;
        }

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The dialog is shown only while a fragment manager is available. Otherwise the click does
        // nothing.
        if (null != getFragmentManager()) {
            if (preference.getKey().equals("weatherAlertConditions")) {
                WeatherAlertConditionsSelectionFragment warsf = new WeatherAlertConditionsSelectionFragment();
                warsf.show(getFragmentManager(), "");
            }
        }
        // Returning false leaves the click unconsumed.
        return false;
    }

}

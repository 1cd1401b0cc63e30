/*
 * Settings screen for weather notifications, the hourly sound and alert thresholds. onCreate loads
 * the preference XML, sets up the threshold seek bars with unit converters, registers this
 * fragment as click and change listener, and hides entries by premium status and API level. On API
 * 33 and up, onPreferenceChange records the key in currentKey and rejects turning on features that
 * post notifications; it launches the POST_NOTIFICATIONS request instead.
 * onNotificationPermissionResult then checks or unchecks the preference named by currentKey. The
 * permission launcher is registered in the constructor, and currentKey survives recreation through
 * the saved instance state.
 */
package app.weather;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.preferences.PreferencesFragmentBase;
import com.zalrotra.d3flipclockweather.receivers.HourAlarmReceiver;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;
import com.zalrotra.ringtonepreference.CustomRingtonePreference;
import com.zalrotra.seekbarpreference.SeekBarPreference;
import com.zalrotra.timepickerpreference.TimePreference;
import com.zalrotra.weatherinterface.purchases.premium_v1.PremiumSubscriptionActivity;
import com.zalrotra.weatherinterface.purchases.premium_v2.PremiumSubscriptionTableActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NotificationPreferencesFragment extends PreferencesFragmentBase
implements Preference.OnPreferenceClickListener,
Preference.OnPreferenceChangeListener {

    /**
     * Read once in onCreate; temperatureConverter reads it through isCelsius at conversion time,
     * so a unit change made elsewhere is seen only after the fragment is recreated.
     */
    private boolean useCelsius;
    private int windUnit;
    /**
     * Set when expandableNotification changes, so that onPause refreshes the notification once on
     * leaving rather than after every toggle.
     */
    private boolean pendingNotificationRefresh = false;
    /**
     * Value of the remote flag that selects the original subscription screen; any other value
     * selects the table version.
     */
    public static final int DEFAULT_FLAG = 0;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Restores the key of the preference awaiting a permission result, so
        // onNotificationPermissionResult still targets the right box if the fragment was recreated
        // while the permission dialog was open.
        if (icicle != null) {
            currentKey = icicle.getString("currentKey", "");
        }
        addPreferencesFromResource(R.xml.preferences_notifications);

        String title = getResources().getString(R.string.notification_settings);
        setToolbarTitle(title);

        showUpNavigationIcon();

        useCelsius = ApplicationUtilities.isCelsius(getActivity());

        // Degree sign followed by the unit letter, shown next to the seek bar values.
        String tempUnit = "\u00B0" + (useCelsius ? "C" : "F");

        SeekBarPreference lowTemperatureWarningPreference = (SeekBarPreference) findPreference("lowTemperatureWarning");
        SeekBarPreference highTemperatureWarningPreference = (SeekBarPreference) findPreference("highTemperatureWarning");

        if (lowTemperatureWarningPreference != null) {

            lowTemperatureWarningPreference.setValueListener(new LowTemperatureListener(this, 2));

            // With Fahrenheit selected, the converter turns the range ends -50 and 20 into -58 and
            // 68.
            lowTemperatureWarningPreference.setValueConverter(temperatureConverter);
            lowTemperatureWarningPreference.setMinValue(-50);
            lowTemperatureWarningPreference.setMaxValue(20);
            lowTemperatureWarningPreference.setUnit(tempUnit);
        }

        if (highTemperatureWarningPreference != null) {
            highTemperatureWarningPreference.setValueListener(new HighTemperatureListener(this, 2));
            // Registered for change events, but onPreferenceChange has no case for this key, so
            // its changes fall through to the final return true.
            highTemperatureWarningPreference.setOnPreferenceChangeListener(this);

            highTemperatureWarningPreference.setValueConverter(temperatureConverter);
            // For this bar the converter turns the ends 10 and 50 into 50 and 122 when Fahrenheit
            // is used.
            highTemperatureWarningPreference.setMinValue(10);
            highTemperatureWarningPreference.setMaxValue(50);
            highTemperatureWarningPreference.setUnit("\u00B0" + (useCelsius?"C":"F"));
        }

        // The wind unit code is computed once here; windSpeedConverter reads it later through
        // getWindUnit.
        windUnit = WindUnitConverter.getWindSpeedUnitCode(ApplicationUtilities.getWindSpeedUnit(getActivity()));
        String windSpeedUnit = ScaleUtils.getWindSpeedUnitText(getActivity(), windUnit);
        SeekBarPreference strongWindWarningPreference = (SeekBarPreference) findPreference("strongWindWarning");
        if (strongWindWarningPreference != null) {

            // The 5 to 70 range values go through windSpeedConverter, which rewrites each one in
            // the selected wind unit.
            strongWindWarningPreference.setValueConverter(windSpeedConverter);
            strongWindWarningPreference.setMinValue(5);
            strongWindWarningPreference.setMaxValue(70);
            strongWindWarningPreference.setUnit(windSpeedUnit);
        }

        CheckBoxPreference displayNotificationPreference = (CheckBoxPreference) findPreference("displayWeatherForecastNotification");
        if (displayNotificationPreference != null) {
            displayNotificationPreference.setOnPreferenceChangeListener(this);
        }

        findPreference("notificationTheme").setOnPreferenceChangeListener(this);
        findPreference("use_feels_like_temp").setOnPreferenceClickListener(this);

        findPreference("weatherAlerts").setOnPreferenceChangeListener(this);

        findPreference("lowHighTemperatureNotifications").setOnPreferenceChangeListener(this);

        findPreference("strongWindNotifications").setOnPreferenceChangeListener(this);

        CheckBoxPreference playHourSoundPreference = (CheckBoxPreference) findPreference("playHourSound");
        if (playHourSoundPreference != null) {
            playHourSoundPreference.setOnPreferenceChangeListener(this);
        }

        // Looked up before the premium check because the non-premium branch removes it from the
        // main category.
        CheckBoxPreference expandableNotificationPreference = (CheckBoxPreference) findPreference("expandableNotification");
        // this is premium only
        CheckBoxPreference severeWeatherAlertsPreference = (CheckBoxPreference) findPreference("severeWeatherAlerts");
        // Non-premium users get a click listener that opens the subscription screen, and the box
        // is forced off. If the severe alerts preference is missing, this branch is skipped even
        // without premium.
        if (!FeedbackEmailHelper.isPremium() && severeWeatherAlertsPreference != null) {
            severeWeatherAlertsPreference.setOnPreferenceClickListener(this);
            severeWeatherAlertsPreference.setOnPreferenceChangeListener(this);
            severeWeatherAlertsPreference.setChecked(false);
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("mainCategory");
            if (preferenceScreen != null) {
                preferenceScreen.removePreference(expandableNotificationPreference);
            }
        }
        else
        {
            // Premium path: both options stay on screen and report their changes to
            // onPreferenceChange.
            findPreference("expandableNotification").setOnPreferenceChangeListener(this);
            if (severeWeatherAlertsPreference != null) {
                severeWeatherAlertsPreference.setOnPreferenceChangeListener(this);
            }
        }

        findPreference("hourSoundStartTime").setOnPreferenceChangeListener(this);
        findPreference("hourSoundEndTime").setOnPreferenceChangeListener(this);
        // Fills in the time summaries now, since afterwards they are refreshed only when either
        // time changes.
        updateHourSoundSummaries();

        findPreference("weatherAlertConditions").setOnPreferenceClickListener(this);
        findPreference("displayWeatherForecastNotification").setOnPreferenceChangeListener(this);
        AppLogger2.logAsync(getActivity(), "[hns] sound is " + PreferenceStore.getInstance().getString(getActivity(), "hourNotificationSound", ""));

        // the notification theme setting is removed on API 31 and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("mainCategory");
            try {
                preferenceScreen.removePreference(findPreference("notificationTheme"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // remove notify on location changes
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("mainCategory");
        // The stored flag is forced off before the option is removed, so the hidden setting cannot
        // stay enabled.
        PreferenceStore.getInstance().setBoolean(getContext(), "notifyOnLocationChanges", false);
        try {
            preferenceScreen.removePreference(findPreference("notifyOnLocationChanges"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // uncheck posting notification if it doesn't have the permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Without the permission nothing can be posted, so these five boxes are shown
            // unchecked; turning one on later goes through the permission request in
            // onPreferenceChange.
            if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ((CheckBoxPreference) findPreference("lowHighTemperatureNotifications")).setChecked(false);
                ((CheckBoxPreference) findPreference("strongWindNotifications")).setChecked(false);
                ((CheckBoxPreference) findPreference("weatherAlerts")).setChecked(false);
                ((CheckBoxPreference) findPreference("severeWeatherAlerts")).setChecked(false);
                ((CheckBoxPreference) findPreference("displayWeatherForecastNotification")).setChecked(false);
            }
        }
    }

    /**
     * The three custom preference types open their own dialog fragments. Each dialog gets the
     * preference key under "key" and this fragment as its target. Any other preference type uses
     * the base dialog.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof CustomRingtonePreference) {
            // on API 26 and up the weather alert sound is set in the system channel settings
            if (preference.getKey().equals("weather_alert_sound") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getActivity() != null) {
                    // An app cannot change a notification channel's sound after the channel
                    // exists, so the system settings page for the weather alert channel is opened
                    // instead of the ringtone dialog.
                    Intent i = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    i.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    i.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "nc_weather_alerts");
                    getActivity().startActivity(i);
                }
            } else {
                final String key = preference.getKey();
                final CustomRingtonePreference.RingtoneDialogFragment dialogFragment = new CustomRingtonePreference.RingtoneDialogFragment();
                final Bundle bundle = new Bundle(1);
                bundle.putString("key", key);
                dialogFragment.setArguments(bundle);
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.show(this.getParentFragmentManager(), null);
            }
        } else if (preference instanceof TimePreference) {
            // If showing the dialog fails, the exception is printed and swallowed, and the screen
            // stays as it was.
            try {
                final String key = preference.getKey();
                final TimePreference.TimePickerDialogFragment dialogFragment =
                        new TimePreference.TimePickerDialogFragment();
                final Bundle bundle = new Bundle(1);
                bundle.putString("key", key);
                dialogFragment.setArguments(bundle);
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.show(this.getParentFragmentManager(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (preference instanceof SeekBarPreference) {
            try {
                final String key = preference.getKey();
                final SeekBarPreference.SeekBarDialogFragment dialogFragment =
                        new SeekBarPreference.SeekBarDialogFragment();
                final Bundle bundle = new Bundle(1);
                bundle.putString("key", key);
                dialogFragment.setArguments(bundle);
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.show(this.getParentFragmentManager(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public void onPause() {
        // Applies the expandableNotification change that onPreferenceChange deferred, now that the
        // user is leaving the screen.
        if (pendingNotificationRefresh) {
            NotificationHelper2.refreshNotification(getActivity());
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a permission result that arrives after recreation still targets the preference
        // that asked for it.
        outState.putString("currentKey", currentKey);
    }

    /**
     * Returning false rejects the new value and leaves the preference unchanged. Keys without a
     * case reach the final return true.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Recorded before the switch so onNotificationPermissionResult knows which preference
        // triggered a permission request.
        currentKey = preference.getKey();

        switch (preference.getKey()) {
            case "expandableNotification":
                // Only sets the flag; onPause does the refresh.
                pendingNotificationRefresh = true;
                break;
            case "notificationTheme":
            {
                String theme = (String) newValue;
                // A preference persists its new value only after this listener returns true, so
                // the theme is written here first and refreshNotification sees it.
                PreferenceStore.getInstance().setString(getActivity(), "notificationTheme", theme);

                NotificationHelper2.refreshNotification(getActivity());
                return true;
            }
            case "displayWeatherForecastNotification":
            {
                boolean isNotificationEnabled = (boolean) newValue;
                if (!isNotificationEnabled) {

                    NotificationHelper2.getInstance();
                    Context context = getActivity();
                    try {
                        AppLogger2.logAsync(context, "[not] removing notification");
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            // Removes the notification posted with id 1. The preference stores the
                            // false value itself once true is returned.
                            notificationManager.cancel(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // request the post notifications permission first
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The change is rejected for now; onNotificationPermissionResult checks
                        // the box if the permission is granted.
                        notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                        return false;
                    } else {
                        // Stored before refreshing for the same reason as the theme: the
                        // preference persists its value only after this method returns.
                        PreferenceStore.getInstance().setBoolean(getActivity(), "displayWeatherForecastNotification", true);

                        NotificationHelper2.refreshNotification(getActivity());
                    }
                }
                return true;
            }
            case "severeWeatherAlerts":
            {
                // Non-premium users cannot turn this on; the click listener set in onCreate sends
                // them to the subscription screen instead.
                if (!FeedbackEmailHelper.isPremium()) {
                    return false;
                }
                boolean isFeatureEnabled = (boolean) newValue;
                // Turning the feature off needs no permission and is accepted; turning it on under
                // API 33 and up waits for the permission result.
                if (isFeatureEnabled && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
                    notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                    return false;
                }

                return true;
            }
            // These three follow the severe alerts rule without the premium check.
            case "weatherAlerts":
            case "lowHighTemperatureNotifications":
            case "strongWindNotifications":
            {
                boolean isFeatureEnabled = (boolean) newValue;

                if (isFeatureEnabled && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
                    notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                    return false;
                }
                return true;
            }

            case "playHourSound":
            {
                boolean playHourSound = (boolean) newValue;
                if (!playHourSound) {
                    Context context = getActivity();
                    AppLogger2.logAsync(context, "[hal] Stopping hour alarm...");
                    // AlarmManager.cancel removes only alarms whose PendingIntent matches this
                    // one: same receiver and request code, with extras ignored in the match. The
                    // alarm is therefore cancelled only if it was scheduled the same way.
                    Intent intent = new Intent(context, HourAlarmReceiver.class);
                    intent.putExtra("com.zalrotra.3df.HOUR_ALARM", "com.zalrotra.3df.HOUR_ALARM");
                    // FLAG_IMMUTABLE exists from API 23, so it is added only there; API 31 and up
                    // require every PendingIntent to state its mutability.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 107, intent,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                                    : PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                } else {
                    AppLogger2.logAsync(getContext(), "[hal] starting alarm prefs");
                    HourAlarmScheduler.scheduleHourAlarm(getActivity());
                }
                break;
            }
            case "hourSoundStartTime":
            {
                String time = (String) newValue;
                // Saved before the preference's own persist so updateHourSoundSummaries reads the
                // new time.
                PreferenceStore.getInstance().setString(getActivity(), "hourSoundStartTime", time);
                updateHourSoundSummaries();
                break;
            }
            case "hourSoundEndTime":
            {
                String time = (String) newValue;
                PreferenceStore.getInstance().setString(getActivity(), "hourSoundEndTime", time);
                updateHourSoundSummaries();
                break;
            }
        }

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (this.getParentFragmentManager() == null) {
            return false;
        }

        if (preference.getKey().equals("weatherAlertConditions")) {
            new WeatherAlertsInfoDialog().show(getParentFragmentManager(), "");
        } else if (preference.getKey().equals("use_feels_like_temp")) {
            // The notification is refreshed only while it is enabled, so it picks up the
            // feels-like setting.
            boolean isNotificationEnabled = PreferenceStore.getInstance().getBoolean(getActivity(), "displayWeatherForecastNotification", false);
            if (isNotificationEnabled) {
                NotificationHelper2.refreshNotification(getActivity());
            }
        } else if (preference.getKey().equals("severeWeatherAlerts")) {
            if (!FeedbackEmailHelper.isPremium()) {
                Intent intent1;
                // A remote configuration flag picks which subscription screen is opened; the extra
                // records that the request came from severe weather alerts.
                if (RemoteConfigManager.getInstance().getPremiumSubscriptionActivityFlag() == DEFAULT_FLAG) {
                    intent1 = new Intent(getActivity(), PremiumSubscriptionActivity.class);
                } else {
                    intent1 = new Intent(getActivity(), PremiumSubscriptionTableActivity.class);
                }

                intent1.putExtra("source_action", "severe_weather_alerts");
                startActivity(intent1);
            }
        }
        // Returning false does not consume the click, so the preference's normal click handling
        // still runs.
        return false;
    }

    /**
     * Created with the fragment; it reads useCelsius only when convert runs, so it sees the value
     * onCreate set.
     */
    TemperatureConverter temperatureConverter = new TemperatureConverter() {
        @Override
        public int convert(int dialogValue) {
            int value;
            if (isCelsius(NotificationPreferencesFragment.this)) {
                // Celsius
                value = dialogValue;
            } else {
                // Celsius to Fahrenheit, rounded: 20 gives 68, -50 gives -58 and 10 gives 50.
                float f = (1.8f * dialogValue + 32);
                value = Math.round(f);
            }
            return value;
        }
    };

    /**
     * Reuses the TemperatureConverter interface to turn a wind speed value into the selected wind
     * unit through ScaleUtils.
     */
    TemperatureConverter windSpeedConverter = new TemperatureConverter() {
        @Override
        public int convert(int dialogValue) {
            float f = dialogValue;
            int intValue;
            try {
                String oldValue = ScaleUtils.convertWindSpeed(f, getWindUnit(NotificationPreferencesFragment.this));
                // Formatted text may use a decimal comma, as in "12,6", which Float.parseFloat
                // rejects; after the replace it parses as 12.6 and rounds to 13.
                oldValue = oldValue.replace(",", ".");
                float newValue = Float.parseFloat(oldValue);
                intValue = Math.round(newValue);
            } catch (NumberFormatException e) {
                intValue = dialogValue;
                e.printStackTrace();
            }
            return intValue;
        }
    };

    /**
     * Static accessors through which the converters read this fragment's unit fields.
     */
    static boolean isCelsius(NotificationPreferencesFragment fragment) {
        return fragment.useCelsius;
    }

    static int getWindUnit(NotificationPreferencesFragment fragment) {
        return fragment.windUnit;
    }

    /**
     * Keeps only the hour, zero-padded to two digits, with the minutes fixed at 00: "7:0" gives
     * "07:00" and "23:0" gives "23:00". A value with no colon is used whole as the hour.
     */
    private static String formatHourForSummary(String value) {
        final String[] items = value.split(":");
        return (items[0].length() == 1 ? "0" + items[0] : items[0]) + ":00";
    }

    /**
     * Reads the stored start and end times, which default to "7:0" and "23:0". The summaries left
     * on screen are the ones from formatHourForSummary, set last.
     */
    private void updateHourSoundSummaries() {
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        String pattern = PreferenceStore.getInstance().getBoolean(getActivity(), "display24HourTime", false) ? "H:mm" : "h:mm a";
        final DateFormat dateFormatter = new SimpleDateFormat(pattern);

        String [] hourSoundStartTime;
        int startHour = 0;
        hourSoundStartTime = PreferenceStore.getInstance().getString(getActivity(), "hourSoundStartTime", "7:0").split(":");
        try {
            // Only the text before the colon is parsed; a non-numeric hour falls back to 0.
            startHour = Integer.parseInt(hourSoundStartTime[0]);
        } catch (NumberFormatException ignored) {
        }

        c.set(Calendar.HOUR_OF_DAY, startHour);
        findPreference("hourSoundStartTime").setSummary(dateFormatter.format(c.getTime()));

        String [] hourSoundEndTime;
        int endHour = 0;
        hourSoundEndTime = PreferenceStore.getInstance().getString(getActivity(), "hourSoundEndTime", "23:0").split(":");
        try {
            endHour = Integer.parseInt(hourSoundEndTime[0]);
        } catch (NumberFormatException ignored) {
        }

        c.set(Calendar.HOUR_OF_DAY, endHour);
        findPreference("hourSoundEndTime").setSummary(dateFormatter.format(c.getTime()));

        findPreference("hourSoundStartTime").setSummary(formatHourForSummary(PreferenceStore.getInstance().getString(getActivity(), "hourSoundStartTime", "7:0")));
        findPreference("hourSoundEndTime").setSummary(formatHourForSummary(PreferenceStore.getInstance().getString(getActivity(), "hourSoundEndTime", "23:0")));
    }

    /**
     * Must be registered before the fragment is created, which is why the constructor does it
     * rather than onCreate.
     */
    private ActivityResultLauncher<String> notificationPermissionLauncher;
    /**
     * Key of the preference that last reported a change; empty until the first change or a
     * restore.
     */
    private String currentKey = "";

    public NotificationPreferencesFragment() {
        notificationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                new PermissionResultCallback(this, 4)
        );
    }

    /**
     * Handles the POST_NOTIFICATIONS result for the preference named by currentKey.
     */
    public static void onNotificationPermissionResult(NotificationPreferencesFragment fragment, Boolean isGranted) {
        // When granted, the box that onPreferenceChange rejected is now checked, and the forecast
        // notification is redrawn if that was the preference that asked.
        if (isGranted) {
            // transparently enable the feature
            ((CheckBoxPreference) fragment.findPreference(fragment.currentKey)).setChecked(true);
            if (fragment.currentKey.equals("displayWeatherForecastNotification")) {
                NotificationHelper2.refreshNotification(fragment.getActivity());
            }
        } else {
            // When no rationale should be shown, the system will not ask again, so the app's
            // notification settings are opened for the user to allow notifications there.
            if (!fragment.shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                // not granted, navigate to notification settings of the app

                Intent notificationSettingsIntent = new Intent();
                notificationSettingsIntent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                notificationSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Both the older extra names and EXTRA_APP_PACKAGE are set so the settings screen
                // can locate this app across platform versions.
                notificationSettingsIntent.putExtra("app_package", fragment.getContext().getPackageName());
                notificationSettingsIntent.putExtra("app_uid", fragment.getContext().getApplicationInfo().uid);

                notificationSettingsIntent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, fragment.getContext().getPackageName());

                fragment.startActivity(notificationSettingsIntent);
            }

            // uncheck the preference and remove the notification
            ((CheckBoxPreference) fragment.findPreference(fragment.currentKey)).setChecked(false);
            NotificationHelper2.getInstance();
            Context context = fragment.getActivity();
            try {
                AppLogger2.logAsync(context, "[not] removing notification");
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

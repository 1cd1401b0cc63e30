/*
 * Builds the weather-and-location settings screen and acts on changes and clicks in it. onCreate
 * loads the preference XML, removes options the build does not offer (server "4" in the free
 * version, refresh period "15", detailed location where unsupported), registers this fragment as
 * change and click listener, and fills in summaries. onPreferenceChange and onPreferenceClick
 * route by preference key. Location, backup and restore actions first check runtime permissions;
 * if any are missing they request them with codes 1000, 1002 or 1003, and
 * onRequestPermissionsResult uses that code to resume the same action. The static server arrays
 * filled in onCreate are read later by getServerName, and the static currentDialog holds the
 * backup or restore confirmation so onPause can dismiss it.
 */
package com.zalrotra.d3flipclockweather.preferences;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.weatherinterface.AddLocationActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.LocationDetector;
import util.BackupPaths;
import util.LocationUpdater;
import util.LocationBackup;
import util.PreferenceHelper;
import util.AppRestarter;
import util.BackupClickListener;
import util.RestoreClickListener;
import util.PreferenceHelperImpl;
import util.DetailedLocationTask;
import util.LocationDetectedCallback;
import util.RefreshAlarm;
import util.AppFeatures;
import util.WeatherSettings;
import app.weather.AppLogger2;
import app.weather.PreferenceStore;
import app.weather.Analytics;

public class PreferencesFragmentWeatherAndLocation extends PreferencesFragmentBase
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    public static PreferenceHelper localHelper = new PreferenceHelperImpl();
    private ListPreference weatherServerPref;
    private Preference selectLocationPref;
    /**
     * Display names of the servers offered in the list, filtered in onCreate; position i names the
     * server whose id is at position i of weatherServerValues. Static so the static getServerName
     * can read it.
     */
    private static CharSequence[] weatherServerEntries;
    /**
     * Server ids parallel to weatherServerEntries, filtered the same way in onCreate.
     */
    private static CharSequence[] weatherServerValues;
    private CheckBoxPreference useMyLocationPref;

    /**
     * Confirmation dialog most recently shown by backupLocations or restoreLocations; onPause
     * dismisses it and sets it back to null.
     */
    private static AlertDialog currentDialog;

    // actions to take when preferences are created.
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_weatherlocation);
        setToolbarTitle(getResources().getString(R.string.weather_settings));
        showUpNavigationIcon();

        // use my location
        useMyLocationPref = (CheckBoxPreference) findPreference("useMyLocation");
        if (useMyLocationPref != null) {
            useMyLocationPref.setOnPreferenceClickListener(this);
            useMyLocationPref.setOnPreferenceChangeListener(this);
            if (getActivity() != null) {
                // If the stored flag says to use my location but neither fine nor coarse location
                // permission is granted, the box is unchecked and false is stored, so the screen
                // and the store agree. Having either permission keeps the flag as it is.
                if (PreferenceStore.getInstance().getBoolean(getActivity(), "useMyLocation", false)) {
                    if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        useMyLocationPref.setChecked(false);
                        PreferenceStore.getInstance().setBoolean(getActivity(), "useMyLocation", false);
                    }
                }
            }
        }

        // detect detailed location
        CheckBoxPreference detailedLocation = (CheckBoxPreference) findPreference("display_detailed_location");
        if (detailedLocation != null) {
            detailedLocation.setOnPreferenceChangeListener(this);
        }

        // use hourly forecast data
        CheckBoxPreference useHourlyForecasts = (CheckBoxPreference) findPreference("use_hourly_forecast");
        if (useHourlyForecasts != null) {
            useHourlyForecasts.setOnPreferenceChangeListener(this);
        }

        // In the free version a stored server "4" becomes "6" before the list is built, because
        // "4" is dropped from the list below and the stored value must be one the list still
        // offers.
        if (AppFeatures.getInstance().isFreeVersion()) {
            // change server 4 (Weather Underground) to server 6
            String ws = PreferenceStore.getInstance().getString(getActivity(), "weatherServer", "6");
            if (ws.equals("4")) {
                PreferenceStore.getInstance().setString(getActivity(), "weatherServer", "6");
            }
        }

        // weather server
        weatherServerPref = (ListPreference) findPreference("weatherServer");
        if (weatherServerPref != null) {
            weatherServerPref.setOnPreferenceChangeListener(this);
        }

        // modify the names and values of the weather servers
        if (weatherServerPref != null) {
            // get both the names and the values lists of string
            List<String> namesList = new ArrayList<>(
                    Arrays.asList(getResources().getStringArray(R.array.weatherServerNames)));
            List<String> valuesList = new ArrayList<>(
                    Arrays.asList(getResources().getStringArray(R.array.weatherServerValues)));

            // remove weather server Id=4 (Weather Underground) and
            // description Weather Underground from the lists
            boolean isFreeVersion = AppFeatures.getInstance().isFreeVersion();

            // In the free version each array is one slot shorter, which requires the resources to
            // hold exactly one name "Weather Underground" and exactly one value "4"; for example 7
            // names give 6 slots.
            weatherServerEntries = new CharSequence[isFreeVersion ? namesList.size() - 1 : namesList.size()];
            weatherServerValues = new CharSequence[isFreeVersion ? valuesList.size() - 1 : valuesList.size()];

            // j is the write index and only advances for kept items, so the arrays stay packed.
            // Names are filtered by label and values by id in two separate loops, so the dropped
            // name and value must sit at the same position for pairs to stay aligned: names [A,
            // Weather Underground, B] with values [1, 4, 6] give entries [A, B] and values [1, 6].
            int j = 0;
            for (String value : namesList) {
                // do not use the names of the wunderground server
                if (isFreeVersion && value.equalsIgnoreCase("Weather Underground")) {
                    continue;
                }

                weatherServerEntries[j] = value;
                j++;
            }

            j = 0;
            for (String value : valuesList) {
                // do not use the values of the wunderground server
                if (isFreeVersion && value.equals("4")) {
                    continue;
                }

                weatherServerValues[j] = value;
                j++;
            }

            weatherServerPref.setEntries(weatherServerEntries);
            weatherServerPref.setEntryValues(weatherServerValues);
            weatherServerPref.setOnPreferenceChangeListener(this);
        }

        // select location
        selectLocationPref = findPreference("selectLocation");
        // Not null-checked, so the XML must define "selectLocation".
        selectLocationPref.setOnPreferenceClickListener(this);

        // backup locations
        Preference backupLocations = findPreference("backupLocations");
        if (backupLocations != null) {
            backupLocations.setOnPreferenceClickListener(this);
        }

        // restore locations
        Preference restoreLocations = findPreference("restoreLocations");
        if (restoreLocations != null) {
            restoreLocations.setOnPreferenceClickListener(this);
        }

        // take action after changing data refresh period
        PrefsStore prefs = PreferenceStore.getInstance();
        // Manual location selection is enabled only while use-my-location is off; with nothing
        // stored, the default true leaves it disabled.
        findPreference("selectLocation")
                .setEnabled(!prefs.getBoolean(getActivity(), "useMyLocation", true));

        // The XML must define "refreshPeriod", since the result is used without a null check.
        findPreference("refreshPeriod")
                .setOnPreferenceChangeListener(this);

        // remove the detailed location option where it is not supported
        PreferenceScreen screen = (PreferenceScreen) findPreference("weatherAndLocationSettings");
        // The detailed-location option is removed when AppFeatures reports it unsupported; any
        // exception is printed and ignored so the rest of the screen still loads.
        if (screen != null && detailedLocation != null) {
            try {
                if (!AppFeatures.getInstance().supportsDetailedLocation()) {
                    Preference p1 = findPreference("display_detailed_location");
                    screen.removePreference(p1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // adjust refresh period entries, hiding the value 15
        ListPreference lp = (ListPreference) findPreference("refreshPeriod");
        if (lp != null) {
            String[] entries = getResources().getStringArray(R.array.refreshPeriodNames);
            String[] values = getResources().getStringArray(R.array.refreshPeriodValues);

            List<String> entries_ = new ArrayList<>();
            List<String> values_ = new ArrayList<>();

            // Names and values are read at the same index, so the names array must be at least as
            // long as the values array. Values ["0", "15", "30"] with names [Off, 15 min, 30 min]
            // become ["0", "30"] and [Off, 30 min].
            for (int i = 0; i < values.length; i++) {
                if (!values[i].equals("15")) {
                    // do not add values with Id 15
                    entries_.add(entries[i]);
                    values_.add(values[i]);
                }
            }

            lp.setEntries(entries_.toArray(new String[entries_.size()]));
            lp.setEntryValues(values_.toArray(new String[values_.size()]));
        }

        // set the summaries
        if (weatherServerPref != null) {
            // The first summary comes from WeatherSettings.getServerName for the stored server,
            // defaulting to WeatherSettings.getDefaultServer(); later changes use the local
            // getServerName instead.
            if (getActivity() != null) {
                // set the server summary with the current server name
                weatherServerPref.setSummary(WeatherSettings.getServerName(getActivity(),
                        PreferenceStore.getInstance()
                                .getString(getActivity(), "weatherServer", WeatherSettings.getDefaultServer())));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dismisses a still-visible confirmation dialog so it does not stay on screen after the
     * fragment pauses, and clears the static reference.
     */
    @Override
    public void onPause() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;
        super.onPause();
    }

    /**
     * Only delegates to the superclass; the result of the location picker started with request
     * code 100 is not handled here.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both read and write storage must be granted. Context.checkSelfPermission exists only from
     * API 23, and both callers reach this only under an SDK >= M check.
     */
    private boolean hasStoragePermission(Context c) {
        return (c.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && c.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The request code tells onRequestPermissionsResult which action to resume: 1002 backup, 1003
     * restore.
     */
    private void requestStoragePermission(int requestCode) {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Without storage permission it requests it and returns, and a grant re-enters here through
     * code 1002. If a backup already exists, a yes/no overwrite dialog is shown whose buttons are
     * both handled by BackupClickListener; otherwise the backup is saved immediately and the
     * backup path is logged. Nothing happens if the activity reference has been cleared.
     */
    private void backupLocations(WeakReference<Activity> act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasStoragePermission(getActivity())) {
                requestStoragePermission(1002);
                return;
            }
        }

        final BackupClickListener listener = new BackupClickListener(this);

        if (act.get() != null) {
            // check if the file exists
            boolean fileExists = LocationBackup.backupExists(act.get());

            if (fileExists) {
                // display an "are you sure" dialog message box
                try {
                    AlertDialog.Builder dialogProgress = new AlertDialog.Builder(act.get());
                    dialogProgress.setTitle(getResources().getString(R.string.lbr_backup_locations))
                            .setMessage(getResources().getString(R.string.lbr_confirm_overwrite_locations))
                            .setPositiveButton(getResources().getString(R.string.ls_yes), listener)
                            .setNegativeButton(getResources().getString(R.string.ls_no), listener);

                    // Stored in the static field so onPause can dismiss it.
                    currentDialog = dialogProgress.create();
                    currentDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Saves without asking, since there is nothing to overwrite, then logs the message
                // with the backup path substituted into it.
                LocationBackup.saveBackup(getActivity(), BackupPaths.getInstance(getActivity()), true);

                AppLogger2.logAsync(getActivity(),
                        String.format(getResources().getString(R.string.lbr_locations_backed_up),
                                LocationBackup.getBackupPath(getActivity(), true)));
            }
        }
    }

    /**
     * Mirrors backupLocations with code 1003, except that a missing backup only logs a "no backup"
     * message and shows no dialog, and nothing is shown if the activity is gone or finishing.
     */
    private void restoreLocations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasStoragePermission(getActivity())) {
                requestStoragePermission(1003);
                return;
            }
        }

        boolean fileExists = LocationBackup.backupExists(getActivity());
        if (!fileExists) {
            AppLogger2.logAsync(getActivity(), getString(R.string.lbr_no_backup_found));
            return;
        }

        final RestoreClickListener listener = new RestoreClickListener(this);
        try {
            // display an "are you sure" dialog message box
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            AlertDialog.Builder dialogProgress = new AlertDialog.Builder(getActivity());
            dialogProgress.setTitle(getResources().getString(R.string.lbr_restore_locations))
                    .setMessage(getResources().getString(R.string.lbr_confirm_restore_locations))
                    .setPositiveButton(getResources().getString(R.string.ls_yes), listener)
                    .setNegativeButton(getResources().getString(R.string.ls_no), listener);

            currentDialog = dialogProgress.create();
            currentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true accepts the new value so the preference stores it; returning false rejects it
     * and leaves the old value. A null value or a missing activity or context is rejected.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (newValue == null) return false;
        if (getActivity() == null) return false;
        if (getActivity().getApplicationContext() == null) return false;

        // Using my location
        if (preference.getKey().equals("useMyLocation")) {
            boolean enabled = (boolean) newValue;
            if (enabled) {
                // Enabling with neither location permission granted requests both with code 1000
                // (on M and later) and rejects the change, so the box stays unchecked until
                // onRequestPermissionsResult checks it after a grant. Below M no request is made
                // and the change is simply rejected.
                if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    // if we don't have the required permissions, request them and get out
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                1000);
                    }
                    return false;
                }

                // Manual selection is disabled while my location is used; location updates are
                // switched on, then a location fix is requested.
                selectLocationPref.setEnabled(!enabled);

                LocationUpdater.getInstance(getActivity().getApplicationContext()).setLocationUpdates(enabled, "w&l prefs");
                detectLocation();

            } else {
                selectLocationPref.setEnabled(!enabled);
                LocationUpdater.getInstance(getActivity().getApplicationContext()).setLocationUpdates(enabled, "w&l prefs");
            }
            return true;
        }


        // detailed location
        if (preference.getKey().equals("display_detailed_location")) {
            // The detailed-location task runs on a new thread, and only when the stored
            // use-my-location flag is true, which is the default when nothing is stored.
            if (PreferenceStore.getInstance().getBoolean(getActivity(), "useMyLocation", true)) {
                new Thread(new DetailedLocationTask(this)).start();
            }
            return true;
        }

        // use hourly forecast data
        if (preference.getKey().equals("use_hourly_forecast")) {
            // restart
            AppRestarter.restart(getActivity(), "prefs");

            // The app restart is requested before the value is accepted here.
            return true;
        }

        // weather server
        if (preference.getKey().equals("weatherServer")) {
            // The summary is looked up in the filtered arrays through getServerName.
            weatherServerPref.setSummary(getServerName(getActivity(), (String) newValue));
            return true;
        }

        // refresh period
        if (preference.getKey().equals("refreshPeriod")) {
            // A period of "0" cancels the refresh alarm and any other number schedules it.
            // parseInt throws on non-numeric text, so every refresh period value must be an
            // integer string.
            if (Integer.parseInt((String) newValue) != 0) {
                RefreshAlarm.schedule(getActivity());
            } else {
                RefreshAlarm.cancel(getActivity());
            }
            return true;
        }

        // Keys not handled above are rejected.
        return false;
    }

    /**
     * A new detector is created on each call, and its result goes to a LocationDetectedCallback
     * that holds this fragment.
     */
    private void detectLocation() {
        LocationDetector locationDetector = new LocationDetector();
        locationDetector.detect(getActivity(), new LocationDetectedCallback(this));
    }

    /**
     * Linear search over the parallel filtered arrays. If the arrays have not been filled or the
     * id is not found, it falls back to the first name of the unfiltered resource array; for
     * example "4" in the free version yields that first name.
     */
    private static String getServerName(Context context, String value) {
        if (weatherServerValues != null) {
            for (int i = 0; i < weatherServerValues.length; i++) {
                if (weatherServerValues[i].equals(value)) {
                    return weatherServerEntries[i].toString();
                }
            }
        }
        return context.getResources().getStringArray(R.array.weatherServerNames)[0];
    }

    /**
     * The request code picks the flow: 1000 location, 1002 backup, 1003 restore. Permissions count
     * as granted only if every result is granted; an empty result array, which Android returns
     * when the request is cancelled, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionsGranted;

        switch (requestCode) {

            case 1000:
                if (grantResults.length > 0) {
                    permissionsGranted = true;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            permissionsGranted = false;
                        }
                    }

                    if (permissionsGranted) {
                        // permission granted, use data from current location
                        Analytics.getInstance(getActivity()).logEvent(getActivity(), "ce_gp_location_yes");

                        // setChecked changes the box directly, without calling onPreferenceChange,
                        // so the permission check there is not repeated.
                        useMyLocationPref.setChecked(true);
                        selectLocationPref.setEnabled(false);
                        LocationUpdater.getInstance(getActivity())
                                .setLocationUpdates(true, "PreferencesActivity");

                        detectLocation();

                    } else {
                        Analytics.getInstance(getActivity()).logEvent(getActivity(), "ce_gp_location_no");

                        // permission denied
                        useMyLocationPref.setChecked(false);
                        selectLocationPref.setEnabled(true);
                        
                        // After a denial, updates follow the stored flag, which onPreferenceChange
                        // left unchanged by rejecting the toggle.
                        LocationUpdater.getInstance(getActivity()).setLocationUpdates(
                                PreferenceStore.getInstance()
                                        .getBoolean(getActivity(), "useMyLocation", false),
                                "PreferencesActivity");
                    }
                } else {
                    // permission denied
                    useMyLocationPref.setChecked(false);
                    selectLocationPref.setEnabled(true);

                    LocationUpdater.getInstance(getActivity()).setLocationUpdates(
                            PreferenceStore.getInstance()
                                    .getBoolean(getActivity(), "useMyLocation", false),
                            "PreferencesActivity");
                }
                break;

            case 1002:
                if (grantResults.length > 0) {
                    permissionsGranted = true;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            permissionsGranted = false;
                        }
                    }

                    if (permissionsGranted) {
                        // permission granted, show the backup dialog
                        Analytics.getInstance(getActivity()).logEvent(getActivity(), "ce_gp_storage_yes");

                        // Now that storage access is granted, the backup flow restarts from the
                        // top with a fresh weak reference.
                        backupLocations(new WeakReference<>(getActivity()));

                    } else {
                        Analytics.getInstance(getActivity()).logEvent(getActivity(), "ce_gp_storage_no");
                    }
                }
                break;

            case 1003:
                if (grantResults.length > 0) {
                    permissionsGranted = true;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            permissionsGranted = false;
                        }
                    }

                    if (permissionsGranted) {
                        // permission granted, show the restore dialog
                        Analytics.getInstance(getActivity()).logEvent(getActivity(), "ce_gp_storage_yes");

                        // Restarts the restore flow, which now passes its permission check.
                        restoreLocations();

                    } else {
                        Analytics.getInstance(getActivity()).logEvent(getActivity(), "ce_gp_storage_no");
                    }
                }
                break;
        }
    }

    /**
     * Always returns false, so the default click handling of the preference still runs; the
     * use-my-location toggle is handled in onPreferenceChange, not here.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        // select location
        if (preference.getKey().equals("selectLocation")) {
            try {
                // Opens the location picker with request code 100 and extra "p_add_to_ml" set to
                // "0"; any exception while starting it is printed and ignored.
                Intent intent = new Intent(getActivity(), AddLocationActivity.class);
                intent.putExtra("p_add_to_ml", "0");

                startActivityForResult(intent, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (preference.getKey().equals("backupLocations")) {
            backupLocations(new WeakReference<>(getActivity()));
        } else if (preference.getKey().equals("restoreLocations")) {
            restoreLocations();
        }

        return false;
    }
}

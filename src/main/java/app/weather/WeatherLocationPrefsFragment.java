/*
 * Runs the weather location settings screen: following the device's position or a manually picked
 * location, the weather server, the refresh period, and backup and restore of saved locations.
 * onPreferenceChange and onPreferenceClick either act at once or start a permission request, a
 * location picker or a confirmation dialog. The result handlers are registered in onCreate, and
 * the static on...Result and on...Confirmed methods take the fragment as an argument and call its
 * private helpers, such as enableUseMyLocation, backupLocations and restoreLocations. The
 * backupPending and restorePending flags keep the user's chosen action across a storage permission
 * request. The static currentDialog lets onPause dismiss whichever confirmation dialog is open.
 */
package app.weather;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.work.WorkManager;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.preferences.PreferencesFragmentBase;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;
import com.zalrotra.weatherinterface.AddLocationActivity;
import com.zalrotra.weatherinterface.WeatherForecastActivity;
import com.zalrotra.weatherinterface.autocomplete.AddLocationAutocompleteActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Locations preferences fragment
 */
public class WeatherLocationPrefsFragment extends PreferencesFragmentBase
        implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    public static final int NO_RESULT_CODE = 0;
    /**
     * Empty completion callback, passed to WidgetUpdater2.requestData after a restore so that the
     * request's outcome is ignored.
     */
    private static final LocationCallback noOpListener = new LocationCallback() {
        @Override
        public void onRequestComplete(Context context, int appWidgetId, boolean success) {
        }
    };
    /**
     * Static, so it is shared by every instance of this fragment. backupLocations and
     * restoreLocations assign it, and onPause dismisses and clears it. The background-location
     * explanation dialog is built separately and is never stored here.
     */
    private static AlertDialog currentDialog;
    /**
     * Parallel arrays copied from the weatherServerNames and weatherServerValues resources in
     * onCreate. They are static and stay null until an onCreate finds the weatherServer
     * preference. onPreferenceChange looks up a server name by the index of its matching value, so
     * both arrays must have the same order and length.
     */
    private static CharSequence[] serverNames;
    private static CharSequence[] serverValues;

    private CheckBoxPreference useMyLocationPref;
    private Preference selectLocationPref;
    private ListPreference serverPref;

    /**
     * Each launcher is assigned in onCreate and used later by the permission, picker and dialog
     * paths. Launching one before onCreate has run would dereference null.
     */
    private ActivityResultLauncher<String[]> foregroundLocationLauncher;
    private ActivityResultLauncher<String[]> backgroundLocationLauncher;
    private ActivityResultLauncher<String[]> storagePermissionLauncher;
    private ActivityResultLauncher<Intent> locationPickerLauncher;

    /**
     * Set to true just before storage permissions are requested on behalf of a backup or a
     * restore. onStoragePermissionResult clears each flag before acting, so a later result does
     * not repeat the action.
     */
    boolean backupPending = false;
    boolean restorePending = false;

    /**
     * Result handlers passed to registerForActivityResult in onCreate. Each is built with this
     * fragment and an integer tag.
     */
    PrefsResultCallback foregroundPermissionCallback = new PrefsResultCallback(this, 0);
    DispatchTask backgroundPermissionCallback = new DispatchTask(this, 3);
    StoragePermissionListener storagePermissionCallback = new StoragePermissionListener(this, 3);
    private final PrefsResultCallback locationPickerCallback = new PrefsResultCallback(this, 1);

    /**
     * Acts only on RESULT_OK with a "result_code" extra of 150; any other code, or missing data,
     * leaves the settings unchanged. Even then, the checkbox is switched on only when fine, coarse
     * and background location are all granted at that moment. A successful pick without those
     * grants changes nothing here.
     */
    public static void onLocationPickerResult(WeatherLocationPrefsFragment fragmentInstance, ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null && data.getIntExtra("result_code", -1) == 150) {
                if (fragmentInstance.getActivity() != null) {
                    if (ContextCompat.checkSelfPermission(fragmentInstance.getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(fragmentInstance.getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(fragmentInstance.getActivity().getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        fragmentInstance.enableUseMyLocation();
                }
            }
        }
    }

    /**
     * Dismisses the explanation dialog first, then asks the system for background location alone.
     * Fine and coarse location have already been granted by the time this dialog is shown.
     */
    public static void onBackgroundPermissionConfirmed(WeatherLocationPrefsFragment fragmentInstance, DialogInterface dialog) {
        dialog.dismiss();
        fragmentInstance.backgroundLocationLauncher.launch(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION});
    }

    /**
     * Treats the request as granted if any one entry is true. For example, coarse granted and fine
     * denied still calls enableUseMyLocation. An empty map, such as from a cancelled request,
     * leaves granted false and does nothing.
     */
    public static void onForegroundLocationResult(WeatherLocationPrefsFragment fragmentInstance, Map<String, Boolean> isGranted) {
        boolean granted = false;
        for (Map.Entry<String, Boolean> entry : isGranted.entrySet()) {
            if (entry.getValue()) {
                granted = true;
                break;
            }
        }

        if (granted) {
            fragmentInstance.enableUseMyLocation();
        }
    }

    /**
     * Checks read and write separately because restore needs only read and backup needs only
     * write. Keys other than the two storage permissions are ignored. Restore is handled before
     * backup. If both flags are pending, both are resolved by this one result, and each logs its
     * own analytics event.
     */
    public static void onStoragePermissionResult(WeatherLocationPrefsFragment fragmentInstance, Map<String, Boolean> isGranted) {
        boolean readGranted = false;
        boolean writeGranted = false;

        for (Map.Entry<String, Boolean> entry : isGranted.entrySet()) {
            if (entry.getValue()) {
                switch (entry.getKey()) {
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        readGranted = true;
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        writeGranted = true;
                        break;
                }
            }
        }

        if (fragmentInstance.restorePending) {
            fragmentInstance.restorePending = false;
            if (readGranted) {
                Analytics.getInstance(fragmentInstance.getActivity()).logEvent(fragmentInstance.getActivity(), 1, "ca_permissions", "permission_storage_yes");
                fragmentInstance.restoreLocations();
            } else {
                Analytics.getInstance(fragmentInstance.getActivity()).logEvent(fragmentInstance.getActivity(), 1, "ca_permissions", "permission_storage_no");
            }
        }
        if (fragmentInstance.backupPending) {
            fragmentInstance.backupPending = false;
            if (writeGranted) {
                Analytics.getInstance(fragmentInstance.getActivity()).logEvent(fragmentInstance.getActivity(), 1, "ca_permissions", "permission_storage_yes");
                fragmentInstance.backupLocations(new WeakReference<>(fragmentInstance.getActivity()));
            } else {
                Analytics.getInstance(fragmentInstance.getActivity()).logEvent(fragmentInstance.getActivity(), 1, "ca_permissions", "permission_storage_no");
            }
        }
    }

    /**
     * Only the positive button restores; any other button value returns without changes. The first
     * getInstance call runs before the static loadedLocations field is replaced with the locations
     * loaded with the true flag, the same flag backupLocations uses when writing the backup. The
     * widget refresh request goes out before the restored list is saved back with the false flag.
     */
    public static void onRestoreConfirmed(WeatherLocationPrefsFragment fragmentInstance, int which) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
            LocationSettings.getInstance(fragmentInstance.getActivity());
            LocationSettings.loadedLocations = WeatherRepository.loadLocations(fragmentInstance.getActivity(), true);

            if (ApplicationUtilities.shouldRefreshWidgets(fragmentInstance.getActivity(), true)) {
                WidgetUpdater2.requestData(fragmentInstance.getActivity(), noOpListener, 0, "setUseMyLocation", false);
            }

            // save restored items to the app
            WeatherRepository.saveLocations(fragmentInstance.getActivity(), LocationSettings.getInstance(fragmentInstance.getActivity()), false);

            AppLogger2.showToast(fragmentInstance.getActivity(), fragmentInstance.getResources().getString(R.string.lbr_locations_restored));
        }
    }

    /**
     * Used for the foreground location request. Any single granted entry counts as success. On
     * Android Q and later, success moves on to requestBackgroundLocation and logs nothing here. On
     * older versions, success logs a yes event and enables the feature at once.
     */
    public static void onLocationPermissionsResult(WeatherLocationPrefsFragment fragmentInstance, Map<String, Boolean> isGranted) {
        boolean granted = false;
        for (Map.Entry<String, Boolean> entry : isGranted.entrySet()) {
            if (entry.getValue()) {
                granted = true;
                break;
            }
        }

        if (granted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                fragmentInstance.requestBackgroundLocation();
            } else {
                Analytics.getInstance(fragmentInstance.getActivity()).logEvent(fragmentInstance.getActivity(), 1, "ca_permissions", "permission_location_yes");
                fragmentInstance.enableUseMyLocation();
            }
        } else {
            // On denial the checkbox is unchecked and manual selection is re-enabled.
            // LocationPrefs then receives whatever "useMyLocation" value the PreferenceStore
            // currently holds, defaulting to false.
            Analytics.getInstance(fragmentInstance.getActivity()).logEvent(fragmentInstance.getActivity(), 1, "ca_permissions", "permission_location_no");
            fragmentInstance.useMyLocationPref.setChecked(false);
            fragmentInstance.selectLocationPref.setEnabled(true);
            LocationPrefs.getInstance(fragmentInstance.getActivity()).setBoolean("PreferencesActivity", PreferenceStore.getInstance().getBoolean(fragmentInstance.getActivity(),"useMyLocation", false));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preferences must be inflated before the findPreference calls below; otherwise each
        // returns null and its setup block is skipped.
        addPreferencesFromResource(R.xml.preferences_weatherlocation);

        // The four launchers are registered here, during onCreate, because AndroidX requires
        // registerForActivityResult to be called before the fragment is started.
        foregroundLocationLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                foregroundPermissionCallback
        );
        backgroundLocationLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                backgroundPermissionCallback
        );
        storagePermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                storagePermissionCallback
        );
        locationPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                locationPickerCallback
        );

        setToolbarTitle(getResources().getString(R.string.weather_settings));
        showUpNavigationIcon();

        useMyLocationPref = (CheckBoxPreference) findPreference("useMyLocation");
        if (useMyLocationPref != null) {
            useMyLocationPref.setOnPreferenceClickListener(this);
            useMyLocationPref.setOnPreferenceChangeListener(this);

            // Re-checks a stored "on" value against the current grants, because the user may have
            // revoked permissions in system settings since they were saved. On Q and later,
            // background location is also required; on older versions only fine and coarse are
            // checked. Any missing grant turns the checkbox and the stored value off.
            if (getActivity() != null && PreferenceStore.getInstance().getBoolean(getActivity(),"useMyLocation", false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        useMyLocationPref.setChecked(false);
                        PreferenceStore.getInstance().putBoolean(getActivity(), "useMyLocation", false);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        useMyLocationPref.setChecked(false);
                        PreferenceStore.getInstance().putBoolean(getActivity(), "useMyLocation", false);
                    }
                }
            }
        }

        CheckBoxPreference displayDetailedLocation = (CheckBoxPreference) findPreference("display_detailed_location");
        if (displayDetailedLocation != null) {
            displayDetailedLocation.setOnPreferenceChangeListener(this);
        }

        CheckBoxPreference useHourlyForecast = (CheckBoxPreference) findPreference("use_hourly_forecast");
        if (useHourlyForecast != null) {
            useHourlyForecast.setOnPreferenceChangeListener(this);
        }

        // A stored server value of "5" is rewritten to "7" before the list preference reads it, so
        // the preference never shows "5" as its current value.
        if (PreferenceStore.getInstance().getString(getActivity(), "weatherServer", "").equals("5")) {
            PreferenceStore.getInstance().putString(getActivity(), "weatherServer", "7");
        }
        serverPref = (ListPreference) findPreference("weatherServer");
        if (serverPref != null) {
            serverPref.setOnPreferenceChangeListener(this);
        }
        if (serverPref != null) {
            // Copies both resource arrays into the static serverNames and serverValues. They
            // replace any arrays left by an earlier instance.
            ArrayList<String> weatherServerNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.weatherServerNames)));
            ArrayList<String> weatherServerValues = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.weatherServerValues)));
            serverNames = new CharSequence[weatherServerNames.size()];
            serverValues = new CharSequence[weatherServerValues.size()];

            int i = 0;
            for (String serverName : weatherServerNames) {
                serverNames[i] = serverName;
                i++;
            }

            i = 0;
            for (String serverValue : weatherServerValues) {
                serverValues[i] = serverValue;
                i++;
            }
            serverPref.setEntries(serverNames);
            serverPref.setEntryValues(serverValues);
            serverPref.setOnPreferenceChangeListener(this);
        }

        selectLocationPref = findPreference("selectLocation");
        if (selectLocationPref != null) {
            selectLocationPref.setOnPreferenceClickListener(this);
            // The picker is disabled whenever device location is in use. If no value is stored,
            // the default of true disables it.
            boolean useMyLocation = PreferenceStore.getInstance().getBoolean(getActivity(), "useMyLocation", true);
            selectLocationPref.setEnabled(!useMyLocation);
        }

        Preference backupLocations = findPreference("backupLocations");
        if (backupLocations != null) {
            backupLocations.setOnPreferenceClickListener(this);
        }

        Preference restoreLocations = findPreference("restoreLocations");
        if (restoreLocations != null) {
            restoreLocations.setOnPreferenceClickListener(this);
        }

        // disable certain server features
        PreferenceScreen p = findPreference("weatherAndLocationSettings");
        if (p != null) {
            // Removes two preferences when remote configuration switches their features off. Any
            // exception during removal is printed, and the rest of onCreate still runs.
            try {
                if ((displayDetailedLocation != null) && (!RemoteConfigManager.getInstance().isAppUseDetailedLocation())) {
                    p.removePreference(findPreference("display_detailed_location"));
                }
                if (!RemoteConfigManager.getInstance().isEnableNwsServer()) {
                    p.removePreference(findPreference("use_nws_for_usa_locations"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Drops the entry whose value is "15" from the refresh period choices and keeps the rest
        // in their order. Names are read at the same index as values, so refreshPeriodNames must
        // be at least as long as refreshPeriodValues. For example, values {"0","15","30"} with
        // names {A,B,C} become values {"0","30"} and names {A,C}.
        ListPreference refreshPeriodPref = (ListPreference) findPreference("refreshPeriod");
        if (refreshPeriodPref != null) {
            refreshPeriodPref.setOnPreferenceChangeListener(this);

            String[] periodNames = getResources().getStringArray(R.array.refreshPeriodNames);
            String[] periodValues = getResources().getStringArray(R.array.refreshPeriodValues);

            List<CharSequence> filteredNames = new ArrayList<>();
            List<CharSequence> filteredValues = new ArrayList<>();

            for (int i = 0; i < periodValues.length; i++) {
                if (!periodValues[i].equals("15")) {
                    filteredNames.add(periodNames[i]);
                    filteredValues.add(periodValues[i]);
                }
            }

            refreshPeriodPref.setEntries(filteredNames.toArray(new String[0]));
            refreshPeriodPref.setEntryValues(filteredValues.toArray(new String[0]));
        }

        // The stored server defaults to "7" here. The summary is the name at the index of the
        // matching value. For example, if "7" sits at index 2 of weatherServerValues, the summary
        // is weatherServerNames[2]. An unknown value falls back to the first name.
        if (serverPref != null && getActivity() != null) {
            Context context = getActivity();
            String currentServer = PreferenceStore.getInstance().getString(getActivity(), "weatherServer", "7");
            // summary is the name matching the stored server value, or the first name
            String summary = null;
            for (int i = 0; i < context.getResources().getStringArray(R.array.weatherServerValues).length; i++) {
                if (context.getResources().getStringArray(R.array.weatherServerValues)[i].equals(currentServer)) {
                    summary = context.getResources().getStringArray(R.array.weatherServerNames)[i];
                    break;
                }
            }
            if (summary == null) {
                summary = context.getResources().getStringArray(R.array.weatherServerNames)[0];
            }
            serverPref.setSummary(summary);
        }
    }

    @Override
    public void onPause() {
        // Dismisses a dialog still on screen so that it is not left attached to a window that is
        // going away. The field is cleared in every case, so a later call never touches a stale
        // dialog.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the change, so the preference keeps its old value. This happens
        // for a null value or when there is no live activity to work with.
        if (newValue == null) {
            return false;
        }

        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }

        switch (preference.getKey()) {
            case "refreshPeriod":
                // Values must be integer strings, because parseInt throws on anything else. Zero
                // cancels the unique "weather_updates" work. Any other number is passed to
                // WeatherUpdateScheduler as the period.
                String refreshPeriodSettings = (String) newValue;
                if (Integer.parseInt(refreshPeriodSettings) != 0) {
                    WeatherUpdateScheduler.schedule(Integer.parseInt(refreshPeriodSettings), getActivity());
                } else {
                    AppLogger2.logAsync(getActivity(), "[wpd] [wuw] stopping weather updates");
                    WorkManager.getInstance(getActivity()).cancelUniqueWork("weather_updates");
                }
                return true;
            case "weatherServer": {
                // Looks up the selected value in the static arrays to build the summary. If the
                // arrays were never filled, or the value is not found, the first resource name is
                // used instead.
                String selectedServer = (String) newValue;
                String summary = null;
                if (serverValues != null) {
                    for (int i = 0; i < serverValues.length; i++) {
                        if (serverValues[i].equals(selectedServer)) {
                            summary = serverNames[i].toString();
                            break;
                        }
                    }
                }
                if (summary == null) {
                    summary = getActivity().getResources().getStringArray(R.array.weatherServerNames)[0];
                }
                serverPref.setSummary(summary);
                return true;
            }
            case "display_detailed_location":
                // The location is refreshed only while device location is in use, and the stored
                // value defaults to true. The change is accepted either way.
                boolean useLocation = PreferenceStore.getInstance().getBoolean(getActivity(),"useMyLocation", true);
                if (useLocation) {
                    updateLocationAndBroadcast();
                }
                return true;
            case "use_hourly_forecast":
                WidgetUpdater2.updateAllWidgets(getActivity(), "prefs");
                return true;
            case "useMyLocation":
                Boolean newStatus = (Boolean) newValue;

                // Turning the feature on without fine or coarse location starts the foreground
                // request and returns false, so the checkbox stays unchecked. enableUseMyLocation
                // later sets it checked directly. On Q and later, a missing background grant is
                // handled the same way through requestBackgroundLocation. On older versions with
                // grants in place, enableUseMyLocation runs here and the steps below run as well.
                if (newStatus) {
                    if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        foregroundLocationLauncher.launch(new String[]{
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION
                        });
                        return false;
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                requestBackgroundLocation();
                                return false;
                            }
                        } else {
                            enableUseMyLocation();
                        }
                    }
                }

                // Reached when turning the feature off, or when turning it on with every needed
                // grant in place. This starts or stops location updates to match the new value and
                // stores that value in LocationPrefs under the "w&l prefs" key.
                selectLocationPref.setEnabled(!newStatus);
                if (newStatus) {
                    LocationUpdateManager.startLocationUpdates(getActivity().getApplicationContext());
                } else {
                    LocationUpdateManager.stopLocationUpdates(getActivity().getApplicationContext());
                }
                LocationPrefs.getInstance(getActivity().getApplicationContext()).setBoolean("w&l prefs", newStatus);
                if (newStatus) {
                    updateLocationAndBroadcast();
                }
                return true;
            // Keys not handled above fall through to return false, so changes to them are
            // rejected.
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Always returns false, so the preference library continues its own click handling after
        // these actions.
        switch (preference.getKey()) {
            case "backupLocations":
                backupLocations(new WeakReference<>(getActivity()));
                break;
            case "restoreLocations":
                restoreLocations();
                break;
            case "selectLocation":
                try {
                    // Remote configuration chooses the autocomplete search or the plain
                    // add-location screen. Both receive the same extras, and both results return
                    // through locationPickerLauncher to onLocationPickerResult, which looks for
                    // result code 150. Any exception, including one from remote configuration, is
                    // printed and the click is ignored.
                    if (RemoteConfigManager.getInstance().isUseLocationAutocomplete()) {
                        // open search
                        Intent i = new Intent(getActivity(), AddLocationAutocompleteActivity.class);
                        i.putExtra("p_add_to_ml", "0");
                        i.putExtra("result_code", 100);
                        locationPickerLauncher.launch(i);
                    } else {
                        // open search
                        Intent i = new Intent(getActivity(), AddLocationActivity.class);
                        i.putExtra("p_add_to_ml", "0");
                        i.putExtra("result_code", 100);
                        locationPickerLauncher.launch(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }

    /**
     * On Android R and later, an explanation dialog is shown first, using the system's label for
     * the background location option. Its OK listener is given this fragment. On Q, background
     * location is requested directly. Below Q, nothing happens, since there is no separate
     * background permission to ask for.
     */
    private void requestBackgroundLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            PackageManager manager = getActivity().getPackageManager();
            CharSequence label = manager.getBackgroundPermissionOptionLabel();

            new android.app.AlertDialog.Builder(getActivity())
                    .setMessage(String.format(getResources().getString(R.string.enable_background_location_msg), label))
                    .setPositiveButton(
                            android.R.string.ok,
                            new BackgroundPermissionDialogListener(this)
                    )
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .create()
                    .show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backgroundLocationLauncher.launch(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION});
        }
    }

    /**
     * Both steps run asynchronously. getActivity is checked in each callback, because the
     * fragment may be detached by the time they run.
     */
    private void updateLocationAndBroadcast() {
        // reverseGeocode receives the found location and the number 5. The broadcast uses
        // setClass, so it is sent explicitly to WeatherForecastActivity rather than to every
        // receiver of the action.
        LocationFinder lf = new LocationFinder();
        lf.requestLocation(getActivity(), new LocationCallback() {
            @Override
            public void onLocation(Location location) {
                if (getActivity() == null) {
                    return;
                }
                LocationPrefs.getInstance(getActivity()).reverseGeocode(getActivity(), 5, location, new LocationCallback() {
                    @Override
                    public void onAddresses(List<Address> addresses, boolean isDefaultLocation) {
                        if (getActivity() != null) {
                            Intent i = new Intent("com.zalrotra.3df.LOCATION_UPDATED");
                            i.setClass(getActivity().getApplicationContext(), WeatherForecastActivity.class);
                            getActivity().getApplicationContext().sendBroadcast(i);
                        }
                    }
                });
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestStoragePermissions() {
        // Read and write are requested together, and their results go to the handler registered
        // for storagePermissionLauncher. Callers set backupPending or restorePending before
        // calling this, so the result can be matched to the action that asked for it.
        storagePermissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Receives the activity through a WeakReference and checks it before each use, so a finished
     * or collected activity ends the backup quietly. On Android M and later, both storage
     * permissions are required. If either is missing, the backup is marked pending and resumes
     * from onStoragePermissionResult.
     */
    private void backupLocations(WeakReference<Activity> activityRef) {
        if (activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context mContext = activityRef.get();
            boolean hasStoragePermission = ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (SystemPermissionUtils.checkWriteStoragePermission(mContext) == PackageManager.PERMISSION_GRANTED));
            if (!hasStoragePermission) {
                backupPending = true;
                requestStoragePermissions();
                return;
            }
        }

        // The listener is created before the second null check. The reference could be cleared
        // between the earlier check and the steps below.
        DialogInterface.OnClickListener backupDialogClickListener = new BackupDialogListener(this, activityRef, 0);

        if (activityRef.get() == null) {
            return;
        }

        // With no backup yet, the current locations are saved straight to the backup location, and
        // a toast names that directory. Asking for confirmation only makes sense when there is an
        // existing backup to overwrite.
        if (!WeatherRepository.hasSavedLocations(activityRef.get())) {
            WeatherRepository.saveLocations(activityRef.get(), LocationSettings.getInstance(activityRef.get()), true);
            AppLogger2.showToast(activityRef.get(), String.format(getResources().getString(R.string.lbr_locations_backed_up), WeatherRepository.getLocationsDir(activityRef.get(), true)));
            return;
        }

        try {
            // Asks before overwriting the existing backup. The dialog is kept in currentDialog so
            // that onPause can dismiss it. Any exception while building or showing it is printed,
            // and no backup is made.
            AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
            builder.setTitle(getResources().getString(R.string.lbr_backup_locations))
                    .setMessage(getResources().getString(R.string.lbr_confirm_overwrite_locations))
                    .setPositiveButton(getResources().getString(R.string.ls_yes), backupDialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.ls_no), backupDialogClickListener);
            currentDialog = builder.create();
            currentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same permission gate as backupLocations. The difference is that it sets
     * restorePending, so onStoragePermissionResult resumes a restore rather than a backup.
     */
    private void restoreLocations() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context mContext = getActivity();
            boolean hasStoragePermission = ((ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (SystemPermissionUtils.checkWriteStoragePermission(mContext) == PackageManager.PERMISSION_GRANTED));
            if (!hasStoragePermission) {
                restorePending = true;
                requestStoragePermissions();
                return;
            }
        }

        // check if locations backup exists
        if (!WeatherRepository.hasSavedLocations(getActivity())) {
            AppLogger2.showToast(getActivity(), getString(R.string.lbr_no_backup_found));
            return;
        }

        // restore existing backup
        DialogInterface.OnClickListener restoreDialogClickListener = new RestoreDialogListener(this, 0);
        try {
            // The activity is checked again because the file check above takes time, and the
            // dialog needs a live activity to attach to.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.lbr_restore_locations))
                    .setMessage(getResources().getString(R.string.lbr_confirm_restore_locations))
                    .setPositiveButton(getResources().getString(R.string.ls_yes), restoreDialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.ls_no), restoreDialogClickListener);
            currentDialog = builder.create();
            currentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assumes both useMyLocationPref and selectLocationPref were found in onCreate; either one
     * being null would throw here. This sets the checkbox directly, without going through
     * onPreferenceChange. It disables manual selection, stores true in LocationPrefs under
     * "PreferencesActivity", and then refreshes the location and broadcasts it.
     */
    private void enableUseMyLocation() {
        useMyLocationPref.setChecked(true);
        selectLocationPref.setEnabled(false);
        LocationPrefs.getInstance(getActivity()).setBoolean("PreferencesActivity", true);
        updateLocationAndBroadcast();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

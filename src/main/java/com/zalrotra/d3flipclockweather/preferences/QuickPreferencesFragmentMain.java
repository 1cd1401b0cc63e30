/*
 * Quick settings screen for measurement units and the location source, bound to the app's named
 * shared-preferences file. Unit lists show the stored unit's name as their summary and update it
 * on each change. Use-my-location has no change listener: onCreate records its starting value and
 * onPause compares it with the checkbox, calling LocationUpdater only when they differ, so several
 * toggles lead to at most one call. Clicking the checkbox only enables or disables manual location
 * selection.
 */
package com.zalrotra.d3flipclockweather.preferences;

import android.content.Intent;
import android.os.Bundle;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.weatherinterface.AddLocationActivity;

import util.AppRestarter;
import app.weather.PreferenceStore;
import util.UnitsHelper;
import util.LocationUpdater;

public class QuickPreferencesFragmentMain extends PreferencesFragmentBase
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private CheckBoxPreference useMyLocationPref;
    private ListPreference windSpeedPref;
    private ListPreference temperaturePref;
    private ListPreference pressurePref;
    private ListPreference visibilityPref;
    private Preference selectLocationPref;
    /**
     * Value of use-my-location when the screen was created, compared against the checkbox in
     * onPause.
     */
    private boolean initialUseMyLocation = false;

    // actions to take when preferences are created.
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppRestarter.init(getActivity());

        // use the app's shared preferences file
        getPreferenceManager().setSharedPreferencesName("com.zalrotra.d3flipclockweather");
        addPreferencesFromResource(R.xml.quick_preferences);
        setToolbarTitle(getResources().getString(R.string.settings_category));
        showUpNavigationIcon();

        // The XML must define "selectLocation", "displayDateInfo" and "useMyLocation", since these
        // are used without null checks.
        selectLocationPref = findPreference("selectLocation");
        selectLocationPref.setOnPreferenceClickListener(this);

        CheckBoxPreference p = (CheckBoxPreference) findPreference("displayDateInfo");
        // onPreferenceClick has no branch for this key, so clicking it just falls through to the
        // default handling.
        p.setOnPreferenceClickListener(this);

        useMyLocationPref = (CheckBoxPreference) findPreference("useMyLocation");
        useMyLocationPref.setOnPreferenceClickListener(this);

        windSpeedPref = (ListPreference) findPreference("windSpeedUnit");
        if (windSpeedPref != null) {
            windSpeedPref.setOnPreferenceChangeListener(this);
        }

        temperaturePref = (ListPreference) findPreference("temperatureUnit");
        if (temperaturePref != null) {
            temperaturePref.setOnPreferenceChangeListener(this);
        }

        pressurePref = (ListPreference) findPreference("pressureUnit");
        if (pressurePref != null) {
            pressurePref.setOnPreferenceChangeListener(this);
        }

        visibilityPref = (ListPreference) findPreference("visibilityUnit");
        if (visibilityPref != null) {
            visibilityPref.setOnPreferenceChangeListener(this);
        }

        // do we use my location?
        initialUseMyLocation = PreferenceStore.getInstance()
                .getBoolean(getActivity(), "useMyLocation", true);

        // set the summaries
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Unit summaries use the defaults mph, f, mbar and mi when nothing is stored.
            if (windSpeedPref != null) {
                windSpeedPref.setSummary(UnitsHelper.getWindSpeedUnitName(getActivity(),
                        PreferenceStore.getInstance().getString(getActivity(), "windSpeedUnit", "mph")));
            }

            if (temperaturePref != null) {
                temperaturePref.setSummary(UnitsHelper.getTemperatureUnitName(getActivity(),
                        PreferenceStore.getInstance().getString(getActivity(), "temperatureUnit", "f")));
            }

            if (pressurePref != null) {
                pressurePref.setSummary(UnitsHelper.getPressureUnitName(getActivity(),
                        PreferenceStore.getInstance().getString(getActivity(), "pressureUnit", "mbar")));
            }

            if (visibilityPref != null) {
                visibilityPref.setSummary(UnitsHelper.getVisibilityUnitName(getActivity(),
                        PreferenceStore.getInstance().getString(getActivity(), "visibilityUnit", "mi")));
            }
        }

        // Matches manual location selection to the checkbox's starting state.
        updateSelectLocationState();
    }

    @Override
    public void onPause() {
        try {
            // LocationUpdater is called only when the checkbox ended in a different state than at
            // creation; any exception is printed so the pause still completes.
            if (initialUseMyLocation != useMyLocationPref.isChecked()) {
                LocationUpdater.getInstance(getActivity())
                        .setLocationUpdates(useMyLocationPref.isChecked(), "QuickPreferencesActivity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Accepts the new unit after updating its summary; changes while the activity is missing or
     * finishing, and keys not listed, are rejected.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (getActivity() == null || getActivity().isFinishing()) return false;

        if (preference.getKey().equals("windSpeedUnit")) {
            windSpeedPref.setSummary(UnitsHelper.getWindSpeedUnitName(getActivity(), (String) newValue));
            return true;
        }

        if (preference.getKey().equals("temperatureUnit")) {
            temperaturePref.setSummary(UnitsHelper.getTemperatureUnitName(getActivity(), (String) newValue));
            return true;
        }

        if (preference.getKey().equals("visibilityUnit")) {
            visibilityPref.setSummary(UnitsHelper.getVisibilityUnitName(getActivity(), (String) newValue));
            return true;
        }

        if (preference.getKey().equals("pressureUnit")) {
            pressurePref.setSummary(UnitsHelper.getPressureUnitName(getActivity(), (String) newValue));
            return true;
        }

        return false;
    }

    /**
     * On a click, the checkbox has already toggled before the click listener runs, so this reads
     * the new state.
     */
    private void updateSelectLocationState() {
        try {
            selectLocationPref.setEnabled(!useMyLocationPref.isChecked());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false so the checkbox's own toggle handling is kept.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            if (preference.getKey().equals("useMyLocation")) {
                updateSelectLocationState();
            } else if (preference.getKey().equals("selectLocation")) {
                try {
                    Intent intent = new Intent(getActivity(), AddLocationActivity.class);
                    intent.putExtra("p_add_to_ml", "0");

                    startActivityForResult(intent, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}

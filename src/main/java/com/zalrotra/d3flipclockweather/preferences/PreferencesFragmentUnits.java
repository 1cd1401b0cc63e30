/*
 * Shows the unit choices for wind speed, temperature, pressure, precipitation and visibility, each
 * as a list whose summary is a readable unit name from UnitsHelper. onCreate caches each list,
 * registers this fragment as its change listener and sets the first summaries from the
 * "com.zalrotra.d3flipclockweather" store. Each unit has its own default when no value is stored.
 * onPreferenceChange then refreshes the changed list's summary from the new value and accepts it.
 * Nothing here writes to the store, so saving is left to the preference itself.
 */
package com.zalrotra.d3flipclockweather.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.zalrotra.d3flipclockweather.premium.R;

import app.weather.PreferenceStore;
import common.UnitsHelper;

public class PreferencesFragmentUnits extends PreferencesFragmentBase implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * These fields hold the lists from the XML. Each one stays null when its key is absent.
     */
    private ListPreference windSpeedUnitPreference;
    private ListPreference temperatureUnitPreference;
    private ListPreference pressureUnitPreference;
    private ListPreference precipitationUnitPreference;
    private ListPreference visibilityUnitPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences_units);

        setToolbarTitle(getResources().getString(R.string.setup_units));
        showUpNavigationIcon();

        windSpeedUnitPreference = (ListPreference) findPreference("windSpeedUnit");
        // The listener is registered only when the list exists, so onPreferenceChange can only be
        // called for lists that were found.
        if (windSpeedUnitPreference != null) {
            windSpeedUnitPreference.setOnPreferenceChangeListener(this);
        }

        temperatureUnitPreference = (ListPreference) findPreference("temperatureUnit");
        if (temperatureUnitPreference != null) {
            temperatureUnitPreference.setOnPreferenceChangeListener(this);
        }

        pressureUnitPreference = (ListPreference) findPreference("pressureUnit");
        if (pressureUnitPreference != null) {
            pressureUnitPreference.setOnPreferenceChangeListener(this);
        }

        precipitationUnitPreference = (ListPreference) findPreference("precipitationUnit");
        if (precipitationUnitPreference != null) {
            precipitationUnitPreference.setOnPreferenceChangeListener(this);
        }

        visibilityUnitPreference = (ListPreference) findPreference("visibilityUnit");
        if (visibilityUnitPreference != null) {
            visibilityUnitPreference.setOnPreferenceChangeListener(this);
        }

        // update summaries to show user-friendly unit names
        final FragmentActivity act = getActivity();
        if (windSpeedUnitPreference != null) {
            windSpeedUnitPreference.setSummary(
                    UnitsHelper.formatWindSpeed(act, PrefsStore.get("com.zalrotra.d3flipclockweather").getString(getActivity(),"windSpeedUnit", "mph")));
        }
        if (temperatureUnitPreference != null) {
            temperatureUnitPreference.setSummary(
                    UnitsHelper.formatTemperature(act, PrefsStore.get("com.zalrotra.d3flipclockweather").getString(getActivity(),"temperatureUnit", "f")));
        }
        if (pressureUnitPreference != null) {
            pressureUnitPreference.setSummary(
                    UnitsHelper.formatPressure(act, PrefsStore.get("com.zalrotra.d3flipclockweather").getString(getActivity(),"pressureUnit", "mbar")));
        }
        if (precipitationUnitPreference != null) {
            precipitationUnitPreference.setSummary(
                    UnitsHelper.formatPrecipitation(act, PrefsStore.get("com.zalrotra.d3flipclockweather").getString(getActivity(),"precipitationUnit", "in")));
        }
        if (visibilityUnitPreference != null) {
            visibilityUnitPreference.setSummary(
                    UnitsHelper.formatVisibility(act, PrefsStore.get("com.zalrotra.d3flipclockweather").getString(getActivity(),"visibilityUnit", "mi")));
        }

    }

    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A null value is rejected, so the list keeps its current value.
        if (null == newValue) {
            return false;
        } else if (preference.getKey().equals("windSpeedUnit")) {
            // The field used here cannot be null, because only found lists had this listener
            // registered. The summary is updated before returning true, so it shows the value
            // being accepted.
            windSpeedUnitPreference.setSummary(UnitsHelper.formatWindSpeed(getActivity(),
                    (String) newValue));
            return true;
        } else if (preference.getKey().equals("temperatureUnit")) {
            temperatureUnitPreference.setSummary(UnitsHelper.formatTemperature(getActivity(),
                    (String) newValue));
            return true;
        } else if (preference.getKey().equals("precipitationUnit")) {
            precipitationUnitPreference.setSummary(UnitsHelper.formatPrecipitation(getActivity(),
                    (String) newValue));
            return true;
        } else if (preference.getKey().equals("visibilityUnit")) {
            visibilityUnitPreference.setSummary(UnitsHelper.formatVisibility(getActivity(),
                    (String) newValue));
            return true;
        } else if (preference.getKey().equals("pressureUnit")) {
            pressureUnitPreference.setSummary(UnitsHelper.formatPressure(getActivity(),
                    (String) newValue));
            return true;
        }
        // A key with no matching branch is rejected.
        return false;
    }

    /**
     * onCreate registers no click listener in this fragment. Returning false leaves clicks to the
     * default handling.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }
}

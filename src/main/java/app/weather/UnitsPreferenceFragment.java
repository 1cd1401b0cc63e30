/*
 * Settings screen for display units. It loads the units preference XML, finds the wind speed,
 * temperature, pressure, precipitation and visibility list preferences by key, and sets itself as
 * their change listener. Each summary first shows the unit name for the stored value, read with
 * the defaults mph, f, mbar, in and mi. The summary is refreshed from the new value whenever the
 * user picks another unit, and every unit name comes from the WindUnitConverter helpers.
 */
package app.weather;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.preferences.PreferencesFragmentBase;

@SuppressWarnings("ALL")
public class UnitsPreferenceFragment extends PreferencesFragmentBase
        implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    private ListPreference windSpeedPreference;
    private ListPreference temperaturePreference;
    private ListPreference pressurePreference;
    private ListPreference precipitationPreference;
    private ListPreference visibilityPreference;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("ConstantConditions")
    public final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        addPreferencesFromResource(R.xml.preferences_units);

        setToolbarTitle(getResources().getString(R.string.setup_units));
        showUpNavigationIcon();

        // findPreference returns null when the XML has no such key, so each later use in onCreate
        // checks for null first.
        windSpeedPreference = (ListPreference) findPreference("windSpeedUnit");
        if (windSpeedPreference != null) {
            windSpeedPreference.setOnPreferenceChangeListener(this);
        }
        temperaturePreference = (ListPreference) findPreference("temperatureUnit");
        if (temperaturePreference != null) {
            temperaturePreference.setOnPreferenceChangeListener(this);
        }
        pressurePreference = (ListPreference) findPreference("pressureUnit");
        if (pressurePreference != null) {
            pressurePreference.setOnPreferenceChangeListener(this);
        }
        precipitationPreference = (ListPreference) findPreference("precipitationUnit");
        if (precipitationPreference != null) {
            precipitationPreference.setOnPreferenceChangeListener(this);
        }
        visibilityPreference = (ListPreference) findPreference("visibilityUnit");
        if (visibilityPreference != null) {
            visibilityPreference.setOnPreferenceChangeListener(this);
        }

        FragmentActivity activity = getActivity();
        if (windSpeedPreference != null) {
            // Reads the saved wind unit, falling back to "mph", and shows its display name as the
            // summary.
            windSpeedPreference.setSummary(WindUnitConverter.getWindSpeedUnitName(activity, PreferenceStore.getInstance().getString(getActivity(), "windSpeedUnit", "mph")));
        }
        if (temperaturePreference != null) {
            temperaturePreference.setSummary(WindUnitConverter.getTemperatureUnitName(activity, PreferenceStore.getInstance().getString(getActivity(), "temperatureUnit", "f")));
        }
        if (pressurePreference != null) {
            pressurePreference.setSummary(WindUnitConverter.getPressureUnitName(activity, PreferenceStore.getInstance().getString(getActivity(), "pressureUnit", "mbar")));
        }
        if (precipitationPreference != null) {
            precipitationPreference.setSummary(WindUnitConverter.getPrecipitationUnitName(activity, PreferenceStore.getInstance().getString(getActivity(), "precipitationUnit", "in")));
        }
        if (visibilityPreference != null) {
            visibilityPreference.setSummary(WindUnitConverter.getVisibilityUnitName(activity, PreferenceStore.getInstance().getString(getActivity(), "visibilityUnit", "mi")));
        }
    }

    public final void onPause() {
        super.onPause();
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // A null value is rejected: returning false tells the preference not to save it.
        if (newValue == null) {
            return false;
        }
        // The listener runs before the new value is saved, so the summary is built from newValue;
        // reading the stored value would still give the old unit.
        if (preference.getKey().equals("windSpeedUnit")) {
            // The field is dereferenced without a null check. This line is reached only for
            // preferences this fragment registered on, and those were non-null when registered.
            windSpeedPreference.setSummary(WindUnitConverter.getWindSpeedUnitName(getActivity(), (String) newValue));
            return true;
        }
        if (preference.getKey().equals("temperatureUnit")) {
            temperaturePreference.setSummary(WindUnitConverter.getTemperatureUnitName(getActivity(), (String) newValue));
            return true;
        }
        if (preference.getKey().equals("precipitationUnit")) {
            precipitationPreference.setSummary(WindUnitConverter.getPrecipitationUnitName(getActivity(), (String) newValue));
            return true;
        }
        if (preference.getKey().equals("visibilityUnit")) {
            visibilityPreference.setSummary(WindUnitConverter.getVisibilityUnitName(getActivity(), (String) newValue));
            return true;
        }
        if (preference.getKey().equals("pressureUnit")) {
            pressurePreference.setSummary(WindUnitConverter.getPressureUnitName(getActivity(), (String) newValue));
            return true;
        }
        // Returning false for an unrecognised key keeps the preference from saving the change.
        return false;
    }

    public final boolean onPreferenceClick(Preference paramPreference) {
        // Returning false leaves click handling to the default Preference behaviour.
        return false;
    }

    public final void onResume() {
        super.onResume();
    }

}

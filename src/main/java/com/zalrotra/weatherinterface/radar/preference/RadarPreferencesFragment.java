/*
 * Radar settings screen built from preferences_radar, with opacity as a seek bar and layer type
 * and map style as lists. Each list's summary shows the readable name of its stored code.
 * Summaries are set once from PreferenceStore when the screen is created, then refreshed in
 * onPreferenceChange from the incoming value, because that listener runs before the new value is
 * saved. Seek-bar preferences open their own dialog fragment instead of the default one.
 */
package com.zalrotra.weatherinterface.radar.preference;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.zalrotra.d3flipclockweather.preferences.PreferencesFragmentBase;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.seekbarpreference.SeekBarPreference;

import app.weather.PreferenceStore;

public class RadarPreferencesFragment extends PreferencesFragmentBase
		implements Preference.OnPreferenceChangeListener {

	SeekBarPreference opacityPreference;
	ListPreference layerTypePreference;
	ListPreference mapStylePreference;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		super.onCreatePreferences(savedInstanceState, rootKey);
		addPreferencesFromResource(R.xml.preferences_radar);

		// The casts assume the XML declares these keys with these types; if a key is missing,
		// findPreference returns null and the listener calls below throw.
		opacityPreference = (SeekBarPreference) findPreference("key_radar_opacity");
		layerTypePreference = (ListPreference) findPreference("key_radar_layer_type");
		mapStylePreference = (ListPreference) findPreference("key_radar_map_style");

		opacityPreference.setOnPreferenceChangeListener(this);
		layerTypePreference.setOnPreferenceChangeListener(this);
		mapStylePreference.setOnPreferenceChangeListener(this);

		opacityPreference.setSummary("%s %%");
		// "24" and "1" are used when nothing is stored yet; a code missing from its value array
		// yields an empty summary.
		layerTypePreference.setSummary(lookupRadarTypeName(
				PreferenceStore.getInstance().
						getString(getActivity(), "key_radar_layer_type", "24")));
		mapStylePreference.setSummary(lookupMapStyleName(
				PreferenceStore.getInstance().
						getString(getActivity(), "key_radar_map_style", "1")));
	}

	@Override
	public void onDisplayPreferenceDialog(Preference preference) {
		if (preference instanceof SeekBarPreference) {
			DialogFragment f = new SeekBarPreference.SeekBarDialogFragment();
			Bundle args = new Bundle(1);
			args.putString("key", preference.getKey());
			f.setArguments(args);

			// The target fragment and the "key" argument tell the dialog which screen and which
			// preference it edits.
			f.setTargetFragment(this,0);

			// When the fragment is detached there is no manager, and the dialog is simply not
			// shown.
			if (getFragmentManager() != null) {
				f.show(getFragmentManager(), null);
			}
		} else {
			super.onDisplayPreferenceDialog(preference);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object o) {
		switch (preference.getKey()) {
			case "key_radar_opacity":
				opacityPreference.setSummary("%s %%");
				break;

			case "key_radar_layer_type":
				layerTypePreference.setSummary(lookupRadarTypeName(String.valueOf(o)));
				break;

			case "key_radar_map_style":
				mapStylePreference.setSummary(lookupMapStyleName(String.valueOf(o)));
				break;
		}

		// Returning true lets every change be saved, including keys that match no case.
		return true;
	}

	/**
	 * Finds the code's index in radarTypeValues and returns the name at the same index in
	 * radarTypeNames, so the two arrays must stay parallel: a match at index 2 returns name 2. An
	 * unknown or null code gives an empty string.
	 */
	private String lookupRadarTypeName(final String code) {
		String[] r = requireActivity().getResources().getStringArray(R.array.radarTypeNames),
				s = requireActivity().getResources().getStringArray(R.array.radarTypeValues);

		for (int i = 0; i < s.length; i++) {
			if (s[i].equals(code))
				return r[i];
		}

		return "";
	}

	/**
	 * Same parallel-array lookup over the map style value and name arrays.
	 */
	private String lookupMapStyleName(final String code) {
		String[] r = requireActivity().getResources().getStringArray(R.array.radarMapStyleNames),
				s = requireActivity().getResources().getStringArray(R.array.radarMapStyleValues);

		for (int i = 0; i < s.length; i++) {
			if (s[i].equals(code))
				return r[i];
		}

		return "";
	}
}

/*
 * Builds the top-level settings screen, which sends each category entry to its own fragment in
 * R.id.container and adds that fragment to the back stack. It also fills in the version summary,
 * removes the share and rate entries for one install source, and opens the About screen or the
 * app's store page. Category navigation is handled in onPreferenceTreeClick, while About and the
 * store page go through onPreferenceClick.
 */
package com.zalrotra.d3flipclockweather.preferences;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.zalrotra.d3flipclockweather.About;
import com.zalrotra.d3flipclockweather.premium.R;

import app.weather.AppLogger2;
import app.weather.PremiumChecker;

public class PreferencesFragmentMain extends PreferencesFragmentBase
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    public PreferencesFragmentMain() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_main);
        setToolbarTitle(getResources().getString(R.string.settings_category));

        // Only settingsAbout gets a click listener here; settingsPremiumVersion reaches
        // onPreferenceClick only if the XML wires it.
        Preference pref = findPreference("settingsAbout");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("settingsAppVersion");
        if (pref != null) {
            String val = "";
            if (PremiumChecker.getInstance().isPremium()) {
                val = getResources().getString(R.string.premium_version);
            }
            // The summary is the app version followed by the premium label, or by a trailing space
            // when the app is not premium.
            pref.setSummary(AppLogger.getAppVersion(getActivity()) + " " + val);
        }

        if (getActivity() != null) {
            // Looks up which package installed this app. A name starting with the prefix checked
            // removes the share and rate entries, and any failure in the removal is only printed.
            String installer = getActivity().getPackageManager().getInstallerPackageName(getActivity().getPackageName());
            if (installer != null && installer.toLowerCase().startsWith("com.amazon")) {
                try {
                    PreferenceScreen pc = (PreferenceScreen) findPreference("informationCategory");
                    pc.removePreference(findPreference("settingsShare"));
                    pc.removePreference(findPreference("settingsRateWidget"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Does nothing without a fragment manager or a live activity, so no transaction is
        // committed on a finishing screen.
        if (getFragmentManager() == null) return false;
        if (getActivity() == null) return false;
        if (getActivity().isFinishing()) return false;

        // Category keys are compared with string resources, so the XML keys must use the same
        // resources. Each match replaces the container and names the back stack entry after the
        // category title.
        if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_units))) { // units
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new PreferencesFragmentUnits())
                    .addToBackStack(getResources().getString(R.string.setup_units))
                    .commit();
            // Returning true marks the click as handled, so the framework does no default handling
            // for it.
            return true;
        }

        if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_appearance))) { // appearance
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new PreferencesFragmentAppearance())
                    .addToBackStack(getResources().getString(R.string.appearance_settings))
                    .commit();
            return true;
        }

        if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_timedate))) { // time and date
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new PreferencesFragmentTimeAndDate())
                    .addToBackStack(getResources().getString(R.string.clock_settings))
                    .commit();
            return true;
        }

        if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_weatherlocation))) { // weather
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new PreferencesFragmentWeatherAndLocation())
                    .addToBackStack(getResources().getString(R.string.weather_settings))
                    .commit();
            return true;
        }

        if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_notifications))) { // notifications
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new PreferencesFragmentNotifications())
                    .addToBackStack(getResources().getString(R.string.notification_settings))
                    .commit();
            return true;
        }

        if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_advanced))) { // advanced
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new PreferencesFragmentAdvanced())
                    .addToBackStack(getResources().getString(R.string.advanced_settings))
                    .commit();
            return true;
        }

        // Keys that are not categories fall through to the framework's default handling.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Rejects every change, but no change listener is registered in onCreate, so this path is
        // not reached from that setup.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals("settingsAbout")) {
            try {
                Intent i = new Intent(getActivity(), About.class);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (preference.getKey().equals("settingsPremiumVersion")) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Builds the store page address from this app's package name and opens it with a
                // view intent.
                String u = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                Uri uri = Uri.parse(u);
                Intent myIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
                startActivity(myIntent);
            }
        }
        // Both branches fall through to false, so the framework's default click handling still
        // runs after the activity starts.
        return false;
    }

}

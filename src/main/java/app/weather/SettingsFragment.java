/*
 * Runs the main settings screen. onCreate loads the preference layout, sets the toolbar title,
 * writes the app version into a summary, and removes the share and rate items when the installer
 * name has a certain prefix. onPreferenceClick handles About and the premium item for preferences
 * that use this fragment as their click listener, and it returns false, so the library also passes
 * those taps to onPreferenceTreeClick. That method swaps the matching sub-screen into the shared
 * container with a named back-stack entry, or opens the subscriptions page in a browser.
 */
package app.weather;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.zalrotra.d3flipclockweather.About;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.preferences.PreferencesFragmentAdvanced;
import com.zalrotra.d3flipclockweather.preferences.PreferencesFragmentBase;

public class SettingsFragment extends PreferencesFragmentBase
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * The layout must be added before any findPreference call, because every lookup below depends
     * on the keys it defines.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.preferences_main);
        setToolbarTitle(getResources().getString(R.string.settings_category));

        findPreference("settingsAbout").setOnPreferenceClickListener(this);

        // The summary reads the version name, a space, then the premium label for premium users,
        // or an empty suffix otherwise. If the package lookup throws, a fixed fallback version
        // text takes the name's place.
        Preference pref = findPreference("settingsAppVersion");
        if (pref != null) {
            String s = (PremiumChecker.getInstance().isPremium() ? getResources().getString(R.string.premium_version) : "");
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                s = pInfo.versionName + " " + s;
            } catch (Exception e) {
                s = "0.01 " + s;
            }
            pref.setSummary(s);
        }

        // The installer's package name, lowercased, decides whether the share and rate items are
        // dropped; a null installer keeps them.
        if (getActivity() != null) {
            boolean fromAmazon = false;
            if (getActivity() != null) {
                Context context = getActivity();
                String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                fromAmazon = installer != null && installer.toLowerCase().startsWith("com.amazon");
            }

            if (fromAmazon) {
                try {
                    // Both items are removed from the information category. Any failure here is
                    // printed and does not stop onCreate.
                    PreferenceScreen ps = findPreference("informationCategory");
                    Preference p1 = findPreference("settingsShare");
                    ps.removePreference(p1);
                    Preference p2 = findPreference("settingsRateWidget");
                    ps.removePreference(p2);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds nothing to the base class's teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Always returns false, so after this method runs, the library still offers the tap to
     * onPreferenceTreeClick.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (preference.getKey().equals("settingsAbout")) {
            try {
                // Launch failures are printed so that the settings screen keeps running.
                Intent intent = new Intent(getActivity(), About.class);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (preference.getKey().equals("settingsPremiumVersion")) {
            // The tap is dropped when there is no live activity, because the store link is built
            // from its package name.
            if (getActivity() == null || getActivity().isFinishing()) {
                return false;
            }
            // Opens the store page for this app's own package through a generic VIEW intent.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            startActivity(new Intent("android.intent.action.VIEW").setData(uri));
        }
        return false;
    }

    /**
     * Returning false tells the preference library to reject the new value for any preference that
     * uses this fragment as its change listener.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        return false;
    }

    /**
     * Keys are compared with string resources. Each matched sub-screen replaces the container's
     * content and goes on the back stack under its title string, so pressing back returns to this
     * screen.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        boolean handled = false;

        // Without a fragment manager or an activity nothing can be opened, so the tap is reported
        // as unhandled.
        if (getParentFragmentManager() == null || getActivity() == null) {
            return false;
        }

        if (getActivity().isFinishing()) return false;

        if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_units))) {
            UnitsPreferenceFragment unitsFragment = new UnitsPreferenceFragment();
            getParentFragmentManager().beginTransaction()
                    .replace(com.google.android.material.R.id.container, unitsFragment)
                    .addToBackStack(getResources().getString(R.string.setup_units))
                    .commit();
            handled = true;
        } else if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_appearance))) {
            AppearanceSettingsFragment appearanceFragment = new AppearanceSettingsFragment();
            getParentFragmentManager().beginTransaction()
                    .replace(com.google.android.material.R.id.container, appearanceFragment)
                    .addToBackStack(getResources().getString(R.string.appearance_settings))
                    .commit();
            handled = true;
        } else if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_timedate))) {
            TimeDateSettingsFragment timeDateFragment = new TimeDateSettingsFragment();
            getParentFragmentManager().beginTransaction()
                    .replace(com.google.android.material.R.id.container, timeDateFragment)
                    .addToBackStack(getResources().getString(R.string.clock_settings))
                    .commit();
            handled = true;
        } else if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_weatherlocation))) {
            WeatherLocationPrefsFragment locationSettingsFragment = new WeatherLocationPrefsFragment();
            getParentFragmentManager().beginTransaction()
                    .replace(com.google.android.material.R.id.container, locationSettingsFragment)
                    .addToBackStack(getResources().getString(R.string.weather_settings))
                    .commit();
            handled = true;
        } else if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_notifications))) {
            NotificationPreferencesFragment notificationsFragment = new NotificationPreferencesFragment();
            getParentFragmentManager().beginTransaction()
                    .replace(com.google.android.material.R.id.container, notificationsFragment)
                    .addToBackStack(getResources().getString(R.string.notification_settings))
                    .commit();
            handled = true;
        } else if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_manage_subscriptions))) {
            // The subscriptions page opens in whichever app handles the link; if none does, a
            // toast says so and the tap still counts as handled.
            Context context = getContext();
            try {
                Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions");
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                // cannot open the browser
                AppLogger2.showToast(context, "Cannot open browser");
                anf.printStackTrace();
            }
            handled = true;
        } else if (preference.getKey().equals(getActivity().getResources().getString(R.string.prefs_advanced))) {
            PreferencesFragmentAdvanced advancedSettingsFragment = new PreferencesFragmentAdvanced();
            getParentFragmentManager().beginTransaction()
                    .replace(com.google.android.material.R.id.container, advancedSettingsFragment)
                    .addToBackStack(getResources().getString(R.string.advanced_settings))
                    .commit();
            handled = true;
        }

        // Keys that match no branch give false.
        return handled;
    }
}

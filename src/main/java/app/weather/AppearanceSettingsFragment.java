/*
 * Clicks reach this screen only through listeners attached in onCreate, and all of them go to
 * onPreferenceClick, which matches the clicked key against fixed strings and a string resource.
 * The same three fields are shared across every click. mContext is used for the launch intents and
 * PreferenceStore calls, dialog holds the latest color picker, and selectedColor carries the last
 * confirmed color into the next picker whatever its key. onPause closes a picker left open, and
 * nothing is saved for that picker.
 */
package app.weather;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.preferences.PreferencesFragmentBase;
import com.zalrotra.d3flipclockweather.skinning.externalthemes.ExternalThemeSelectionActivity;
import com.zalrotra.d3flipclockweather.skinning.fonts.FontSelectionActivity;
import com.zalrotra.d3flipclockweather.skinning.weathericons.WeatherIconsThemeSelectionActivity;
import com.zalrotra.d3flipclockweather.skinning.themes.WidgetThemeSelectionActivity;

/**
 * Settings screen for widget appearance. Each click opens a selection activity, the advanced
 * sub-screen or a color picker that saves the color in PreferenceStore under the clicked preference's
 * key.
 */
public class AppearanceSettingsFragment extends PreferencesFragmentBase
        implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    /**
     * Holds the application context when the host activity has one, otherwise the activity itself,
     * or null if onCreate ran with no activity.
     */
    Context mContext = null;
    /**
     * The most recently built picker; onPause checks it and the OK listener reads its color
     * through this field.
     */
    private ColorDialog dialog = null;
    /**
     * -1 until OK is pressed in any picker, then that picker's color for every later picker,
     * regardless of key.
     */
    private int selectedColor = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.mContext = getActivity();
        if (getActivity() != null &&
                getActivity().getApplicationContext() != null) {
            // Replaced only when both the activity and its application context are non-null.
            this.mContext = mContext.getApplicationContext();
        }

        // Must run before the findPreference calls below; a key absent from this XML makes
        // findPreference return null and the listener call throws.
        addPreferencesFromResource(R.xml.preferences_appearance);

        setToolbarTitle(getResources().getString(R.string.appearance_settings));
        showUpNavigationIcon();

        findPreference("widgetThemeSelection").setOnPreferenceClickListener(this);
        findPreference("weatherIconsTheme").setOnPreferenceClickListener(this);
        findPreference("timeFontSelection").setOnPreferenceClickListener(this);
        findPreference("downloadSkins").setOnPreferenceClickListener(this);
        // This key comes from a string resource, and onPreferenceClick compares against that same
        // resource.
        findPreference(getResources().getString(R.string.prefs_appearance_advanced)).setOnPreferenceClickListener(this);

        findPreference("timeColor").setOnPreferenceClickListener(this);
        findPreference("dateColor").setOnPreferenceClickListener(this);
        findPreference("amPmColor").setOnPreferenceClickListener(this);
        findPreference("nextAlarmColor").setOnPreferenceClickListener(this);
        findPreference("locationColor").setOnPreferenceClickListener(this);
        findPreference("weatherConditionColor").setOnPreferenceClickListener(this);
        findPreference("temperatureColor").setOnPreferenceClickListener(this);
        findPreference("hiColor").setOnPreferenceClickListener(this);
        findPreference("loColor").setOnPreferenceClickListener(this);
        findPreference("lastUpdateColor").setOnPreferenceClickListener(this);

    }

    @Override
    public void onPause() {
        // dismiss does not run the OK listener, so a color picked but not confirmed is dropped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {

        // The first if-chain covers the theme, icon and advanced keys, and a separate chain covers
        // the rest; no key matches both.
        if (pref.getKey().equals("widgetThemeSelection")) {
            // Launches only while the activity exists and is not finishing; the host package name
            // goes along as the "package_name" extra.
            if (getActivity() != null && !getActivity().isFinishing()) {
                try {
                    // start the skin selection activity
                    Intent prefsIntent = new Intent(mContext,
                            WidgetThemeSelectionActivity.class);
                    prefsIntent.putExtra("package_name",
                            getActivity().getPackageName());
                    startActivity(prefsIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (pref.getKey().equals("weatherIconsTheme")) {

            // A failed launch is printed and ignored, so the click does not crash the screen.
            try {
                startActivity(new Intent(mContext, WeatherIconsThemeSelectionActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (pref.getKey().equals(getResources().getString(R.string.prefs_appearance_advanced))) {
            // The advanced screen replaces the container and is put on the back stack, so Back
            // returns to this screen.
            if (getFragmentManager() != null) {
                getFragmentManager()
                        .beginTransaction()
                        .replace(com.google.android.material.R.id.container, new AppearanceAdvancedSettingsFragment())
                        .addToBackStack(getResources().getString(R.string.appearance_advanced_settings))
                        .commit();
            }
        }

        if (pref.getKey().equals("downloadSkins")) {
            try {
                // start the skin selection activity
                Intent prefsIntent = new Intent(getActivity(),
                        ExternalThemeSelectionActivity.class);
                startActivity(prefsIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (pref.getKey().equals("timeFontSelection")) {

            try {
                startActivity(new Intent(mContext, FontSelectionActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (pref.getKey().equals("textColor")) {
            showColorPicker("textColor");
        } else if (pref.getKey().equals("timeColor")) {
            showColorPicker("timeColor");
        } else if (pref.getKey().equals("nextAlarmColor")) {
            showColorPicker("nextAlarmColor");
        } else if (pref.getKey().equals("amPmColor")) {
            showColorPicker("amPmColor");
        } else if (pref.getKey().equals("dateColor")) {
            showColorPicker("dateColor");
        } else if (pref.getKey().equals("locationColor")) {
            showColorPicker("locationColor");
        } else if (pref.getKey().equals("weatherConditionColor")) {
            showColorPicker("weatherConditionColor");
        } else if (pref.getKey().equals("temperatureColor")) {
            showColorPicker("temperatureColor");
        } else if (pref.getKey().equals("hiColor")) {
            showColorPicker("hiColor");
        } else if (pref.getKey().equals("loColor")) {
            showColorPicker("loColor");
        } else if (pref.getKey().equals("lastUpdateColor")) {
            showColorPicker("lastUpdateColor");
        }

        // Returns false for every key, so no click is reported as handled.
        return false;
    }

    /**
     * Reads the color stored for key, defaulting to -1 when none is saved, and shows a picker
     * starting at that color. Pressing OK writes dialog.getColor() under the same key. For
     * example, clicking "hiColor" with nothing saved opens at -1, and OK stores the chosen value
     * under "hiColor".
     */
    private void showColorPicker(final String key) {
        try {
            int color = PreferenceStore.getInstance().getInt(mContext, -1, key);
            // The second argument is the last confirmed color from any picker, not the value
            // stored for this key.
            dialog = new ColorDialog(getActivity(), selectedColor);
            dialog.initialize();
            dialog.setInitialColor(color);
            dialog.setCurrentColor(color);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The color is saved before it is remembered in selectedColor; both reads go
                    // through the dialog field.
                    PreferenceStore.getInstance().setInt(mContext, dialog.getColor(), key);
                    selectedColor = dialog.getColor();
                }
            });
            // Cancel only closes the picker and leaves the stored color unchanged.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new NoOpClickListener());
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // Returning false tells the Preference not to store a changed value.
        return false;
    }
}

/*
 * Builds the advanced settings screen and routes its preference callbacks to actions: changing the
 * weather language, switching logging, sending the log, clearing the cache, backing up and
 * restoring settings, and choosing the app that opens when each clock part is tapped. Backup and
 * restore first check storage permission on API 23 and later. If the permission is missing, the
 * request codes 1002 and 1003 bring control back through onRequestPermissionsResult, which calls
 * the same method again. Restore starts a picker for result code 105, and onActivityResult loads
 * the chosen file. A successful restore, a language change or a notification-bar change finishes
 * the host activity and starts it again with its own intent.
 */
package com.zalrotra.d3flipclockweather.preferences;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import android.widget.EditText;

import com.zalrotra.apputilities.SettingsSelectionActivity;
import com.zalrotra.d3flipclockweather.ApplicationSelectionActivity;
import com.zalrotra.d3flipclockweather.premium.R;

import java.io.File;

import app.weather.AppLogger2;
import app.weather.FileUtils;
import app.weather.PreferenceStore;
import app.weather.Analytics;
import app.weather.WidgetUpdater2;
import app.weather.WindUnitConverter;

public class PreferencesFragmentAdvanced extends PreferencesFragmentBase
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Static, so it holds at most one save dialog across fragment instances; onPause dismisses it
     * and sets it back to null.
     */
    private static AlertDialog dialog;
    public String extraText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, which has already pointed the preference manager at the
        // shared preferences file named in the base class, so these preferences read and write
        // that file.
        addPreferencesFromResource(R.xml.preferences_advanced);
        setToolbarTitle(getResources().getString(R.string.advanced_settings));
        showUpNavigationIcon();

        Preference pref;

        // Only these three keys get change listeners, so they are the only ones that reach
        // onPreferenceChange; logActivity also gets a click listener, but its click falls through
        // to the final return false.
        pref = (ListPreference) findPreference("weatherLanguage");
        if (pref != null) {
            pref.setOnPreferenceChangeListener(this);
        }

        pref = (CheckBoxPreference) findPreference("logActivity");
        if (pref != null) {
            pref.setOnPreferenceChangeListener(this);
            pref.setOnPreferenceClickListener(this);
        }
        pref = (CheckBoxPreference) findPreference("display_notification_bar");
        if (pref != null) {
            pref.setOnPreferenceChangeListener(this);
        }

        pref = findPreference("sendLog");
        if (pref != null) {
            // This is decided only when the fragment is created, so switching logActivity does not
            // add or remove sendLog until the screen is built again.
            if (!WindUnitConverter.isReady) {
                PreferenceScreen screen = (PreferenceScreen) findPreference("advancedSettings");
                if (screen != null) {
                    screen.removePreference(pref);
                }
            } else {
                pref.setOnPreferenceClickListener(this);
            }
        }

        pref = findPreference("clearCache");
        if (pref != null) {
            pref.setOnPreferenceClickListener(this);
        }

        pref = findPreference("backupSettings");
        if (pref != null) {
            pref.setOnPreferenceClickListener(this);
        }
        pref = findPreference("restoreSettings");
        if (pref != null) {
            pref.setOnPreferenceClickListener(this);
        }

        // on tap action
        pref = findPreference("hourClickAction");
        // These four lookups are not null-checked, so each key must exist in preferences_advanced
        // or onCreate throws.
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("minutesClickAction");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("weekdayClickAction");
        pref.setOnPreferenceClickListener(this);

        pref = findPreference("monthClickAction");
        pref.setOnPreferenceClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // 105 is the code launchRestoreSettings uses, and the file name comes back in the
        // "filename" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 105) {
            try {
                if (data.getExtras() != null) {
                    String fileName = data.getExtras().getString("filename");
                    String root = AppLogger2.getStoragePath(getActivity());
                    // The extension is appended here, so a picked name of "settings" loads
                    // <storage path>/settings.set.
                    File setFile = new File(root, fileName + ".set");
                    PreferenceStore store = PreferenceStore.getInstance();
                    if (store.loadSettings(getActivity(), setFile)) {
                        AppLogger2.showToast(getActivity(), getResources().getString(R.string.msg_settings_succesfully_loaded));
                        PreferenceStore.getInstance();
                        // the store reads the file on every call; re-read the settings kept in
                        // statics (the log switch), then restart the screen
                        WidgetUpdater2.init(getActivity());
                        // Finishing the activity and starting its own intent rebuilds every
                        // preference screen from the freshly loaded values.
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    } else {
                        AppLogger2.showToast(getActivity(), getResources().getString(R.string.msg_error_loading_settings));
                    }
                }
            } catch (Exception e) {
                // A null data intent or a failed load ends here, so the user sees no toast for
                // these failures.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // Dismissing the dialog here keeps it from outliving the activity, and clearing the static
        // reference releases the old activity's dialog.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
        super.onPause();
    }

    /**
     * Returns true only when both the read and the write storage permission are granted; one
     * denial is enough to trigger a new request.
     */
    private boolean hasStoragePermission(Context context) {
        int res = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int res2 = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (res == PackageManager.PERMISSION_GRANTED && res2 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestStoragePermission(int requestedCode) {
        // Permission has not been granted and must be requested.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestedCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stays true unless some entry is denied, so granting one of the two permissions still
        // counts as a failure.
        boolean success = true;
        switch (requestCode) {
            case 1002: {
                // An empty result array, which comes from a cancelled request, logs no analytics
                // event and starts no action.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            success = false;
                        }
                    }
                    if (success) {
                        Analytics.getInstance(getActivity()).logEvent(getActivity(), "ce_gp_storage_yes");
                        // Calling the method again now passes the permission check and shows the
                        // dialog.
                        showSaveSettingsDialog();
                    } else {
                        Analytics.getInstance(getActivity()).logEvent(getActivity(), "ce_gp_storage_no");
                    }
                }
            }
            break;
            case 1003: {
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            success = false;
                        }
                    }
                    if (success) {
                        Analytics.getInstance(getActivity()).logEvent(getActivity(), "ce_gp_storage_yes");
                        launchRestoreSettings();
                    } else {
                        Analytics.getInstance(getActivity()).logEvent(getActivity(), "ce_gp_storage_no");
                    }
                }
            }
            break;
        }
    }

    /**
     * Returns early without an activity. On API 23 and later, a missing permission turns this call
     * into a request, and the dialog appears only after the grant comes back.
     */
    private void showSaveSettingsDialog() {
        if (getActivity() == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasStoragePermission(getActivity())) {
                requestStoragePermission(1002);
                return;
            }
        }

        if (getActivity() != null && !getActivity().isFinishing()) {
            // The dialog is stored in the static field so onPause can dismiss it.
            dialog = new AlertDialog.Builder(getActivity()).create();

            dialog.setTitle(getResources().getString(R.string.save_settings));
            dialog.setMessage(getResources().getString(R.string.enter_settings_name));

            final EditText input = new EditText(getActivity());
            dialog.setView(input);
            // Prefills "settings", which matches the name the restore path turns into
            // settings.set.
            input.setText("settings");

            // The positive button passes the fragment and the text field to
            // SaveSettingsClickListener; the negative button has a null listener, so it only
            // closes the dialog.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.btnOk),
                    new SaveSettingsClickListener(this, input));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel),
                    (DialogInterface.OnClickListener) null);
            dialog.show();
        }
    }

    private void launchRestoreSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasStoragePermission(getActivity())) {
                requestStoragePermission(1003);
                return;
            }
        }

        Intent i = new Intent(getActivity(), SettingsSelectionActivity.class);
        // The picker's answer comes back through onActivityResult under code 105.
        startActivityForResult(i, 105);
    }

    private void openAppSelection(String packageKey, String classKey) {
        try {
            Intent i = new Intent(getActivity(), ApplicationSelectionActivity.class);
            // Only the names of the two preference keys are passed as extras, not any stored
            // values, and the activity is started without waiting for a result.
            i.putExtra("al_package", packageKey);
            i.putExtra("al_class", classKey);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("logActivity")) {
            // Updates the static flag at once, alongside the checkbox value that is persisted
            // because this returns true.
            WindUnitConverter.isReady = (Boolean) newValue;
            return true;
        }

        if (preference.getKey().equals("display_notification_bar")) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
                // Restarting the host activity makes the screens show the new notification-bar
                // setting.
                startActivity(getActivity().getIntent());
            }
            return true;
        }

        if (preference.getKey().equals("weatherLanguage")) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                // change the language
                String langCode = (String) newValue;
                AppLogger2.logAsync(getActivity(), "Setting new locale to " + langCode);
                PreferenceStore store = PreferenceStore.getInstance();
                // Writes the language through PreferenceStore before the restart so the new
                // activity starts with it. The cast assumes the host is a PreferencesActivity.
                store.setString(getActivity(), "weatherLanguage", langCode);

                PreferencesActivity p = (PreferencesActivity) getActivity();
                Intent intent = p.getIntent();
                p.finish();
                p.startActivity(intent);
            }

            return true;
        }

        // Returning false rejects the change, so any other key that reached here would not be
        // saved.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals("backupSettings")) {
            showSaveSettingsDialog();
            return false;
        }

        if (preference.getKey().equals("restoreSettings")) {
            launchRestoreSettings();
            return false;
        }

        if (preference.getKey().equals("sendLog")) {
            // send the log (each entry is written to the file as it is logged)
            if (getActivity() != null && !getActivity().isFinishing()) {
                // The log file is handed over as it is, since each entry has already been written
                // when it was logged.
                WindUnitConverter.Companion.sendLogReport(getActivity(), AppLogger2.getLogFile(getActivity()));
            }

            return false;
        }

        if (preference.getKey().equals("clearCache")) {
            // Clears the files in the app cache directory and then confirms with a toast;
            // getActivity() must be non-null here.
            FileUtils.deleteFiles(getActivity().getCacheDir());
            AppLogger2.showToast(getActivity(), getResources().getString(R.string.msg_cached_files_deleted));
            return false;
        }

        // on tap action settings
        if (preference.getKey().equals("hourClickAction")) {
            openAppSelection("hourClickPackageName", "hourClickClassName");
        }
        if (preference.getKey().equals("minutesClickAction")) {
            openAppSelection("minutesClickPackageName", "minutesClickClassName");
        }
        if (preference.getKey().equals("weekdayClickAction")) {
            openAppSelection("weekdayClickPackageName", "weekdayClickClassName");
        }
        if (preference.getKey().equals("monthClickAction")) {
            openAppSelection("monthClickPackageName", "monthClickClassName");
        }
        // The tap-action branches do not return early, so they reach this line; false tells the
        // preference framework the click was not consumed.
        return false;
    }

}

package com.zalrotra.d3flipclockweather.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zalrotra.d3flipclockweather.premium.R;

import java.io.File;

import app.weather.AppLogger2;
import app.weather.PreferenceStore;

/**
 * OK of the save-settings dialog: writes every setting to "<name>.set" in the storage folder,
 * where the restore (SettingsSelectionActivity) finds it. A name that is empty or holds a path
 * separator is refused.
 */
final class SaveSettingsClickListener implements DialogInterface.OnClickListener {

    private final PreferencesFragmentAdvanced fragment;
    private final EditText input;

    SaveSettingsClickListener(PreferencesFragmentAdvanced fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        String name = input.getText().toString().trim();
        if (name.isEmpty() || name.contains(File.separator)) {
            AppLogger2.showToast(context, context.getString(R.string.msg_invalid_settings_name));
            return;
        }
        File file = new File(AppLogger2.getStoragePath(context), name + ".set");
        if (PreferenceStore.getInstance().saveSettings(context, file)) {
            AppLogger2.showToast(context, context.getString(R.string.msg_settings_saved, file.getAbsolutePath()));
        } else {
            AppLogger2.showToast(context, context.getString(R.string.msg_error_saving_settings));
        }
    }
}

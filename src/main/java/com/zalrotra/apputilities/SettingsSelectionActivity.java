/*
 * Lists the names of the ".set" files in the app's storage folder in sorted order. Picking one
 * returns that name with RESULT_OK and closes the screen. With no matching files, the list shows
 * its empty view.
 */
package com.zalrotra.apputilities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.weather.AppLogger2;
import app.weather.BaseActivity;

/**
 * Lists the saved settings files ("<name>.set" in the storage folder) and returns the chosen name,
 * without ".set", in the "filename" extra with RESULT_OK.
 */
public class SettingsSelectionActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_selection);
        setSupportActionBar(getToolbar());
        setNavigationTarget(getResources().getString(R.string.restore_settings));
        setShowNavigation(true);

        final ArrayList<String> names = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, so the list then stays
        // empty.
        File[] files = new File(AppLogger2.getStoragePath(this)).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(".set")) {
                    // Strips the four characters of ".set". Example: "home.set" becomes "home".
                    names.add(f.getName().substring(0, f.getName().length() - 4));
                }
            }
        }
        // Sorted by String's natural order, which is case-sensitive, so upper-case names come
        // first.
        Collections.sort(names);

        ListView list = findViewById(R.id.settings_list);
        TextView empty = findViewById(R.id.settings_empty);
        list.setEmptyView(empty);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter wraps this same list, so position indexes the name that was tapped.
            setResult(RESULT_OK, new Intent().putExtra("filename", names.get(position)));
            finish();
        });
    }
}

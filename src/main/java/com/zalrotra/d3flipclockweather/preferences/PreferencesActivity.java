/*
 * Hosts the settings screen inside the fragment container. When the device language is "ru",
 * onCreate finishes at once. Otherwise it applies fullscreen if the status-bar preference is off,
 * installs the toolbar, hides any ad layout and adds SettingsFragment on first creation. The back
 * key goes through the static navigateBack into handleBackPress, which walks the fragment back
 * stack and keeps the toolbar title in step with it. onPause pushes the current preferences out to
 * the home-screen widgets.
 */
package com.zalrotra.d3flipclockweather.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.zalrotra.d3flipclockweather.premium.R;

import app.weather.BaseActivity;
import app.weather.CancelClickListener;
import app.weather.SettingsFragment;
import app.weather.RemoteConfigManager;
import app.weather.WidgetUpdater2;
import app.weather.PreferenceStore;

public class PreferencesActivity extends BaseActivity {

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Detaches the toolbar from the action bar as the activity is torn down.
        setSupportActionBar(null);
    }

    private void handleBackPress() {
        final Toolbar toolbar = findViewById(R.id.actionbar);

        // Each nested settings screen is a back-stack entry, and the toolbar title is read from
        // the entry names.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // If we have more than 1 entry (other than root), go one step back
            getSupportFragmentManager().popBackStack();

            // popBackStack is asynchronous, so the count still includes the entry being popped.
            // With 3 entries the index is 1, which is the entry left on top once the pop runs.
            int previousIndex = getSupportFragmentManager().getBackStackEntryCount() - 2;
            toolbar.setTitle(getSupportFragmentManager().getBackStackEntryAt(previousIndex).getName());
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            // If we have only 1 entry, pop it and show settings title
            getSupportFragmentManager().popBackStack();
            // Popping the last entry returns to the root SettingsFragment, which is never on the
            // back stack, so the root title is set by resource.
            toolbar.setTitle(R.string.settings_category);
        } else {
            // If there are no entries in the back stack, close the activity
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run on both branches because Android requires it before finish. The
        // "ru" branch then closes without inflating any layout.
        if ("ru".equals(getResources().getConfiguration().locale.getLanguage())) {
            super.onCreate(savedInstanceState);
            finish();
        } else {
            super.onCreate(savedInstanceState);

            // The preference defaults to true, so fullscreen applies only after the user has
            // turned the status bar off.
            if (!PreferenceStore.getInstance().getBoolean(this, "display_notification_bar", true)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // The result is RESULT_OK with the launching intent whichever way the screen is later
            // closed.
            setResult(Activity.RESULT_OK, getIntent());
            setContentView(R.layout.settings);

            setSupportActionBar(getToolbar());
            setNavigationTarget(getResources().getString(R.string.settings_category));

            setShowNavigation(true);

            // no ad banner in settings
            RemoteConfigManager.getInstance().isAdBannerDisplayInSettings();
            // The view is hidden only when the settings layout has an ad container, because
            // findViewById returns null otherwise.
            if (findViewById(R.id.adLayout) != null) {
                findViewById(R.id.adLayout).setVisibility(View.GONE);
            }

            // This is set after setSupportActionBar so that it replaces the navigation listener
            // the toolbar was given there.
            getToolbar().setNavigationOnClickListener(
                    new CancelClickListener(this, 4)
            );

            // show settings fragment
            if (savedInstanceState == null) {
                // Runs only on first creation. After recreation the fragment manager restores
                // SettingsFragment itself, and adding it again would stack a duplicate.
                getSupportFragmentManager().beginTransaction()
                        .add(com.google.android.material.R.id.container, new SettingsFragment())
                        .commit();
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the back-stack logic, so nested screens close one at a time before the
        // activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack(this);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the whole screen regardless of nesting, and false is returned for
        // every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

    @Override
    public final void onPause() {
        try {
            // Widget refresh runs on each pause so that changed settings reach the widgets. Any
            // exception is only printed, so super.onPause still runs.
            WidgetUpdater2.refreshWidgets(this, "PreferencesActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * A static entry point lets code holding the activity run the same back handling as the back
     * key.
     */
    public static void navigateBack(PreferencesActivity ctx) {
        ctx.handleBackPress();
    }
}

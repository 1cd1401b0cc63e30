/*
 * Shows the quick-setup settings screen and closes it by applying that setup. onCreate inflates
 * the settings layout, applies the theme, adds a SettingsFragment on first creation, reads from
 * the launching intent whether the forecast should open afterward, and sets the result. The
 * toolbar's up button and the back key both run finishSetup, which applies the setup through
 * SetupHelper, may start WeatherForecastActivity, and finishes. The forecast flag is a static
 * field written in onCreate and read in finishSetup.
 */
package com.zalrotra.d3flipclockweather.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalrotra.d3flipclockweather.SetupHelper;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

import common.ThemeHelper;

public class QuickPreferencesActivity extends AppCompatActivity {

    private static boolean launchForecast;

    private void finishSetup() {
        try {
            // A failure here is printed and ignored, so the forecast can still launch and the
            // screen still closes.
            SetupHelper.applySetup(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (launchForecast) {
            startActivity(new Intent(getBaseContext(), WeatherForecastActivity.class));
        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        ThemeHelper.initTheme(this);

        Toolbar toolbar = findViewById(R.id.actionbar);
        toolbar.setTitle(R.string.quick_setup_category);
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSetup();
            }
        });

        // After a recreation the fragment manager restores the existing fragment, so adding
        // another here would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(com.google.android.material.R.id.container, new SettingsFragment())
                    .commit();
        }

        try {
            // Only the exact string "1" enables the launch; a missing extra yields null, which
            // equals() treats as false.
            launchForecast = "1".equals(getIntent().getStringExtra("launch_weather_forecast"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The launching intent is returned with code -1 as soon as the screen is created, not
            // when finishSetup runs.
            setResult(-1, getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back key finishes the setup the same way as the toolbar's up button
            finishSetup();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}

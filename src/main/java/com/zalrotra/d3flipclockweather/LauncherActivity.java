/*
 * Opens WeatherForecastActivity with fade animations and then closes itself, acting only as an
 * entry point that forwards to the forecast screen.
 */
package com.zalrotra.d3flipclockweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.weatherinterface.WeatherForecastActivity;

public class LauncherActivity extends Activity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = new Intent(getBaseContext(), WeatherForecastActivity.class);
        // CLEAR_TOP closes activities above an existing forecast screen in the task, and
        // NO_USER_ACTION suppresses the leave-hint callback.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        startActivity(i);

        // Finishing keeps this activity out of the back stack.
        finish();
    }
}

/*
 * Shows a full-screen splash layout that credits whichever weather source the app currently uses,
 * then starts a startup task. All five attribution layouts are hidden first, and then the shared
 * attribution container and the one matching the selected source are made visible. If the source
 * matches none of the four checked providers, every attribution layout stays hidden. The task is
 * given this activity and started once the layout is in place.
 */
package com.zalrotra.weatherinterface;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.WeatherSourceUtils;
import com.zalrotra.weather.ForecastProvider;

public class WeatherForecastActivityLauncher extends Activity {

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // Clearing the window background leaves only the splash layout's own drawing on screen.
        getWindow().setBackgroundDrawable(null);
        // This must run before the findViewById calls below; without a content view they find
        // nothing and the casts' setVisibility calls would fail.
        setContentView(R.layout.splash_screen);

        ((LinearLayout) findViewById(R.id.attributionLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.wunLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.yrnoLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.forecaLayout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.owmLayout)).setVisibility(View.GONE);

        // show the attribution of the selected weather source
        if (WeatherSourceUtils.getWeatherSource(this) == ForecastProvider.FORECA) {
            ((LinearLayout) findViewById(R.id.attributionLayout)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.forecaLayout)).setVisibility(View.VISIBLE);
        } else {
            // The source is read again for each comparison; one that matches no branch leaves all
            // layouts GONE from the step above.
            if (WeatherSourceUtils.getWeatherSource(this) == ForecastProvider.WUN) {
                ((LinearLayout) findViewById(R.id.attributionLayout)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.wunLayout)).setVisibility(View.VISIBLE);
            } else if (WeatherSourceUtils.getWeatherSource(this) == ForecastProvider.YR) {
                ((LinearLayout) findViewById(R.id.attributionLayout)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.yrnoLayout)).setVisibility(View.VISIBLE);
            } else if (WeatherSourceUtils.getWeatherSource(this) == ForecastProvider.OWM) {
                ((LinearLayout) findViewById(R.id.attributionLayout)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.owmLayout)).setVisibility(View.VISIBLE);
            }
        }

        // Passing the same flag as value and mask turns on full-screen mode and leaves the
        // window's other flags unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // start the startup task
        StartupTask t = new StartupTask(this);
        // Started last, so the task begins only after the splash layout and attribution are set
        // up.
        t.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

/*
 * Activity base that goes fullscreen unless the "display_notification_bar" preference is true. An
 * unset preference reads as false, so fullscreen is the default here. The field's initial true is
 * replaced in onCreate.
 */
package com.zalrotra.weatherinterface;

import android.os.Bundle;
import android.view.WindowManager;

import com.zalrotra.d3flipclockweather.AppCompatActivityBase;

import app.weather.PreferenceStore;

public class BaseFragmentActivity extends AppCompatActivityBase {

    public boolean fullscreen = true;

    public static int activeInstances = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set fullscreen mode
        fullscreen = !PreferenceStore.getInstance().getBoolean(this, "display_notification_bar", false);
        if (fullscreen) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}

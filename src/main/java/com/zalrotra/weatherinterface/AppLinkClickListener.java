/*
 * Turns a tap on the view into an ACTION_VIEW intent for the URL that
 * WindUnitConverter.buildPlayStoreUrl builds, started from the held activity.
 */
package com.zalrotra.weatherinterface;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.weather.WindUnitConverter;

/**
 * The app's name as a link: opens the app's store page.
 */
public final class AppLinkClickListener implements View.OnClickListener {
    private final Activity activity;

    public AppLinkClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The URL is built and parsed into a Uri anew on each tap, so it follows the activity it
        // is given.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(WindUnitConverter.buildPlayStoreUrl(activity))));
    }
}

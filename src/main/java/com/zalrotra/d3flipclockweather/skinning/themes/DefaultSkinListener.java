package com.zalrotra.d3flipclockweather.skinning.themes;

import android.app.Activity;

import app.weather.WidgetUpdater2;

/**
 * Redraws the widgets with the copied skin images and closes the skin list.
 */
final class DefaultSkinListener implements SkinSelectionListener {

    private final Activity activity;

    DefaultSkinListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkinApplied() {
        WidgetUpdater2.refreshWidgets(activity, null);
        activity.finish();
    }
}

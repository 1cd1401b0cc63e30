/*
 * Activity base that wraps its context before attaching. The wrapped context uses the locale named
 * by the stored "weatherLanguage" preference, or an empty language when none is stored, so
 * resources resolve in that language.
 */
package com.zalrotra.d3flipclockweather;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.weather.LocaleHelper;
import app.weather.PreferenceStore;

public class AppCompatActivityBase extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        String language = PreferenceStore.getInstance().getString(base, "weatherLanguage", "");
        Context localizedContext = LocaleHelper.wrapContext(base, language);
        super.attachBaseContext(localizedContext);
    }
}

package com.zalrotra.d3flipclockweather;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import core.LocaleContext;
import core.Prefs;

public class AppCompatActivityBase extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the stored language before attaching it, so resources load
        // in that locale.
        String language = Prefs.getInstance("com.zalrotra.d3flipclockweather").getString(base, "weatherLanguage", "");
        Context localizedContext = LocaleContext.wrap(base, language);
        super.attachBaseContext(localizedContext);
    }
}

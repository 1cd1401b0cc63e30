/*
 * Sets up process-wide state when the application starts. Android calls attachBaseContext before
 * onCreate. attachBaseContext installs split support, wraps the base context in the locale from
 * the stored "weatherLanguage" preference, and keeps the wrapped context in localizedContext.
 * onCreate then publishes the instance, runs the startup tasks, installs the global hook handler
 * and initializes WorkManager with a default configuration.
 */
package com.zalrotra.apputilities;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.android.play.core.splitcompat.SplitCompat;

import app.weather.LocaleHelper;
import app.weather.PreferenceStore;
import core.AppHook;
import core.GlobalHooks;
import core.StartupTasks;

public class BaseApplication extends Application {
    public static Application instance = null;
    public static Context localizedContext = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, so the static field is already set when the startup tasks and hook
        // handler run.
        instance = this;

        StartupTasks.run();

        GlobalHooks.setHandler(new AppHook());

        WorkManager.initialize(this, new Configuration.Builder().build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        SplitCompat.install(base);

        String language = "";
        // If the stored language cannot be read, an empty language is passed to LocaleHelper.wrapContext
        // instead.
        try {
            language = PreferenceStore.getInstance().getString(base, "weatherLanguage", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        localizedContext = LocaleHelper.wrapContext(base, language);

        super.attachBaseContext(localizedContext);
    }
}

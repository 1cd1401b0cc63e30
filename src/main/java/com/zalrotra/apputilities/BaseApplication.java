package com.zalrotra.apputilities;

import android.app.Application;
import android.content.Context;

import core.AppHook;
import core.ContextInstaller;
import core.GlobalHooks;
import core.LocaleContext;
import core.Prefs;
import core.StartupTasks;
import core.WorkConfig;
import core.WorkSetup;

/**
 * Keeps static references to the application and its locale-wrapped context. Both stay null until
 * the framework creates this class.
 */
public class BaseApplication extends Application {
    public static Application instance = null;
    public static Context localizedContext = null;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        StartupTasks.run();

        GlobalHooks.setHandler(new AppHook());

        WorkSetup.initialize(this, new WorkConfig.Builder().build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Android calls attachBaseContext before onCreate, so everything here runs before instance
        // is set.
        ContextInstaller.install(base);

        String language = "";
        // If the stored language cannot be read, an empty language is passed to LocaleContext.wrap
        // instead.
        try {
            language = Prefs.getInstance("com.zalrotra.d3flipclockweather").getString(base, "weatherLanguage", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        localizedContext = LocaleContext.wrap(base, language);

        // The wrapped context must be attached here so that application resources resolve with the
        // chosen language.
        super.attachBaseContext(localizedContext);
    }
}

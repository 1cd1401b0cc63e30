/*
 * A lazily created singleton that does startup work. The first init call with a non-null context
 * runs the version check. Every init call with a context copies the "logActivity" preference into
 * WindUnitConverter.isReady.
 */
package app.weather;

import android.content.Context;

import com.zalrotra.d3flipclockweather.premium.R;

public final class AppStartup {
    

    private static AppStartup instance = null;
    
    private boolean initialized = false;
    public int logMode = 0;

    public static synchronized AppStartup getInstance() {
        if (instance == null) {
            instance = new AppStartup();
        }
        return instance;
    }

    /**
     * The initialized flag is only ever set to true, so the version check runs at most once per
     * process. A null context skips every step, including the preference copy.
     */
    public void init(Context context) {
        if (!initialized && context != null) {
            WeatherHelper.checkAppVersion(context);

            initialized = true;
        }
        if (context != null) {
            if (context.getResources().getBoolean(R.bool.isTablet)) {
                int layout = context.getResources().getConfiguration().screenLayout;

            }

            WindUnitConverter.isReady = PreferenceStore.getInstance().getBoolean(context, "logActivity", false);
        }
    }    
}

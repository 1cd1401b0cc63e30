/*
 * Shows one weather forecast screen for a saved location, picking a forecast fragment by an
 * integer type code. onCreate reads the type and location from saved state or the launching
 * intent, sizes the toolbar and background, then sets either an animated background or a static
 * image, gradient or colour. After that it tints the overlay view and adds the fragment only if
 * none is already attached. onPause and onResume stop and restart the animation timer, reusing the
 * scene and config built in onCreate, and onSaveInstanceState stores the two values that onCreate
 * reads back.
 */
package com.zalrotra.weatherinterface;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;
import com.zalrotra.utilities.ColorUtils;

import net.elrilin.weather.animation.ui.AnimatedWeatherView;

import app.weather.ScrollSyncView;
import app.weather.DisplaySettings;
import app.weather.LocationSettings;
import app.weather.ScaleUtils;
import app.weather.LocationPrefs;
import app.weather.PermissionUtils;
import app.weather.RemoteConfigManager;
import weather.ForecastFragment;
import app.weather.SettingsLoader;
import app.weather.SystemHelper;
import app.weather.PreferenceStore;
import weather.DailyFragment;
import weather.HourlyFragment;
import weather.MinuteFragment;
import weather.AlertsFragment;
import weather.CurrentFragment;
import app.weather.AppLogger2;
import app.weather.WindUnitConverter;
import app.weather.WeatherData;
import app.weather.WeatherAnimationConfig;
import core.ModuleChecker;

public class WeatherDetailActivity extends InjectableActivity implements ForecastFragment.Listener {
    /**
     * Type code read in onCreate: 2 hourly, 4 daily, 5 ScrollSyncView, 6 minute, 7 alerts, any
     * other value current conditions; 1 also selects the current-overlay alpha.
     */
    private int forecastType;
    /**
     * Used for the toolbar title, the fragment, current-condition and night-time lookups, and
     * saved across recreation.
     */
    private int locationIndex;
    /**
     * Fallback background theme, used before the preference is read and after a missing module
     * theme is reset.
     */
    public static final int DEFAULT_VALUE = 0;
    private AnimatedWeatherView animationView;
    // The scene that the timer animates; stopTimer releases it, so a resume applies it again.
    private String animationPackage;
    /**
     * Built once in onCreate from the current conditions and reapplied unchanged by onResume.
     */
    private WeatherAnimationConfig animationConfig;
    /**
     * Set by onPause only when an animation config exists, so onResume never reapplies a null
     * config.
     */
    private boolean timerPaused = false;
    /**
     * Asked whether the stored module name is available before a module theme is reset; it is only
     * read in this class.
     */
    public ModuleChecker themeValidator;
    /**
     * Lazily created in applyBackground and cached; despite its name it holds the secondary filter
     * and is used at night.
     */
    ColorFilter lightFilter;
    /**
     * Lazily created and cached; holds the primary filter and is used during the day.
     */
    ColorFilter darkFilter;

    /**
     * Assigned at the start of onCreate; the other methods that read it run later.
     */
    private PreferenceStore prefs = null;

    {
        // Instance initializer, run before the constructor body for each activity instance; the
        // created host is not kept in any field.
        new DefaultWeatherHost();
    }

    /**
     * Defaults, replaced in onCreate by the screen size capped at 800 on the longer side and
     * passed on to ForecastFragment.getBackgroundDrawable.
     */
    int imageWidth = 480;
    int imageHeight = 800;

    /**
     * The ForecastFragment.Listener callbacks have empty bodies, so the activity ignores the
     * fragment's notifications.
     */
    @Override
    public final void onDataLoaded(int locationIndex, String errorMessage) {

    }

    @Override
    public final void onCleared() {

    }

    @Override
    public final void onItemChanged(int itemIndex) {

    }

    @Override
    public final void onRefreshDone() {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the toolbar and the views below are looked up.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weather_detail);

        setShowNavigation(true);

        int weatherBackgroundTheme = DEFAULT_VALUE;
        // set when the animated background has no current conditions; the overlay is then left alone
        boolean skipOverlay = false;

        // prefs
        prefs = PreferenceStore.getInstance();

        Handler handler = new Handler();
        // Runs DelayedTask with argument 3 after a delay from the remote config; the handler is
        // bound to the thread calling onCreate.
        handler.postDelayed(new DelayedTask(this, 3), RemoteConfigManager.getInstance().getAdPremiumBannerDisplayMillis());

        Intent intent = getIntent();
        // With neither saved state nor an intent, the screen falls back to type 1, current
        // conditions, for location 0.
        if (savedInstanceState == null && intent == null) {
            forecastType = 1;
            locationIndex = 0;
        } else {
            // Saved state wins over the intent; Bundle.getInt returns 0 for a missing key, which
            // selects the current-conditions fragment.
            if (savedInstanceState != null) {
                try {
                    forecastType = savedInstanceState.getInt("forecast_type");
                    locationIndex = savedInstanceState.getInt("location_index");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    forecastType = intent.getIntExtra("forecast_type", 0);
                    locationIndex = intent.getIntExtra("location_index", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns the launching intent to the caller with RESULT_OK whatever happens later.
        setResult(RESULT_OK, getIntent());

        try {
            LocationSettings l = LocationSettings.getInstance(getApplicationContext());
            // If the location lookup throws, the exception is printed and the toolbar keeps its
            // existing title.
            getToolbar().setTitle(l.getLocation(locationIndex).locationName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Window w = getWindow();
        // The status bar becomes translucent and the content draws beneath it, hence the toolbar
        // margin below.
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (getToolbar() != null) {
            int topInset = 0;
            // In fullscreen mode the top margin stays 0; otherwise it equals the system
            // status_bar_height dimension, if that resource exists.
            if (!fullscreen) {
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    topInset = getResources().getDimensionPixelSize(resourceId);
                }
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getToolbar().getLayoutParams();
            layoutParams.setMargins(0, topInset, 0, 0);
            getToolbar().setLayoutParams(layoutParams);
        }

        // background image size, limited to 800 on the longer side
        imageWidth = ColorUtils.getScreenWidth(this);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        imageHeight = size.y;
        // Scales the longer side down to 800 and keeps the ratio, multiplying before dividing so
        // integer division loses less: 1080x1920 portrait becomes 450x800 (1080*800/1920 = 450);
        // 1920x1080 landscape becomes 800x450.
        if (imageWidth > imageHeight) {
            if (imageWidth > 800) {
                imageHeight = imageHeight * 800 / imageWidth;
                imageWidth = 800;
            }
        } else {
            if (imageHeight > 800) {
                imageWidth = imageWidth * 800 / imageHeight;
                imageHeight = 800;
            }
        }

        // load fragment (using support library)
        FragmentManager fragmentMgr = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentMgr.beginTransaction();

        // The fragment is built even when one already exists; the tag check at the end decides
        // whether it is attached.
        ForecastFragment fragment;
        switch (forecastType) {
            case 2:
                fragment = new HourlyFragment();
                break;
            case 4:
                fragment = new DailyFragment();
                break;
            case 5:
                fragment = new ScrollSyncView();
                break;
            case 6:
                fragment = new MinuteFragment();
                break;
            case 7:
                fragment = new AlertsFragment();
                break;
            default:
                fragment = new CurrentFragment();
                break;
        }

        // Only calls the setter when the fragment's location differs from the activity's.
        if (fragment.getLocationIndex() != locationIndex) {
            fragment.setLocationIndex(locationIndex);
        }

        try {
            // The theme is stored as a string; a non-numeric value throws NumberFormatException,
            // caught below, which leaves the theme at 0.
            weatherBackgroundTheme = Integer.parseInt(PreferenceStore.getInstance().getString(this, "weatherBackgroundTheme", "0"));
            // check if the package still exists
            if (weatherBackgroundTheme >= 30) {
                String packageName = prefs.getString(this, "weatherBackgroundModuleName", "");
                if (!ApplicationUtilities.isPackageInstalled(this, SettingsLoader.loadSettings(this).packageName)) {
                    if (!themeValidator.isModuleAvailable(packageName)) {
                        AppLogger2.logAsync(this, "[wda] [wbg] package " + SettingsLoader.loadSettings(this).packageName + " does not exist, resetting theme");
                        SettingsLoader.resetTheme(this);
                        weatherBackgroundTheme = DEFAULT_VALUE;
                    }
                }
            }
            AppLogger2.logAsync(this, "[wfa] [wbg] bg theme = " + weatherBackgroundTheme);
            // background
            animationView = findViewById(R.id.animationView);
            // Animated themes need the animation view; otherwise the static branch runs.
            if (SettingsLoader.isAnimatedTheme(weatherBackgroundTheme) && animationView != null) {
                getWindow().setBackgroundDrawableResource(R.color.colorPrimary);
                animationView.setVisibility(View.VISIBLE);
                String userBackground = SettingsLoader.loadSettings(this).packageName;
                // Below API 22 the animation view is shown on the primary-colour window, but no
                // scene is applied and backLayout keeps its layout visibility.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    findViewById(R.id.backLayout).setVisibility(View.GONE);
                    // the animation depends on the current conditions
                    WeatherData cc = ScaleUtils.getCurrentCondition(locationIndex, this);
                    if (cc != null) {
                        int iconCode = cc.conditionId;
                        // Wind direction and speed are parsed from strings; a
                        // NumberFormatException here skips the rest of the setup, leaving no
                        // config, so onPause will not mark the timer paused.
                        int windDirectionCode = Integer.parseInt(cc.windDegrees);
                        float windSpeedInKmPerHour = Float.parseFloat(cc.windSpeed);
                        boolean isNightTime = LocationPrefs.isNightTime(locationIndex, this);
                        // Directions below 180 degrees pass 1 to the background builder, others 0;
                        // e.g. 90 gives 1 and 270 gives 0.
                        boolean isWindowsAos = windDirectionCode < 180;
                        int[] sizeXy = ColorUtils.getScreenSize(this);
                        // Kept in fields so onResume can reapply the same scene and config after
                        // onPause stops the timer.
                        animationPackage = userBackground;
                        animationConfig = WindUnitConverter.getWeatherBackground(
                                getApplicationContext(), userBackground, iconCode, true, windSpeedInKmPerHour, isWindowsAos ? 1 : 0, isNightTime, sizeXy[0], sizeXy[1]);
                        animationView.applyAnimation(animationPackage, animationConfig);
                        animationView.startTimer();
                        boolean animationSoundsEnabled = prefs.getBoolean(this, "animation_sounds", false);
                        animationView.setSoundEnabled(animationSoundsEnabled);
                    } else {
                        skipOverlay = true;
                    }
                }
            } else {
                // a static background is being used.
                // make sure we're getting rid of any animations
                if (animationView != null) {
                    // Stops and hides any animation so only the static background shows.
                    animationView.stopTimer();
                    animationView.setVisibility(View.GONE);
                }
                findViewById(R.id.backLayout).setVisibility(View.VISIBLE);
                // With the window background cleared, the static image, gradient or colour set by
                // applyBackground into backLayout is what shows.
                getWindow().setBackgroundDrawable(null);
                applyBackground(weatherBackgroundTheme);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            getWindow().setBackgroundDrawableResource(R.color.colorPrimary);
        }

        // overlay
        ImageView overlayView = findViewById(R.id.overlayLayout);
        if (overlayView != null && !skipOverlay) {
            overlayView.setVisibility(View.VISIBLE);
            // The current-conditions type always gets an overlay, with current_overlay_alpha;
            // other types get one only for theme 0 or module themes, with extended_overlay_alpha.
            if (forecastType == 1) {
                int blackTransparent = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    blackTransparent = PermissionUtils.getOverlayColor(getResources());
                } else {
                    //noinspection deprecation
                    blackTransparent = getResources().getColor(R.color.extended_weather_background_overlay);
                }
                // Alpha comes from the integer resource and only the RGB channels from the colour,
                // so that colour's own alpha is discarded.
                overlayView.setBackgroundColor(Color.argb(getResources().getInteger(R.integer.current_overlay_alpha),
                        Color.red(blackTransparent),
                        Color.green(blackTransparent),
                        Color.blue(blackTransparent)));
            } else if (weatherBackgroundTheme == 0 || weatherBackgroundTheme >= 30) {
                // apply overlay only for the default background
                // or for a theme module (30 and above)

                int blackTransparent = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    blackTransparent = SystemHelper.getOverlayColor(getResources());
                } else {
                    //noinspection deprecation
                    blackTransparent = getResources().getColor(R.color.extended_weather_background_overlay);
                }
                // Same composition as above, but with the colour from SystemHelper and the
                // extended alpha.
                overlayView.setBackgroundColor(Color.argb(getResources().getInteger(R.integer.extended_overlay_alpha),
                        Color.red(blackTransparent),
                        Color.green(blackTransparent),
                        Color.blue(blackTransparent)));

            }
        }

        // On recreation the fragment manager restores the tagged fragment, so the new instance
        // built above is dropped rather than stacked on top of it.
        if (fragmentMgr.findFragmentByTag("fragment") == null) {
            transaction.add(R.id.fragment_container, fragment, "fragment");
            transaction.commit();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem itemId) {
        // Home finishes the activity; every item, handled or not, returns true, so nothing is
        // passed on to other handlers.
        int id = itemId.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Draws the static background into backLayout: a condition image for theme 0 and module
     * themes, otherwise the user's gradient or fixed colour from DisplaySettings; any exception
     * falls back to a bundled drawable.
     */
    private void applyBackground(int weatherBackgroundTheme) {
        try {
            if (weatherBackgroundTheme == 0 || weatherBackgroundTheme >= 30) {
                AppLogger2.logAsync(getApplicationContext(), "[wda] [wbg] in doUpdateView, setting drawable");
                int iconCode = 0;
                // Without current conditions the icon code stays 0.
                WeatherData cc = ScaleUtils.getCurrentCondition(locationIndex, this);
                if (cc != null) {
                    iconCode = cc.conditionId;
                }
                Drawable background = ForecastFragment.getBackgroundDrawable(getApplicationContext(), iconCode, imageWidth, imageHeight);

                AppLogger2.logAsync(getApplicationContext(), "[wda] [wbg] got drawable");

                // A null drawable leaves backLayout's image unchanged.
                if (background != null) {
                    if (LocationPrefs.isNightTime(locationIndex, this)) {
                        // mutate gives this drawable its own state, so the colour filter does not
                        // change other drawables loaded from the same resource.
                        Drawable mask = background.mutate();
                        if (lightFilter == null) {
                            lightFilter = ColorUtils.getSecondaryColorFilter();
                        }
                        mask.setColorFilter(lightFilter);
                    } else {
                        Drawable mask = background.mutate();
                        if (darkFilter == null) {
                            darkFilter = ColorUtils.getPrimaryColorFilter();
                        }
                        mask.setColorFilter(darkFilter);
                    }
                    ((ImageView) findViewById(R.id.backLayout)).setImageDrawable(background);
                }
            } else {
                DisplaySettings ds = SettingsLoader.loadSettings(getApplicationContext());
                if (ds.backgroundType.equals("gradient")) {
                    AppLogger2.logAsync(getApplicationContext(), "[wda] [wbg] setting gradient color");
                    GradientDrawable gd;
                    // A centerColor of 0 means no middle stop: two colours instead of three, top
                    // to bottom.
                    if (ds.centerColor == 0) {
                        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ds.startColor, ds.endColor});
                    } else {
                        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ds.startColor, ds.centerColor, ds.endColor});
                    }
                    gd.setCornerRadius(0f);
                    ((ImageView) findViewById(R.id.backLayout)).setImageDrawable(gd);
                } else {
                    AppLogger2.logAsync(getApplicationContext(), "[wfa] [wbg] setting fixed color");
                    // Non-gradient settings fill with startColor alone.
                    int color = ds.startColor;
                    ((ImageView) findViewById(R.id.backLayout)).setImageDrawable(new ColorDrawable(color));
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing backLayout or settings error, shows the
            // splash_screen_nl image instead.
            AppLogger2.logAsync(this, "[wda] [wbg] error loading back");
            ((ImageView) findViewById(R.id.backLayout)).setImageResource(R.drawable.splash_screen_nl);
            e.printStackTrace();
        }
    }

    @Override
    public final void onPause() {
        // The timer only runs from API 22 on, matching the check in onCreate.
        if (animationView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            animationView.stopTimer();
            timerPaused = animationConfig != null;
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restarts with the same package and config computed in onCreate; conditions that changed
        // since then are not picked up here.
        if (timerPaused && animationView != null) {
            timerPaused = false;
            animationView.applyAnimation(animationPackage, animationConfig);
            animationView.startTimer();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read in onCreate, so a recreated activity shows the same forecast and
        // location.
        outState.putInt("forecast_type", forecastType);
        outState.putInt("location_index", locationIndex);
    }
}

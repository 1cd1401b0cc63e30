/*
 * Shows a location's daily forecasts as swipeable pages and draws a weather background behind
 * them. Two static fields, locationIndex and forecastDay, select the location and the page. They
 * are filled from saved state or the intent, changed by page swipes, and read by both the pager
 * adapter and the background task. Each page change and each resume submits a BackgroundThemeTask.
 * That task chooses an animated view, a fixed color or a tinted drawable for the current day's
 * condition, and for the drawable it posts a DeferredTask that calls applyBackground. A static
 * cache maps page positions to live fragments, so both paths reuse the fragment the pager already
 * shows.
 */
package com.zalrotra.weatherinterface;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrotra.d3flipclockweather.preferences.PreferencesActivity;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;
import com.zalrotra.utilities.ColorUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import net.elrilin.weather.animation.ui.AnimatedWeatherView;

import app.weather.AdContainer;
import app.weather.AdLoader;
import app.weather.AdManager;
import app.weather.BaseActivity;
import app.weather.BackgroundTask;
import app.weather.AppLogger2;
import app.weather.LocationSettings;
import core.ModuleChecker;
import app.weather.PreferenceStore;
import core.ScreenshotHelper;
import app.weather.SettingsLoader;
import app.weather.TaskQueue;
import core.WeatherFragment;
import app.weather.WindUnitConverter;
import app.weather.CarouselScroller;
import app.weather.LogHelper;
import app.weather.ScaleUtils;
import app.weather.WeatherData;

import com.zalrotra.common.weather.forecast.FragmentFutureForecastDay;

public class WeatherFutureForecastActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        WeatherFragment.Listener {

    /**
     * These are static, so they are shared by every instance of this screen. loadForecastArgs,
     * onPageSelected and onResume write them.
     */
    public static int locationIndex;
    public static int forecastDay;
    /**
     * Keyed by pager position. Filled in instantiateItem, removed in destroyItem and emptied in
     * onDestroy.
     */
    private static final SparseArray<Fragment> fragmentCache = new SparseArray<>();

    private ForecastPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    /**
     * Created on first use in applyBackground and reused for later backgrounds.
     */
    ColorFilter colorFilter;
    /**
     * Holds the most recently submitted task. onDestroy only shuts taskRunner down once this is
     * non-null.
     */
    BackgroundThemeTask backgroundTask;
    TaskQueue taskRunner = new TaskQueue();

    /**
     * These defaults apply until onResume measures the screen. The values become the target size
     * for the background drawable.
     */
    int forecastWidth = 480;
    int forecastHeight = 800;

    ModuleChecker moduleChecker;

    private AdManager adHelper;

    /**
     * Only a numeric preference from 1 to 29 counts as a custom background: "5" gives true, while
     * "0", "30" or an unparseable value, which leaves bgId at 0, give false.
     */
    public static boolean hasCustomBackgroundTheme(Context c) {
        int bgId = 0;
        try {
            bgId = Integer.parseInt(PreferenceStore.getInstance().getString(c, "weatherBackgroundTheme", "0"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return (bgId > 0 && bgId < 30);
    }

    /**
     * Gives BackgroundThemeTask access to the private adapter.
     */
    static ForecastPagerAdapter getPagerAdapter(WeatherFutureForecastActivity activity) {
        return activity.pagerAdapter;
    }

    /**
     * Saved state takes precedence over the intent. When both are null, both values reset to 0.
     * Bundle.getInt returns 0 for a missing key, and getIntExtra falls back to its default of 0.
     */
    private static void loadForecastArgs(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState == null && intent == null) {
            locationIndex = 0;
            forecastDay = 0;
        } else {
            if (savedInstanceState != null) {
                try {
                    locationIndex = savedInstanceState.getInt("location_index");
                    forecastDay = savedInstanceState.getInt("forecast_day");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    locationIndex = intent.getIntExtra("location_index", 0);
                    forecastDay = intent.getIntExtra("forecast_day", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // region Fragment Management

    static SparseArray getFragmentCache() {
        return fragmentCache;
    }

    /**
     * Does nothing until onCreate has built the adapter. The page is the cached live fragment if
     * one exists; otherwise getItem creates a new, unattached one.
     */
    private void refreshForecast() {
        if (pagerAdapter == null) {
            return;
        }
        int fc_day = forecastDay;
        FragmentFutureForecastDay page = (getFragmentCache().get(fc_day) == null) ? (FragmentFutureForecastDay) pagerAdapter.getItem(fc_day) : (FragmentFutureForecastDay) getFragmentCache().get(fc_day);
        if (page == null) {
            return;
        }
        // Assumes a location exists at locationIndex; getLocation's result is dereferenced without
        // a check.
        setNavigationTarget(LocationSettings.getInstance(this).getLocation(locationIndex).locationName);

        backgroundTask = new BackgroundThemeTask();
        taskRunner.submit(backgroundTask);
    }

    // endregion

    @Override
    public final void onAdRequested(int adSize, String adPlacement) {
    }

    @Override
    public final void onMeasured(int dp) {

    }

    @Override
    public final void onRefresh() {

    }

    @Override
    public final void onClose() {

    }

    /**
     * Holds one page per daily forecast of the current location.
     */
    private final class ForecastPagerAdapter extends FragmentStatePagerAdapter {

        ForecastPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            AppLogger2.logAsync(WeatherFutureForecastActivity.this.getApplicationContext(), "@ instantiateItem - putting fragment " + position);
            // super may hand back an existing fragment restored by the fragment manager, so
            // whatever it returns is what gets cached.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            getFragmentCache().put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, @NonNull int position, Object object) {
            // Drops the cache entry before the fragment is torn down, so lookups do not return a
            // destroyed page.
            getFragmentCache().remove(position);
            super.destroyItem(container, position, object);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment on every call. The arguments bundle lets the fragment recover
            // its location and day if the system recreates it; the setters configure the live
            // instance directly.
            FragmentFutureForecastDay page = new FragmentFutureForecastDay();
            Bundle arguments = new Bundle(2);
            arguments.putInt("location_index", locationIndex);
            arguments.putInt("forecast_day", position);
            page.setArguments(arguments);
            page.setLocationIndex(locationIndex);
            page.setForecastDay(position);
            return page;
        }

        @Override
        public int getCount() {
            // The page count is the number of daily forecasts for the location at locationIndex.
            return LocationSettings.getInstance(WeatherFutureForecastActivity.this.getApplicationContext()).getLocation(locationIndex).weatherData.getDailyForecasts().size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Because existing pages never report a changed position, notifyDataSetChanged would
            // keep the old pages. onNewIntent and onResume therefore install a new adapter
            // instead.
            return POSITION_UNCHANGED;
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Hands the launching intent back to the caller with RESULT_OK.
            setResult(RESULT_OK, getIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        adHelper = AdManager.getInstance();
        moduleChecker = new ModuleChecker(this);

        setContentView(R.layout.forecast_main_future);

        setShowNavigation(true);

        setSupportActionBar(getToolbar());
        setNavigationTarget("");

        LocationSettings locationSettings = LocationSettings.getInstance(this);
        // The pager, ad and toolbar setup run only when the first location exists and has a
        // non-blank name. Otherwise pagerAdapter stays null, and refreshForecast and onNewIntent
        // do nothing.
        if (locationSettings.getLocation(0) != null) {
            if (!locationSettings.getLocation(0).locationName.trim().equals("")) {

                // This must run before the adapter is created, because getCount and getItem read
                // locationIndex.
                loadForecastArgs(getIntent(), savedInstanceState);

                pagerAdapter = new ForecastPagerAdapter(getSupportFragmentManager());
                viewPager = findViewById(R.id.pager);
                viewPager.setAdapter(pagerAdapter);
                viewPager.addOnPageChangeListener(this);
                // Keeps one page on each side of the current one alive.
                viewPager.setOffscreenPageLimit(1);
                viewPager.setAnimationCacheEnabled(false);

                // viewpager scroller
                try {
                    // Reflection replaces ViewPager's private scroller field with a
                    // CarouselScroller. If the field cannot be found or set, the exception is
                    // printed and the default scroller stays.
                    Field scroller = ViewPager.class.getDeclaredField("mScroller");
                    scroller.setAccessible(true);
                    CarouselScroller s = new CarouselScroller(viewPager.getContext(), new DecelerateInterpolator());
                    scroller.set(viewPager, s);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // show the given tab
                int item = forecastDay;
                // Jumps straight to the requested day without a scroll animation.
                viewPager.setCurrentItem(item, false);

                // The banner is loaded only when AdManager returned an instance. The builder holds
                // the activity through a WeakReference.
                if (adHelper != null) {
                    AdContainer.Builder builder = new AdContainer.Builder(this);
                    builder.setActivity(new WeakReference<>(this));
                    builder.setLayoutId(R.id.adLayout);
                    builder.setPlacement("BANNER_GENERAL");
                    AdLoader.load(builder.build());
                }

                // make the status bar translucent
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                if (getToolbar() != null) {
                    int statusBarHeight = 0;
                    // Because the translucent status bar lets content draw beneath it, the toolbar
                    // is pushed down by the status bar height. In fullscreen mode the margin stays
                    // 0, and it also stays 0 if the platform dimension is not found, since
                    // getIdentifier returns 0 for a missing resource.
                    if (!fullscreen) {
                        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (resourceId > 0) {
                            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                        }
                    }
                    // The cast requires the toolbar's parent to be a LinearLayout; any other
                    // parent throws ClassCastException.
                    LinearLayout.LayoutParams toolbar_params = (LinearLayout.LayoutParams) getToolbar().getLayoutParams();
                    toolbar_params.setMargins(0, statusBarHeight, 0, 0);
                    getToolbar().setLayoutParams(toolbar_params);
                }

                // a recreated instance is closed
                if (savedInstanceState != null) {
                    // A recreated instance still runs the full setup above, then closes itself.
                    finish();
                }
            }
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        if (menu != null) {
            menu.clear();
            String shareWeather = getResources().getString(R.string.menu_share_weather);
            // Item ids 1 and 2 here are the values onOptionsItemSelected switches on.
            menu.add(0, 1, 0, shareWeather);
            String settings = getResources().getString(R.string.menu_settings);
            menu.add(0, 2, 0, settings);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // share icon
            case 1:
                // Each share overwrites the same forecast.png in the app's log storage folder.
                String fileName = "forecast.png";
                String folder = AppLogger2.getStoragePath(this);
                String path = LogHelper.concat3(folder, File.separator, fileName);
                RelativeLayout adLayout = findViewById(R.id.adLayout);
                try {
                    // The ad layout's height is passed in, or 0 when there is no ad layout. A
                    // false result shows a toast instead of opening the share sheet.
                    boolean ok = ScreenshotHelper.saveScreenshot(path, findViewById(R.id.mainLayout), (adLayout == null ? 0 : adLayout.getHeight()));
                    if (ok) {
                        File imageFile = new File(path);
                        // FileProvider resolves this URI only if the manifest declares a provider
                        // with the authority packageName + ".provider".
                        Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", imageFile);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/png");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        startActivity(Intent.createChooser(shareIntent, "Share weather"));
                    } else {
                        Toast.makeText(this, "Error obtaining screenshot...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // settings
            case 2:
                // These flags bring an existing settings screen forward instead of stacking
                // another one.
                Intent i2 = new Intent(WeatherFutureForecastActivity.this.getBaseContext(), PreferencesActivity.class);
                i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i2);
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every id, including ones not handled above.
        return true;
    }

    @Override
    public final void onPageScrolled(int i0, float f, int i1) {

    }

    @Override
    public final void onPageSelected(int day) {
        // Records the swiped-to day before refreshing, because both the adapter lookup and the
        // background task read forecastDay.
        forecastDay = day;
        refreshForecast();
    }

    @Override
    public final void onPageScrollStateChanged(int i) {

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly. Returning false for the menu key leaves that event
        // unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // Shuts down only if a background task was ever submitted.
            if (backgroundTask != null)
                taskRunner.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache is static, so it must be emptied here; otherwise it would keep this instance's
        // fragments after the activity is gone.
        fragmentCache.clear();
        setSupportActionBar(null);
        super.onDestroy();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads location_index and forecast_day from the restored bundle; a missing key yields 0.
        loadForecastArgs(null, savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLogger2.logAsync(this, "@ onSaveInstanceState");
        // Adds forecastType = 1 to the saved state. The position keys that loadForecastArgs reads
        // are not written by this method.
        outState.putInt("forecastType", 1);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Saved state is passed as null, so only the new intent's extras are used, defaulting
            // to 0.
            loadForecastArgs(intent, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pagerAdapter != null) {
            // A fresh adapter is required here, because POSITION_UNCHANGED would keep the pages of
            // the previous location.
            pagerAdapter = new ForecastPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(forecastDay, false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // make sure all locations still exist
        if (locationIndex >= LocationSettings.getInstance(this).getCount()) {
            locationIndex = 0;
            if (pagerAdapter != null) {
                pagerAdapter = new ForecastPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(forecastDay, false);
            }
        }

        forecastWidth = ColorUtils.getScreenWidth(this);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        forecastHeight = size.y;

        // cap the size to a reasonable height / width
        if (forecastWidth > forecastHeight) {
            if (forecastWidth > 800) {
                forecastHeight = forecastHeight * 800 / forecastWidth;
                forecastWidth = 800;
            }
        } else {
            if (forecastHeight > 800) {
                forecastWidth = forecastWidth * 800 / forecastHeight;
                forecastHeight = 800;
            }
        }

        // Runs after the size update, so the new background is built at the capped size.
        refreshForecast();
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * call fills either backgroundDrawable or fixedColor, and onPostExecute and applyBackground
     * read them afterwards. forecastFragment must be set by onPreExecute before call runs.
     */
    final class BackgroundThemeTask extends BackgroundTask {

        private FragmentFutureForecastDay forecastFragment;
        private BitmapDrawable backgroundDrawable;
        private int fixedColor;

        @Override
        public final void onPostExecute() {
            WeatherFutureForecastActivity activity = WeatherFutureForecastActivity.this;
            PreferenceStore preferences = PreferenceStore.getInstance();
            int theme = Integer.parseInt(PreferenceStore.getInstance().getString(activity, "weatherBackgroundTheme", "0"));
            // Values of 30 and above name an external theme package or module. If neither the
            // settings' package is installed nor the named module is available, the stored theme
            // is reset and the default of 0 is used.
            if (theme >= 30) {
                String moduleName = preferences.getString(activity, "weatherBackgroundModuleName", "");
                if (!ApplicationUtilities.isPackageInstalled(activity, SettingsLoader.loadSettings(activity).packageName)
                        && !WeatherFutureForecastActivity.this.moduleChecker.isModuleAvailable(moduleName)) {
                    AppLogger2.logAsync(activity,
                            LogHelper.newBuilder("[wda] [wbg] package ").append(SettingsLoader.loadSettings(activity).packageName)
                                    .append(" does not exist, resetting theme").toString());
                    SettingsLoader.resetTheme(activity);
                    theme = 0;
                }
            }
            AppLogger2.logAsync(activity, "[wfa] [wbg] bg theme = " + theme);
            AnimatedWeatherView animationView = WeatherFutureForecastActivity.this.findViewById(R.id.animationView);
            // The animated path needs the animation view in the layout. Without it, the code falls
            // through to the static path.
            if (SettingsLoader.isAnimatedTheme(theme) && animationView != null) {
                WeatherFutureForecastActivity.this.getWindow().setBackgroundDrawableResource(R.color.colorPrimary);
                animationView.setVisibility(View.VISIBLE);
                ((ImageView) WeatherFutureForecastActivity.this.findViewById(R.id.backLayout))
                        .setImageResource(R.drawable.splash_screen_nl);
                String packageName = SettingsLoader.loadSettings(activity).packageName;
                // The animation is set up only on API 22 and above. Older devices keep the splash
                // image shown just above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    WeatherFutureForecastActivity.this.findViewById(R.id.backLayout).setVisibility(View.GONE);
                    WeatherData conditions = ScaleUtils.getCurrentCondition(locationIndex, activity);
                    // Without current conditions, the method returns, leaving the animation view
                    // visible with no animation applied.
                    if (conditions == null) {
                        return;
                    }
                    int weatherCode = conditions.conditionId;
                    // The wind string must be a whole number. Degrees below 180 pass 1 and all
                    // others pass 0, so 90 gives 1 and 270 gives 0.
                    int windDirection = Integer.parseInt(conditions.windDegrees);
                    float windSpeed = Float.parseFloat(conditions.windSpeed);
                    int[] screenSize = ColorUtils.getScreenSize(WeatherFutureForecastActivity.this);
                    animationView.applyAnimation(packageName,
                            WindUnitConverter.getWeatherBackground(WeatherFutureForecastActivity.this.getApplicationContext(), packageName,
                                    weatherCode, true, windSpeed, windDirection < 180 ? 1 : 0, false, screenSize[0],
                                    screenSize[1]));
                    animationView.startTimer();
                    animationView.setSoundEnabled(preferences.getBoolean(activity, "animation_sounds", false));
                }
            } else {
                // Stops the animation timer before hiding the view, so a previously animated theme
                // stops running.
                if (animationView != null) {
                    animationView.stopTimer();
                    animationView.setVisibility(View.GONE);
                }
                // For a condition-based image, a DeferredTask of type 3 is posted; it reaches
                // DeferredTask's default branch and calls applyBackground. A custom theme instead
                // paints the fixed color that call loaded.
                if (!hasCustomBackgroundTheme(WeatherFutureForecastActivity.this.getApplicationContext())) {
                    // set the background
                    new Handler().post(new DeferredTask(this, 3));
                } else {
                    ((ImageView) WeatherFutureForecastActivity.this.findViewById(R.id.backLayout))
                            .setImageDrawable(new ColorDrawable(fixedColor));
                }
            }
        }

        @Override
        public final void onPreExecute() {
            ForecastPagerAdapter pagerAdapter = getPagerAdapter(WeatherFutureForecastActivity.this);
            int fc_day = forecastDay;
            // Uses the same lookup as refreshForecast, so the task reads data from the fragment
            // the pager shows when one is cached.
            forecastFragment = (getFragmentCache().get(fc_day) == null) ? (FragmentFutureForecastDay) pagerAdapter.getItem(fc_day) : (FragmentFutureForecastDay) getFragmentCache().get(fc_day);
        }

        @Override
        public final Object call() {
            // get the background color or image

            if (!hasCustomBackgroundTheme(WeatherFutureForecastActivity.this.getApplicationContext())) {
                // The selected day's condition id picks the background, scaled to the width and
                // height capped in onResume.
                int bgRes = forecastFragment.getWeatherData().getDailyForecast(forecastDay).conditionId;
                AppLogger2.logAsync(WeatherFutureForecastActivity.this.getApplicationContext(), "[wbg] in doUpdateView, setting drawable");
                backgroundDrawable = WeatherFragment.getBackgroundDrawable(WeatherFutureForecastActivity.this.getApplicationContext(), bgRes, forecastWidth, forecastHeight);
            } else {
                AppLogger2.logAsync(WeatherFutureForecastActivity.this.getApplicationContext(), "[wbg] setting fixed color");
                fixedColor = SettingsLoader.loadSettings(WeatherFutureForecastActivity.this.getApplicationContext()).backgroundColor;
            }
            return null;
        }

        public static void applyBackground(BackgroundThemeTask task) {
            WeatherFutureForecastActivity forecastActivity = task.getActivity();
            try {
                // mutate gives this drawable its own state, so the color filter does not tint
                // other users of the same image. Any exception, including a null drawable after
                // the fixed-color path, is printed and the background left as it was.
                Drawable data = task.backgroundDrawable.mutate();
                if (forecastActivity.colorFilter == null) {
                    // Created once per activity and reused for later backgrounds.
                    forecastActivity.colorFilter = ColorUtils.getPrimaryColorFilter();
                }
                data.setColorFilter(task.getActivity().colorFilter);
                ImageView backLayout = task.getActivity().findViewById(R.id.backLayout);
                backLayout.setImageDrawable(task.backgroundDrawable);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private WeatherFutureForecastActivity getActivity() {
            return WeatherFutureForecastActivity.this;
        }
    }
}

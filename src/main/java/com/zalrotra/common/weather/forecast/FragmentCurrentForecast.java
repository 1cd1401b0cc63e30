/*
 * Renders the weather page for one saved location from the base fragment's ForecastData, either as
 * a scrolling stack of cards (current, hourly, daily, comfort, UV, wind, sun, moon, radar, app
 * info) or as a compact page of current details above five day tiles. loadSettings fills the
 * fields that every fill method reads (fonts, theme, widths, units), then refreshForecast
 * dispatches to the fill methods of the active layout. In the scroll layout most cards are posted
 * to the root view's queue and run in turn on the main thread, while graph bitmaps and moon data
 * are built in AsyncTasks holding weak references. Static accessors let helper listener and
 * receiver classes reach private state.
 */
package com.zalrotra.common.weather.forecast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.weather.base.ScrollViewExtended;
import com.zalrotra.weather.controls.SunMoonOrbit;
import com.google.android.gms.maps.SupportMapFragment;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import app.weather.PremiumChecker;
import shared.LocationStore;
import shared.Location;
import shared.WeatherProvider;
import shared.CacheCleaner;
import shared.GlobalLayoutListener;
import shared.ScrollListener;
import shared.ScrollRestorer;
import shared.TimeTickReceiver;
import shared.MapReadyCallback;
import shared.AppInfoClickListener;
import shared.DateFormatter;
import shared.ThemeColors;
import shared.GraphStyle;
import shared.DailyGraph;
import shared.HourlyGraph;
import shared.ThemeManager;
import shared.WeatherSettings;
import app.weather.AppLogger2;
import shared.DaylightHelper;
import shared.MoonState;
import shared.MoonPhaseHelper;
import shared.DeviceHelper;
import shared.TimeUtils;
import shared.FontLoader;
import shared.ColorUtils;
import app.weather.PreferenceStore;
import shared.ConditionsHelper;
import shared.TemperatureFormatter;
import shared.HourFormatter;
import shared.ScrollViewListener;
import shared.TimeZoneAbbrev;
import shared.UnitsHelper;
import shared.PressureUnit;
import shared.CurrentConditions;
import shared.ForecastData;
import shared.HourlyData;
import shared.ForecastEntry;
import shared.HourlyEntry;
import shared.AppFeatures;
import shared.LayoutConstraints;

/**
 * Handles clicks for every interactive view it fills: the attribution link, the "see more" hot
 * spots, the daily graph icons and the compact layout's day tiles. All of them are routed to the
 * single onClick through setOnClickListener(this).
 */
public class FragmentCurrentForecast extends BaseForecastFragment implements View.OnClickListener {

    /**
     * Read from settings in loadSettings. It chooses the attribution text and link, whether the UV
     * and visibility rows appear, how precipitation is shown, and whether YR hourly data is copied
     * into the current conditions.
     */
    private WeatherProvider.Source weatherProvider;
    /**
     * Assigned at the start of populateForecasts, before any section is posted, so the posted
     * comfort and wind sections read the same snapshot that fillCurrentSection drew.
     */
    public CurrentConditions currentConditions;
    /**
     * Only present in the compact layout; setupScrollView makes it visible and onDestroyView drops
     * the reference.
     */
    private LinearLayout futureForecastLayout = null;
    /**
     * Applies only to location index 0; any other location always uses its own stored time zone.
     */
    private boolean useDeviceTimeZone = false;
    private boolean use24HourClock;
    /**
     * Pattern for the local-time label; refreshForecast replaces this default with the user's
     * setting before the label is drawn.
     */
    private String timeFormat = "HH:mm";
    private boolean showTimeZone = false;
    private Typeface typefaceThin, typefaceMedium,
            typefaceRegular;
    private final boolean initialized = true;
    private final int rootViewId = 100;
    /**
     * Id bases for generated record views: each record gets its base plus its index in the entry
     * list, so entry 18 of the wind card gets 218. The comfort and UV cards add one more so that
     * the comfort legend can take the base id itself.
     */
    private final int windRecordIdBase = 200;
    private final int hourlyRecordIdBase = 300;
    private final int dailyRecordIdBase = 400;
    private final int precipRecordIdBase = 500;
    private final int uvRecordIdBase = 600;
    private final int comfortRecordIdBase = 700;
    private final int dayForecastIdBase = 800;
    /**
     * Becomes true once drawSunOrbit gets past its activity checks; from then on onResume redraws
     * both orbits so the sun and moon positions follow the clock.
     */
    private boolean sunAnimated = false;
    private boolean useDrawableIcons = false;
    /**
     * Top margin of a card in pixels, read from a dimension resource in loadSettings.
     */
    public int cardMarginTop = 0;
    private Resources resources;
    private final int dayCount = 6;
    private boolean useScrollLayout = false;
    private ScrollViewExtended scrollView = null;
    /**
     * onResume posts a ScrollRestorer only when both this flag and useRadarViewStub are true and
     * the view is still attached.
     */
    private boolean needsScrollRestore = false;
    /**
     * Written by helper classes through setScrollPosition and read back through getScrollPosition.
     */
    private int scrollPosition = 0;
    private int pageIndex = 0;
    /**
     * True only for the FORECA source with the alternate pressure option on and a unit of mmHg or
     * inHg; fillCurrentSection and fillCurrentDetails then show pressureAlt instead of pressure.
     */
    private boolean useMmHgPressure = false;
    /**
     * Feature flag read in onCreateView; when true, populateForecasts does not build the radar
     * card itself and leaves that to runRadarCardSetup.
     */
    private boolean useRadarViewStub;
    /**
     * True when the user is not premium; it shows the "see more" hot spots on the hourly, daily,
     * wind and moon cards, which are hidden otherwise.
     */
    private boolean showMoreLinks;

    /**
     * Static so that the static nested HourlyGraphTask can pass it to HourlyGraph. It selects the
     * v7 scroll layout, the newer hourly and daily record layouts with precipitation rows, and
     * hides card_06 instead of filling the precipitation card.
     */
    private static boolean useNewLayout = true;

    private PressureUnit.Scale pressureUnit;
    ThemeColors themeColors;
    boolean useCelsius;
    public View rootView;
    public View sunCard;
    public View moonCard;
    View card05;
    private View scrollChild;
    public int selectedIndex = 0;
    public boolean sunAnimationPending = false;
    public boolean moonAnimationPending = false;
    public boolean hourlyAnimationPending = false;
    public boolean dailyAnimationPending = false;
    public Animation animation;
    /**
     * Both helpers receive this fragment and call back into it through the static accessors; the
     * receiver is registered in onResume and unregistered in onPause.
     */
    ScrollViewListener scrollListener = new ScrollListener(this);
    private BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);
    final Object updateLock = new Object();
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat dateKeyFormat = new SimpleDateFormat("yyMMdd");
    /**
     * Both stay 0 until computeColumnWidths runs; while contentWidth is 0 the "fits in content"
     * tests in the fill methods are false and each card keeps the record width from its dimension
     * resource.
     */
    private int contentWidth = 0;
    private int padding = 0;
    public final Object dataLock = new Object();
    /**
     * Each lock lets only one thread at a time into drawSunOrbit or drawMoonOrbit, which onResume
     * and the helper classes can both call.
     */
    final Object sunLock = new Object();
    final Object moonLock = new Object();
    private final int maxColumns = 10;
    /**
     * Kept so onDetach can cancel a moon phase computation that is still running.
     */
    AsyncTask<String, String, String> moonTask;

    // accessors used by the listener and receiver classes
    public static void runMoonOrbit(FragmentCurrentForecast fragment) {
        fragment.drawMoonOrbit();
    }

    public static View getScrollChild(FragmentCurrentForecast fragment) {
        return fragment.scrollChild;
    }

    public static void runRadarCardSetup(FragmentCurrentForecast fragment) {
        fragment.setupRadarCard();
    }

    /**
     * Stores the scroll offset and returns the same value so the caller can use it inside an
     * expression.
     */
    public static int setScrollPosition(FragmentCurrentForecast fragment, int scrollPosition) {
        fragment.scrollPosition = scrollPosition;
        return scrollPosition;
    }

    public static ScrollViewExtended getScrollView(FragmentCurrentForecast fragment) {
        return fragment.scrollView;
    }

    public static void runTimeLabelUpdate(FragmentCurrentForecast fragment) {
        fragment.updateTimeLabels();
    }

    /**
     * Sets the page index back to 0 and returns that 0.
     */
    public static int resetPageIndex(FragmentCurrentForecast fragment) {
        fragment.pageIndex = 0;
        return 0;
    }

    public static int getPageIndex(FragmentCurrentForecast fragment) {
        return fragment.pageIndex;
    }

    public static View getFragmentRootView(FragmentCurrentForecast fragment) {
        return fragment.rootView;
    }

    public static int getScrollPosition(FragmentCurrentForecast fragment) {
        return fragment.scrollPosition;
    }

    public static void runSunOrbit(FragmentCurrentForecast fragment) {
        fragment.drawSunOrbit();
    }

    /**
     * Fragments need a public no-argument constructor because the framework recreates them by
     * reflection after a configuration change or process restart.
     */
    public FragmentCurrentForecast() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read before the base-layout branch so useRadarViewStub is set on both paths.
        useRadarViewStub = AppFeatures.getInstance().config.getFlag("ab_use_radar_view_stub");

        // With the base layout the parent builds the view and later hands it to bindRootView,
        // which loads settings and refreshes.
        if (useBaseLayout) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        useScrollLayout = WeatherSettings.isScrollLayout();

        // loadSettings runs before rootView is assigned, so on a first creation its
        // setupScrollView call returns at once; onViewCreated repeats that call once the view
        // exists.
        loadSettings();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutResource(), container, false);
        rootView.setId(rootViewId);

        return rootView;
    }

    /**
     * Picks the layout: the scroll layout uses v7 when useNewLayout is set and v6 otherwise; the
     * compact layout uses its small variant only for a screen under 4.2 inches whose density is
     * below DENSITY_HIGH (240 dpi). A 4.0-inch screen at 160 dpi gets the small layout, while a
     * 4.0-inch screen at exactly 240 dpi does not, because the density test is strict.
     */
    @Override
    protected final int getLayoutResource() {

        useScrollLayout = WeatherSettings.isScrollLayout();

        if (useScrollLayout) {
            if (useNewLayout) {
                return R.layout.forecast_current_conditions_scroll_v7_ri;
            } else {
                return R.layout.forecast_current_conditions_scroll_v6_ri;
            }
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            double screenInches = DeviceHelper.getScreenInches(getActivity());
            if (screenInches < 4.2 && metrics.densityDpi < DisplayMetrics.DENSITY_HIGH) {
                return R.layout.forecast_current_conditions_v_small;
            } else {
                return R.layout.forecast_current_conditions_v;
            }
        }
    }

    /**
     * Entry point for the base layout: loads settings and refreshes straight away, because
     * onViewCreated skips both steps when useBaseLayout is set.
     */
    @Override
    protected final void bindRootView(View v) {
        if (!useBaseLayout) return;
        rootView = v;
        loadSettings();
        refreshForecast();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class runs its own view setup first; the rest applies only when this class
        // inflated the layout itself.
        super.onViewCreated(view, savedInstanceState);

        // On this path rootView is now the live view, so the scroll view wiring and the first
        // refresh happen here.
        if (!useBaseLayout) {
            rootView = view;
            setupScrollView();
            refreshForecast();
        }
    }

    /**
     * Reads every user setting and resource the fill methods use. Order matters: resources must be
     * assigned before computeColumnWidths, which reads a dimension through it.
     */
    private void loadSettings() {

        showMoreLinks = !WeatherSettings.isPremium(getActivity());

        pressureUnit = UnitsHelper.getPressureUnit(WeatherSettings.getPressureUnitPref(getActivity()));
        useMmHgPressure = (WeatherSettings.getProvider(getActivity()) == WeatherProvider.Source.FORECA &&
                WeatherSettings.isPressureAltEnabled(getActivity()) &&
                (pressureUnit == PressureUnit.Scale.mmhg || pressureUnit == PressureUnit.Scale.inhg));

        restoredPosition = 0;
        restoredOffset = 0;
        useDrawableIcons = WeatherSettings.useDrawableIconsPref(getActivity());
        weatherProvider = WeatherSettings.getProvider(getActivity());
        use24HourClock = WeatherSettings.use24HourPref(getActivity());
        typefaceRegular = FontLoader.loadTypeface("roboto-regular.ttf", getActivity());
        typefaceMedium = FontLoader.loadTypeface("roboto-medium.ttf", getActivity());
        typefaceThin = FontLoader.loadTypeface("roboto-thin.ttf", getActivity());
        resources = getResources();

        // Needs resources, assigned on the line above; it does nothing once contentWidth is
        // already known.
        computeColumnWidths();

        cardMarginTop = (int) getResources().getDimension(R.dimen.wcv_card_margin_top);

        setupScrollView();

        // The device time-zone choice is read only while an activity is attached; refreshForecast
        // reads it again on each refresh.
        if (getActivity() != null) {
            useDeviceTimeZone = WeatherSettings.isDeviceTimeZone(getActivity());
        }
    }

    /**
     * In the scroll layout it hooks the scroll listener and a global layout listener onto the
     * scroll view and keeps the scroll view's last child plus the sun, moon and card_05 views; in
     * the compact layout it makes the day-tile row visible. A layout without an expected view
     * throws inside the try and the error is only printed.
     */
    private void setupScrollView() {
        try {
            if (rootView == null) return;
            if (useScrollLayout) {
                scrollView = rootView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    scrollView.setScrollViewListener(scrollListener);
                    scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
                    // The last child is handed to the helper classes through getScrollChild; with
                    // a single child this is child 0.
                    scrollChild = scrollView.getChildAt(scrollView.getChildCount() - 1);
                }
                sunCard = rootView.findViewById(R.id.card_sun);
                moonCard = rootView.findViewById(R.id.card_moon);
                card05 = rootView.findViewById(R.id.card_05);
            } else {
                futureForecastLayout = rootView.findViewById(R.id.futureForecastLayout);
                futureForecastLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The guards come first because the child fragment manager is only available to an attached
     * fragment; only a map fragment found at map_fragment is removed.
     */
    @Override
    public final void removeMapFragment() {
        super.removeMapFragment();
        if (getActivity() == null) return;
        if (getActivity().isFinishing()) return;
        if (!isAdded()) return;
        FragmentManager fm = getChildFragmentManager();
        if (fm != null) {
            SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map_fragment);
            if (mapFragment != null) {
                fm.beginTransaction().remove(mapFragment).commit();
            }
        }
    }

    @Override
    public void onDetach() {
        // cancel(true) also interrupts the worker thread if the moon task is mid-run; on a task
        // that already finished, cancel just returns false.
        if (moonTask != null && !moonTask.isCancelled()) moonTask.cancel(true);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The day-tile row belongs to the destroyed view, so the reference is dropped with it.
        futureForecastLayout = null;
    }

    /**
     * Gets the current hour at the specified location index.
     * If the location index is 0 and device time zone option is selected,
     * then the time of the device is used.
     * If not, the time of the location is used.
     */
    private int getCurrentHour() {

        // Now is formatted with the pattern "H", which yields the hour 0 to 23 without a leading
        // zero, so 09:05 becomes "9" and then 9. A string that fails to parse gives hour 0.
        String tz;

        if (locationIndex == 0 &&
                useDeviceTimeZone) {
            // Formats the device clock in the device's default zone.
            tz = TemperatureFormatter.formatWithZone(Calendar.getInstance().getTime(), TimeZone.getDefault(), "H");
        } else {
            Location loc = LocationStore.getInstance(getActivity()).getLocation(locationIndex);
            // Any other location, or index 0 without the device option, formats now in the
            // location's stored zone id.
            tz = TemperatureFormatter.formatWithId(Calendar.getInstance().getTime(), loc.timeZone, "H");
        }

        int t = 0;
        try {
            t = Integer.parseInt(tz);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Writes "time, date" into the local-time label, for example "14:05, " followed by today's
     * date in the user's date format when timeFormat is "HH:mm", and appends the zone abbreviation
     * in parentheses when showTimeZone is set. It then sets the last-update text and broadcasts a
     * time-changed intent. The time-tick receiver calls it through runTimeLabelUpdate each minute;
     * any failure, such as missing forecast data, is printed and ignored.
     */
    @SuppressLint("SetTextI18n")
    private void updateTimeLabels() {

        if (rootView == null) return;

        try {

            TextView txtLocalTime = rootView.findViewById(R.id.fccLocalTime);
            TextView txtLastUpdateTime = rootView.findViewById(R.id.fccLastUpdate);

            // The location is looked up even on the device-zone path, because the zone
            // abbreviation below always comes from it.
            Location loc = LocationStore.getInstance(getActivity()).getLocation(locationIndex);
            String tz, tz1;
            if (locationIndex == 0 &&
                    useDeviceTimeZone) {
                // tz1 holds the time alone and tz the time, a comma and the date; only tz is
                // shown.
                tz1 = TemperatureFormatter.formatWithZone(Calendar.getInstance().getTime(), TimeZone.getDefault(), timeFormat);
                tz = tz1 + ", " +
                        TemperatureFormatter.formatWithZone(Calendar.getInstance().getTime(),
                                TimeZone.getDefault(), WeatherSettings.getDateFormat(getActivity()));
            } else {
                tz1 = TemperatureFormatter.formatWithId(Calendar.getInstance().getTime(), loc.timeZone, timeFormat);
                tz = tz1 + ", " +
                        TemperatureFormatter.formatWithId(Calendar.getInstance().getTime(),
                                loc.timeZone, WeatherSettings.getDateFormat(getActivity()));
            }

            if (txtLastUpdateTime != null) {
                // Needs forecast data with a lastUpdate; without it the exception ends the method
                // before the broadcast.
                txtLastUpdateTime.setText(DateFormatter.formatTimestamp(getActivity(), this.getForecastData().lastUpdate.getTimeInMillis()));
            }

            if (showTimeZone) {
                txtLocalTime.setText(tz + " (" + TimeZoneAbbrev.getAbbrev(loc.timeZone) + ")");
            } else {
                // Without the option the label shows only "time, date".
                txtLocalTime.setText(tz);
            }

            // The broadcast is sent only after both labels are written, and only while an activity
            // exists to send it.
            if (getActivity() != null) {
                Intent intent = new Intent("com.zalrotra.3df.time.changed");
                getActivity().sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        AppLogger2.logAsync(getActivity(), "[wfcc] onStart");
        super.onStart();
    }

    /**
     * ACTION_TIME_TICK is delivered only to receivers registered in code, so registration happens
     * here and is undone in onPause.
     */
    @Override
    public void onResume() {
        AppLogger2.logAsync(getActivity(), "[wfcc] onResume");
        super.onResume();

        // A chained assignment: all four animation flags end up false on each resume.
        sunAnimationPending = moonAnimationPending = hourlyAnimationPending = dailyAnimationPending = false;

        try {
            if (getActivity() != null) {
                // Registered on the activity, so the ticks arrive through the activity's context.
                getActivity().registerReceiver(timeTickReceiver,
                        new IntentFilter(Intent.ACTION_TIME_TICK));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Orbits are redrawn only if they were drawn before, so the positions reflect the time
        // that passed while paused.
        if (sunAnimated) {
            drawSunOrbit();
            drawMoonOrbit();
        }
        // post runs the restorer on a later pass of the main thread's queue rather than inside
        // onResume.
        if (useRadarViewStub && needsScrollRestore && getActivity() != null && isAdded() && rootView != null) {
            ScrollRestorer restorer = new ScrollRestorer(this);
            rootView.post(restorer);
        }
    }

    /**
     * The try absorbs the exception unregisterReceiver throws when onResume did not register the
     * receiver, for instance because the activity was null then.
     */
    @Override
    public void onPause() {
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(timeTickReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Returns without work when no forecast data is loaded. The time settings are read again on
     * every refresh, so a changed preference takes effect on the next refresh without reloading
     * the fragment. The compact layout also gets its five day tiles and, on phones in landscape,
     * hides its detail rows; any exception inside is printed and stops the rest of the refresh.
     */
    @Override
    public final void refreshForecast() {
        try {
            // Nothing is drawn or cleared when no data is loaded; the views keep what they showed
            // before.
            if (this.getForecastData() == null) {
                return;
            }

            useDeviceTimeZone = WeatherSettings.isDeviceTimeZone(getActivity());
            timeFormat = WeatherSettings.getTimeFormat(getActivity());
            showTimeZone = WeatherSettings.isShowTimeZone(getActivity());

            updateForecastSections();

            // The compact layout's extras: day tiles first, then landscape hiding, which may hide
            // rows that were just filled.
            if (!useScrollLayout) {
                fillFutureDays();
                hideDetailsInLandscape();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the device's default calendar and replaces it with one in the location's time
     * zone; if the location lookup throws, the default calendar is returned.
     */
    private Calendar getForecastCalendar() {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar = TimeUtils.getCalendar(LocationStore.getInstance(getActivity()).getLocation(locationIndex).timeZone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Maps the trend at the current location hour to an icon: -1 falling, 1 rising, and any other
     * value, such as 0 or 2, steady.
     */
    private int getPressureTrendIcon() {
        Calendar calendar = getForecastCalendar();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int trend = CacheCleaner.getPressureTrend(this.getForecastData(), currentHour);

        switch (trend) {
            case -1:
                return R.drawable.ic_pressure_falling_0;
            case 1:
                return R.drawable.ic_pressure_rising_0;
            default:
                return R.drawable.ic_pressure_steady_0;
        }
    }

    /**
     * Copies the first hourly entry into the current conditions; it is called only for the YR
     * source. A missing entry or a failing lookup returns with the conditions untouched, while a
     * temperature that does not parse throws out of this method and ends the refresh in
     * refreshForecast's catch.
     */
    @SuppressLint("SimpleDateFormat")
    private static void fillCurrentConditions(CurrentConditions currentConditions, HourlyData hourlyData) {

        HourlyEntry entry;
        try {
            entry = hourlyData.getEntry(0);

            if (entry == null) return;
        } catch (Exception e) {
            return;
        }

        // The date key uses the device's default time zone, not the location's, in the same
        // six-digit form as the hourly entries.
        currentConditions.dateKey = new SimpleDateFormat("yyMMdd").format(Calendar.getInstance().getTime());

        // Math.round rounds half up, so "12.6" becomes 13 and "-2.5" becomes -2.
        currentConditions.temperature = Math.round(Double.parseDouble(entry.temperature));
        currentConditions.summary = "";
        currentConditions.humidity = entry.humidity;
        currentConditions.pressure = entry.pressure;
        // pressureAlt gets the same reading as pressure, so both pressure modes show one value for
        // this source.
        currentConditions.pressureAlt = entry.pressure;
        currentConditions.feelsLike = entry.feelsLike;
        currentConditions.dewPoint = entry.dewPoint;
        currentConditions.windSpeed = entry.windSpeed;
        // Builds "<speed> kmph <bearing>", the same speed-and-direction text form the wind card
        // later builds for CacheCleaner.formatSpeed.
        currentConditions.windDescription = entry.windSpeed + " kmph " + entry.windBearing;
        currentConditions.windDirCode = entry.windDirCode;
        currentConditions.windDirText = entry.windBearing;
        currentConditions.windBearing = entry.windBearing;
        currentConditions.conditionText = "";
        currentConditions.precipAmount = entry.precipAmount;
        currentConditions.precipChance = entry.precipChance;
        currentConditions.description = entry.description;
        currentConditions.iconCode = entry.iconId;
        currentConditions.iconId = entry.description;
    }

    /**
     * Order matters: YR data is copied into the current conditions first so every later reader
     * sees it, and themeColors is loaded before any fill method because they all dereference it.
     * The compact layout is filled by fillCurrentDetails alone, the scroll layout by
     * populateForecasts.
     */
    private void updateForecastSections() {

        // Without a view there is nothing to fill; forecast data is present because
        // refreshForecast checked it before calling.
        if (rootView == null) return;
        if (weatherProvider == WeatherProvider.Source.YR) {
            // we'll fill the current conditions with hourly weather data
            fillCurrentConditions(this.getForecastData().getCurrent(), this.getForecastData().getHourly());
        }

        setupAttribution();

        themeColors = ThemeManager.getColors(getActivity());

        if (!useScrollLayout) {
            fillCurrentDetails();
            return;
        }
        populateForecasts();
    }

    /**
     * Sets the attribution text for the active source, keeping the layout's own text for any other
     * source; the whole text is then underlined and clicks go to onClick, which opens the source's
     * URL. In the compact layout the link is made visible first.
     */
    private void setupAttribution() {
        TextView txt = rootView.findViewById(R.id.attributionLink);

        if (!useScrollLayout) {
            try {
                txt.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Each recognised source gets its own link string resource.
            if (weatherProvider == WeatherProvider.Source.FORECA) {
                txt.setText(resources.getString(R.string.foreca_link));
            } else if (weatherProvider == WeatherProvider.Source.OWM) {
                txt.setText(resources.getString(R.string.owm_link));
            } else if (weatherProvider == WeatherProvider.Source.WUN) {
                txt.setText(resources.getString(R.string.wun_link));
            } else if (weatherProvider == WeatherProvider.Source.YR) {
                txt.setText(resources.getString(R.string.yrno_link));
            } else if (weatherProvider == WeatherProvider.Source.DARKSKY) {
                txt.setText(resources.getString(R.string.darksky_link));
            }

            txt.setOnClickListener(this);
            // underline the attribution text
            SpannableString content = new SpannableString(txt.getText());
            // The span runs from 0 to the text length, so it covers the whole link; an empty text
            // gives an empty span.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            txt.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the saved order on ";" and keeps only the WL_DAILY and WL_HOURLY entries in their
     * saved order. For example "WL_CURRENT; WL_HOURLY ;WL_DAILY" yields [WL_HOURLY, WL_DAILY].
     * Duplicates are kept, and an order with neither entry yields an empty list, on which
     * populateForecasts' get(0) throws into its catch.
     */
    private List<String> getLayoutOrder() {

        String layoutOrder = PrefsStore.getPrefs("com.zalrotra.d3flipclockweather")
                .getString(getActivity(), "weather_layout_order",
                        WeatherSettings.getDefaultLayoutOrder());

        String[] layouts = layoutOrder.split(";");

        List<String> list = new ArrayList<>();

        // Entries are trimmed first, so spaces around the separators do not matter; the match
        // itself is case sensitive.
        for (int i = 0; i < layouts.length; i++) {
            if (layouts[i].trim().equals("WL_DAILY")) {
                list.add("WL_DAILY");
            } else if (layouts[i].trim().equals("WL_HOURLY")) {
                list.add("WL_HOURLY");
            }
        }
        return list;
    }

    /**
     * Fills the scroll layout. It picks the current conditions, clamps the hourly window, fills
     * the current card, places the hourly and daily cards in the saved order and fills the first
     * at once, then posts the rest. Posted tasks run in the order queued: the second forecast
     * card, comfort with UV, precipitation (old layout only), wind, sun, moon and app info.
     */
    private void populateForecasts() {

        // Checked first because every section below needs the activity's inflater and resources.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        try {
            // With the hourly option on (the default) the current conditions come from the hourly
            // forecast for this location; otherwise the provider's own current block is used.
            boolean useHourlyConditions =
                    PrefsStore.getPrefs("com.zalrotra.d3flipclockweather").getBoolean(getActivity(),
                            "use_hourly_forecast", true);
            if (useHourlyConditions) {
                // use the hourly forecast
                currentConditions = CacheCleaner.getHourlyConditions(getActivity(), locationIndex);
            } else {
                // use provided conditions
                currentConditions = this.getForecastData().getCurrent();
            }

            // Stored in the field so the posted sections use the same unit choice as this card.
            useCelsius = WeatherSettings.isCelsius(getActivity());

            TextView txtLocalTime = rootView.findViewById(R.id.fccLocalTime);
            txtLocalTime.setTypeface(typefaceRegular);

            txtLocalTime.setTextColor(themeColors.textPrimary);

            // The same list object is captured by the posted sections, so each reads the entries
            // as they stand when its task runs.
            ArrayList<HourlyEntry> entries = this.getForecastData().getHourly().entries;

            int hourlyStart = CacheCleaner.getHourlyStartIndex(getActivity(), this.getForecastData(), locationIndex);

            // check if has enough records
            if (hourlyStart + 12 > entries.size()) {
                hourlyStart = entries.size() - 12;
                if (hourlyStart < 0) {
                    hourlyStart = 0;
                }
            }

            // fill the current conditions
            fillCurrentSection(currentConditions);

            LinearLayout container1 = rootView.findViewById(R.id.card_01);
            LinearLayout container2 = rootView.findViewById(R.id.card_02);

            LayoutInflater inflater = getActivity().getLayoutInflater();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Inflated without a parent, so the layout params are set explicitly before the views
            // are added.
            View dailyGraphLayout = inflater.inflate(R.layout.wcvi_daily_forecast_graph, null);
            dailyGraphLayout.setLayoutParams(layoutParams);

            View hourlyLayout = inflater.inflate(R.layout.wcvi_hourly_forecast, null);
            hourlyLayout.setLayoutParams(layoutParams);

            // Whichever card is first in the saved order goes into card_01 and is filled
            // immediately; the other goes into card_02 and is filled from a posted task.
            List<String> layoutOrder = getLayoutOrder();
            if (layoutOrder.get(0).equals("WL_HOURLY")) {
                container1.addView(hourlyLayout);
                container2.addView(dailyGraphLayout);
            } else {
                container1.addView(dailyGraphLayout);
                container2.addView(hourlyLayout);
            }

            // The daily start index comes from CacheCleaner for this location.
            int dailyStart = CacheCleaner.getDailyStartIndex(getActivity(), this.getForecastData(), locationIndex);

            // The lambdas below need an effectively final copy because hourlyStart was reassigned
            // by the clamp.
            int finalHourlyStart = hourlyStart;
            if (layoutOrder.get(0).equals("WL_HOURLY")) {
                fillHourlySection(entries, finalHourlyStart);
                rootView.post(() -> postDailyList(dailyStart));
            } else {
                fillDailySection(dailyStart);
                rootView.post(() -> postHourlyList(entries, finalHourlyStart));
            }

            rootView.post(() -> fillComfortSection(entries, finalHourlyStart));
            if (useNewLayout) {
                // In the new layout the precipitation card is hidden instead of filled, since the
                // new hourly records already carry a precipitation row.
                rootView.findViewById(R.id.card_06).setVisibility(View.GONE);
            } else {
                rootView.post(() -> fillPrecipSection(entries, finalHourlyStart));
            }
            // The sun and moon cards and the app info come last in the queue.
            rootView.post(() -> fillWindSection(entries, finalHourlyStart));
            rootView.post(this::fillSunSection);
            rootView.post(this::loadMoonForecast);
            // Without the view-stub flag the radar card is built synchronously here, before any
            // posted section runs.
            if (!useRadarViewStub) setupRadarCard();
            rootView.post(this::setupAppInfo);

            // Runs synchronously, after all posts are queued but before any of them runs.
            PremiumChecker.refreshStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * postDailyList and postHourlyList are thin wrappers so each posted lambda calls one named
     * method.
     */
    private void postDailyList(int dailyStart) {
        fillDailySection(dailyStart);
    }

    private void postHourlyList(ArrayList<HourlyEntry> entries, int hourlyStart) {
        fillHourlySection(entries, hourlyStart);
    }

    /**
     * Uses the snapshot in currentConditions. The warning thresholds compare the raw value from
     * CacheCleaner.computeHeatIndex before any unit conversion, so they do not move with the
     * user's unit: below 27 the warning is hidden, below 33 caution, below 40 extreme caution,
     * below 52 danger, and higher values extreme danger. A heat index of 35 shows the extreme
     * caution text with the yellow icon. fillUvSection runs even when the activity check fails,
     * relying on its own checks.
     */
    private void fillComfortSection(ArrayList<HourlyEntry> entries, int startIndex) {

        CurrentConditions c = currentConditions;
        if (getActivity() != null && !getActivity().isFinishing()) {

            View comfortLayout = rootView.findViewById(R.id.comfortForecastLayout);
            comfortLayout.setBackgroundColor(themeColors.cardBackground);

            TextView txt = rootView.findViewById(R.id.comf_title);
            txt.setTypeface(typefaceRegular);

            txt.setTextColor(themeColors.titleColor);

            TextView humidityLabel = rootView.findViewById(R.id.comf_HumidityLabel);
            TextView dewPointLabel = rootView.findViewById(R.id.comf_DewPointLabel);
            TextView heatIndexLabel = rootView.findViewById(R.id.comf_HeatIndexLabel);
            TextView heatIndexWarning = rootView.findViewById(R.id.comf_HeatIndexWarning);
            TextView humidityValue = rootView.findViewById(R.id.comf_HumidityValue);
            TextView dewPointValue = rootView.findViewById(R.id.comf_DewPointValue);
            TextView heatIndexValue = rootView.findViewById(R.id.comf_HeatIndexValue);
            TextView dewPointStatus = rootView.findViewById(R.id.comf_FeelsLikeLabel);
            ImageView warningImage = rootView.findViewById(R.id.comf_imgHeatIndexWarning);

            humidityLabel.setTypeface(typefaceRegular);
            dewPointLabel.setTypeface(typefaceRegular);
            heatIndexLabel.setTypeface(typefaceRegular);
            heatIndexWarning.setTypeface(typefaceRegular);
            dewPointStatus.setTypeface(typefaceRegular);
            humidityValue.setTypeface(typefaceRegular);
            dewPointValue.setTypeface(typefaceRegular);
            heatIndexValue.setTypeface(typefaceRegular);
            dewPointStatus.setTypeface(typefaceRegular);

            humidityLabel.setTextColor(themeColors.textSecondary);
            dewPointLabel.setTextColor(themeColors.textSecondary);
            heatIndexLabel.setTextColor(themeColors.textSecondary);
            heatIndexWarning.setTextColor(themeColors.textSecondary);
            dewPointStatus.setTextColor(themeColors.textSecondary);
            humidityValue.setTextColor(themeColors.valueColor);
            dewPointValue.setTextColor(themeColors.valueColor);
            heatIndexValue.setTextColor(themeColors.valueColor);
            dewPointStatus.setTextColor(themeColors.valueColor);

            // Humidity is trimmed before formatting, so " 64" displays as "64%".
            humidityValue.setText(CacheCleaner.formatHumidity(c.humidity.trim()) + "%");

            // A dew point that does not parse stays 0 and therefore falls into the cold or
            // refreshing branch below.
            float dewPoint = 0;
            try {
                dewPoint = Float.parseFloat(c.dewPoint);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            dewPointValue.setText(CacheCleaner.formatTemp(dewPoint, useCelsius, true));

            double humidity = 0;
            try {
                humidity = Double.parseDouble(c.humidity);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The displayed value goes through toDisplayTemp for the user's unit, but heatIndex
            // itself stays raw for the comparisons that follow.
            float heatIndex = (float) CacheCleaner.computeHeatIndex(c.temperature, humidity);
            heatIndexValue.setText(CacheCleaner.formatNumber(CacheCleaner.toDisplayTemp(heatIndex, useCelsius)) + "\u00b0");

            // If heatIndex is NaN both tests are false, so neither branch runs and the warning
            // views keep their previous state.
            if (heatIndex < 27) {
                warningImage.setVisibility(View.GONE);
                heatIndexWarning.setVisibility(View.GONE);
            } else if (heatIndex >= 27) {
                if (heatIndex < 33) {
                    heatIndexWarning.setText(getString(R.string.warning_caution));
                    warningImage.setImageResource(R.drawable.wi_hi_alert_y);
                } else if (heatIndex < 40) {
                    heatIndexWarning.setText(getString(R.string.warning_caution_extreme));
                    warningImage.setImageResource(R.drawable.wi_hi_alert_y);
                } else if (heatIndex < 52) {
                    heatIndexWarning.setText(getString(R.string.warning_danger));
                } else {
                    heatIndexWarning.setText(getString(R.string.warning_danger_extreme));
                }
            }

            // Dew point bands: under 13 reads as cold when the heat index is also under 10,
            // otherwise refreshing; 13 up to 15 comfortable; 15 up to 22 sticky; 22 and above
            // oppressive. A dew point of 18, for instance, shows the sticky text.
            if (dewPoint < 13) {
                if (heatIndex < 10) {
                    dewPointStatus.setText(getString(R.string.comfort_dewpoint_cold));
                } else {
                    dewPointStatus.setText(getString(R.string.comfort_dewpoint_refreshing));
                }
            } else if (dewPoint >= 13) {
                if (dewPoint < 15) {
                    dewPointStatus.setText(getString(R.string.comfort_dewpoint_comfortable));
                } else if (dewPoint < 22) {
                    dewPointStatus.setText(getString(R.string.comfort_dewpoint_sticky));
                } else {
                    dewPointStatus.setText(getString(R.string.comfort_dewpoint_oppressive));
                }
            }

            // Only the per-hour comfort records depend on this guard; the UV card is filled below
            // in any case.
            fillComfortRecords(entries, startIndex);
        }

        fillUvSection(entries, startIndex);
    }

    /**
     * Fills the wind card: the large current speed, direction and wind chill from the current
     * snapshot, then up to 12 hourly bars scaled to the strongest wind in the window. Returns
     * early if the activity is gone or finishing.
     */
    private void fillWindSection(ArrayList<HourlyEntry> entries, int startIndex) {

        CurrentConditions c = currentConditions;
        if (getActivity() == null || getActivity().isFinishing()) return;

        TextView txt = rootView.findViewById(R.id.wf_title);
        txt.setTypeface(typefaceRegular);

        txt.setTextColor(themeColors.titleColor);

        View wfLayout = rootView.findViewById(R.id.wfLayout);
        wfLayout.setBackgroundColor(themeColors.cardBackground);

        // Non-premium users see the "see more" link, which opens the wind section; premium users
        // have the whole row hidden.
        if (showMoreLinks) {
            TextView seeMore = rootView.findViewById(R.id.wfTxtMore);
            seeMore.setTextColor(themeColors.labelColor);
            rootView.findViewById(R.id.wfSeeMoreHotSpot).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.wfSeeMoreLayout).setVisibility(View.GONE);
        }

        // Sources with gust data get the gust record layout and keep the gust legend; the others
        // get the plain record and lose the legend.
        boolean hasGusts = CacheCleaner.hasGusts(weatherProvider);

        ImageView img = rootView.findViewById(R.id.imgWindDir);

        TextView bigWind = rootView.findViewById(R.id.wf_cur_speed);
        TextView chillLabel = rootView.findViewById(R.id.wf_wind_chill);
        TextView chillValue = rootView.findViewById(R.id.wf_wind_chill_value);
        TextView bigWindUnits = rootView.findViewById(R.id.wf_cur_speed_units);
        TextView bigWindDir = rootView.findViewById(R.id.wf_cur_speed_direction);
        if (!hasGusts) {
            rootView.findViewById(R.id.windGustsLegend).setVisibility(View.GONE);
        }

        PressureUnit.Speed unit = UnitsHelper.getSpeedUnit(WeatherSettings.getSpeedUnitPref(getActivity()));

        // On a parse failure the speed starts at 0; the same variable then seeds the maximum scan
        // below.
        float windSpeed;
        try {
            windSpeed = Float.parseFloat(c.windSpeed);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            windSpeed = 0;
        }

        bigWind.setTextColor(themeColors.accentColor);
        chillLabel.setTextColor(themeColors.textPrimary);
        chillValue.setTextColor(themeColors.accentColor);
        bigWindUnits.setTextColor(themeColors.accentColor);
        bigWindDir.setTextColor(themeColors.accentColor);

        // wind speed
        bigWind.setText(CacheCleaner.formatSpeed(getActivity(), c.windSpeed + " kmph " + c.windDirText,
                unit, false, false));
        bigWindUnits.setText(CacheCleaner.getSpeedUnitLabel(getActivity(), unit));
        bigWindDir.setText(CacheCleaner.getWindDirLabel(getActivity(), CacheCleaner.toWindDirIndex(c.windDirCode)));
        // The wind chill rows are hidden when CacheCleaner says it does not apply; otherwise the
        // value is converted to Fahrenheit when the user does not use Celsius and formatted with
        // at most one decimal, so -3.456 shows as "-3.5°C".
        if (!CacheCleaner.hasWindChill(c.temperature, c.windSpeed)) {
            chillValue.setVisibility(View.GONE);
            chillLabel.setVisibility(View.GONE);
            rootView.findViewById(R.id.layoutWindChill).setVisibility(View.GONE);
        } else {
            float windChill = CacheCleaner.computeWindChill(c.temperature, c.windSpeed);

            if (!useCelsius) {
                windChill = CacheCleaner.toFahrenheit(windChill);
            }
            // The "#.#" pattern drops a trailing zero, so -3.0 shows as "-3".
            DecimalFormat temperatureFormatter = new DecimalFormat("#.#");
            chillValue.setText(temperatureFormatter.format(windChill) + "\u00b0" + ((useCelsius) ? "C" : "F"));
        }
        img.setImageResource(CacheCleaner.getWindIcon(c.windDirCode));

        LinearLayout layoutWind = rootView.findViewById(R.id.wf_data_container);
        // Clearing first means a second refresh replaces the bars rather than appending another
        // 12.
        layoutWind.removeAllViews();

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Computes an inclusive last index over at most 12 entries: start 18 with 30 entries gives
        // 30, kept at 30, then 29, so entries 18 to 29; start 0 with 48 entries ends at 11.
        int lastIndex = startIndex + 12;
        if (lastIndex >= entries.size()) {
            lastIndex = entries.size();
        }

        --lastIndex;

        // -1000 is below any real speed, so the first parsed value becomes the maximum.
        float maxWindSpeed = -1000;

        // a value that fails to parse keeps the last parsed speed
        for (int i = startIndex; i <= lastIndex; i++) {
            try {
                windSpeed = Float.parseFloat(entries.get(i).windSpeed);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (windSpeed > maxWindSpeed) {
                maxWindSpeed = windSpeed;
            }
        }

        // A floor of 30 keeps light winds from filling the bars: with a maximum of 12 the scale is
        // still 30, so a 12 bar reaches 40% of the height.
        if (maxWindSpeed < 30) {
            maxWindSpeed = 30;
        }

        int maxBarHeight = (int) resources.getDimension(R.dimen.wcv_wf_bar_max_height);
        int barWidth = (int) resources.getDimension(R.dimen.wcv_wf_bar_width);

        int recordWidth = (int) resources.getDimension(R.dimen.wcv_wf_record_width);
        // When ten default-width records plus padding are narrower than the content, the width
        // grows to split the content into ten columns. With a default of 60, padding 16 and
        // content 720, 616 is under 720 so the width becomes (720 - 32) / 10 = 68.
        if ((recordWidth * 10 + padding) < contentWidth) {
            recordWidth = (contentWidth - padding * 2) / 10;
        }

        FrameLayout.LayoutParams rwParams = new FrameLayout.LayoutParams(
                recordWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        unit = UnitsHelper.getSpeedUnit(WeatherSettings.getSpeedUnitPref(getActivity()));

        String lastDayKey = null;
        float windGustValue = 0;

        for (int i = startIndex; i <= lastIndex; i++) {
            if (i < entries.size()) {

                HourlyEntry entry = entries.get(i);

                View diHourly;
                if (hasGusts) {
                    diHourly = inflater.inflate(R.layout.wcvi_wind_gust_record, layoutWind, false);
                } else {
                    diHourly = inflater.inflate(R.layout.wcvi_wind_record, layoutWind, false);
                }

                // Ids follow the entry index, for example entry 18 gets 218.
                diHourly.setId(windRecordIdBase + i);
                diHourly.setLayoutParams(rwParams);

                View bar = diHourly.findViewById(R.id.bar);
                ImageView windDir = diHourly.findViewById(R.id.windDirIcon);
                TextView windSpeedText = diHourly.findViewById(R.id.windSpeed);
                TextView lblTime = diHourly.findViewById(R.id.time);

                try {
                    // Casting to int drops the fraction, so "14.8" draws as 14; if parsing fails,
                    // the previous record's speed and gust are drawn again.
                    windSpeed = (int) Float.parseFloat(entry.windSpeed);
                    if (hasGusts) {
                        windGustValue = (int) Float.parseFloat(entry.windGust);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Bar height scales linearly with speed: a 100 px maximum, a speed of 15 and a
                // scale of 30 give a 50 px bar.
                float maxh = (maxBarHeight * windSpeed) / maxWindSpeed;

                LinearLayout.LayoutParams diParams =
                        new LinearLayout.LayoutParams(
                                barWidth, (int) maxh);
                bar.setLayoutParams(diParams);

                // The theme's wind colour passes through ColorUtils.adjustAlpha with 50 below 10,
                // 30 below 25 and 15 below 60; speeds of 60 and above keep the colour unchanged.
                // Without an activity the colour stays 0.
                int barColor = 0;
                if (getActivity() != null) {
                    barColor = themeColors.windColor;
                    if (windSpeed < 10) {
                        barColor = ColorUtils.adjustAlpha(barColor, 50);
                    } else if (windSpeed < 25) {
                        barColor = ColorUtils.adjustAlpha(barColor, 30);
                    } else if (windSpeed < 60) {
                        barColor = ColorUtils.adjustAlpha(barColor, 15);
                    }
                }
                bar.setBackgroundColor(barColor);

                windSpeedText.setText(CacheCleaner.formatSpeedValue(windSpeed, unit));
                // Both layouts show the direction icon; the gust layout also shows the gust speed,
                // read from this entry or kept from the previous one if it fails to parse.
                if (hasGusts) {
                    windDir.setImageResource(CacheCleaner.getWindIcon(entry.windDirCode));
                    TextView windGust = diHourly.findViewById(R.id.windGust);
                    windGust.setTypeface(typefaceRegular);
                    windGust.setTextColor(themeColors.valueColor);
                    windGust.setText(CacheCleaner.formatSpeedValue(windGustValue, unit));
                } else {
                    windDir.setImageResource(CacheCleaner.getWindIcon(entry.windDirCode));
                }

                lblTime.setTypeface(typefaceRegular);
                windSpeedText.setTypeface(typefaceRegular);

                lblTime.setTextColor(themeColors.labelColor);
                windSpeedText.setTextColor(themeColors.valueColor);
                String timeText = HourFormatter.formatHour(entry.hour, use24HourClock);

                // Labels longer than eight characters are cut to eight plus "." so they fit a
                // narrow column.
                if (timeText.length() > 8) {
                    timeText = timeText.substring(0, 8) + ".";
                }

                // The first record never shows a day name because lastDayKey starts null; later,
                // when a record's day name differs from the previous one, the label shows that day
                // name in the highlight colour instead of the hour, marking where midnight falls.
                String s = getDayName(entry.dateKey).toUpperCase();
                if (lastDayKey != null &&
                        !lastDayKey.equalsIgnoreCase(s)) {
                    lblTime.setTextColor(themeColors.dateHighlightColor);
                    lblTime.setText(s);
                } else {
                    lblTime.setTextColor(themeColors.labelColor);
                    lblTime.setText(timeText);
                }

                layoutWind.addView(diHourly);

                lastDayKey = s;
            }
        }
    }

    /**
     * Fills the scroll layout's current card from the given conditions and today's forecast entry:
     * icon, condition text, wind, high and low, feels-like, pressure, visibility and
     * precipitation. updateTimeLabels runs here so the time row is set together with the card.
     */
    @SuppressLint("SetTextI18n")
    private void fillCurrentSection(CurrentConditions current) {

        // Only the activity is checked here; the caller has already checked that it is not
        // finishing.
        if (getActivity() == null) return;

        TextView curTemperatureText = rootView.findViewById(R.id.fccTemperature);
        TextView curDegree = rootView.findViewById(R.id.fccDegreeText);
        TextView curConditionText = rootView.findViewById(R.id.fccCondition);
        TextView curWind = rootView.findViewById(R.id.fcWind);
        TextView feelsLike = rootView.findViewById(R.id.fcFeelsLike);
        TextView highTemp = rootView.findViewById(R.id.fccHi);
        TextView lowTemp = rootView.findViewById(R.id.fccLo);
        TextView lastUpdateTime = rootView.findViewById(R.id.fccLastUpdate);
        TextView footerLink = rootView.findViewById(R.id.attributionLink);
        TextView pressure = rootView.findViewById(R.id.fcPressure);
        TextView visibility = rootView.findViewById(R.id.fcVisibility);
        TextView precipitation = rootView.findViewById(R.id.fcPrecipitation);

        curTemperatureText.setTypeface(typefaceThin);
        curDegree.setTypeface(typefaceThin);
        curConditionText.setTypeface(typefaceRegular);
        curWind.setTypeface(typefaceRegular);
        feelsLike.setTypeface(typefaceRegular);
        highTemp.setTypeface(typefaceRegular);
        lowTemp.setTypeface(typefaceRegular);
        lastUpdateTime.setTypeface(typefaceRegular);
        footerLink.setTypeface(typefaceRegular);
        pressure.setTypeface(typefaceRegular);
        visibility.setTypeface(typefaceRegular);
        precipitation.setTypeface(typefaceRegular);

        curTemperatureText.setTextColor(themeColors.highTempColor);
        curDegree.setTextColor(themeColors.highTempColor);
        curConditionText.setTextColor(themeColors.textPrimary);
        curWind.setTextColor(themeColors.textPrimary);
        feelsLike.setTextColor(themeColors.textPrimary);
        highTemp.setTextColor(themeColors.highTempColor);
        lowTemp.setTextColor(themeColors.lowTempColor);
        lastUpdateTime.setTextColor(themeColors.textPrimary);
        footerLink.setTextColor(themeColors.textPrimary);
        pressure.setTextColor(themeColors.textPrimary);
        visibility.setTextColor(themeColors.textPrimary);
        precipitation.setTextColor(themeColors.textPrimary);

        ImageView imgIcon = rootView.findViewById(R.id.imgIcon);

        // Today's entry supplies the high and low below.
        ForecastEntry forecastEntry = this.getForecastData().getToday();

        updateTimeLabels();

        // An integer resource or a drawable, by the drawable-icon setting; both pick the night
        // variant when the location is in its night time.
        if (!useDrawableIcons) {
            imgIcon.setImageResource(WeatherSettings.getWeatherIcon(getActivity(), current.iconCode, isNightTime(locationIndex)));
        } else {
            imgIcon.setImageDrawable(WeatherSettings.getWeatherIconDrawable(getActivity(), current.iconCode, isNightTime(locationIndex)));
        }
        // For the WUN source, when the condition array's CLOUDS_SUNNY entry reads exactly "Sunny",
        // the provider's own description is shown; otherwise the text is derived from the icon
        // code and day or night.
        if (weatherProvider == WeatherProvider.Source.WUN && getResources().getStringArray(R.array.weather_conditions)[ConditionsHelper.Condition.CLOUDS_SUNNY.index].equals("Sunny")) {
            // use the available description
            curConditionText.setText(current.description);
        } else {
            boolean isNight = isNightTime(locationIndex);
            curConditionText.setText(ConditionsHelper.getConditionText(getActivity(), current.iconCode, isNight));
        }

        PressureUnit.Speed unit = UnitsHelper.getSpeedUnit(WeatherSettings.getSpeedUnitPref(getActivity()));

        // The speed goes to the formatter as "<speed> kmph" with the chosen unit.
        String windSpeed = CacheCleaner.formatSpeed(getActivity(), current.windSpeed + " kmph", unit, true, false);

        String windDir = CacheCleaner.getWindDirLabel(getActivity(), CacheCleaner.toWindDirIndex(current.windDirCode));

        curWind.setText(String.format(getString(R.string.wind_coming_from), windSpeed, windDir));

        useCelsius = WeatherSettings.isCelsius(getActivity());
        int high = CacheCleaner.toDisplayTemp(forecastEntry.high, useCelsius);
        int low = CacheCleaner.toDisplayTemp(forecastEntry.low, useCelsius);
        int temp = CacheCleaner.toDisplayTemp(current.temperature, useCelsius);
        // High and low are widened to include the current temperature: with high 20, low 11 and a
        // current 22, the high shows 22 and the low 11.
        int h = (temp > high) ? temp : high;
        int l = ((temp < low) ? temp : low);

        curTemperatureText.setText(CacheCleaner.formatCurrentTemp(temp));
        curDegree.setText("\u00b0" + (WeatherSettings.isCelsius(getActivity()) ? "C" : "F"));
        highTemp.setText(CacheCleaner.formatTempDisplay(h, useCelsius));
        lowTemp.setText(CacheCleaner.formatTempDisplay(l, useCelsius));

        // A null feels-like becomes "", and an empty value hides the row instead of showing a
        // blank label.
        if (current.feelsLike == null) {
            current.feelsLike = "";
        }

        if (!"".equals(current.feelsLike)) {
            feelsLike.setText(String.format(
                    ConditionsHelper.getLabel(getActivity(), ConditionsHelper.Label.FEELS_LIKE),
                    CacheCleaner.formatTemp(Float.parseFloat(current.feelsLike), useCelsius, true)));
        } else {
            feelsLike.setVisibility(View.GONE);
        }

        String pres;
        // The alternate reading is used only when useMmHgPressure holds.
        if (useMmHgPressure) {
            pres = CacheCleaner.formatPressure(getActivity(), current.pressureAlt, pressureUnit);
        } else {
            pres = CacheCleaner.formatPressure(getActivity(), current.pressure, pressureUnit);
        }
        pressure.setText(String.format(getString(R.string.fc_pressure_param), pres));

        // Visibility is shown only for the WUN and FORECA sources; for every other source the row
        // is hidden.
        if (weatherProvider == WeatherProvider.Source.WUN ||
                weatherProvider == WeatherProvider.Source.FORECA) {
            PressureUnit.Distance distanceUnit = UnitsHelper.getDistanceUnit(WeatherSettings.getDistanceUnitPref(getActivity()));
            String vis = CacheCleaner.formatVisibility(getActivity(), current.visibility, distanceUnit);
            visibility.setText(String.format(getString(R.string.fc_visibility_param), vis));
        } else {
            try {
                rootView.findViewById(R.id.fcVisibility).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // WUN and DARKSKY show the current chance as a percentage, FORECA takes the chance from
        // the current hourly entry through getChanceOfRain, and every other source shows the
        // formatted amount in the user's precipitation unit.
        String rainChance;
        if (weatherProvider == WeatherProvider.Source.WUN) {
            rainChance = current.precipChance.trim() + "%";
        } else if (weatherProvider == WeatherProvider.Source.FORECA) {
            rainChance = getChanceOfRain() + "%";
        } else if (weatherProvider == WeatherProvider.Source.DARKSKY) {
            rainChance = current.precipChance.trim() + "%";
        } else {
            rainChance = "" + CacheCleaner.formatPrecipAmount(getActivity(), current.precipAmount,
                    UnitsHelper.getPrecipUnit(WeatherSettings.getPrecipUnitPref(getActivity())));
        }
        precipitation.setText(String.format(getString(R.string.fc_precipitation_param), rainChance));
    }

    /**
     * Fills the hourly card: up to 12 records with time or day name, icon and, in the new layout,
     * precipitation, then starts an HourlyGraphTask that draws the temperature graph into
     * hf_graphView once its background step finishes.
     */
    private void fillHourlySection(ArrayList<HourlyEntry> hourlyEntries, int startIndex) {

        if (getActivity() == null) return;
        if (getActivity().isFinishing()) return;

        TextView txt = rootView.findViewById(R.id.hf_title);
        txt.setTypeface(typefaceRegular);

        txt.setTextColor(themeColors.titleColor);

        View hfLayout = rootView.findViewById(R.id.hourlyForecastLayout);
        hfLayout.setBackgroundColor(themeColors.cardBackground);

        if (showMoreLinks) {
            TextView seeMorePlots = rootView.findViewById(R.id.hfTxtMoreGraphs);
            seeMorePlots.setTextColor(themeColors.labelColor);
            rootView.findViewById(R.id.hfMoreGraphsHotSpot).setOnClickListener(this);
            TextView seeMore = rootView.findViewById(R.id.hfTxtMore);
            seeMore.setTextColor(themeColors.labelColor);
            rootView.findViewById(R.id.hfSeeMoreHotSpot).setOnClickListener(this);
            rootView.findViewById(R.id.hfMoreGraphsHotSpot).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.hfSeeMoreHotSpot).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.hfMoreGraphsHotSpot).setVisibility(View.GONE);
            rootView.findViewById(R.id.hfSeeMoreHotSpot).setVisibility(View.GONE);
            rootView.findViewById(R.id.hfSeeMoreLayout).setVisibility(View.GONE);
        }

        int recordWidth = (int) resources.getDimension(!useNewLayout ? R.dimen.wcv_hf_record_width : R.dimen.wcv_hf_record_width_v2);

        // Inclusive last index: with start 0 and 48 entries it is 11; when start + 12 passes the
        // list size it becomes the final entry's index.
        int lastIndex = startIndex + 12;

        if (lastIndex > hourlyEntries.size()) {
            lastIndex = hourlyEntries.size() - 1;
        } else {
            --lastIndex;
        }

        // Widens the record width to fill the content across 12 columns when the default width
        // would leave room.
        if (recordWidth * 12 + padding * 2 < contentWidth) {
            recordWidth = (contentWidth - padding) / 12;
        }

        // The graph width always spans 12 columns, even if fewer records were added.
        int dataContainerWidth = recordWidth * 12;

        // Records are rebuilt from scratch on each fill.
        LinearLayout layoutHourly = rootView.findViewById(R.id.hf_data_container);
        layoutHourly.removeAllViews();

        // Sunrise and sunset hours are rounded to the nearest hour, with minutes over 30 rounding
        // up: 6:45 gives 7, 6:30 gives 6, and a result of 24 is brought back to 23. These hours
        // decide which records use night icons.
        Calendar sunriseCalendar = this.getForecastData().getCurrent().sunrise;
        int sunriseHour = sunriseCalendar.get(Calendar.HOUR_OF_DAY);
        if (sunriseCalendar.get(Calendar.MINUTE) > 30)
            sunriseHour += 1;
        if (sunriseHour >= 24)
            sunriseHour -= 1;

        Calendar sunsetCalendar = this.getForecastData().getCurrent().sunset;
        int sunsetHour = sunsetCalendar.get(Calendar.HOUR_OF_DAY);
        if (sunsetCalendar.get(Calendar.MINUTE) > 30)
            sunsetHour += 1;
        if (sunsetHour >= 24)
            sunsetHour -= 1;

        LayoutInflater inflater = getActivity().getLayoutInflater();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(recordWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Holds the previous record's day name for the midnight marker.
        String lastDayKey = null;

        String precipAmountUnit1, precipAmountUnit;

        PressureUnit.Precip unit = UnitsHelper.getPrecipUnit(WeatherSettings.getPrecipUnitPref(getActivity()));
        boolean precipChanceProvided = CacheCleaner.providesPrecipChance(weatherProvider);
        // With inches both rain and snow use the inch label; otherwise rain is labelled in
        // millimetres and snow in centimetres.
        if (unit == PressureUnit.Precip.in) {
            precipAmountUnit1 = getActivity().getResources().getString(R.string.unit_in);
            precipAmountUnit = getActivity().getResources().getString(R.string.unit_in);
        } else {
            precipAmountUnit1 = getActivity().getResources().getString(R.string.unit_mm);
            precipAmountUnit = getActivity().getResources().getString(R.string.unit_cm);
        }

        for (int i = startIndex; i <= lastIndex; i++) {
            if (i < hourlyEntries.size()) {
                HourlyEntry entry = hourlyEntries.get(i);

                View diHourly;
                if (useNewLayout) {
                    diHourly = inflater.inflate(R.layout.wcvi_hourly_record, layoutHourly, false);
                } else {
                    diHourly = inflater.inflate(R.layout.wcvi_hourly_record_simple, layoutHourly, false);
                }
                diHourly.setId(hourlyRecordIdBase + i);
                diHourly.setLayoutParams(layoutParams);

                ImageView weatherIcon = diHourly.findViewById(R.id.icon);
                TextView lblTime = diHourly.findViewById(R.id.time);
                lblTime.setTypeface(typefaceRegular);

                // Same midnight marker as the wind card: the first record whose day name changes
                // shows the name instead of the hour.
                String s = getDayName(entry.dateKey).toUpperCase();
                if (lastDayKey != null &&
                        !lastDayKey.equalsIgnoreCase(s)) {
                    lblTime.setTextColor(themeColors.dateHighlightColor);
                    lblTime.setText(s);
                } else {
                    lblTime.setTextColor(themeColors.labelColor);
                    lblTime.setText(HourFormatter.formatHour(entry.hour, use24HourClock));
                }

                if (useNewLayout) {
                    ImageView imgPrecip = diHourly.findViewById(R.id.precipIcon);
                    TextView txtPrecip = diHourly.findViewById(R.id.precipProb);
                    txtPrecip.setTypeface(typefaceRegular);

                    txtPrecip.setTextColor(themeColors.titleColor);
                    boolean isSnow = CacheCleaner.isSnow(entry.iconId);
                    // Sources that give a chance show it as a percentage; the others show the
                    // formatted amount, and snow in inches is multiplied by ten before display.
                    if (precipChanceProvided) {
                        txtPrecip.setText(entry.precipChance + "%");
                    } else {
                        String amount = "" + CacheCleaner.formatPrecip(entry.precipAmount, "#.#", unit);
                        if (isSnow) {
                            try {
                                if (unit == PressureUnit.Precip.in) {
                                    float amt = Float.parseFloat(amount);
                                    DecimalFormat temperatureFormatter = new DecimalFormat("#.#");
                                    amount = temperatureFormatter.format(amt * 10);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        if (amount.length() > 3) {
                            float a = Float.parseFloat(amount);
                            DecimalFormat temperatureFormatter = new DecimalFormat("#");
                            amount = temperatureFormatter.format(a * 10);
                        }

                        txtPrecip.setText(amount + (isSnow ? precipAmountUnit : precipAmountUnit1));
                    }
                    imgPrecip.setImageResource(getPrecipIcon(isSnow));
                }

                // Hours outside sunrise to sunset pick the night variant of the icon.
                boolean isDaylightHour = DaylightHelper.isDaylight(entry.hour,
                        sunriseHour, sunsetHour);

                // The icon is chosen per record by the daylight test above, not by the current
                // time.
                if (!useDrawableIcons) {
                    weatherIcon.setImageResource(WeatherSettings.getWeatherIcon(getActivity(), entry.iconId, !isDaylightHour));
                } else {
                    weatherIcon.setImageDrawable(WeatherSettings.getWeatherIconDrawable(getActivity(), entry.iconId, !isDaylightHour));
                }

                layoutHourly.addView(diHourly);

                lastDayKey = s;
            }
        }

        // Half a record width, so the first graph point sits in the centre of the first column.
        int firstColumnLeftMargin = recordWidth / 2;

        if (getActivity() != null &&
                !getActivity().isFinishing()) {
            ImageView graphView = rootView.findViewById(R.id.hf_graphView);
            // Passed to the graph as maxTemp: the current temperature in the unit held by
            // useCelsius, which populateForecasts set.
            int maxPossibleTemp = CacheCleaner.toDisplayTemp(this.getForecastData().getCurrent().temperature, useCelsius);

            int height = (int) resources.getDimension(R.dimen.wcv_hf_graph_height);
            LinearLayout.LayoutParams graphParams = new LinearLayout.LayoutParams(dataContainerWidth, height);

            graphView.setLayoutParams(graphParams);

            // The task holds weak references to the activity and image view so a closed screen is
            // not kept alive; the thread-pool executor lets it run alongside the daily graph and
            // moon tasks instead of queueing behind them on the serial default executor.
            if (getActivity() != null && isAdded()) {
                HourlyGraphTask task = new HourlyGraphTask(new WeakReference<>(getActivity()),
                        this.getForecastData(),
                        recordWidth,
                        themeColors,
                        maxPossibleTemp,
                        new WeakReference<>(graphView),
                        dataContainerWidth,
                        height, startIndex,
                        firstColumnLeftMargin);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Turns a six-digit date key into a day name through CacheCleaner. A key that fails to parse
     * leaves the calendar at now, giving today's name; without an activity the result is "".
     * Callers upper-case it and compare it with the previous record's name.
     */
    private String getDayName(String dayKey) {

        if (getActivity() == null) return "";

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTimeInMillis(dateKeyFormat.parse(dayKey).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return CacheCleaner.getDayName(getActivity(), calendar.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * Runs once: after contentWidth is positive it returns immediately, and without an activity it
     * leaves both values at 0.
     */
    private void computeColumnWidths() {
        if (contentWidth > 0) return;
        if (getActivity() == null) return;
        contentWidth = ColorUtils.getContentWidth(getActivity());
        padding = (int) resources.getDimension(R.dimen.wcv_main_layout_padding);
    }

    /**
     * Fills the daily card with up to seven day columns and starts a DailyGraphTask to draw the
     * bar graph. Each icon gets its day index as id, so onClick opens that day's forecast.
     */
    @SuppressLint({"InflateParams", "SimpleDateFormat"})
    private void fillDailySection(int startIndex) {

        if (getActivity() == null) return;
        if (getActivity().isFinishing()) return;

        TextView txt = rootView.findViewById(R.id.df_title);
        txt.setTypeface(typefaceRegular);

        txt.setTextColor(themeColors.titleColor);

        View dfLayout = rootView.findViewById(R.id.dailyForecastLayout);
        dfLayout.setBackgroundColor(themeColors.cardBackground);

        if (showMoreLinks) {
            TextView seeMore = rootView.findViewById(R.id.dfTxtMore);
            seeMore.setTextColor(themeColors.labelColor);
            rootView.findViewById(R.id.dfSeeMoreHotSpot).setOnClickListener(this);
            TextView seeMorePlots = rootView.findViewById(R.id.dfTxtMoreGraphs);
            seeMorePlots.setTextColor(themeColors.labelColor);
            rootView.findViewById(R.id.dfMoreGraphsHotSpot).setOnClickListener(this);
            rootView.findViewById(R.id.dfMoreGraphsHotSpot).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.dfSeeMoreHotSpot).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.dfMoreGraphsHotSpot).setVisibility(View.GONE);
            rootView.findViewById(R.id.dfSeeMoreHotSpot).setVisibility(View.GONE);
            rootView.findViewById(R.id.dfSeeMoreLayout).setVisibility(View.GONE);
        }

        LinearLayout layoutDaily = rootView.findViewById(R.id.df_data_container);
        // Old day columns are removed before new ones are added.
        layoutDaily.removeAllViews();

        ArrayList<ForecastEntry> forecastEntries = this.getForecastData().getDays();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // stopIndex is the column count, at most 7; lastIndex is exclusive and capped at the list
        // size. With 10 days and start 1, days 1 to 7 are shown; with 5 days and start 1, only
        // days 1 to 4 fill the 5 columns.
        int stopIndex = forecastEntries.size();
        if (stopIndex > 7) {
            stopIndex = 7;
        }

        int lastIndex = startIndex + stopIndex;
        if (lastIndex > forecastEntries.size()) {
            lastIndex = forecastEntries.size();
        }

        int recordWidth = (int) resources.getDimension(R.dimen.wcv_df_record_width);
        // Widens each column to share the content width when the default width leaves spare room.
        if ((recordWidth * stopIndex + padding) < contentWidth) {
            recordWidth = (contentWidth - padding * 2) / stopIndex;
        }

        int dataContainerWidth = recordWidth * stopIndex;

        // date starts at now; if a key fails to parse, the previous day's date stays and is
        // displayed again.
        Date date = Calendar.getInstance().getTime();

        // dateFormat parses the entries' six-digit keys; displayFormat shows them in the user's
        // date format.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
        SimpleDateFormat displayFormat = new SimpleDateFormat(WeatherSettings.getDateFormat(getActivity()));

        // Whether the daily precipitation row carries data depends on the source.
        boolean precipProvided = CacheCleaner.showsDailyPrecip(weatherProvider);

        Calendar calendar = Calendar.getInstance();

        for (int i = startIndex; i < lastIndex; i++) {
            ForecastEntry entry = forecastEntries.get(i);

            View diDaily;
            if (useNewLayout) {
                diDaily = inflater.inflate(R.layout.wcvi_daily_record_graph, null, false);
            } else {
                diDaily = inflater.inflate(R.layout.wcvi_daily_record_graph_legacy_v1, null, false);
            }

            // Each column gets 400 plus the entry index; the icon inside gets the bare index
            // below.
            diDaily.setId(dailyRecordIdBase + i);

            LinearLayout.LayoutParams diParams =
                    new LinearLayout.LayoutParams(
                            recordWidth,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

            diDaily.setLayoutParams(diParams);

            ImageView weatherIcon = diDaily.findViewById(R.id.icon);
            TextView lblDay = diDaily.findViewById(R.id.day);
            TextView lblDate = diDaily.findViewById(R.id.date);

            weatherIcon.setOnClickListener(this);
            // The id becomes the day index, which onClick treats as a forecast day when it lies
            // between 0 and 9.
            weatherIcon.setId(i);

            if (!useDrawableIcons) {
                weatherIcon.setImageResource(WeatherSettings.getWeatherIcon(getActivity(), entry.iconId, false));
            } else {
                weatherIcon.setImageDrawable(WeatherSettings.getWeatherIconDrawable(getActivity(), entry.iconId, false));
            }

            lblDay.setTypeface(typefaceRegular);
            lblDay.setTextColor(themeColors.titleColor);
            lblDay.setText(CacheCleaner.getDayName(getActivity(), entry.dayOfWeek).toUpperCase());

            lblDate.setTypeface(typefaceRegular);
            lblDate.setTextColor(themeColors.titleColor);

            try {
                date = dateFormat.parse(entry.dateKey);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            lblDate.setText(displayFormat.format(date));

            calendar.setTime(date);

            // Saturday and Sunday columns get the weekend background and day-label colours.
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ||
                    calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                diDaily.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wcv_weekend_layout_back_color));
                lblDay.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wcv_weekend_back_color));
                lblDay.setTextColor(ContextCompat.getColor(getActivity(), R.color.wcv_weekend_text_color));
            }

            // Only the new record layout has a precipitation row; it shows the day's chance when
            // the source gives one and is hidden otherwise.
            if (useNewLayout) {
                LinearLayout layoutPrecipitation = diDaily.findViewById(R.id.precipProbLayout);
                if (precipProvided) {
                    ImageView imgPrecip = diDaily.findViewById(R.id.precipIcon);
                    TextView txtPrecip = diDaily.findViewById(R.id.precipProb);
                    txtPrecip.setTypeface(typefaceRegular);
                    txtPrecip.setTextColor(themeColors.titleColor);
                    txtPrecip.setText(entry.precipChance + "%");
                    imgPrecip.setImageResource(getPrecipIcon(CacheCleaner.isSnow(entry.iconId)));
                } else {
                    layoutPrecipitation.setVisibility(View.GONE);
                }
            }

            layoutDaily.addView(diDaily);
        }

        // Half a column, so the first bar of the graph is centred in its column.
        int firstColumnLeftMargin = recordWidth / 2;

        if (getActivity() != null &&
                !getActivity().isFinishing()) {
            ImageView graphView = rootView.findViewById(R.id.df_graphView);
            int height = (int) resources.getDimension(R.dimen.wcv_df_graph_height);
            LinearLayout.LayoutParams graphParams = new LinearLayout.LayoutParams(dataContainerWidth, height);
            graphView.setLayoutParams(graphParams);

            if (getActivity() != null && isAdded()) {
                DailyGraphTask task = new DailyGraphTask(new WeakReference<>(getActivity()),
                        this.getForecastData(),
                        recordWidth,
                        themeColors,
                        startIndex,
                        stopIndex,
                        new WeakReference<>(graphView),
                        dataContainerWidth,
                        height,
                        firstColumnLeftMargin);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Returns the UV index of the first entry whose hour matches, scanning from the start of the
     * whole hourly list, so an earlier day with the same hour wins; "0" when no entry has that
     * hour.
     */
    private String getUvIndexAt(int hour) {

        ArrayList<HourlyEntry> hourlyEntries = this.getForecastData().getHourly().getEntries();

        for (int i = 0; i < hourlyEntries.size(); i++) {
            HourlyEntry h = hourlyEntries.get(i);
            if (h.hour == hour) {
                return h.uvIndex;
            }
        }
        return "0";
    }

    /**
     * Positions the sun on its arc: 0 degrees at sunrise, 180 at sunset, -10 before sunrise and
     * 200 after sunset. Between them the angle is the elapsed share of daylight times 180, in
     * whole minutes. For sunrise 06:00 and sunset 18:00 the day is 720 minutes, so at 09:00, 180
     * minutes in, the angle is 180 * 180 / 720 = 45.
     */
    private void drawSunOrbit() {

        synchronized (sunLock) {
            // Returns quietly when there is no activity or it is finishing.
            if (getActivity() == null) return;
            if (getActivity().isFinishing()) return;

            try {
                AppLogger2.logAsync(getActivity(), "[ani] start sun");
                // Set before the data checks, so onResume redraws the orbit even when this attempt
                // returns early.
                sunAnimated = true;

                ForecastData forecastData = this.getForecastData();
                long sunrise, sunset;

                try {
                    // truncateSeconds zeroes the seconds of the forecast's own sunrise and sunset
                    // calendars in place, so times within the same minute compare equal.
                    sunrise = truncateSeconds(forecastData.getCurrent().sunrise);
                    sunset = truncateSeconds(forecastData.getCurrent().sunset);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // The long division truncates to whole minutes before the value becomes a float.
                float nmm = (sunset - sunrise) / 60000L;

                // Current time in the location's calendar, from the base fragment.
                Calendar locationCalendar = getLocationCalendar(locationIndex);

                // Minutes since sunrise, truncated; it is negative before sunrise, where the
                // branch below does not use it.
                float cm = (locationCalendar.getTimeInMillis() - sunrise) / 60000L;

                long now = truncateSeconds(locationCalendar);

                int fla;
                // Comparisons use the second-truncated times, so the exact minute of sunrise gives
                // 0 and of sunset gives 180.
                if (now < sunrise) {
                    fla = -10;
                } else if (now == sunrise) {
                    fla = 0;
                } else if (now < sunset) {
                    fla = (int) ((cm * 180) / nmm);
                } else if (now == sunset) {
                    fla = 180;
                } else {
                    fla = 200;
                }

                // The orbit view gets the sun icon, its fill colour and the angle.
                SunMoonOrbit ra = rootView.findViewById(R.id.sunf_orbit);
                ra.setPlanetIcon(ContextCompat.getDrawable(getActivity(), R.drawable.sun));
                ra.setOrbitFillColor(ContextCompat.getColor(getActivity(), R.color.smo_sun_orbit_fill));
                ra.setPlanetAngle(fla);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same arc rule as the sun, using moonrise and moonset; a missing moonrise or moonset counts
     * as 0.
     */
    private void drawMoonOrbit() {

        synchronized (moonLock) {
            if (getActivity() == null) return;
            if (getActivity().isFinishing()) return;

            long moonrise, moonset;

            ForecastData forecastData = this.getForecastData();
            Calendar locationCalendar = getLocationCalendar(locationIndex);

            try {
                Calendar moonriseCalendar = forecastData.getCurrent().moonrise;
                // Initialised before the null checks so a missing moonset stays 0.
                moonset = 0;
                if (moonriseCalendar != null) {
                    moonrise = truncateSeconds(forecastData.getCurrent().moonrise);
                } else {
                    moonrise = 0;
                }

                if (forecastData.getCurrent().moonset != null) {
                    moonset = truncateSeconds(forecastData.getCurrent().moonset);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // A moonset earlier than moonrise means the moon sets after midnight. The end of the
            // arc then moves to the nextMoonrise of day 1, when one is present. If the list has
            // no day 1 or day 1 has no value, the earlier moonset stays.
            if (moonset < moonrise) {
                // check next day
                if (forecastData.getDays().size() > 1) {
                    if (forecastData.getDay(1).nextMoonrise != null) {
                        moonset = truncateSeconds(forecastData.getDay(1).nextMoonrise);
                    }
                }
            }

            // Whole minutes from moonrise to moonset, truncated by long division.
            float nmm = (moonset - moonrise) / 60000L;

            float cm = (locationCalendar.getTimeInMillis() - moonrise) / 60000L;

            long now = truncateSeconds(locationCalendar);

            int fla;
            if (now < moonrise) {
                fla = -10;
            } else if (now == moonrise) {
                fla = 0;
            } else if (now < moonset) {
                fla = (int) ((cm * 180) / nmm);
            } else if (now == moonset) {
                fla = 180;
            } else {
                fla = 200;
            }

            SunMoonOrbit ra = rootView.findViewById(R.id.moonf_orbit);
            ra.setPlanetIcon(ContextCompat.getDrawable(getActivity(), R.drawable.moon));
            ra.setOrbitFillColor(ContextCompat.getColor(getActivity(), R.color.smo_moon_orbit_fill));
            ra.setPlanetAngle(fla);
        }
    }

    /**
     * Hides the radar card when radar is disabled. Otherwise it styles the card, puts a new map
     * fragment in map_fragment and hands the launch button to MapReadyCallback for when the map is
     * ready. The single & evaluates both operands, which here only reads two values.
     */
    private void setupRadarCard() {

        boolean ex = rootView != null & getActivity() != null;
        if (!ex) return;
        if (getActivity().isFinishing()) return;

        // A disabled radar hides the whole card and skips the map work.
        if (!AppFeatures.getInstance().isRadarEnabled()) {
            View radarCard = rootView.findViewById(R.id.card_radar);
            radarCard.setVisibility(View.GONE);
            return;
        }

        TextView txtTitle = rootView.findViewById(R.id.radar_title);
        txtTitle.setTypeface(typefaceRegular);

        Button btnRadar = rootView.findViewById(R.id.btnLaunchRadar);

        if (themeColors != null) {
            txtTitle.setTextColor(themeColors.titleColor);
            if (btnRadar != null) {
                btnRadar.setTextColor(themeColors.labelColor);
            }
            View rl = rootView.findViewById(R.id.radarLayout);
            rl.setBackgroundColor(themeColors.cardBackground);
        }

        // replace rather than add, so repeated calls keep one map fragment in the container.
        FragmentManager fm = getChildFragmentManager();
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        fm.beginTransaction().replace(R.id.map_fragment, mapFragment).commit();
        mapFragment.getMapAsync(new MapReadyCallback(this, btnRadar));
    }

    /**
     * Mutates the given calendar, not a copy: 06:42:37.500 becomes 06:42:00.000 and that instant
     * in milliseconds is returned.
     */
    private long truncateSeconds(Calendar calendar) {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Buckets a chance to a ten-percent icon after dropping the fraction: 6 or less shows 0, 7 to
     * 15 shows 10, 16 to 25 shows 20, and so on up to 86 to 95 for 90, with 96 and above showing
     * 100. For example "45.9" becomes 45 and picks the 40 icon; an unparsable value counts as 0.
     */
    private int getPrecipChanceIcon(String precipChance, boolean isSnow) {

        int p;
        try {
            p = (int) Float.parseFloat(precipChance);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            p = 0;
        }

        if (isSnow) {
            if (p <= 6) {
                return R.drawable.ic_snowp_000;
            } else if (p < 16) {
                return R.drawable.ic_snowp_010;
            } else if (p < 26) {
                return R.drawable.ic_snowp_020;
            } else if (p < 36) {
                return R.drawable.ic_snowp_030;
            } else if (p < 46) {
                return R.drawable.ic_snowp_040;
            } else if (p < 56) {
                return R.drawable.ic_snowp_050;
            } else if (p < 66) {
                return R.drawable.ic_snowp_060;
            } else if (p < 76) {
                return R.drawable.ic_snowp_070;
            } else if (p < 86) {
                return R.drawable.ic_snowp_080;
            } else if (p < 96) {
                return R.drawable.ic_snowp_090;
            }

            return R.drawable.ic_snowp_100;
        } else {
            if (p <= 6) {
                return R.drawable.ic_rainp_000;
            } else if (p < 16) {
                return R.drawable.ic_rainp_010;
            } else if (p < 26) {
                return R.drawable.ic_rainp_020;
            } else if (p < 36) {
                return R.drawable.ic_rainp_030;
            } else if (p < 46) {
                return R.drawable.ic_rainp_040;
            } else if (p < 56) {
                return R.drawable.ic_rainp_050;
            } else if (p < 66) {
                return R.drawable.ic_rainp_060;
            } else if (p < 76) {
                return R.drawable.ic_rainp_070;
            } else if (p < 86) {
                return R.drawable.ic_rainp_080;
            } else if (p < 96) {
                return R.drawable.ic_rainp_090;
            }

            return R.drawable.ic_rainp_100;
        }
    }

    /**
     * Buckets an amount by whole units: exactly 0 gives the empty icon, anything else below 2 the
     * first step, then one step per unit up to the 9-to-10 range, and 10 or more the full icon.
     * For example 2.5 picks the 20 icon; an unparsable value counts as 0 and negative amounts land
     * in the below-2 step.
     */
    private int getPrecipAmountIcon(String precipAmount, boolean isSnow) {

        float p;
        try {
            p = Float.parseFloat(precipAmount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            p = 0;
        }

        if (isSnow) {
            if (p == 0) {
                return R.drawable.ic_snowp_000;
            } else if (p < 2) {
                return R.drawable.ic_snowp_010;
            } else if (p < 3) {
                return R.drawable.ic_snowp_020;
            } else if (p < 4) {
                return R.drawable.ic_snowp_030;
            } else if (p < 5) {
                return R.drawable.ic_snowp_040;
            } else if (p < 6) {
                return R.drawable.ic_snowp_050;
            } else if (p < 7) {
                return R.drawable.ic_snowp_060;
            } else if (p < 8) {
                return R.drawable.ic_snowp_070;
            } else if (p < 9) {
                return R.drawable.ic_snowp_080;
            } else if (p < 10) {
                return R.drawable.ic_snowp_090;
            }

            return R.drawable.ic_snowp_100;
        } else {
            if (p == 0) {
                return R.drawable.ic_rainp_000;
            } else if (p < 2) {
                return R.drawable.ic_rainp_010;
            } else if (p < 3) {
                return R.drawable.ic_rainp_020;
            } else if (p < 4) {
                return R.drawable.ic_rainp_030;
            } else if (p < 5) {
                return R.drawable.ic_rainp_040;
            } else if (p < 6) {
                return R.drawable.ic_rainp_050;
            } else if (p < 7) {
                return R.drawable.ic_rainp_060;
            } else if (p < 8) {
                return R.drawable.ic_rainp_070;
            } else if (p < 9) {
                return R.drawable.ic_rainp_080;
            } else if (p < 10) {
                return R.drawable.ic_rainp_090;
            }

            return R.drawable.ic_rainp_100;
        }
    }

    /**
     * Fills the UV card with up to 12 hourly bars; the card is hidden for the OWM and YR sources.
     * Bar height is the index over 15 times the maximum height, capped at the maximum and never
     * below 1 px.
     */
    @SuppressLint("SetTextI18n")
    private void fillUvSection(ArrayList<HourlyEntry> hourlyEntries, int startIndex) {

        if (getActivity() == null) return;
        if (getActivity().isFinishing()) return;

        // These two sources get no UV card at all.
        if (weatherProvider == WeatherProvider.Source.OWM || weatherProvider == WeatherProvider.Source.YR) {
            View uvLayout = rootView.findViewById(R.id.uvForecastLayout);
            uvLayout.setVisibility(View.GONE);
            return;
        }

        View uvLayout = rootView.findViewById(R.id.uvForecastLayout);
        uvLayout.setBackgroundColor(themeColors.cardBackground);

        TextView txt = rootView.findViewById(R.id.uv_title);
        txt.setTypeface(typefaceRegular);

        txt.setTextColor(themeColors.titleColor);

        try {
            LinearLayout chart = rootView.findViewById(R.id.uvf_data_container);
            chart.removeAllViews();

            ConstraintLayout dataLayout;
            TextView uvIndexText, timeText;
            ConstraintLayout.LayoutParams barParams;

            LayoutConstraints layoutConstraints;
            LayoutInflater inflater;

            layoutConstraints = new LayoutConstraints();

            if (getActivity() == null) return;

            inflater = getActivity().getLayoutInflater();

            // Inclusive last index over at most 12 entries, as in the wind card.
            int lastIndex = startIndex + 12;
            if (lastIndex >= hourlyEntries.size()) {
                lastIndex = hourlyEntries.size();
            }

            --lastIndex;

            int maxHeight = (int) resources.getDimension(R.dimen.wcv_uvf_bar_max_height);
            int barWidth = (int) resources.getDimension(R.dimen.wcv_uvf_bar_width);

            // Same ten-column widening as the wind card.
            int recordWidth = (int) resources.getDimension(R.dimen.wcv_uvf_record_width);
            if ((recordWidth * 10 + padding) < contentWidth) {
                recordWidth = (contentWidth - padding * 2) / 10;
            }

            FrameLayout.LayoutParams rwParams = new FrameLayout.LayoutParams(
                    recordWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            int heatIndexPadding = (int) getActivity().getResources().getDimension(R.dimen.wcv_uvf_heat_index_padding_bottom);

            for (int i = startIndex; i <= lastIndex; i++) {

                if (i < hourlyEntries.size()) {

                    HourlyEntry entry = hourlyEntries.get(i);

                    View diHeat = inflater.inflate(R.layout.wcvi_uv_record, chart, false);

                    // Offset by one from the base, so entry 0 becomes record 601.
                    diHeat.setId(uvRecordIdBase + i + 1);
                    diHeat.setLayoutParams(rwParams);

                    dataLayout = diHeat.findViewById(R.id.imgUVIndexBarLayout);
                    View bar = diHeat.findViewById(R.id.bar);
                    uvIndexText = diHeat.findViewById(R.id.txtUVIndex);
                    timeText = diHeat.findViewById(R.id.time);

                    int uvIndex;
                    try {
                        uvIndex = Integer.parseInt(entry.uvIndex);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        uvIndex = 0;
                    }

                    // With a 150 px maximum, index 6 gives 60 px and index 20 gives 200, capped at
                    // 150; index 0 gives 1 px so the bar stays visible.
                    int height = (int) (uvIndex * maxHeight / 15f);
                    if (height > maxHeight) height = maxHeight;
                    if (height == 0) height = 1;

                    barParams = new ConstraintLayout.LayoutParams(barWidth, height);
                    bar.setLayoutParams(barParams);

                    // View.setBackground exists from API 16, the first level above
                    // ICE_CREAM_SANDWICH_MR1; older devices keep the layout's bar background.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                        // Colour bands: 0, 1 to 2, 3 to 5, 6 to 7, 8 to 10, and 11 or more each
                        // get their own rounded drawable.
                        if (uvIndex == 0) {
                            bar.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rect_r_00));
                        } else if (uvIndex < 3) {
                            bar.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rect_r_01));
                        } else if (uvIndex < 6) {
                            bar.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rect_r_02));
                        } else if (uvIndex < 8) {
                            bar.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rect_r_03));
                        } else if (uvIndex < 11) {
                            bar.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rect_r_04));
                        } else {
                            bar.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rect_r_05));
                        }
                    }

                    int b = bar.getId();
                    int d = dataLayout.getId();
                    int uvt = uvIndexText.getId();

                    // anchor ids: 1 left, 2 right, 3 top, 4 bottom
                    layoutConstraints.clone(dataLayout);
                    // The bar is pinned to the bottom of its container with the padding and
                    // centred horizontally, and the index label sits on top of the bar, so the
                    // label rises with the bar. The constraints are cloned from each record's own
                    // layout before these connections are made.
                    layoutConstraints.connect(b, 4, d, 4, heatIndexPadding);
                    layoutConstraints.connect(b, 1, d, 1, 0);
                    layoutConstraints.connect(b, 2, d, 2, 0);
                    layoutConstraints.connect(uvt, 4, b, 3, 0);
                    layoutConstraints.connect(uvt, 1, b, 1, 0);
                    layoutConstraints.connect(uvt, 2, b, 2, 0);

                    layoutConstraints.applyTo(dataLayout);

                    uvIndexText.setText(String.valueOf(uvIndex));

                    timeText.setTypeface(typefaceRegular);
                    uvIndexText.setTypeface(typefaceRegular);

                    timeText.setTextColor(themeColors.labelColor);
                    uvIndexText.setTextColor(themeColors.valueColor);
                    // Hour labels over eight characters are cut to eight plus ".".
                    String timeString = HourFormatter.formatHour(entry.hour, use24HourClock);
                    if (timeString.length() > 8) {
                        timeString = timeString.substring(0, 8) + ".";
                    }
                    timeText.setText(timeString);

                    chart.addView(diHeat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the comfort chart: a legend column at the base id, then one column per hour with a
     * heat-index bar, the heat index in the user's unit and the humidity. The heat index is
     * computed from each entry's temperature and humidity; bar height is the index over 70 times
     * the maximum, clamped between 1 px and the maximum. Any exception is printed and leaves the
     * chart as built so far.
     */
    @SuppressLint("SetTextI18n")
    private void fillComfortRecords(ArrayList<HourlyEntry> hourlyEntries, int startIndex) {

        try {

            LinearLayout chart = rootView.findViewById(R.id.cf_data_container);
            chart.removeAllViews();

            ConstraintLayout.LayoutParams barParams;

            LayoutConstraints layoutConstraints;
            LayoutInflater inflater;

            int humidity;

            double indexer;

            layoutConstraints = new LayoutConstraints();

            if (getActivity() == null) return;

            inflater = getActivity().getLayoutInflater();

            int lastIndex = startIndex + 12;
            if (lastIndex >= hourlyEntries.size()) {
                lastIndex = hourlyEntries.size();
            }

            --lastIndex;

            int maxHeight = (int) resources.getDimension(R.dimen.wcv_cf_bar_max_height);
            int barWidth = (int) resources.getDimension(R.dimen.wcv_wf_bar_width);

            // Uses the wind card's record and bar widths, so these columns have the same width as
            // the wind card's.
            int recordWidth = (int) resources.getDimension(R.dimen.wcv_wf_record_width);
            if ((recordWidth * 10 + padding) < contentWidth) {
                recordWidth = (contentWidth - padding * 2) / 10;
            }

            FrameLayout.LayoutParams rwParams = new FrameLayout.LayoutParams(
                    recordWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // The legend is added before any records, so it is always the leftmost column.
            View diHeatLegend = inflater.inflate(R.layout.wcvi_comfort_record_legend, chart, false);

            diHeatLegend.setId(comfortRecordIdBase);
            diHeatLegend.setLayoutParams(rwParams);

            chart.addView(diHeatLegend);

            int heatIndexPadding = (int) getActivity().getResources().getDimension(R.dimen.wcv_cf_heat_index_padding_bottom);

            String lastDayKey = null;

            for (int i = startIndex; i <= lastIndex; i++) {

                if (i < hourlyEntries.size()) {

                    HourlyEntry entry = hourlyEntries.get(i);

                    View diHeat = inflater.inflate(R.layout.wcvi_comfort_record, chart, false);

                    // Records take base + index + 1 because the legend holds the base id.
                    diHeat.setId(comfortRecordIdBase + i + 1);
                    diHeat.setLayoutParams(rwParams);

                    ConstraintLayout dataLayout = diHeat.findViewById(R.id.imgHeatIndexBarLayout);

                    View bar = diHeat.findViewById(R.id.bar);
                    TextView humidityText = diHeat.findViewById(R.id.txtHumidity);
                    TextView heatIndexText = diHeat.findViewById(R.id.txtHeatIndex);
                    TextView timeText = diHeat.findViewById(R.id.time);

                    humidity = 0;
                    float temp = 0;

                    try {
                        // Both values share one try: if humidity fails to parse, temperature is
                        // not read and both stay 0.
                        humidity = (int) Double.parseDouble(entry.humidity);
                        temp = Float.parseFloat(entry.temperature);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    indexer = CacheCleaner.computeHeatIndex(temp, humidity);

                    // With a 140 px maximum, an index of 35 gives 70 px.
                    int height = (int) ((maxHeight * indexer) / 70);
                    if (height > maxHeight) height = maxHeight;
                    if (height <= 0) height = 1;

                    barParams = new ConstraintLayout.LayoutParams(barWidth, height);

                    bar.setLayoutParams(barParams);

                    // Above 27 the bar turns warm, and at 52 or more hot; lower values keep the
                    // layout's colour. These bounds use the raw index before unit conversion.
                    if (indexer > 27) {
                        if (indexer < 52) {
                            bar.setBackgroundColor(themeColors.heatWarmColor);
                        } else {
                            bar.setBackgroundColor(themeColors.heatHotColor);
                        }
                    }

                    int b = bar.getId();
                    int d = dataLayout.getId();
                    int hit = heatIndexText.getId();

                    // anchor ids: 1 left, 2 right, 3 top, 4 bottom
                    layoutConstraints.clone(dataLayout);
                    layoutConstraints.connect(b, 4, d, 4, heatIndexPadding);
                    layoutConstraints.connect(b, 1, d, 1, 0);
                    layoutConstraints.connect(b, 2, d, 2, 0);
                    layoutConstraints.connect(hit, 4, b, 3, 0);
                    layoutConstraints.connect(hit, 1, b, 1, 0);
                    layoutConstraints.connect(hit, 2, b, 2, 0);

                    layoutConstraints.applyTo(dataLayout);

                    // The heat index is converted to the user's unit only for display.
                    heatIndexText.setText(CacheCleaner.formatNumber(CacheCleaner.toDisplayTemp((float) indexer, useCelsius)) + "\u00b0");
                    humidityText.setText(CacheCleaner.formatNumber(humidity) + "%");

                    timeText.setTypeface(typefaceRegular);
                    heatIndexText.setTypeface(typefaceRegular);
                    humidityText.setTypeface(typefaceRegular);

                    timeText.setTextColor(themeColors.labelColor);
                    heatIndexText.setTextColor(themeColors.valueColor);

                    String timeString = HourFormatter.formatHour(entry.hour, use24HourClock);
                    if (timeString.length() > 8) {
                        timeString = timeString.substring(0, 8) + ".";
                    }

                    // Same midnight marker as the wind card.
                    String s = getDayName(entry.dateKey).toUpperCase();
                    if (lastDayKey != null &&
                            !lastDayKey.equalsIgnoreCase(s)) {
                        timeText.setTextColor(themeColors.dateHighlightColor);
                        timeText.setText(s);
                    } else {
                        timeText.setTextColor(themeColors.labelColor);
                        timeText.setText(timeString);
                    }
                    chart.addView(diHeat);

                    lastDayKey = s;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the compact layout. Every value view is first blanked and the condition row set to the
     * "no data yet" text; the formatted values are then written into the label views (lbl...), and
     * views that keep the blank text or are hidden by source stay empty. Any exception is printed
     * and leaves the later rows as the blanking left them.
     */
    @SuppressLint("SetTextI18n")
    private void fillCurrentDetails() {

        try {

            if (getActivity() == null) return;

            // Same choice of current conditions as populateForecasts; here it is used only for the
            // condition text, while the other rows read the provider's current block directly.
            boolean useHourlyConditions =
                    PrefsStore.getPrefs("com.zalrotra.d3flipclockweather").getBoolean(getActivity(),
                            "use_hourly_forecast", true);
            CurrentConditions current;
            if (useHourlyConditions) {
                // use the hourly forecast
                current = CacheCleaner.getHourlyConditions(getActivity(), locationIndex);
            } else {
                // use provided conditions
                current = this.getForecastData().getCurrent();
            }

            TextView footerText = rootView.findViewById(R.id.fccCondition);
            TextView sunriseTime = rootView.findViewById(R.id.fccSunrise);
            TextView sunsetTime = rootView.findViewById(R.id.fccSunset);
            TextView daySize = rootView.findViewById(R.id.fccSizeOfDay);
            TextView windInfo = rootView.findViewById(R.id.fccWind);
            TextView humidityInfo = rootView.findViewById(R.id.fccHumidity);
            TextView visibilityInfo = rootView.findViewById(R.id.fccVisibility);
            TextView txtBigTemperature = rootView.findViewById(R.id.fccTemperature);
            TextView degree = rootView.findViewById(R.id.fccDegreeText);
            TextView txtFeelsLike = rootView.findViewById(R.id.fcFeelsLike);
            TextView txtHi = rootView.findViewById(R.id.fccHi);
            TextView txtLo = rootView.findViewById(R.id.fccLo);
            TextView localTime = rootView.findViewById(R.id.fccLocalTime);
            TextView lastUpdate = rootView.findViewById(R.id.fccLastUpdate);
            TextView precipChance = rootView.findViewById(R.id.fccChanceOfRain);
            TextView uvInfo = rootView.findViewById(R.id.fccUVIndex);
            TextView dewPointInfo = rootView.findViewById(R.id.fccDewPoint);
            TextView pressureInfo = rootView.findViewById(R.id.fccPressure);

            localTime.setTypeface(typefaceRegular);
            degree.setTypeface(typefaceThin);
            txtBigTemperature.setTypeface(typefaceThin);
            footerText.setTypeface(typefaceRegular);
            txtHi.setTypeface(typefaceRegular);
            txtLo.setTypeface(typefaceRegular);
            txtFeelsLike.setTypeface(typefaceRegular);
            lastUpdate.setTypeface(typefaceRegular);

            TextView txt;

            ((TextView) rootView.findViewById(R.id.lblSunrise)).setTypeface(typefaceRegular);
            ((TextView) rootView.findViewById(R.id.lblSunset)).setTypeface(typefaceRegular);
            ((TextView) rootView.findViewById(R.id.lblWind)).setTypeface(typefaceRegular);
            ((TextView) rootView.findViewById(R.id.lblHumidity)).setTypeface(typefaceRegular);
            ((TextView) rootView.findViewById(R.id.lblVisibility)).setTypeface(typefaceRegular);
            ((TextView) rootView.findViewById(R.id.lblPrecipitation)).setTypeface(typefaceRegular);
            ((TextView) rootView.findViewById(R.id.lblUVIndex)).setTypeface(typefaceRegular);
            ((TextView) rootView.findViewById(R.id.lblDewPoint)).setTypeface(typefaceRegular);
            ((TextView) rootView.findViewById(R.id.lblPressure)).setTypeface(typefaceRegular);

            ((TextView) rootView.findViewById(R.id.lblSunrise)).setTextColor(themeColors.textSecondary);
            ((TextView) rootView.findViewById(R.id.lblSunset)).setTextColor(themeColors.textSecondary);
            ((TextView) rootView.findViewById(R.id.lblWind)).setTextColor(themeColors.textSecondary);
            ((TextView) rootView.findViewById(R.id.lblHumidity)).setTextColor(themeColors.textSecondary);
            ((TextView) rootView.findViewById(R.id.lblVisibility)).setTextColor(themeColors.textSecondary);
            ((TextView) rootView.findViewById(R.id.lblPrecipitation)).setTextColor(themeColors.textSecondary);
            ((TextView) rootView.findViewById(R.id.lblUVIndex)).setTextColor(themeColors.textSecondary);
            ((TextView) rootView.findViewById(R.id.lblDewPoint)).setTextColor(themeColors.textSecondary);
            ((TextView) rootView.findViewById(R.id.lblPressure)).setTextColor(themeColors.textSecondary);

            footerText.setTextColor(themeColors.textPrimary);
            sunriseTime.setTextColor(themeColors.textPrimary);
            sunsetTime.setTextColor(themeColors.textPrimary);
            daySize.setTextColor(themeColors.textPrimary);
            windInfo.setTextColor(themeColors.textPrimary);
            humidityInfo.setTextColor(themeColors.textPrimary);
            visibilityInfo.setTextColor(themeColors.textPrimary);
            txtBigTemperature.setTextColor(themeColors.highTempColor);
            degree.setTextColor(themeColors.highTempColor);
            txtFeelsLike.setTextColor(themeColors.textPrimary);
            txtHi.setTextColor(themeColors.textPrimary);
            txtLo.setTextColor(themeColors.textPrimary);
            lastUpdate.setTextColor(themeColors.textPrimary);
            localTime.setTextColor(themeColors.textPrimary);
            precipChance.setTextColor(themeColors.textPrimary);
            uvInfo.setTextColor(themeColors.textPrimary);
            dewPointInfo.setTextColor(themeColors.textPrimary);
            pressureInfo.setTextColor(themeColors.textPrimary);

            sunriseTime.setTypeface(typefaceRegular);
            sunsetTime.setTypeface(typefaceRegular);
            daySize.setTypeface(typefaceRegular);
            windInfo.setTypeface(typefaceRegular);
            humidityInfo.setTypeface(typefaceRegular);
            visibilityInfo.setTypeface(typefaceRegular);
            precipChance.setTypeface(typefaceRegular);
            uvInfo.setTypeface(typefaceRegular);
            dewPointInfo.setTypeface(typefaceRegular);
            pressureInfo.setTypeface(typefaceRegular);

            // Blanking first means a refresh with less data than before does not leave old values
            // behind.
            footerText.setText(R.string.msg_no_weather_data_yet);
            sunriseTime.setText("");
            sunsetTime.setText("");
            daySize.setText("");
            windInfo.setText("");
            humidityInfo.setText("");
            visibilityInfo.setText("");
            txtBigTemperature.setText("");
            txtHi.setText("");
            txtLo.setText("");
            lastUpdate.setText("");
            localTime.setText("");
            txtFeelsLike.setText("");
            precipChance.setText("");
            uvInfo.setText("");
            dewPointInfo.setText("");
            pressureInfo.setText("");
            degree.setText("");

            // The moon icon is shown only when the moon option is on and it is night or the
            // always-show option is set; its phase uses the location's time zone and offset.
            ImageView moon = rootView.findViewById(R.id.imgMoon);
            boolean isNightTime = isNightTime(locationIndex);
            moon.setVisibility(View.GONE);
            if (WeatherSettings.showMoon(getActivity()) &&
                    (isNightTime || WeatherSettings.showMoonAlways(getActivity()))) {
                moon.setImageResource(MoonPhaseHelper.getMoonIcon(R.drawable.ic_b_moon_00,
                        MoonPhaseHelper.getMoonPhase(getActivity(), TimeUtils.getCalendar(getLocation().timeZone)),
                        getLocation().offset));
                moon.setVisibility(View.VISIBLE);
            }

            // Wind is read from the provider's current block as "<speed> kmph <direction>".
            PressureUnit.Speed speedUnit = UnitsHelper.getSpeedUnit(WeatherSettings.getSpeedUnitPref(getActivity()));

            String wind = CacheCleaner.formatWind(getActivity(), this.getForecastData().getCurrent().windSpeed + " kmph " + this.getForecastData().getCurrent().windDirText,
                    speedUnit, true);
            txt = rootView.findViewById(R.id.lblWind);
            txt.setText(String.format(getResources().getString(R.string.fc_wind_param), wind));

            // UV appears only for WUN and FORECA, visibility for every source except OWM and YR;
            // otherwise both the label and value views are hidden.
            if (weatherProvider == WeatherProvider.Source.WUN ||
                    weatherProvider == WeatherProvider.Source.FORECA) {
                String uv = this.getForecastData().getCurrent().uvIndex;
                txt = rootView.findViewById(R.id.lblUVIndex);
                txt.setText(String.format(getResources().getString(R.string.fc_uv_index_param), uv));
            } else {
                rootView.findViewById(R.id.lblUVIndex).setVisibility(View.GONE);
                rootView.findViewById(R.id.fccUVIndex).setVisibility(View.GONE);
            }

            if (weatherProvider != WeatherProvider.Source.OWM && weatherProvider != WeatherProvider.Source.YR) {
                // visibility
                PressureUnit.Distance distanceUnit = UnitsHelper.getDistanceUnit(WeatherSettings.getDistanceUnitPref(getActivity()));
                String vis = "" + CacheCleaner.formatVisibility(getActivity(), this.getForecastData().getCurrent().visibility, distanceUnit);
                txt = rootView.findViewById(R.id.lblVisibility);
                txt.setText(String.format(getResources().getString(R.string.fc_visibility_param), vis));
            } else {
                rootView.findViewById(R.id.lblVisibility).setVisibility(View.GONE);
                rootView.findViewById(R.id.fccVisibility).setVisibility(View.GONE);
            }

            // Sets the local time and last-update rows that were blanked above.
            updateTimeLabels();

            if (weatherProvider == WeatherProvider.Source.WUN && getResources().getStringArray(R.array.weather_conditions)[ConditionsHelper.Condition.CLOUDS_SUNNY.index].equals("Sunny")) {
                // use the available description
                footerText.setText(current.description);
            } else {
                footerText.setText(ConditionsHelper.getConditionText(getActivity(), current.iconCode, isNightTime));
            }

            String degreeLabel = WeatherSettings.isCelsius(getActivity()) ? "C" : "F";

            // Sunrise and sunset here are cut to seven characters plus "." when longer; the sun
            // card uses eight.
            String timeFormat1;
            if (use24HourClock) {
                timeFormat1 = "HH:mm";
            } else {
                timeFormat1 = "h:mm a";
            }

            String displaySunriseTime = TemperatureFormatter.formatTime(this.getForecastData().getCurrent().sunrise, timeFormat1);
            if (displaySunriseTime.length() > 7) {
                displaySunriseTime = displaySunriseTime.substring(0, 7) + ".";
            }
            txt = rootView.findViewById(R.id.lblSunrise);
            txt.setText(String.format(getResources().getString(R.string.fc_sunrise_param), displaySunriseTime));

            String displaySunsetTime = TemperatureFormatter.formatTime(this.getForecastData().getCurrent().sunset, timeFormat1);
            if (displaySunsetTime.length() > 7) {
                displaySunsetTime = displaySunsetTime.substring(0, 7) + ".";
            }
            txt = rootView.findViewById(R.id.lblSunset);
            txt.setText(String.format(getResources().getString(R.string.fc_sunset_param), displaySunsetTime));

            daySize.setText(TemperatureFormatter.formatDayLength(getActivity(), this.getForecastData().getCurrent().sunrise,
                    this.getForecastData().getCurrent().sunset));

            // Humidity must be a whole number; a value such as "64.5" fails Integer.parseInt and
            // the humidity label keeps its previous text.
            String humidity = this.getForecastData().getCurrent().humidity;
            try {
                int humidityValue = Integer.parseInt(humidity);
                txt = rootView.findViewById(R.id.lblHumidity);
                txt.setText(String.format(getResources().getString(R.string.fc_humidity_param), humidityValue + "%"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Same widening of high and low by the current temperature as fillCurrentSection.
            boolean useCelsius = WeatherSettings.isCelsius(getActivity());
            int high = CacheCleaner.toDisplayTemp(this.getForecastData().getToday().high, useCelsius);
            int low = CacheCleaner.toDisplayTemp(this.getForecastData().getToday().low, useCelsius);
            int temp = CacheCleaner.toDisplayTemp(this.getForecastData().getCurrent().temperature, useCelsius);
            int h = (temp > high) ? temp : high;
            int l = ((temp < low) ? temp : low);

            txtBigTemperature.setText((String.valueOf(temp)));
            degree.setText("\u00b0" + degreeLabel);
            txtHi.setText(CacheCleaner.formatTempDisplay(h, useCelsius));
            txtLo.setText(CacheCleaner.formatTempDisplay(l, useCelsius));

            if (this.getForecastData().getCurrent().feelsLike == null) {
                this.getForecastData().getCurrent().feelsLike = "";
            }

            if (!"".equals(this.getForecastData().getCurrent().feelsLike)) {
                txtFeelsLike.setText(String.format(
                        ConditionsHelper.getLabel(getActivity(), ConditionsHelper.Label.FEELS_LIKE),
                        CacheCleaner.formatTemp(Float.parseFloat(this.getForecastData().getCurrent().feelsLike), useCelsius, true)));
            } else {
                txtFeelsLike.setVisibility(View.GONE);
            }

            // The dew point is parsed outside the inner try, so a value that does not parse ends
            // the method through the outer catch before pressure and precipitation are set.
            String dpt = CacheCleaner.formatTemp(Float.parseFloat(this.getForecastData().getCurrent().dewPoint), useCelsius, true);
            try {
                txt = rootView.findViewById(R.id.lblDewPoint);
                txt.setText(String.format(getResources().getString(R.string.fc_dew_point_param), dpt));
            } catch (Exception e) {
                dewPointInfo.setText("/");
            }

            String pres;
            // The alternate reading is used only when useMmHgPressure holds.
            if (useMmHgPressure) {
                pres = CacheCleaner.formatPressure(getActivity(), this.getForecastData().getCurrent().pressureAlt, pressureUnit);
            } else {
                pres = CacheCleaner.formatPressure(getActivity(), this.getForecastData().getCurrent().pressure, pressureUnit);
            }
            txt = rootView.findViewById(R.id.lblPressure);
            txt.setText(String.format(getResources().getString(R.string.fc_pressure_param), pres));

            // Trend icon for the current location hour.
            ImageView pressureTrendImage = rootView.findViewById(R.id.imgPressureTendency);
            pressureTrendImage.setImageResource(getPressureTrendIcon());

            // Unlike fillCurrentSection, DARKSKY here falls through to the formatted amount.
            String rainChance;
            if (weatherProvider == WeatherProvider.Source.WUN) {
                rainChance = this.getForecastData().getCurrent().precipChance.trim() + "%";
            } else if (weatherProvider == WeatherProvider.Source.FORECA) {
                rainChance = getChanceOfRain() + "%";
            } else {
                rainChance = "" + CacheCleaner.formatPrecipAmount(getActivity(),
                        this.getForecastData().getCurrent().precipAmount,
                        UnitsHelper.getPrecipUnit(WeatherSettings.getPrecipUnitPref(getActivity())));
            }

            txt = rootView.findViewById(R.id.lblPrecipitation);
            txt.setText(String.format(getResources().getString(R.string.fc_precipitation_param), rainChance));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the chance of rain from the hourly data
     */
    private String getChanceOfRain() {

        // Reads the chance from the hourly entry at the current start index; any failure, such as
        // no entry at that index, gives "0".
        int startIndex = CacheCleaner.getHourlyStartIndex(getActivity(), this.getForecastData(), locationIndex);

        try {
            return this.getForecastData().getHourly().getEntry(startIndex).precipChance;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Rebuilds the five day tiles for days 0 to 4. Each tile has its own try, but a getDay call
     * that throws, for example on a shorter list, ends the sequence and keeps the tiles already
     * added.
     */
    private void fillFutureDays() {

        LinearLayout dataLayout = rootView.findViewById(R.id.futureForecastLayout);
        // Old tiles are removed first so a refresh does not stack them.
        dataLayout.removeAllViews();

        try {
            addDayForecastView(getActivity(), dataLayout, 0, this.getForecastData().getDay(0));
            addDayForecastView(getActivity(), dataLayout, 1, this.getForecastData().getDay(1));
            addDayForecastView(getActivity(), dataLayout, 2, this.getForecastData().getDay(2));
            addDayForecastView(getActivity(), dataLayout, 3, this.getForecastData().getDay(3));
            addDayForecastView(getActivity(), dataLayout, 4, this.getForecastData().getDay(4));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one day tile with weight 1, so the tiles share the row equally, and fills day name,
     * high, low and icon. The id is first set to the base plus the index and then replaced by the
     * bare index, with the index also stored as the tag; onClick reads the id to open that day.
     */
    private void addDayForecastView(Context context, View parent, final int id,
                                    ForecastEntry entry) {

        try {

            if (getActivity() == null) return;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return;
            }

            // Inflated against the parent for its layout params but attached by hand at the end.
            View view = inflater.inflate(R.layout.forecast_uc_day_forecast, (ViewGroup) parent, false);
            view.setId(dayForecastIdBase + id);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));

            boolean useCelsius = WeatherSettings.isCelsius(getActivity());

            TextView lblFuture = view.findViewById(R.id.day);
            TextView txtTempHighFuture = view.findViewById(R.id.tempHi);
            TextView txtTempLowFuture = view.findViewById(R.id.tempLo);
            ImageView imgIconFuture = view.findViewById(R.id.icon);

            lblFuture.setTypeface(typefaceMedium);
            txtTempHighFuture.setTypeface(typefaceMedium);
            txtTempLowFuture.setTypeface(typefaceMedium);

            lblFuture.setTextColor(themeColors.titleColor);
            txtTempHighFuture.setTextColor(themeColors.highTempColor);
            txtTempLowFuture.setTextColor(themeColors.lowTempColor);

            txtTempHighFuture.setText(CacheCleaner.formatTemp(entry.high, useCelsius, false));
            txtTempLowFuture.setText(CacheCleaner.formatTemp(entry.low, useCelsius, false));

            lblFuture.setText(CacheCleaner.getDayName(getActivity(), entry.dayOfWeek).toUpperCase());

            if (!useDrawableIcons) {
                imgIconFuture.setImageResource(WeatherSettings.getWeatherIcon(getActivity(), entry.iconId, false));
            } else {
                imgIconFuture.setImageDrawable(WeatherSettings.getWeatherIconDrawable(context, entry.iconId, false));
            }

            view.setTag(id);
            view.setId(id);
            view.setOnClickListener(this);

            ((ViewGroup) parent).addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only phones in landscape lose the detail rows and the moon; tablets and portrait keep them.
     */
    private void hideDetailsInLandscape() {

        // do nothing if using scroll layout
        if (useScrollLayout) return;

        if (rootView == null) {
            return;
        }

        try {
            Configuration configuration = getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    && !DeviceHelper.isTablet(getActivity())) {
                hideView(R.id.imgMoon);
                hideView(R.id.fccSizeOfDay);
                hideView(R.id.lblPressure);
                hideView(R.id.lblWind);
                hideView(R.id.lblPrecipitation);
                hideView(R.id.lblHumidity);
                hideView(R.id.lblVisibility);
                hideView(R.id.fccPressure);
                hideView(R.id.imgPressureTendency);
                hideView(R.id.lblDewPoint);
                hideView(R.id.lblUVIndex);
                hideView(R.id.fccWind);
                hideView(R.id.fccChanceOfRain);
                hideView(R.id.fccHumidity);
                hideView(R.id.fccVisibility);
                hideView(R.id.fccDewPoint);
                hideView(R.id.fccUVIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing views are skipped, so a layout without one of these ids does not stop the others.
     */
    private void hideView(int id) {
        if (rootView == null) return;
        View v = rootView.findViewById(id);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * The attribution link opens the active source's URL in a VIEW intent; each "see more" hot
     * spot asks the listener to open a numbered section; any other id from 0 to 9 is a day index
     * from the daily icons or day tiles, and opens the forecast activity for this location and
     * day.
     */
    @SuppressLint("ResourceType")
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.attributionLink) {
            String url = "";

            if (weatherProvider == WeatherProvider.Source.FORECA) {
                url = PremiumChecker.getForecaUrl(resources);
            } else if (weatherProvider == WeatherProvider.Source.OWM) {
                url = resources.getString(R.string.OWM_URL);
            } else if (weatherProvider == WeatherProvider.Source.WUN) {
                url = resources.getString(R.string.WUN_URL);
            } else if (weatherProvider == WeatherProvider.Source.YR) {
                url = resources.getString(R.string.YRNO_URL);
            } else if (weatherProvider == WeatherProvider.Source.DARKSKY) {
                url = resources.getString(R.string.DARKSKY_URL);
            }

            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse(url));
            WeatherSettings.openIntent(getActivity(), i);
        } else if (view.getId() == R.id.hfSeeMoreHotSpot) {
            if (forecastListener != null) forecastListener.openSection(3);
        } else if (view.getId() == R.id.hfMoreGraphsHotSpot) {
            if (forecastListener != null) forecastListener.openSection(5);
        } else if (view.getId() == R.id.dfMoreGraphsHotSpot) {
            if (forecastListener != null) forecastListener.openSection(6);
        } else if (view.getId() == R.id.wfSeeMoreHotSpot) {
            if (forecastListener != null) forecastListener.openSection(4);
        } else if (view.getId() == R.id.moonfSeeMoreHotSpot) {
            if (forecastListener != null) forecastListener.openSection(7);
        } else if (view.getId() == R.id.dfSeeMoreHotSpot) {
            if (forecastListener != null) forecastListener.openSection(2);
        } else if (view.getId() >= 0 && view.getId() < 10) {
            int forecastDay = view.getId();

            Bundle b = new Bundle();
            b.putInt("location_index", locationIndex);
            b.putInt("forecast_day", forecastDay);

            Intent provider = new Intent(getActivity(), WeatherSettings.getForecastActivityClass());
            provider.putExtras(b);
            startActivity(provider);
        }
    }

    /**
     * Sets up version and rate info, colours the app-info card and connects the share and rate
     * buttons to one AppInfoClickListener; missing buttons are skipped.
     */
    private void setupAppInfo() {

        boolean ex = rootView != null & getActivity() != null;
        if (!ex) return;
        if (getActivity().isFinishing()) return;

        PremiumChecker.setupVersionInfo();
        PremiumChecker.setupRateInfo();

        if (themeColors != null) {
            View appInfo = rootView.findViewById(R.id.cl_appinfo);
            appInfo.setBackgroundColor(themeColors.cardBackground);
        }

        AppInfoClickListener appButtonListener = new AppInfoClickListener(this);

        ImageView share = rootView.findViewById(R.id.btnShare);
        if (share != null) {
            share.setOnClickListener(appButtonListener);
        }

        ImageView rate = rootView.findViewById(R.id.btnRate);
        if (rate != null) {
            rate.setOnClickListener(appButtonListener);
        }
    }

    /**
     * Styles the moon card, then starts a MoonPhaseTask kept in moonTask so onDetach can cancel
     * it. The root view and activity are passed as weak references, the fragment as a plain
     * reference.
     */
    private void loadMoonForecast() {

        if (getActivity() == null || getActivity().isFinishing())
            return;

        TextView txtTitle = rootView.findViewById(R.id.moonf_title);
        txtTitle.setTypeface(typefaceRegular);
        txtTitle.setTextColor(themeColors.titleColor);
        View moonLayout = rootView.findViewById(R.id.moonForecastLayout);
        moonLayout.setBackgroundColor(themeColors.cardBackground);

        if (showMoreLinks) {
            TextView txtMore = rootView.findViewById(R.id.moonfTxtMore);
            txtMore.setTextColor(themeColors.labelColor);
            rootView.findViewById(R.id.moonfSeeMoreHotSpot).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.moonfSeeMoreLayout).setVisibility(View.GONE);
        }

        moonTask = new MoonPhaseTask(new WeakReference<>(rootView),
                new WeakReference<>(getActivity()),
                this,
                this.getForecastData(),
                themeColors,
                getLocation(),
                use24HourClock);
        // Runs on the shared thread pool, in parallel with the graph tasks.
        moonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills sunrise, sunset and day length. At night it hides the UV rows and shows the next
     * sunrise from day 1, leaving that text unset if day 1 is missing. By day it shows the UV
     * index at the current location hour for WUN and FORECA and hides the UV rows for the others.
     */
    private void fillSunSection() {

        if (getActivity() == null || getActivity().isFinishing())
            return;

        TextView txtTitle = rootView.findViewById(R.id.sunf_title);
        txtTitle.setTypeface(typefaceRegular);
        txtTitle.setTextColor(themeColors.titleColor);
        View sunLayout = rootView.findViewById(R.id.sunForecastLayout);
        sunLayout.setBackgroundColor(themeColors.cardBackground);

        TextView txtSunrise = rootView.findViewById(R.id.sunf_sunrise);
        TextView txtSunset = rootView.findViewById(R.id.sunf_sunset);
        TextView txtSunsizeofday = rootView.findViewById(R.id.sunf_day_length);
        TextView txtSunUvValue = rootView.findViewById(R.id.sunf_uv_value);
        TextView txtSunUvTitle = rootView.findViewById(R.id.sunf_uv_title);
        TextView txtNextSunrise = rootView.findViewById(R.id.sunf_next_sunrise);

        txtSunrise.setTextColor(themeColors.valueColor);
        txtSunset.setTextColor(themeColors.valueColor);
        txtNextSunrise.setTextColor(themeColors.valueColor);
        txtSunsizeofday.setTextColor(themeColors.textPrimary);
        txtSunUvValue.setTextColor(themeColors.highTempColor);
        txtSunUvTitle.setTextColor(themeColors.highTempColor);

        ForecastData forecastData = this.getForecastData();

        String timeFormat1;

        if (use24HourClock) {
            timeFormat1 = "HH:mm";
        } else {
            timeFormat1 = "h:mm a";
        }

        // Sunrise and sunset are cut to eight characters plus "." when longer.
        String displaySunriseTime = TemperatureFormatter.formatTime(forecastData.getCurrent().sunrise, timeFormat1);
        txtSunrise.setText(displaySunriseTime.length() > 8 ? displaySunriseTime.substring(0, 8) + "." : displaySunriseTime);

        String displaySunsetTime = TemperatureFormatter.formatTime(forecastData.getCurrent().sunset, timeFormat1);
        txtSunset.setText(displaySunsetTime.length() > 8 ? displaySunsetTime.substring(0, 8) + "." : displaySunsetTime);

        txtSunsizeofday.setText(TemperatureFormatter.formatDayLength(getActivity(), forecastData.getCurrent().sunrise,
                forecastData.getCurrent().sunset));

        if (isNightTime(locationIndex)) {
            txtSunUvValue.setVisibility(View.GONE);
            rootView.findViewById(R.id.sunf_uv_title).setVisibility(View.GONE);
            txtNextSunrise.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.sunf_img_sunrise).setVisibility(View.VISIBLE);

            try {
                txtNextSunrise.setText(TemperatureFormatter.formatTime(forecastData.getDay(1).nextSunrise, timeFormat1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (weatherProvider == WeatherProvider.Source.WUN ||
                weatherProvider == WeatherProvider.Source.FORECA) {
            txtSunUvValue.setText(getUvIndexAt(getCurrentHour()));
        } else {
            txtSunUvValue.setVisibility(View.GONE);
            rootView.findViewById(R.id.sunf_uv_title).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the older precipitation card; populateForecasts posts it only when useNewLayout is
     * false. Each record shows the chance and a chance icon when the source gives chances,
     * otherwise an amount icon, and shows the amount with its unit when the source gives amounts;
     * snow in inches is shown ten times larger.
     */
    private void fillPrecipSection(ArrayList<HourlyEntry> entries, int startIndex) {

        if (getActivity() == null || getActivity().isFinishing()) return;

        View precipLayout = rootView.findViewById(R.id.pfLayout);
        precipLayout.setBackgroundColor(themeColors.cardBackground);

        TextView txt = rootView.findViewById(R.id.pf_title);
        txt.setTypeface(typefaceRegular);
        txt.setTextColor(themeColors.titleColor);

        PressureUnit.Precip precipUnit = UnitsHelper.getPrecipUnit(WeatherSettings.getPrecipUnitPref(getActivity()));
        txt.setText(resources.getString(R.string.fc_precipitation));

        // Inclusive last index over at most 12 entries.
        int lastIndex = startIndex + 12;
        if (lastIndex >= entries.size()) {
            lastIndex = entries.size();
        }

        --lastIndex;

        int recordWidth = (int) resources.getDimension(R.dimen.wcv_pf_record_width);
        if ((recordWidth * 10 + padding * 2) < contentWidth) {
            recordWidth = (contentWidth - padding) / 10;
        }

        int dataWidth = recordWidth * lastIndex;

        LinearLayout layout = rootView.findViewById(R.id.pf_data_container);
        layout.removeAllViews();

        LayoutInflater inflater = getActivity().getLayoutInflater();

        FrameLayout.LayoutParams precipLayoutParams = new FrameLayout.LayoutParams(dataWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(precipLayoutParams);

        FrameLayout.LayoutParams rwParams = new FrameLayout.LayoutParams(
                recordWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Two independent switches: chance and amount each follow the source's capability.
        boolean precipChanceProvided = CacheCleaner.providesPrecipChance(weatherProvider);
        boolean precipAmountProvided = CacheCleaner.showsPrecipQty(weatherProvider);
        String lastDayKey = null;
        String precipAmountUnit1, precipAmountUnit;
        if (precipUnit == PressureUnit.Precip.in) {
            precipAmountUnit1 = getActivity().getResources().getString(R.string.unit_in);
            precipAmountUnit = getActivity().getResources().getString(R.string.unit_in);
        } else {
            precipAmountUnit1 = getActivity().getResources().getString(R.string.unit_mm);
            precipAmountUnit = getActivity().getResources().getString(R.string.unit_cm);
        }

        for (int i = startIndex; i <= lastIndex; i++) {
            if (i < entries.size()) {
                HourlyEntry entry = entries.get(i);

                boolean isSnow = CacheCleaner.isSnow(entry.iconId);

                View diHeat = inflater.inflate(R.layout.wcvi_precip_record, layout, false);

                diHeat.setId(precipRecordIdBase + i);
                diHeat.setLayoutParams(rwParams);

                ImageView icon = diHeat.findViewById(R.id.imgRainProb);
                TextView lblTime = diHeat.findViewById(R.id.time);
                TextView txtPrecipChance = diHeat.findViewById(R.id.precipProb);
                TextView txtPrecipQty = diHeat.findViewById(R.id.precipQty);
                TextView txtPrecipUnit = diHeat.findViewById(R.id.precipQtyUnit);

                lblTime.setTypeface(typefaceRegular);
                txtPrecipChance.setTypeface(typefaceRegular);
                txtPrecipQty.setTypeface(typefaceRegular);
                txtPrecipUnit.setTypeface(typefaceRegular);

                // Same midnight marker as the hourly and wind cards.
                String s = getDayName(entry.dateKey).toUpperCase();
                if (lastDayKey != null &&
                        !lastDayKey.equalsIgnoreCase(s)) {
                    lblTime.setTextColor(themeColors.dateHighlightColor);
                    lblTime.setText(s);
                } else {
                    lblTime.setTextColor(themeColors.labelColor);
                    String timeString = HourFormatter.formatHour(entry.hour, use24HourClock);
                    if (timeString.length() > 8) {
                        timeString = timeString.substring(0, 8) + ".";
                    }
                    lblTime.setText(timeString);
                }

                txtPrecipChance.setTextColor(themeColors.valueColor);
                txtPrecipQty.setTextColor(themeColors.valueColor);
                txtPrecipUnit.setTextColor(themeColors.valueColor);

                if (precipChanceProvided) {
                    txtPrecipChance.setText(entry.precipChance + "%");
                    icon.setImageResource(getPrecipChanceIcon(entry.precipChance, isSnow));
                } else {
                    txtPrecipChance.setVisibility(View.GONE);
                    icon.setImageResource(getPrecipAmountIcon(entry.precipAmount, isSnow));
                }

                String precipAmountQty, precipAmountUnits;

                // Snow uses the snow unit (cm or in) and rain the rain unit (mm or in).
                precipAmountUnits = (isSnow ? precipAmountUnit : precipAmountUnit1);
                precipAmountQty = "" + CacheCleaner.formatPrecip(entry.precipAmount, "#.#", precipUnit);

                if (isSnow) {
                    try {
                        if (precipUnit == PressureUnit.Precip.in) {
                            float amount = Float.parseFloat(precipAmountQty);
                            DecimalFormat temperatureFormatter = new DecimalFormat("#.#");
                            precipAmountQty = temperatureFormatter.format(amount * 10);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                if (precipAmountProvided) {
                    txtPrecipQty.setText(precipAmountQty);
                    txtPrecipUnit.setText(precipAmountUnits);
                } else {
                    txtPrecipQty.setVisibility(View.GONE);
                    txtPrecipUnit.setVisibility(View.GONE);
                }

                layout.addView(diHeat);

                lastDayKey = s;
            }
        }
    }

    /**
     * True only when an activity exists and neither fine nor coarse location permission is
     * granted; without an activity it returns false.
     */
    public static boolean isLocationPermissionMissing(FragmentCurrentForecast fragment) {
        return fragment.getActivity() != null &&
                ActivityCompat.checkSelfPermission(fragment.getActivity(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(fragment.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED;
    }

    private int getPrecipIcon(boolean isSnow) {
        if (isSnow) {
            return R.drawable.ic_precip_snow;
        } else {
            return R.drawable.ic_precip_rain;
        }
    }

    /**
     * Builds the daily graph off the main thread and paints it on the main thread. doInBackground
     * only constructs the DailyGraph; onPostExecute creates any paints the graph left null, sizes
     * it and sets its bitmap, but only if the activity is alive and the image view still exists.
     */
    static final class DailyGraphTask extends AsyncTask<String, String, String> {

        WeakReference<Activity> activityRef;
        WeakReference<ImageView> imageRef;
        ForecastData forecastData;
        DailyGraph graphDrawer;
        int dayCount;
        int recordWidth;
        int firstColumnLeftMargin;
        ThemeColors themeColors;
        int graphWidth, graphHeight, startIndex;

        DailyGraphTask(WeakReference<Activity> activity,
                       ForecastData forecastData,
                       int recordWidth,
                       ThemeColors themeColors,
                       int startIndex,
                       int dayCount,
                       WeakReference<ImageView> imageRef,
                       int graphWidth,
                       int graphHeight,
                       int firstColumnLeftMargin) {

            activityRef = activity;
            this.forecastData = forecastData;
            this.recordWidth = recordWidth;
            this.themeColors = themeColors;
            this.startIndex = startIndex;
            this.dayCount = dayCount;
            this.imageRef = imageRef;
            this.graphWidth = graphWidth;
            this.graphHeight = graphHeight;
            this.firstColumnLeftMargin = firstColumnLeftMargin;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final String doInBackground(String... input) {

            // Skips building the graph when the activity is gone or finishing.
            if (activityRef.get() == null) return null;
            if (activityRef.get().isFinishing()) return null;

            // The two white colours are passed at alpha 100 and 50 out of 255.
            graphDrawer = new DailyGraph(activityRef.get(),
                    this.forecastData,
                    this.startIndex,
                    this.recordWidth,
                    (int) activityRef.get().getResources().getDimension(R.dimen.wcv_ts_graph_value),
                    (int) activityRef.get().getResources().getDimension(R.dimen.wcv_df_bar_corner_radius),
                    Color.argb(100, 255, 255, 255),
                    Color.argb(50, 255, 255, 255),
                    themeColors.valueColor, themeColors.graphTextSize, themeColors.graphData,
                    themeColors.graphBarColor);

            return null;
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);

            // Draws only while the activity is alive and the image view has not been collected.
            if (activityRef.get() != null && !activityRef.get().isFinishing() && imageRef.get() != null) {
                DailyGraph graph = graphDrawer;
                ImageView imageView = imageRef.get();
                int width = graphWidth;
                int height = graphHeight;

                // The text height is measured from the string "25" only when still 0, and becomes
                // the label height used for the margin below.
                if (graph.textPaint == null) {
                    graph.textPaint = new Paint();
                    graph.textPaint.setAntiAlias(true);
                    graph.textPaint.setTextAlign(Paint.Align.CENTER);
                    graph.textPaint.setTextSize(graph.textSize);
                    graph.textPaint.setFakeBoldText(true);
                    graph.textPaint.setStyle(Paint.Style.FILL);
                    graph.textPaint.setColor(GraphStyle.textColor);
                    graph.textPaint.setTypeface(FontLoader.loadTypeface(GraphStyle.fontName, graph.context));
                    if (graph.textHeight == 0) {
                        Rect rect = new Rect();
                        graph.textPaint.getTextBounds("25", 0, 2, rect);
                        graph.textHeight = Math.abs(rect.height());
                    }
                    graph.labelHeight = graph.textHeight;
                }
                if (graph.linePaint == null) {
                    graph.linePaint = new Paint();
                    graph.linePaint.setAntiAlias(true);
                    graph.linePaint.setStyle(Paint.Style.STROKE);
                    graph.linePaint.setColor(graph.lineColor);
                }
                if (graph.barPaint == null) {
                    graph.barPaint = new Paint();
                    graph.barPaint.setAntiAlias(true);
                    graph.barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    graph.barPaint.setColor(graph.barColor);
                }
                if (graph.fillPaint == null) {
                    graph.fillPaint = new Paint();
                    graph.fillPaint.setAntiAlias(true);
                    graph.fillPaint.setStyle(Paint.Style.FILL);
                    graph.fillPaint.setColor(graph.fillColor);
                }
                if (graph.dashPaint == null) {
                    graph.dashPaint = new Paint();
                    graph.dashPaint.setAntiAlias(true);
                    graph.dashPaint.setStyle(Paint.Style.STROKE);
                    graph.dashPaint.setColor(graph.dashColor);
                    graph.dashPaint.setStrokeWidth(GraphStyle.dashStrokeWidth);
                    graph.dashPaint.setPathEffect(new DashPathEffect(GraphStyle.dashIntervals, 0.0F));
                }
                if (graph.outlinePaint == null) {
                    graph.outlinePaint = new Paint();
                    graph.outlinePaint.setAntiAlias(true);
                    graph.outlinePaint.setStyle(Paint.Style.STROKE);
                    graph.outlinePaint.setColor(-1);
                }
                // Unit and current temperature are read at draw time, on the main thread.
                graph.useCelsius = WeatherSettings.isCelsius(graph.context);
                // Top and bottom margins are 1.7 label heights, truncated: a 20 px label gives 34
                // px.
                int margin = (int) (graph.labelHeight * 1.7);
                graph.currentTemp = CacheCleaner.toDisplayTemp(graph.forecastData.getCurrent().temperature, graph.useCelsius);
                graph.prepare();
                graph.setBounds(width, height, margin, margin);
                graph.draw(graph.data);
                imageView.setImageBitmap(graph.bitmap);
            }
        }
    }

    /**
     * Same split as DailyGraphTask for the hourly temperature graph, grouping 12 hours;
     * halfBarWidth receives the first column's left margin from fillHourlySection.
     */
    static final class HourlyGraphTask extends AsyncTask<String, String, String> {

        WeakReference<Activity> activityRef;
        WeakReference<ImageView> imageRef;
        ForecastData forecastData;
        HourlyGraph graph;
        int hoursPerGroup;
        int maxTemp;
        int recordWidth;
        ThemeColors themeColors;
        int graphWidth, graphHeight, startIndex, halfBarWidth;

        HourlyGraphTask(WeakReference<Activity> activity,
                        ForecastData forecastData,
                        int recordWidth,
                        ThemeColors themeColors,
                        int maxTemp,
                        WeakReference<ImageView> imageRef,
                        int graphWidth,
                        int graphHeight,
                        int startIndex,
                        int halfBarWidth) {

            activityRef = activity;
            this.forecastData = forecastData;
            this.recordWidth = recordWidth;
            this.themeColors = themeColors;
            this.maxTemp = maxTemp;
            this.hoursPerGroup = 12;
            this.imageRef = imageRef;
            this.graphWidth = graphWidth;
            this.graphHeight = graphHeight;
            this.startIndex = startIndex;
            this.halfBarWidth = halfBarWidth;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final String doInBackground(String... input) {

            // Same early exit as the daily task.
            if (activityRef.get() == null) return null;
            if (activityRef.get().isFinishing()) return null;

            graph = new HourlyGraph(activityRef.get(),
                    this.forecastData,
                    this.startIndex,
                    this.recordWidth,
                    this.maxTemp,
                    this.hoursPerGroup,
                    (int) activityRef.get().getResources().getDimension(R.dimen.wcv_ts_graph_value),
                    themeColors.valueColor,
                    (int) activityRef.get().getResources().getDimension(R.dimen.wcv_hf_graph_circle_radius),
                    (int) activityRef.get().getResources().getDimension(R.dimen.wcv_hf_graph_circle_stroke_width),
                    themeColors.valueColor,
                    (int) activityRef.get().getResources().getDimension(R.dimen.wcv_hf_graph_line_width),
                    themeColors.valueColor,
                    themeColors.graphTextSize,
                    themeColors.graphData, halfBarWidth, useNewLayout);
            return null;
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);

            if (activityRef.get() != null && !activityRef.get().isFinishing() && imageRef.get() != null) {
                HourlyGraph graph = this.graph;
                ImageView imageView = imageRef.get();
                int width = graphWidth;
                int height = graphHeight;

                if (graph.textPaint == null) {
                    graph.textPaint = new Paint();
                    graph.textPaint.setAntiAlias(true);
                    graph.textPaint.setTextAlign(Paint.Align.CENTER);
                    graph.textPaint.setTextSize(graph.textSize);
                    graph.textPaint.setStyle(Paint.Style.FILL);
                    graph.textPaint.setColor(graph.textColor);
                    graph.textPaint.setTypeface(FontLoader.loadTypeface(GraphStyle.fontName, graph.context));
                }
                if (graph.fillPaint == null) {
                    graph.fillPaint = new Paint();
                    graph.fillPaint.setAntiAlias(true);
                    graph.fillPaint.setStyle(Paint.Style.FILL);
                    graph.fillPaint.setColor(graph.fillColor);
                    graph.fillPaint.setStrokeWidth(graph.strokeWidth);
                }
                // Unit is read at draw time, and highlighting of the current hour is turned off.
                graph.useCelsius = WeatherSettings.isCelsius(graph.context);
                graph.highlightCurrent = false;
                graph.prepare();
                graph.prepare();
                graph.setSize(width, height);
                // Selection starts at the first point and the min and max markers are reset to -1.
                graph.selectedIndex = 0;
                graph.minIndex = -1;
                graph.maxIndex = -1;
                graph.draw(graph.data);
                imageView.setImageBitmap(graph.bitmap);
            }
        }
    }

    /**
     * Computes moon texts and phase dates in the background and writes them into the moon card
     * afterwards. One-element arrays carry results from doInBackground to onPostExecute;
     * sunriseTexts and sunsetTexts hold the formatted moonrise and moonset.
     */
    static final class MoonPhaseTask extends AsyncTask<String, String, String> {

        WeakReference<Activity> activityRef;
        ForecastData forecastData;
        BaseForecastFragment fragment;
        WeakReference<View> viewRef;
        final String[] sunriseTexts = new String[1];
        final String[] sunsetTexts = new String[1];
        final int[] phaseIndex = new int[1];
        final String[] phaseName = new String[1];
        final Date[] phaseStartDate = new Date[1];
        final Date[] phaseMidDate = new Date[1];
        final Date[] firstEventDate = new Date[1];
        final Date[] secondEventDate = new Date[1];
        final HashMap<Date, Integer> phaseImageMap = new HashMap<Date, Integer>();
        boolean use24HourClock;
        Location location;
        ThemeColors themeColors;

        MoonPhaseTask(
                WeakReference<View> viewRef,
                WeakReference<Activity> activity,
                BaseForecastFragment fragment,
                ForecastData forecastData,
                ThemeColors themeColors,
                Location location,
                boolean use24HourClock) {

            activityRef = activity;
            this.location = location;
            this.fragment = fragment;
            this.themeColors = themeColors;
            this.forecastData = forecastData;
            this.use24HourClock = use24HourClock;
            this.viewRef = viewRef;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final String doInBackground(String... input) {
            return loadMoonData();
        }

        private String loadMoonData() {

            if (activityRef.get() == null) return null;
            if (activityRef.get().isFinishing()) return null;

            String timeFormat;

            // Moonrise and moonset use the 24-hour or 12-hour pattern by the user's setting.
            if (use24HourClock) {
                timeFormat = "HH:mm";
            } else {
                timeFormat = "h:mm a";
            }

            // Times longer than eight characters are cut to eight plus ".".
            sunriseTexts[0] = TemperatureFormatter.formatTime(forecastData.getCurrent().moonrise, timeFormat);
            if (sunriseTexts[0].length() > 8) {
                sunriseTexts[0] = sunriseTexts[0].substring(0, 8) + ".";
            }

            sunsetTexts[0] = TemperatureFormatter.formatTime(forecastData.getCurrent().moonset, timeFormat);
            if (sunsetTexts[0].length() > 8) {
                sunsetTexts[0] = sunsetTexts[0].substring(0, 8) + ".";
            }

            try {
                // All phase values come from MoonPhaseHelper in the location's time zone; a
                // failure part-way leaves the later values null and the map partly filled.
                phaseIndex[0] = MoonPhaseHelper.getMoonPhase(activityRef.get(), TimeUtils.getCalendar(location.timeZone));
                phaseName[0] = MoonPhaseHelper.getPhaseName(activityRef.get(), phaseIndex[0]);
                phaseStartDate[0] = MoonPhaseHelper.getPhaseStart(activityRef.get(), location.timeZone);
                phaseMidDate[0] = MoonPhaseHelper.getPhaseMid(activityRef.get(), location.timeZone);
                firstEventDate[0] = MoonPhaseHelper.getFirstEvent(activityRef.get(), location.timeZone);
                secondEventDate[0] = MoonPhaseHelper.getSecondEvent(activityRef.get(), location.timeZone);

                // The map gets the phase start, the mid date, and whichever of the two event dates
                // is earlier, each with its icon. Two equal dates share one key, leaving fewer
                // than three entries.
                phaseImageMap.put(phaseStartDate[0], R.drawable.ic_b_moon_15);
                phaseImageMap.put(phaseMidDate[0], R.drawable.ic_b_moon_00);
                if (firstEventDate[0].getTime() < secondEventDate[0].getTime()) {
                    phaseImageMap.put(firstEventDate[0], R.drawable.ic_b_moon_07);
                } else {
                    phaseImageMap.put(secondEventDate[0], R.drawable.ic_b_moon_23);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected final void onPostExecute(String result) {

            // Returns without writing if the root view or activity is gone or finishing.
            if (viewRef.get() == null) return;
            if (activityRef.get() == null) return;
            if (activityRef.get().isFinishing()) return;

            TextView txt;
            TextView txtMoonPhase = viewRef.get().findViewById(R.id.moonf_moon_phase);
            TextView txtIllumination = viewRef.get().findViewById(R.id.moonf_illumination);
            TextView txtAge = viewRef.get().findViewById(R.id.moonf_age);
            TextView txtMoonrise = viewRef.get().findViewById(R.id.moonf_moonrise);
            TextView txtMoonset = viewRef.get().findViewById(R.id.moonf_moonset);
            ImageView imgCurPhase = viewRef.get().findViewById(R.id.moonf_imgCurPhase);
            ImageView imgPhase01 = viewRef.get().findViewById(R.id.moonf_imgPhase01);
            ImageView imgPhase02 = viewRef.get().findViewById(R.id.moonf_imgPhase02);
            ImageView imgPhase03 = viewRef.get().findViewById(R.id.moonf_imgPhase03);
            TextView txtPhase01 = viewRef.get().findViewById(R.id.moonf_phase01);
            TextView txtPhase02 = viewRef.get().findViewById(R.id.moonf_phase02);
            TextView txtPhase03 = viewRef.get().findViewById(R.id.moonf_phase03);

            txtMoonPhase.setTextColor(themeColors.textPrimary);
            txtIllumination.setTextColor(themeColors.textPrimary);
            txtAge.setTextColor(themeColors.textPrimary);
            txtPhase01.setTextColor(themeColors.textPrimary);
            txtPhase02.setTextColor(themeColors.textPrimary);
            txtPhase03.setTextColor(themeColors.textPrimary);

            txtMoonrise.setTextColor(themeColors.textPrimary);
            txtMoonset.setTextColor(themeColors.textPrimary);

            txtMoonrise.setText(sunriseTexts[0]);
            txtMoonset.setText(sunsetTexts[0]);

            if (activityRef.get() != null) {

                // Illumination and age are computed for now in the location's time zone.
                Calendar calendar = TimeUtils.getCalendar(location.timeZone);
                MoonState moonState = new MoonState(calendar);

                txt = txtIllumination;
                // Illumination is shown as an absolute value with one decimal, so 45.27 shows as
                // "45.3%".
                txt.setText(activityRef.get().getResources().getString(R.string.moon_illumination) + " " + new DecimalFormat("0.0").format(Math.abs(moonState.illumination)) + "%");

                txt = txtAge;
                txt.setText(activityRef.get().getResources().getString(R.string.moon_age, new DecimalFormat("0.0").format(moonState.age)));

                txt = txtMoonPhase;
                txt.setText(phaseName[0]);

                // the phase index is an offset from the first moon phase image
                imgCurPhase.setImageResource(R.drawable.moon_p_00 + phaseIndex[0]);

                if (activityRef.get() != null) {

                    // Event dates are formatted with the user's date pattern.
                    String dateFormat = WeatherSettings.getDateFormat(activityRef.get());

                    SimpleDateFormat fmt = new SimpleDateFormat(dateFormat);

                    Map<Date, Integer> map = phaseImageMap;
                    // The TreeMap sorts the dates, so the three slots show the phases in time
                    // order; with fewer than three entries the missing slot throws, and the catch
                    // prints it after the earlier slots are filled.
                    Map<Date, Integer> treeMap = new TreeMap<Date, Integer>(map);
                    Object[] v = treeMap.entrySet().toArray();
                    Object[] k = treeMap.keySet().toArray();
                    try {

                        Map.Entry<Date, Integer> e = (Map.Entry<Date, Integer>) v[0];
                        int icon = (int) e.getValue();
                        imgPhase01.setImageResource(icon);
                        txtPhase01.setText(fmt.format(k[0]));

                        e = (Map.Entry<Date, Integer>) v[1];
                        icon = (int) e.getValue();
                        imgPhase02.setImageResource(icon);
                        txtPhase02.setText(fmt.format(k[1]));

                        e = (Map.Entry<Date, Integer>) v[2];
                        icon = (int) e.getValue();
                        imgPhase03.setImageResource(icon);
                        txtPhase03.setText(fmt.format(k[2]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

package app.weather;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;
import com.zalrotra.utilities.ColorUtils;

import java.util.Calendar;

/**
 * What the weather cards of one forecast page draw from: the page and its activity, the stored
 * location and its weather, the card colours and the unit settings. weather.CurrentFragment builds
 * it and hands it to WeatherCardRenderer.render.
 */
public final class ForecastScreenState {

    public final Activity activity;
    public final Fragment fragment;
    public final Resources resources;
    public final Typeface typeface;
    public final int screenWidth;
    public final DisplaySettings displaySettings = new DisplaySettings();

    public final int locationIndex;
    public final Location2 location;
    public final ChartData forecastData;
    /**
     * Now, by the location's clock, in the form of the stored sun and moon times (the location's
     * wall time in the device's zone, TempConverter.toLocalCalendar).
     */
    public final long now;
    /** The day of the daily forecast that the cards show (today). */
    public final int dayIndex = 0;

    /** The weather provider ("weatherServer"); the cards ask ScaleUtils what it delivers. */
    public final int units;
    public final int conditionCode;
    /** 0 Celsius, 1 Fahrenheit. */
    public final int scaleType;
    public final boolean useCelsius;
    public final int highTempThreshold;
    public final int lowTempThreshold;
    /** Icons of an external icon pack (drawables) rather than the app's own resources. */
    public final boolean useResourceIcons;
    public final boolean use24Hour;
    /** The moon card's times come as [rise, set] (getMoonTimeRange), so the rise shows first, in every hemisphere. */
    public final boolean sunriseFirst;

    /** The "see more" links are shown to users who are not premium, as in the older page. */
    public final boolean showMoreLinks;
    public View.OnClickListener moreClickListener;
    public View.OnClickListener seeMoreListener;

    public ForecastScreenState(Fragment fragment, int locationIndex) {
        this.fragment = fragment;
        this.activity = fragment.requireActivity();
        this.resources = activity.getResources();
        this.typeface = FontLoader.getTypeface(activity, "roboto-regular.ttf");
        this.screenWidth = ColorUtils.getScreenWidth(activity);
        this.locationIndex = locationIndex;
        this.location = LocationSettings.getInstance(activity).getLocation(locationIndex);
        this.forecastData = location.weatherData;
        this.now = TempConverter.toLocalCalendar(System.currentTimeMillis(), TempConverter.parseOffsetMinutes(location.timezoneOffset)).getTimeInMillis();

        units = ApplicationUtilities.getDataProvider(activity);
        conditionCode = units;
        useCelsius = ApplicationUtilities.isCelsius(activity);
        scaleType = useCelsius ? 0 : 1;
        highTempThreshold = PreferenceStore.getInstance().getInt(activity, resources.getInteger(R.integer.notif_default_high_temperature_warning), "highTemperatureWarning");
        lowTempThreshold = PreferenceStore.getInstance().getInt(activity, resources.getInteger(R.integer.notif_default_low_temperature_warning), "lowTemperatureWarning");
        useResourceIcons = !PreferenceStore.getInstance().getString(activity, "weatherIconPackageName", "").isEmpty();
        use24Hour = DateFormat.is24HourFormat(activity);
        sunriseFirst = true;
        showMoreLinks = !FeedbackEmailHelper.isPremium();

        displaySettings.primaryColor = SystemHelper.getColorById(R.color.wcv_text_color, activity);
        displaySettings.textColor = SystemHelper.getColorById(R.color.wcv_text_color, activity);
        displaySettings.accentColor = SystemHelper.getColorById(R.color.wcv_accent_color, activity);
        displaySettings.titleColor = SystemHelper.getColorById(R.color.wcv_title_color, activity);
        displaySettings.linkColor = SystemHelper.getColorById(R.color.wcv_accent_color, activity);
        displaySettings.graphColor = SystemHelper.getColorById(R.color.wcv_text_color, activity);
        displaySettings.ticks = SystemHelper.getColorById(R.color.wcv_graph_line_color, activity);
        displaySettings.scaleFactor = SystemHelper.getColorById(R.color.wcv_accent_color, activity);
    }

    /** A calendar at millis, in the form of now. */
    public Calendar calendarAt(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}

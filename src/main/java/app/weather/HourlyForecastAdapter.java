/*
 * Feeds a RecyclerView with one row per hourly forecast, from the hour index chosen by
 * ScaleUtils.getFirstHourIndex to the end of the chart data's hour list. The constructor reads the
 * alert switches and thresholds, units, colors, fonts and provider code once and derives a daytime
 * window from the current sunrise and sunset, so rows are bound with that snapshot until a new
 * adapter is built. onBindViewHolder formats each field of a HourlyForecast into the views held by
 * HourlyViewHolder and hides detail rows the provider code does not support. A nested
 * ComponentBuilder collects a state listener and an error listener and passes both to
 * ComponentImpl.
 */
package app.weather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class HourlyForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A new list filled from the chart data, so adding or removing hours in the chart data after
     * construction does not change getItemCount.
     */
    private final ArrayList<HourlyForecast> forecasts;
    private final Activity activity;
    private final ForecastAdapterSettings settings;
    /**
     * Provider code passed to ScaleUtils.formatPrecipitation; it is the same value later stored in
     * conditionCode.
     */
    private final int unitSystem;
    private final Typeface lightFont;
    private final Typeface boldFont;
    private final int accentTextColor, conditionTextColor,
            detailTextColor, primaryTextColor, secondaryTextColor;
    private final boolean useMetricUnits;
    /**
     * Hours of day bounding daytime, each rounded to the nearest hour from today's sunrise or
     * sunset; ConditionUtils.isDaytime compares every row's hour against them.
     */
    private final int startHour, endHour;
    private final int windSpeedUnit;
    private final int precipUnit;
    private final int pressureUnit;
    private final int visibilityUnit;
    private final LifecycleOwner lifecycleOwner;
    /**
     * These alert fields are package-visible and not final, so they can be changed after
     * construction; a row picks up new values only when it is next bound.
     */
    boolean showTempAlerts;
    boolean showWindAlerts;
    int lowTempThreshold, highTempThreshold;
    int windThreshold;
    /**
     * Holds the data provider code, not a weather condition; the show flags below and the pressure
     * branch in onBindViewHolder test it.
     */
    private int conditionCode;
    private final boolean showPrecipitation;
    private final boolean showPrecipitationText;
    private final boolean showPressure;
    private final boolean showUvIndex;
    private final boolean showPressureInHg;
    private final boolean showVisibility;

    public HourlyForecastAdapter(LifecycleOwner lifecycleOwner, FragmentActivity activity, ForecastAdapterSettings settings, ChartData data, int index) {
        new SimpleDateFormat("yyMMdd");
        this.lifecycleOwner = lifecycleOwner;
        this.activity = activity;
        this.settings = settings;
        PreferenceStore prefs = PreferenceStore.getInstance();
        // Temperature and wind alerts both follow the single weather-alerts setting.
        this.showTempAlerts = ApplicationUtilities.isWeatherAlertsEnabled(activity);
        this.showWindAlerts = ApplicationUtilities.isWeatherAlertsEnabled(activity);
        // Each threshold is read with its preference key and a resource integer; in
        // onBindViewHolder temperatures are compared against them as whole numbers and wind speed
        // as a float.
        this.lowTempThreshold =
                prefs.getInt(activity, activity.getResources().getInteger(R.integer.notif_default_low_temperature_warning), "lowTemperatureWarning");
        this.highTempThreshold =
                prefs.getInt(activity, activity.getResources().getInteger(R.integer.notif_default_high_temperature_warning), "highTemperatureWarning");
        this.windThreshold = prefs.getInt(activity, activity.getResources().getInteger(R.integer.notif_default_wind_warning), "strongWindWarning");
        this.forecasts = new ArrayList<>();
        this.unitSystem = ApplicationUtilities.getDataProvider(activity);
        // The list keeps hours from this index to the end, so an index equal to the list size
        // gives an empty adapter and a larger one makes subList throw IndexOutOfBoundsException.
        int firstIndex = ScaleUtils.getFirstHourIndex(activity, data, index);

        forecasts.addAll(data.getHourlyData().hours.subList(firstIndex, data.getHourlyData().hours.size()));
        this.lightFont = WindUnitConverter.loadRobotoLightTypeface(activity);
        this.boldFont = WindUnitConverter.loadRobotoMediumTypeface(activity);

        // Secondary, condition and detail text all take the same textColor, so only the day label
        // and the temperature stand out in color.
        DisplaySettings s = SettingsLoader.loadSettings(activity);
        this.primaryTextColor = s.primaryColor;
        this.secondaryTextColor = s.textColor;
        this.conditionTextColor = s.textColor;
        this.detailTextColor = conditionTextColor;
        this.accentTextColor = s.accentColor;
        this.useMetricUnits = ApplicationUtilities.isCelsius(activity);

        // Sunrise is rounded to the nearest hour: 06:31 gives 7 while 06:30 stays 6; a time after
        // 23:30 rounds to 24 and is pulled back to 23 so the hour stays within 0 to 23.
        Calendar cal = data.getCurrentConditions().sunrise;
        int sunrise = cal.get(Calendar.HOUR_OF_DAY);
        if (cal.get(Calendar.MINUTE) > 30) {
            sunrise++;
        }
        startHour = sunrise >= 24 ? sunrise - 1 : sunrise;

        // Same rounding for sunset, e.g. 19:45 gives endHour 20.
        cal = data.getCurrentConditions().sunset;
        int sunset = cal.get(Calendar.HOUR_OF_DAY);
        if (cal.get(Calendar.MINUTE) > 30) {
            sunset++;
        }
        endHour = sunset >= 24 ? sunset - 1 : sunset;

        this.windSpeedUnit = WindUnitConverter.getWindSpeedUnitCode(ApplicationUtilities.getWindSpeedUnit(activity));
        this.precipUnit = WindUnitConverter.getPrecipitationUnitCode(ApplicationUtilities.getPrecipitationUnit(activity));

        // The provider code decides which detail rows are shown.
        this.conditionCode = ApplicationUtilities.getDataProvider(activity);

        // Whether the provider reports precipitation as a percentage decides between the
        // probability line and the amount line in onBindViewHolder.
        this.showPrecipitation = ScaleUtils.usesPercentPrecip(conditionCode);
        this.showPrecipitationText = !ScaleUtils.usesPercentPrecip(conditionCode);
        // Provider code 12 hides the pressure row, and only codes 2 and 6 show the visibility row.
        this.showPressure = conditionCode != 12;
        this.showUvIndex = ScaleUtils.isSupported(conditionCode);
        this.showVisibility = conditionCode == 2
                || conditionCode == 6;

        this.pressureUnit = WindUnitConverter.getPressureUnitCode(ApplicationUtilities.getPressurePref(activity));
        // Set only when both-unit display is on and the pressure unit code is 4 or 5; in
        // onBindViewHolder it lets provider code 7 show altPressure.
        this.showPressureInHg = ApplicationUtilities.displayBothPressureUnits(activity)
                && (pressureUnit == 4 || pressureUnit == 5);

        // The visibility unit comes from the "visibilityUnit" preference, read with "mi" as the
        // other string argument, and is turned into a distance unit code.
        this.visibilityUnit = WindUnitConverter.getDistanceUnitCode(PreferenceStore.getInstance().getString(activity, "visibilityUnit", "mi"));
    }

    /**
     * Every row reports view type 0, so onCreateViewHolder inflates the hourly row layout for each
     * position.
     */
    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return forecasts.size();
    }

    /**
     * Fonts and colors are applied again on every bind because RecyclerView reuses holders;
     * conditionText and tempText load the medium font on each call rather than using the cached
     * boldFont.
     */
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
        if (holder instanceof HourlyViewHolder) {
            HourlyViewHolder hourlyHolder = (HourlyViewHolder) holder;
            hourlyHolder.dayText.setTypeface(boldFont);
            hourlyHolder.timeText.setTypeface(WindUnitConverter.loadRobotoRegular(activity));
            hourlyHolder.conditionText.setTypeface(WindUnitConverter.loadRobotoMediumTypeface(activity));
            hourlyHolder.precipText.setTypeface(lightFont);
            hourlyHolder.humidityText.setTypeface(lightFont);
            hourlyHolder.pressureText.setTypeface(lightFont);
            hourlyHolder.dewPointText.setTypeface(lightFont);
            hourlyHolder.uvIndexText.setTypeface(lightFont);
            hourlyHolder.windText.setTypeface(lightFont);
            hourlyHolder.visibilityText.setTypeface(lightFont);

            hourlyHolder.dateLayout.setBackgroundColor(SystemHelper.getColorById(android.R.color.transparent, activity));
            hourlyHolder.tempText.setTypeface(WindUnitConverter.loadRobotoMediumTypeface(activity));

            hourlyHolder.dayText.setTextColor(primaryTextColor);
            hourlyHolder.timeText.setTextColor(secondaryTextColor);
            hourlyHolder.conditionText.setTextColor(conditionTextColor);
            hourlyHolder.precipText.setTextColor(detailTextColor);
            hourlyHolder.humidityText.setTextColor(detailTextColor);
            hourlyHolder.pressureText.setTextColor(detailTextColor);
            hourlyHolder.dewPointText.setTextColor(detailTextColor);
            hourlyHolder.uvIndexText.setTextColor(detailTextColor);
            hourlyHolder.windText.setTextColor(detailTextColor);
            hourlyHolder.visibilityText.setTextColor(detailTextColor);

            hourlyHolder.tempText.setTextColor(accentTextColor);

            // A null entry stops binding right after styling, leaving the holder's text and icons
            // as they were.
            HourlyForecast forecast = forecasts.get(index);
            if (forecast == null) {
                return;
            }

            // forecast.date is parsed as yyMMdd; when it is null, empty or does not parse, the
            // calendar keeps the current time, so the day name shown is today's.
            DateFormat fmt1 = new SimpleDateFormat("yyMMdd");
            Calendar cal1 = Calendar.getInstance();
            try {
                if (forecast.date != null && !forecast.date.equals("")) {
                    cal1.setTime(fmt1.parse(forecast.date));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The uppercased day name gets the date appended in the widget date format; if that
            // parse or format fails, characters 2 to 3 and 4 to 5 of the raw string are appended
            // as month/day.
            String date = ScaleUtils.getDayName(cal1.get(Calendar.DAY_OF_WEEK), activity).toUpperCase();
            if (forecast.date != null && !forecast.date.isEmpty()) {
                try {
                    Date date1 = new SimpleDateFormat("yyMMdd").parse(forecast.date);
                    date += " " + new SimpleDateFormat(WidgetUpdater.getDateFormat(activity)).format(date1);
                } catch (Exception e) {
                    date = forecast.date.length() >= 6 ? new StringBuilder().append(date).append(" ").append(forecast.date.substring(2, 4)).append("/").append(forecast.date.substring(4, 6)).toString() : date;
                }
            }
            hourlyHolder.dayText.setText(date);
            // The daytime flag picks both the condition text and the condition icon variant for
            // this hour.
            boolean isDaytime = ConditionUtils.isDaytime(forecast.hour, startHour, endHour);
            hourlyHolder.conditionText.setText(ConditionUtils.getConditionText(activity, forecast.conditionId, isDaytime));
            // The hour label can come back on two lines; newlines become spaces so it fits one
            // line.
            hourlyHolder.timeText.setText(WeatherHelper.formatHourLabelLines(forecast.hour, android.text.format.DateFormat.is24HourFormat(activity)).replace('\n', ' '));

            // A temperature that does not parse is shown as "/" instead of a number.
            try {
                float temp = Float.parseFloat(forecast.temperature);
                ((HourlyViewHolder) holder).tempText.setText(ScaleUtils.convertTemperature(temp, useMetricUnits) + "°");
            } catch (Exception e) {
                hourlyHolder.tempText.setText("/");
            }
            // Holds the temperature truncated toward zero, e.g. "-3.7" gives -3, and goes to
            // formatPrecipitation; it stays 0 when the temperature does not parse.
            int condition = 0;
            // Humidity is shown exactly as stored, with a percent sign appended.
            hourlyHolder.humidityText.setText(activity.getResources().getString(R.string.fc_humidity) + ": " + forecast.humidity + "%");

            try {
                condition = (int) Float.parseFloat(forecast.temperature);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Both alert icons are first hidden and given a default image, because a reused holder
            // may still show an alert from another row.
            ImageView imageView = hourlyHolder.tempAlertIcon;
            imageView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_wi_high_temp_alert_n);
            try {
                if (showTempAlerts) {
                    // The temperature is truncated before the strict comparisons, so with a high
                    // threshold of 30 a reading of 30.9 becomes 30 and shows no alert.
                    int tempC = (int) Float.parseFloat(forecast.temperature);
                    if (tempC > highTempThreshold) {
                        imageView.setImageResource(R.drawable.ic_wi_high_temp_alert_n);
                        imageView.setVisibility(View.VISIBLE);
                    } else if (tempC < lowTempThreshold) {
                        imageView.setImageResource(R.drawable.ic_wi_low_temp_alert_n);
                        imageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            imageView = hourlyHolder.windAlertIcon;
            imageView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.ic_wi_wind_alert_n);
            try {
                if (showWindAlerts) {
                    // Wind is compared as a float and must be strictly above the threshold, e.g.
                    // 40.5 against 40 shows the icon while 40.0 does not.
                    float windSpeed = Float.parseFloat(forecast.windSpeed);
                    if (windSpeed > windThreshold) {
                        imageView.setImageResource(R.drawable.ic_wi_wind_alert_n);
                        imageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageView.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The amount text is built for every row, even when the layout below shows only the
            // percentage or hides the row.
            String precipAmountString = ScaleUtils.formatPrecipitation(
                    activity,
                    unitSystem, forecast.precipitation, forecast.conditionId, condition, this.precipUnit);

            // Made visible first because a reused holder may have had this row hidden.
            hourlyHolder.precipText.setVisibility(View.VISIBLE);
            if (showPrecipitation) {
                int precipPercentage = 0;
                try {
                    // The probability is trimmed and rounded half up, e.g. " 42.5" gives 43; text
                    // that does not parse leaves 0%.
                    precipPercentage = Math.round(Float.parseFloat(forecast.precipitationProbability.trim()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (showPrecipitationText) {
                    hourlyHolder.precipText.setText(activity.getResources().getString(R.string.fc_precipitation)
                            + ": " + precipPercentage + "% (" + precipAmountString + ")");
                } else {
                    hourlyHolder.precipText.setText(activity.getResources().getString(R.string.fc_precipitation)
                            + ": " + precipPercentage + "%");
                }
            } else {
                if (showPrecipitationText) {
                    hourlyHolder.precipText.setText(activity.getResources().getString(R.string.fc_precipitation) + ": " + precipAmountString);
                } else {
                    hourlyHolder.precipText.setVisibility(View.GONE);
                }
            }

            if (showPressure) {
                String pressure;
                // A missing altPressure is filled from pressure on the forecast object itself, so
                // the change stays in the adapter's list.
                if (forecast.altPressure == null) {
                    forecast.altPressure = forecast.pressure;
                }

                if (showPressureInHg) {
                    // Only provider code 7 combined with the inHg flag shows altPressure; every
                    // other case shows pressure.
                    if (conditionCode == 7) {
                        pressure = ScaleUtils.formatPressure(activity, forecast.altPressure, pressureUnit);
                    } else {
                        pressure = ScaleUtils.formatPressure(activity, forecast.pressure, pressureUnit);
                    }
                } else {
                    pressure = ScaleUtils.formatPressure(activity, forecast.pressure, pressureUnit);
                }
                hourlyHolder.pressureText.setText(activity.getResources().getString(R.string.fc_pressure) + ": " + pressure);
            } else {
                hourlyHolder.pressureText.setVisibility(View.GONE);
            }

            // A dew point that does not parse is shown as "/".
            try {
                String df = ScaleUtils.convertTemperature(Float.parseFloat(forecast.dewPoint), useMetricUnits) + "°";
                ((HourlyViewHolder) holder).dewPointText.setText(activity.getResources().getString(R.string.fc_dew_point)
                        + ": " + df);
            } catch (Exception e) {
                e.printStackTrace();
                hourlyHolder.dewPointText.setText(activity.getResources().getString(R.string.fc_dew_point) + ": /");
            }
            // The UV index is shown as stored, with no formatting.
            if (showUvIndex) {
                hourlyHolder.uvIndexText.setText(activity.getResources().getString(R.string.fc_uv_index) + ": " + forecast.uvIndex);
            } else {
                hourlyHolder.uvIndexText.setVisibility(View.GONE);
            }
            if (showVisibility) {
                String visibility = ScaleUtils.formatVisibility(activity, forecast.visibility, visibilityUnit);
                hourlyHolder.visibilityText.setText(activity.getResources().getString(R.string.fc_visibility) + ": " + visibility);
            } else {
                hourlyHolder.visibilityText.setVisibility(View.GONE);
            }
            // The raw speed is joined with "kmph" and the direction name, e.g. "12 kmph NE", and
            // that string goes to formatWind with the chosen unit code.
            String windSpeedString = forecast.windSpeed + " kmph " + forecast.windDirectionName;
            windSpeedString = ScaleUtils.formatWind(
                    activity,
                    windSpeedString, windSpeedUnit, true, true);
            hourlyHolder.windText.setText(activity.getResources().getString(R.string.fc_wind) + ": " + windSpeedString);

            // A NumberFormatException from the direction lookup clears any pending load and the
            // image, so a reused holder shows no arrow from another row.
            try {
                Glide.with(activity)
                        .load(ScaleUtils.getWindDirectionIcon(forecast.windDegrees)).into(((HourlyViewHolder) holder).windIcon);
            } catch (NumberFormatException e) {
                Glide.with(activity).clear(hourlyHolder.windIcon);
                hourlyHolder.windIcon.setImageDrawable(null);
            }
            // With no icon package name stored, the bundled resource id is loaded through Glide;
            // otherwise IconResolver supplies a drawable that is set directly.
            if (PreferenceStore.getInstance().getString(activity, "weatherIconPackageName", "").isEmpty()) {
                Glide.with(activity)
                        .load(IconResolver.getIconResId(0, forecast.conditionId, isDaytime)).into(hourlyHolder.conditionIcon);
            } else {
                hourlyHolder.conditionIcon.setImageDrawable(
                        IconResolver.loadIconDrawable(activity, 0, forecast.conditionId, isDaytime));
            }
        } else if (holder instanceof ExtraItemViewHolder) {
            ((ExtraItemViewHolder) holder).bind(index);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 1 builds an ExtraItemViewHolder from the settings and lifecycle owner; any
        // other type inflates the hourly row layout.
        if (i == 1) {
            return ExtraItemViewHolder.create(parent, settings, lifecycleOwner);
        } else {
            View view = inflater.inflate(R.layout.forecast_uc_hourly, parent, false);
            return new HourlyViewHolder(view);
        }
    }

    /**
     * Looks up each row view once when the holder is created, so binding does no view searches.
     */
    final static class HourlyViewHolder extends RecyclerView.ViewHolder {

        final TextView dayText, timeText;
        final TextView tempText;
        final ImageView tempAlertIcon, windAlertIcon;
        final TextView conditionText;
        final TextView precipText;
        final TextView humidityText;
        final TextView pressureText;
        final TextView dewPointText;
        final TextView uvIndexText;
        final TextView windText, visibilityText;
        final ImageView windIcon, conditionIcon;
        ConstraintLayout dateLayout;

        private HourlyViewHolder(View view) {
            super(view);
            // The row is made clickable here; no click listener is attached in this class.
            view.setClickable(true);
            dayText = view.findViewById(R.id.day);
            timeText = view.findViewById(R.id.time);
            tempAlertIcon = view.findViewById(R.id.imgTempAlert);
            windAlertIcon = view.findViewById(R.id.imgWindAlert);
            conditionText = view.findViewById(R.id.condition);
            precipText = view.findViewById(R.id.precipitation);
            humidityText = view.findViewById(R.id.humidity);
            pressureText = view.findViewById(R.id.pressure);
            dewPointText = view.findViewById(R.id.dewpoint);
            uvIndexText = view.findViewById(R.id.uvIndex);
            windText = view.findViewById(R.id.wind);
            windIcon = view.findViewById(R.id.imgWind);
            visibilityText = view.findViewById(R.id.visibility);
            tempText = view.findViewById(R.id.temp);
            conditionIcon = view.findViewById(R.id.icon);
            dateLayout = view.findViewById(R.id.dateLayout);
        }
    }

    /**
     * Stores the two listeners as given, null allowed, and passes them to ComponentImpl on build;
     * both setters return the builder for chaining.
     */
    static final class ComponentBuilder extends Component.Builder {

        /**
         * Holds the value passed to setStateListener.
         */
        private Component.StateListener componentFactory;
        private Component.ErrorListener errorListener;


        @Override
        public Component build() {
            return new ComponentImpl(componentFactory, errorListener);
        }

        @Override
        public Component.Builder setErrorListener(@Nullable Component.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        @Override
        public Component.Builder setStateListener(@Nullable Component.StateListener stateListener) {
            this.componentFactory = stateListener;
            return this;
        }
    }
}

/*
 * Fills the current-conditions card from the screen state's forecast data. _populate sets the
 * icon, temperature, condition, high and low, feels-like, wind, humidity, pressure and
 * precipitation rows, then calls _refresh for the local time and last-update rows. _refresh reads
 * the clock each time it runs, so it can also be called on its own to keep the times current.
 * Every text row goes through setText, which applies the screen's typeface and text colour; only
 * the temperature takes the title colour. Both methods return at once when the activity is missing
 * or finishing.
 */
package app.weather;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import java.util.Calendar;

/**
 * The current conditions: icon, temperature, condition, today's high and low (widened to the
 * current temperature), feels-like, wind, humidity, pressure, precipitation and the local time.
 */
final class CurrentConditionsCard extends ForecastSectionBase {

    CurrentConditionsCard(ForecastScreenState screenState, View rootView) {
        super(screenState, rootView);
    }

    @SuppressLint("SetTextI18n")
    void _populate() {
        // Returning here skips all view work when there is no live activity to take strings, icons
        // and preferences from.
        if (screenState.activity == null || screenState.activity.isFinishing()) return;
        initLayout(R.id.currentConditionsLayout);
        WeatherData current = screenState.forecastData.getCurrentConditions();
        // initLayout has already run, but without current conditions none of the rows is filled.
        if (current == null) return;
        boolean celsius = screenState.useCelsius;
        // The icon lookups take a day flag, so night is passed negated; the condition text takes
        // the night flag itself.
        boolean night = LocationPrefs.isNightTime(screenState.locationIndex, screenState.activity);

        ImageView icon = rootView.findViewById(R.id.cc_icon);
        // useResourceIcons picks whether the icon is set as a resource id or as a drawable loaded
        // through IconResolver.
        if (!screenState.useResourceIcons) {
            icon.setImageResource(IconResolver.getIconResId(0, current.conditionId, !night));
        } else {
            icon.setImageDrawable(IconResolver.loadIconDrawable(screenState.activity, 0, current.conditionId, !night));
        }
        TextView temperature = rootView.findViewById(R.id.cc_temperature);
        temperature.setTypeface(screenState.typeface);
        temperature.setTextColor(screenState.displaySettings.titleColor);
        // The converted whole-number temperature is kept in temp, so the high and low below are
        // compared in the same unit.
        int temp = ScaleUtils.convertTemperature(current.temperature, celsius);
        temperature.setText(temp + "\u00b0" + (celsius ? "C" : "F"));

        setText(R.id.cc_condition, ConditionUtils.getConditionText(screenState.activity, current.conditionId, night));

        // The shown high and low are widened to include the current temperature. Example: high 20,
        // low 10 and a current 22 show 22 as the high.
        ChartEntry today = screenState.forecastData.getTodayForecast();
        if (today != null) {
            int high = Math.max(temp, ScaleUtils.convertTemperature(today.tempMax, celsius));
            int low = Math.min(temp, ScaleUtils.convertTemperature(today.tempMin, celsius));
            setText(R.id.cc_hilo, screenState.resources.getString(R.string.fc_high) + " " + high + "\u00b0  "
                    + screenState.resources.getString(R.string.fc_low) + " " + low + "\u00b0");
        }
        // A missing feels-like value hides the row.
        try {
            setText(R.id.cc_feels_like, screenState.resources.getString(R.string.wcv_feels_like,
                    ScaleUtils.getTemperatureIntStr(current.feelsLike, celsius)));
        } catch (NumberFormatException e) {
            rootView.findViewById(R.id.cc_feels_like).setVisibility(View.GONE);
        }
        int windUnit = WindUnitConverter.getWindSpeedUnitCode(ApplicationUtilities.getWindSpeedUnit(screenState.activity));
        float windSpeed;
        try {
            // An unreadable wind speed counts as 0, so the wind row still shows, with a speed of
            // 0, the unit and the direction.
            windSpeed = Float.parseFloat(current.windSpeed);
        } catch (NumberFormatException e) {
            windSpeed = 0;
        }
        setText(R.id.cc_wind, screenState.resources.getString(R.string.fc_wind) + ": "
                + ScaleUtils.convertWindSpeed(windSpeed, windUnit) + " "
                + ScaleUtils.getWindSpeedUnitText(screenState.activity, windUnit) + " " + current.windDirectionName);
        setText(R.id.cc_humidity, screenState.resources.getString(R.string.fc_humidity) + ": " + current.humidity.trim() + "%");
        setText(R.id.cc_pressure, screenState.resources.getString(R.string.fc_pressure) + ": " + ScaleUtils.formatPressure(screenState.activity,
                current.pressure, WindUnitConverter.getPressureUnitCode(ApplicationUtilities.getPressurePref(screenState.activity))));
        // The providers that give a chance of precipitation show the first shown hour's chance;
        // others show the amount.
        String precipitation;
        // The bound check keeps the hourly lookup inside the list. When there is no hour at
        // startIndex, the amount is shown even for a provider that gives a chance.
        if (ScaleUtils.usesPercentPrecip(screenState.units) && startIndex < hours.size()) {
            precipitation = hours.get(startIndex).precipitationProbability + "%";
        } else {
            precipitation = ScaleUtils.formatPrecipitation(screenState.activity, screenState.units, current.precipitation,
                    current.conditionId, current.temperature,
                    WindUnitConverter.getPrecipitationUnitCode(ApplicationUtilities.getPrecipitationUnit(screenState.activity)));
        }
        setText(R.id.cc_precipitation, screenState.resources.getString(R.string.fc_precipitation) + ": " + precipitation);
        // _refresh is called last so that the time rows are filled on the first fill too.
        _refresh();
    }

    /** The local time and the time of the last update, which follow the clock. */
    void _refresh() {
        if (screenState.activity == null || screenState.activity.isFinishing()) return;
        // The device's current time is moved by the location's timezone offset, parsed into
        // minutes, so the row shows the location's clock rather than the device's.
        Calendar now = TempConverter.toLocalCalendar(System.currentTimeMillis(),
                TempConverter.parseOffsetMinutes(screenState.location.timezoneOffset));
        // With the 24-hour setting this gives a weekday and time such as "Mon 14:05"; otherwise it
        // gives "Mon 2:05 PM".
        setText(R.id.cc_local_time, WindUnitConverter.formatCalendar(now, screenState.use24Hour ? "EEE HH:mm" : "EEE h:mm a"));
        setText(R.id.cc_last_update, screenState.resources.getString(R.string.wcv_last_update,
                ApplicationUtilities.formatLastUpdate(screenState.activity, screenState.forecastData.getUpdateTime())));
    }

    private void setText(int id, String text) {
        TextView view = rootView.findViewById(id);
        view.setTypeface(screenState.typeface);
        view.setTextColor(screenState.displaySettings.textColor);
        view.setText(text);
    }
}

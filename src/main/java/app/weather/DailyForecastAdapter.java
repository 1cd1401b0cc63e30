/*
 * Binds each day of a daily forecast list to one RecyclerView row. The constructor reads the
 * forecast days, fonts, theme colours, unit preferences and the data provider code once, and
 * onBindViewHolder applies them to the holder for each position. The provider code is fixed at
 * construction and decides which of two row layouts onCreateViewHolder inflates. It also decides
 * whether precipitation shows as a percentage or an amount, whether pressure is shown and whether
 * wind is shown, so every row of one adapter takes the same branches. Parse and resource failures
 * inside a row are logged with printStackTrace rather than thrown to the RecyclerView.
 */
package app.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class DailyForecastAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Rows map one to one onto this list: getItemCount returns its size and each bind reads
     * days.get(position).
     */
    private final ArrayList<ChartEntry> days;
    private final Typeface detailTypeface;
    private final Typeface dateTypeface;
    private final Typeface dayTypeface;
    private final Typeface conditionTypeface;
    private final Typeface tempHiTypeface;
    private final Typeface tempLoTypeface;
    private final int detailColor;
    private final int dateColor;
    private final int dayColor;
    private final int conditionColor;
    private final int tempHiColor;
    private final int tempLoColor;
    /**
     * Passed to convertTemperature for both the high and the low of each day.
     */
    private final boolean isMetric;
    private final boolean showPrecipPercent;
    private final boolean showPrecipText;
    private final boolean showPressure;
    private final boolean showWindDetails;
    private final int windUnit; // precipitation unit, for precipitation formatting
    private final int pressureUnit;
    /**
     * Pattern handed to formatCalendar for sunrise and sunset, picked from the device's 24-hour
     * setting when the adapter is built.
     */
    private final String timeFormat;
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
    /**
     * Data provider code read from preferences. It is kept on the adapter because
     * formatPrecipitation needs it for every row, and it sets each of the show flags below.
     */
    int scale;
    private boolean useNwsLayout;

    public DailyForecastAdapter(FragmentActivity activity, ChartData forecastData, int locationIndex) {
        // Falls back to the activity itself when getApplicationContext returns null.
        context = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
        days = forecastData.getDailyForecasts();
        detailTypeface = WindUnitConverter.loadRobotoLightTypeface(context);
        dayTypeface = WindUnitConverter.loadRobotoMediumTypeface(context);
        dateTypeface = WindUnitConverter.loadRobotoRegular(context);
        conditionTypeface = WindUnitConverter.loadRobotoMediumTypeface(context);
        tempHiTypeface = WindUnitConverter.loadRobotoMediumTypeface(context);
        tempLoTypeface = WindUnitConverter.loadRobotoMediumTypeface(context);

        // Colours are copied out of the settings once, so rows keep these values until a new
        // adapter is built.
        DisplaySettings ds = SettingsLoader.loadSettings(context);
        detailColor = ds.textColor;
        dateColor = ds.primaryColor;
        dayColor = ds.primaryColor;
        conditionColor = ds.textColor;
        tempHiColor = ds.accentColor;
        tempLoColor = ds.textColor;

        isMetric = ApplicationUtilities.isCelsius(context);

        // the weather provider
        scale = ApplicationUtilities.getDataProvider(context);

        // Provider code 12 selects the alternate row layout, and the same code hides pressure two
        // lines below.
        useNwsLayout = scale == 12;
        // The two precipitation flags come from the same test with opposite results, so each row
        // shows either a probability percentage or a formatted amount.
        showPrecipPercent = ScaleUtils.usesPercentPrecip(scale);
        showPrecipText = !ScaleUtils.usesPercentPrecip(scale);
        showPressure = scale != 12;
        // Wind text and arrow appear only for provider codes 6, 7 and 2. For any other code
        // onBindViewHolder hides the wind views.
        showWindDetails = scale == 6 ||
                scale == 7 ||
                scale == 2;
        // Pressure preference mapped to a numeric unit code. Codes 4 and 5 switch to altPressure
        // when both pressure units are to be shown.
        pressureUnit = WindUnitConverter.getPressureUnitCode(
                ApplicationUtilities.getPressurePref(context));
        timeFormat = android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        windUnit = WindUnitConverter.getPrecipitationUnitCode(
                ApplicationUtilities.getPrecipitationUnit(context));
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            int position) {
        // The cast holds because onCreateViewHolder only ever returns DailyForecastViewHolder.
        DailyForecastViewHolder vh = (DailyForecastViewHolder) holder;
        // Typefaces and colours are reapplied on every bind, so a recycled holder always carries
        // this adapter's styling whatever it showed before.
        vh.dayName.setTypeface(dayTypeface);
        vh.dateText.setTypeface(dateTypeface);
        vh.conditionText.setTypeface(conditionTypeface);
        vh.tempHiText.setTypeface(tempHiTypeface);
        vh.tempLoText.setTypeface(tempLoTypeface);
        vh.precipitationText.setTypeface(detailTypeface);
        vh.pressureText.setTypeface(detailTypeface);
        vh.humidityText.setTypeface(detailTypeface);
        vh.sunriseText.setTypeface(detailTypeface);
        vh.sunsetText.setTypeface(detailTypeface);
        vh.dayDurationText.setTypeface(detailTypeface);
        vh.dewPointText.setTypeface(detailTypeface);
        vh.windText.setTypeface(detailTypeface);

        vh.dayName.setTextColor(dayColor);
        vh.dateText.setTextColor(dateColor);
        vh.conditionText.setTextColor(conditionColor);
        vh.tempHiText.setTextColor(tempHiColor);
        vh.tempLoText.setTextColor(tempLoColor);
        vh.precipitationText.setTextColor(detailColor);
        vh.pressureText.setTextColor(detailColor);
        vh.humidityText.setTextColor(detailColor);
        vh.sunriseText.setTextColor(detailColor);
        vh.sunsetText.setTextColor(detailColor);
        vh.dayDurationText.setTextColor(detailColor);
        vh.dewPointText.setTextColor(detailColor);
        vh.windText.setTextColor(detailColor);
        // The date strip is cleared to transparent on every bind.
        vh.dateLayout.setBackgroundColor(SystemHelper.getColorById(android.R.color.transparent, context));
        ChartEntry de = days.get(position);
        // An exception that no inner handler catches stops binding this row at that step. Views
        // set before it keep their new values, and the others keep whatever a recycled holder last
        // showed.
        try {
            vh.tempHiText.setText(
                    ScaleUtils.convertTemperature(de.tempMax, isMetric) + "°");
            vh.tempLoText.setText(
                    ScaleUtils.convertTemperature(de.tempMin, isMetric) + "°");
            String condition;
            try {
                // A missing condition string resource leaves the condition blank instead of ending
                // the row's binding.
                condition = ConditionUtils.getConditionText(context, de.conditionId, false);
            } catch (Resources.NotFoundException nfe) {
                nfe.printStackTrace();
                condition = "";
            }
            vh.conditionText.setText(condition);
            try {
                // Saturday and Sunday rows make weekendLayout visible. A date that cannot be
                // parsed is logged and this step is skipped.
                Calendar cal = Calendar.getInstance();
                Date date = dateFormat.parse(de.date);
                cal.setTime(date);
                if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ||
                        cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    vh.weekendLayout.setVisibility(View.VISIBLE);
                } else {
                    vh.weekendLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The day name is shown upper-cased in the default locale. A null name throws, and the
            // outer catch then skips the rest of this row.
            vh.dayName.setText(de.displayDayName.toUpperCase());
            try {
                // Reparses the key with a fresh yyMMdd formatter, then formats the date with the
                // pattern returned by WidgetUpdater.getDateFormat.
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                Date date = sdf.parse(de.date);
                SimpleDateFormat sdf2 = new SimpleDateFormat(WidgetUpdater.getDateFormat(context));
                vh.dateText.setText(sdf2.format(date));
            } catch (Exception e) {
                // The fallback takes the month and day characters of a yyMMdd key and joins them
                // as MM/dd. A missing key or one shorter than six characters shows no date.
                vh.dateText.setText(de.date != null && de.date.length() >= 6
                        ? de.date.substring(2, 4) + "/" + de.date.substring(4, 6) : "");
            }
            // Offline, Glide loads the icon resource id. Online, IconResolver builds the drawable
            // directly. Both calls pass 0 first and true last, so daily rows request the same icon
            // variant either way.
            if (!ConnectivityUtils.isOnline(context)) {
                Glide.with(context).load(IconResolver.getIconResId(0, de.conditionId, true)).into(vh.iconView);
            } else {
                vh.iconView.setImageDrawable(IconResolver.loadIconDrawable(context, 0, de.conditionId, true));
            }
            // The row reads as the resource label, then ": ", the humidity value as stored, and a
            // percent sign.
            vh.humidityText.setText(context.getResources().getString(R.string.fc_humidity) + ": " + de.humidity + "%");

            // A null sunrise or sunset shows "-" in place of a time.
            vh.sunriseText.setText(context.getResources().getString(R.string.fc_sunrise) + ": " + (de.sunrise == null ? "-" : WindUnitConverter.formatCalendar(de.sunrise, timeFormat)));
            vh.sunsetText.setText(context.getResources().getString(R.string.fc_sunset) + ": " + (de.sunset == null ? "-" : WindUnitConverter.formatCalendar(de.sunset, timeFormat)));

            // Unlike the two lines above, sunrise and sunset reach formatTimeDifference here
            // without a null check.
            vh.dayDurationText.setText(
                    WindUnitConverter.formatTimeDifference(context, de.sunrise, de.sunset));

            // Precipitation - based on unit type
            float avgTemp = (de.tempMax + de.tempMin) / 2f;
            String formattedPrecip = ScaleUtils.formatPrecipitation(
                    context, scale, de.precipitation,
                    de.conditionId, avgTemp, windUnit);

            // Reset to visible on every bind because the last branch below hides it and holders
            // are recycled.
            vh.precipitationText.setVisibility(View.VISIBLE);
            if (showPrecipPercent) {
                int precipPercent = 0;
                try {
                    // Rounded to the nearest whole percent after trimming. For example, " 42.6"
                    // gives 43. Text that is not a number is logged and shows as 0%. A null
                    // probability throws from trim, and the outer catch ends the row.
                    precipPercent = Math.round(Float.parseFloat(de.precipitationProbability.trim()));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                if (showPrecipText) {
                    vh.precipitationText.setText(context.getResources().getString(R.string.fc_precipitation) +
                            ": " + precipPercent + "% (" + formattedPrecip + ")");
                } else {
                    vh.precipitationText.setText(context.getResources().getString(R.string.fc_precipitation) +
                            ": " + precipPercent + "%");
                }
            } else if (showPrecipText) {
                vh.precipitationText.setText(context.getResources().getString(R.string.fc_precipitation) +
                        ": " + formattedPrecip);
            } else {
                vh.precipitationText.setVisibility(View.GONE);
            }

            // Pressure - format based on currently active unit
            String pressureText;
            // The flag is fixed per adapter, so every row takes the same branch and a hidden
            // pressure view stays hidden across recycling.
            if (showPressure) {
                // altPressure is used only when that setting is true and pressureUnit is 4 or 5.
                // Every other case formats pressure.
                if (ApplicationUtilities.displayBothPressureUnits(context)) {
                    if (pressureUnit == 4 ||
                            pressureUnit == 5) {
                        pressureText = ScaleUtils.formatPressure(context, de.altPressure, pressureUnit);
                    } else {
                        pressureText = ScaleUtils.formatPressure(context, de.pressure, pressureUnit);
                    }
                } else {
                    pressureText = ScaleUtils.formatPressure(context, de.pressure, pressureUnit);
                }
                // The text has the form label, ": ", then the formatted pressure.
                vh.pressureText.setText(context.getResources().getString(R.string.fc_pressure) +
                        ": " + pressureText);
            } else {
                vh.pressureText.setVisibility(View.GONE);
            }

            // Wind information
            if (showWindDetails) {
                // The wind speed unit preference is read again for each row instead of once in the
                // constructor.
                int displayWindUnit = WindUnitConverter.getWindSpeedUnitCode(
                        ApplicationUtilities.getWindSpeedUnit(context));
                // Speed is passed as text tagged kmph with the direction name appended. For
                // example, 12 and NW give "12 kmph NW", and formatWind receives that with the
                // user's wind unit code.
                String windText = de.windSpeed + " kmph " + de.windDirectionName;
                String formattedWind = ScaleUtils.formatWind(context, windText, displayWindUnit,
                        true, true);
                vh.windText.setText(formattedWind);

                try {
                    // The arrow image is chosen from windDegrees by getWindDirectionIcon.
                    Glide.with(context).load(
                            ScaleUtils.getWindDirectionIcon(de.windDegrees)).into(vh.windIconView);
                } catch (Exception e) {
                    // After a Glide failure the resource is set directly.
                    vh.windIconView.setImageResource(ScaleUtils.getWindDirectionIcon(de.windDegrees));
                }

            } else {
                // All three wind views are hidden when wind details are off.
                vh.windIconView.setVisibility(View.GONE);
                vh.windText.setVisibility(View.GONE);
                vh.windDirectionIconView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType) {
        View v;
        // useNwsLayout is fixed per adapter, so viewType is not consulted and every holder of one
        // adapter uses the same layout.
        v = useNwsLayout
                ? LayoutInflater.from(parent.getContext()).inflate(R.layout.forecast_uc_daily_forecast_nws, parent, false)
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.forecast_uc_daily_forecast, parent, false);
        return new DailyForecastViewHolder(v);
    }

    /**
     * Looks up the row's child views once per inflated row so that binding does not repeat
     * findViewById.
     */
    final class DailyForecastViewHolder extends RecyclerView.ViewHolder {
        TextView dayName;
        TextView dateText;
        ConstraintLayout dateLayout;
        TextView conditionText;
        LinearLayout weekendLayout;
        TextView tempHiText;
        TextView tempLoText;
        ImageView iconView;
        TextView precipitationText;
        TextView pressureText;
        TextView humidityText;
        TextView sunriseText;
        TextView sunsetText;
        TextView dayDurationText;
        TextView dewPointText;
        TextView windText;
        ImageView windIconView;
        ImageView windDirectionIconView;

        DailyForecastViewHolder(View v) {
            super(v);

            // Makes the whole row clickable. No click listener is set here.
            v.setClickable(true);

            dayName = v.findViewById(R.id.day);
            dateText = v.findViewById(R.id.date);
            conditionText = v.findViewById(R.id.condition);
            weekendLayout = v.findViewById(R.id.weekend);
            dateLayout = v.findViewById(R.id.dateLayout);

            tempHiText = v.findViewById(R.id.tempHi);
            tempLoText = v.findViewById(R.id.tempLo);

            iconView = v.findViewById(androidx.media.R.id.icon);
            precipitationText = v.findViewById(R.id.precipitation);
            pressureText = v.findViewById(R.id.pressure);
            humidityText = v.findViewById(R.id.humidity);

            sunriseText = v.findViewById(R.id.sunrise);
            sunsetText = v.findViewById(R.id.sunset);
            dayDurationText = v.findViewById(R.id.day_duration);
            dewPointText = v.findViewById(R.id.dewPoint);

            // windIconView receives the direction arrow, and windDirectionIconView is only ever
            // hidden by this adapter.
            windText = v.findViewById(R.id.wind);
            windIconView = v.findViewById(R.id.imgWind);
            windDirectionIconView = v.findViewById(R.id.imgWindIcon);
        }
    }
}

/*
 * Shows the daily forecast list for one location below a header with the current condition and
 * temperature. onCreateView inflates the layout and wires a ListView to ForecastAdapter,
 * ForecastItemClickListener and ForecastScrollListener, each given this fragment. bindForecastRow
 * is a static helper that fills one row's ForecastViewHolder from a DailyForecast, using fonts,
 * colours, units and the server choice from WeatherSettings. onResume loads the header title
 * string before updateTitle draws the header, and refreshTitle simply redraws it.
 */
package com.zalrotra.weather.forecast;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotra.utilities.TypefaceUtil;
import com.zalrotra.weather.ConditionInfo;
import com.zalrotra.weather.DrawableIds;
import com.zalrotra.weather.LayoutIds;
import com.zalrotra.weather.StringIds;
import com.zalrotra.weather.ViewIds;
import com.zalrotra.weather.WeatherServer;
import com.zalrotra.weather.WeatherTextFormatter;
import com.zalrotra.weather.base.TimeFormatter;
import com.zalrotra.weather.base.UnitParser;
import com.zalrotra.weather.base.WeatherSettings;
import com.zalrotra.weather.base.WindUnit;
import com.zalrotra.weather.data.DailyForecast;
import com.zalrotra.weather.icons.WeatherIcons;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FragmentFutureForecast extends BaseForecastFragment {
    /**
     * Filled in onResume; until then it is empty, so an earlier updateTitle would show a blank
     * title.
     */
    private String dailyTitle = "";
    boolean firstRun = true;


    /**
     * Created during field initialisation, so the listener holds this fragment from construction
     * on.
     */
    AdapterView.OnItemClickListener itemClickListener = new ForecastItemClickListener(this);

    public FragmentFutureForecast() {

    }

    /**
     * One try block covers the whole row. A failure such as a date string that is too short or a
     * missing holder view stops binding at that point, and the later fields keep whatever they
     * showed before.
     */
    static void bindForecastRow(FragmentFutureForecast fragment, ForecastViewHolder holder, Context context,
            DailyForecast forecast, boolean isMetric, String timeFormat) {
        try {
            // set fonts
            holder.dayName.setTypeface(TypefaceUtil.getTypeface("roboto-medium.ttf", context));
            holder.date.setTypeface(TypefaceUtil.getTypeface("roboto-regular.ttf", context));
            holder.condition.setTypeface(TypefaceUtil.getTypeface("roboto-medium.ttf", context));
            holder.tempMax.setTypeface(TypefaceUtil.getTypeface("roboto-medium.ttf", context));
            holder.tempMin.setTypeface(TypefaceUtil.getTypeface("roboto-medium.ttf", context));
            holder.precipitation.setTypeface(TypefaceUtil.getTypeface("roboto-thin.ttf", context));
            holder.humidity.setTypeface(TypefaceUtil.getTypeface("roboto-thin.ttf", context));
            holder.sunrise.setTypeface(TypefaceUtil.getTypeface("roboto-thin.ttf", context));
            holder.sunset.setTypeface(TypefaceUtil.getTypeface("roboto-thin.ttf", context));
            holder.extraInfo.setTypeface(TypefaceUtil.getTypeface("roboto-thin.ttf", context));
            holder.wind.setTypeface(TypefaceUtil.getTypeface("roboto-thin.ttf", context));

            // set colors
            holder.dayName.setTextColor(WeatherSettings.getInstance().getTextColor(1));
            holder.date.setTextColor(WeatherSettings.getInstance().getTextColor(3));
            holder.condition.setTextColor(WeatherSettings.getInstance().getTextColor(2));
            holder.tempMax.setTextColor(WeatherSettings.getInstance().getTextColor(3));
            holder.tempMin.setTextColor(WeatherSettings.getInstance().getTextColor(3));
            holder.precipitation.setTextColor(WeatherSettings.getInstance().getTextColor(3));
            holder.humidity.setTextColor(WeatherSettings.getInstance().getTextColor(3));
            holder.sunrise.setTextColor(WeatherSettings.getInstance().getTextColor(3));
            holder.sunset.setTextColor(WeatherSettings.getInstance().getTextColor(3));
            holder.extraInfo.setTextColor(WeatherSettings.getInstance().getTextColor(3));
            holder.wind.setTextColor(WeatherSettings.getInstance().getTextColor(3));

            holder.tempMax.setText(WeatherTextFormatter.formatTemperature(forecast.tempMax, isMetric, false));
            holder.tempMin.setText(WeatherTextFormatter.formatTemperature(forecast.tempMin, isMetric, false));
            // The condition text uses day or night at the fragment's location right now, not on
            // the forecast day.
            holder.condition.setText(WeatherTextFormatter.formatDailyCondition(fragment.getActivity(), forecast,
                    fragment.isDaytime(fragment.locationIndex)));
            holder.dayName.setText(WeatherTextFormatter.formatDayOfWeek(fragment.getActivity(), forecast.dayOfWeek)
                    .toUpperCase());

            // the forecast date is stored as yyMMdd; mark today's row
            if (Integer.parseInt(forecast.date.substring(4, 6)) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
                holder.todayMarker.setVisibility(View.VISIBLE);
                holder.todayHighlight.setVisibility(View.VISIBLE);
            } else {
                holder.todayMarker.setVisibility(View.GONE);
                holder.todayHighlight.setVisibility(View.GONE);
            }

            try {
                // If parsing or the configured date pattern fails, the catch below shows the raw
                // MM and dd digits as "MM/dd".
                Date date = new SimpleDateFormat("yyMMdd").parse(forecast.date);
                holder.date.setText(new SimpleDateFormat(WeatherSettings.getInstance()
                        .getDateFormat(fragment.getActivity())).format(date));
            } catch (Exception e) {
                holder.date.setText(forecast.date.substring(2, 4) + "/" + forecast.date.substring(4, 6));
            }

            // Resource icons are the default. With the drawable setting on, the transparent
            // resource is set first and then replaced by the drawable.
            if (!WeatherSettings.getInstance().useIconDrawables(fragment.getActivity())) {
                holder.icon.setImageResource(WeatherIcons.getForecastIconResId(fragment.getActivity(),
                        forecast.conditionId, false));
            } else {
                holder.icon.setImageResource(DrawableIds.trans);
                holder.icon.setImageDrawable(WeatherIcons.getForecastIconDrawable(fragment.getActivity(),
                        forecast.conditionId, false));
            }

            holder.humidity.setText(fragment.getResources().getString(StringIds.fc_humidity) + ": "
                    + forecast.humidity + "%");

            // Sunrise and sunset are shown only when the server is WUN or FORECA; for any other
            // server both views are hidden.
            if (WeatherSettings.getInstance().getWeatherServer(fragment.getActivity()) != WeatherServer.WUN
                    && WeatherSettings.getInstance().getWeatherServer(fragment.getActivity()) != WeatherServer.FORECA) {
                holder.sunrise.setVisibility(View.GONE);
                holder.sunset.setVisibility(View.GONE);
            } else {
                holder.sunrise.setText(fragment.getResources().getString(StringIds.fc_sunrise) + ": "
                        + TimeFormatter.format(forecast.sunrise, timeFormat));
                holder.sunset.setText(fragment.getResources().getString(StringIds.fc_sunset) + ": "
                        + TimeFormatter.format(forecast.sunset, timeFormat));
            }

            // For servers other than WUN and FORECA only "/" is shown. Otherwise the row reads the
            // label, the trimmed chance with "%", then the amount formatted in the user's
            // precipitation unit in parentheses.
            if (WeatherSettings.getInstance().getWeatherServer(fragment.getActivity()) != WeatherServer.WUN
                    && WeatherSettings.getInstance().getWeatherServer(fragment.getActivity()) != WeatherServer.FORECA) {
                holder.precipitation.setText(fragment.getResources().getString(StringIds.fc_precipitation) + ": /");
            } else {
                holder.precipitation.setText(fragment.getResources().getString(StringIds.fc_precipitation) + ": "
                        + forecast.precipitationChance.trim() + "% ("
                        + WeatherTextFormatter.formatPrecipitation(fragment.getActivity(), forecast.precipitationAmount,
                        UnitParser.parsePrecipitationUnit(WeatherSettings.getInstance()
                                .getPrecipitationUnit(fragment.getActivity()))) + ")");
            }

            WindUnit windUnit = UnitParser.parseWindUnit(WeatherSettings.getInstance()
                    .getWindUnit(fragment.getActivity()));
            // The speed goes in as text with "kmph" and the direction appended, for example "12
            // kmph NE", together with the user's wind unit.
            String windText = WeatherTextFormatter.formatWind(fragment.getActivity(),
                    forecast.windSpeed + " kmph " + forecast.windDirection, windUnit);
            holder.wind.setText(fragment.getResources().getString(StringIds.fc_wind) + ": " + windText);

            // A wind degree that is not a number shows the transparent image instead of a
            // direction arrow.
            try {
                holder.windIcon.setImageResource(WeatherTextFormatter.getWindDirectionIcon(forecast.windDegree));
            } catch (NumberFormatException e) {
                holder.windIcon.setImageResource(DrawableIds.trans);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(LayoutIds.forecast_forecast_conditions, container, false);
        // The layout must contain this list view; if it is missing, the cast result is null and
        // setAdapter throws while the view is being created.
        ListView lv = (ListView) rootView.findViewById(ViewIds.listView);
        lv.setAdapter(new ForecastAdapter(this,
                getActivity()));
        lv.setOnItemClickListener(itemClickListener);
        lv.setOnScrollListener(new ForecastScrollListener(this, lv));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WeatherSettings.getInstance().log(getActivity(), "[wfa] fragment.onDestroyView " + locationIndex);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on each resume, after super.onResume has already notified the host activity, so the
        // title is in place before updateTitle shows it.
        dailyTitle = getResources().getString(StringIds.forecast_dailyForecast);
        updateTitle();
    }

    /**
     * Does nothing until the view exists. Exceptions are caught, so a missing view or missing data
     * leaves the header partly set.
     */
    @Override
    public final void updateTitle() {
        try {
            if (getWeatherData()!=null) {
                try {
                    if (getView() != null) {
                        TextView tvTitle = (TextView) getView().findViewById(ViewIds.fccTitle);
                        TextView tvCondition = (TextView) getView().findViewById(ViewIds.fccCondition);
                        TextView tvTemp = (TextView) getView().findViewById(ViewIds.fccTemperature);
                        TextView tvDegree = (TextView) getView().findViewById(ViewIds.fccDegreeText);


                        // set fonts
                        tvTitle.setTypeface(TypefaceUtil.getTypeface("roboto-regular.ttf", getActivity()));
                        tvCondition.setTypeface(TypefaceUtil.getTypeface("roboto-medium.ttf", getActivity()));
                        tvTemp.setTypeface(TypefaceUtil.getTypeface("roboto-thin.ttf", getActivity()));
                        tvDegree.setTypeface(TypefaceUtil.getTypeface("roboto-thin.ttf", getActivity()));


                        tvTitle.setText(dailyTitle);
                        // Cleared first, so a failure while formatting the condition or
                        // temperature leaves the temperature empty rather than showing a stale
                        // value.
                        tvTemp.setText("");
                        tvCondition.setText(WeatherTextFormatter.formatCondition(getActivity(), getWeatherData(), isDaytime(locationIndex)));

                        boolean isMetric = WeatherSettings.getInstance().isMetric(getActivity());
                        String degreeText = isMetric ? "C" : "F";

                        tvTemp.setText(WeatherTextFormatter.formatTemperature(
                                getWeatherData().getCurrent().temperature, isMetric, false));

                        tvDegree.setText(degreeText);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void refreshTitle() {
        updateTitle();
    }

    /**
     * Unlike the base class, returns the icon resource for the current condition rather than the
     * transparent drawable. It returns 0 when the report or condition is missing.
     */
    @Override
    public final int getTransparentId() {
        int drawable = 0;
        try {
            FragmentActivity context = getActivity();
            ConditionInfo c = getWeatherData()
                    .getCurrent().conditionInfo;
            isDaytime(locationIndex);
            drawable = WeatherIcons.getIconResId(context, c);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }
}

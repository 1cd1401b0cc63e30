/*
 * Shows one day of a location's multi-day forecast. The day title, condition icon and text,
 * sunrise, sunset, day length, wind, humidity, high and low temperatures, precipitation, dew
 * point, pressure and last-update time are all filled from the weather data. The location and day
 * come from the fragment arguments "location_index" and "forecast_day", which readArguments reads
 * before any binding. The view is built on one of two paths: synchronously through onCreateView
 * and onViewCreated, or, when asyncInflate is set, by the base class with this class acting in
 * onRootViewCreated. Either path stores rootView and calls refreshViews, which waits until weather
 * data exists and then runs bindViews, re-applying fonts, theme colors and unit preferences on
 * every refresh.
 */
package com.zalrotra.common.weather.forecast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import app.weather.AppLogger2;
import app.weather.ChartEntry;
import app.weather.ConditionUtils;
import app.weather.FontLoader;
import app.weather.IconResolver;
import app.weather.PreferenceStore;
import app.weather.ScaleUtils;
import app.weather.WindUnitConverter;
import o.CacheCleaner;
import o.ThemeColors;
import o.ThemeManager;

public class FragmentFutureForecastDay extends BaseFutureForecastFragment implements View.OnClickListener {
    /**
     * Position of the shown day in the location's daily forecast. It stays 0, the first day, when
     * the arguments lack "forecast_day", because Bundle.getInt returns 0 for a missing key.
     */
    private int forecastDayIndex = 0;
    /**
     * Root of the inflated layout. It is set only in onViewCreated or onRootViewCreated, depending
     * on asyncInflate, and bindViews does nothing while it is still null.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        // With async inflation the base class builds the view and its result is returned as is;
        // reading the arguments is left to onRootViewCreated.
        if (asyncInflate) {
            return super.onCreateView(inflater, rootView, savedInstanceState);
        }

        // The base implementation still runs for its setup, but its return value is dropped in
        // favour of this layout, inflated without attaching so the fragment manager can attach it.
        super.onCreateView(inflater, rootView, savedInstanceState);
        View v = inflater.inflate(R.layout.forecast_future_day_conditions_v, rootView, false);

        // The arguments must be read here, before onViewCreated calls refreshViews, so that the
        // first bind uses the right location and day.
        readArguments();

        return v;
    }

    @Override
    protected final void onRootViewCreated(View rootView) {
        // Only the async path acts here; the synchronous path binds in onViewCreated, so each path
        // binds once.
        if (!asyncInflate) {
            return;
        }

        this.rootView = rootView;
        // Order matters: the root is stored and the indexes are read before refreshViews, because
        // bindViews needs both.
        readArguments();
        refreshViews();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // In async mode the root view is bound later, in onRootViewCreated.
        if (asyncInflate) {
            return;
        }

        this.rootView = rootView;
        refreshViews();
    }

    private void readArguments() {
        // The inherited startPosition and startOffset are reset to 0 every time the arguments are
        // read.
        this.startPosition = 0;
        this.startOffset = 0;
        try {
            final Bundle args = getArguments();
            // With no arguments bundle, locationIndex and forecastDayIndex keep their current
            // values. Any exception is printed and swallowed.
            if (args != null) {
                locationIndex = args.getInt("location_index");
                forecastDayIndex = args.getInt("forecast_day");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger2.logAsync(getActivity(), "[wfa] fragment.onDestroyView " + locationIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void refreshViews() {
        try {
            // Until weather data exists nothing is bound and the views keep their layout defaults;
            // a later refreshViews call fills them. Exceptions from binding are swallowed here.
            if (getWeatherData() == null) {
                return;
            }

            bindViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindViews() {
        try {
            // This guards the case where the fragment is detached or the root view has not been
            // stored yet.
            if (getActivity() == null || rootView == null) {
                return;
            }

            final Context context = getActivity().getApplicationContext();
            TextView tvFcDayDate = rootView.findViewById(R.id.fcDayDate);
            TextView tvFccCondition = rootView.findViewById(R.id.fccCondition);
            TextView tvFccSunrise = rootView.findViewById(R.id.fccSunrise);
            TextView tvFccSunset = rootView.findViewById(R.id.fccSunset);
            TextView tvFccSizeOfDay = rootView.findViewById(R.id.fccSizeOfDay);
            TextView tvFccWind = rootView.findViewById(R.id.fccWind);
            TextView tvFccHumidity = rootView.findViewById(R.id.fccHumidity);
            TextView tvFccHi = rootView.findViewById(R.id.fccHi);
            TextView tvFccLo = rootView.findViewById(R.id.fccLo);
            TextView tvFccLastUpdate = rootView.findViewById(R.id.fccLastUpdate);
            TextView tvFccChanceOfRain = rootView.findViewById(R.id.fccChanceOfRain);
            TextView tvUVIndex = rootView.findViewById(R.id.fccUVIndex);
            TextView tvDewPoint = rootView.findViewById(R.id.fccDewPoint);
            TextView tvPressure = rootView.findViewById(R.id.fccPressure);

            // The sun and moon row stays visible only for data providers 4 and 7; it is hidden for
            // every other provider.
            if ((ApplicationUtilities.getDataProvider(getActivity()) != 7) && (ApplicationUtilities.getDataProvider(getActivity()) != 4)) {
                // hide sun and moon row
                LinearLayout sunMoonLayout = rootView.findViewById(R.id.sunMoonLayout);
                if (sunMoonLayout != null) {
                    sunMoonLayout.setVisibility(View.GONE);
                }
            }

            // fonts
            tvFcDayDate.setTypeface(FontLoader.getTypeface(context, "roboto-medium.ttf"));
            tvFccCondition.setTypeface(FontLoader.getTypeface(context, "roboto-medium.ttf"));
            ((TextView) rootView.findViewById(R.id.fccHiLabel)).setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            ((TextView) rootView.findViewById(R.id.fccLoLabel)).setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            tvFccHi.setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            tvFccLo.setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            tvFccLastUpdate.setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));

            ((TextView) rootView.findViewById(R.id.lblSunrise)).setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            ((TextView) rootView.findViewById(R.id.lblSunset)).setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            ((TextView) rootView.findViewById(R.id.lblWind)).setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            ((TextView) rootView.findViewById(R.id.lblHumidity)).setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            ((TextView) rootView.findViewById(R.id.lblPrecipitation)).setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            ((TextView) rootView.findViewById(R.id.lblUVIndex)).setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            ((TextView) rootView.findViewById(R.id.lblDewPoint)).setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            ((TextView) rootView.findViewById(R.id.lblPressure)).setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));

            // colors
            final ThemeColors tc = ThemeManager.getThemeColors(getActivity());
            ((TextView) rootView.findViewById(R.id.lblSunrise)).setTextColor(tc.labelColor);
            ((TextView) rootView.findViewById(R.id.lblSunset)).setTextColor(tc.labelColor);
            ((TextView) rootView.findViewById(R.id.lblWind)).setTextColor(tc.labelColor);
            ((TextView) rootView.findViewById(R.id.lblHumidity)).setTextColor(tc.labelColor);
            ((TextView) rootView.findViewById(R.id.lblPrecipitation)).setTextColor(tc.labelColor);
            ((TextView) rootView.findViewById(R.id.lblUVIndex)).setTextColor(tc.labelColor);
            ((TextView) rootView.findViewById(R.id.lblDewPoint)).setTextColor(tc.labelColor);
            ((TextView) rootView.findViewById(R.id.lblPressure)).setTextColor(tc.labelColor);

            ((TextView) rootView.findViewById(R.id.lblSunrise)).setText(getResources().getString(R.string.fc_sunrise) + ":");
            ((TextView) rootView.findViewById(R.id.lblSunset)).setText(getResources().getString(R.string.fc_sunset) + ":");
            ((TextView) rootView.findViewById(R.id.lblWind)).setText(getResources().getString(R.string.fc_wind) + ":");
            ((TextView) rootView.findViewById(R.id.lblHumidity)).setText(getResources().getString(R.string.fc_humidity) + ":");
            ((TextView) rootView.findViewById(R.id.lblPrecipitation)).setText(getResources().getString(R.string.fc_precipitation) + ":");
            ((TextView) rootView.findViewById(R.id.lblUVIndex)).setText(getResources().getString(R.string.fc_uv_index) + ":");
            ((TextView) rootView.findViewById(R.id.lblDewPoint)).setText(getResources().getString(R.string.fc_dew_point) + ":");
            ((TextView) rootView.findViewById(R.id.lblPressure)).setText(getResources().getString(R.string.fc_pressure) + ":");

            // Value fields use the theme's valueColor, while the labels above use labelColor.
            tvFccSunrise.setTextColor(tc.valueColor);
            tvFccSunset.setTextColor(tc.valueColor);
            tvFccSizeOfDay.setTextColor(tc.valueColor);
            tvFccWind.setTextColor(tc.valueColor);
            tvFccHumidity.setTextColor(tc.valueColor);
            tvFccChanceOfRain.setTextColor(tc.valueColor);
            tvUVIndex.setTextColor(tc.valueColor);
            tvDewPoint.setTextColor(tc.valueColor);
            tvPressure.setTextColor(tc.valueColor);

            // fonts
            tvFccSunrise.setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            tvFccSunset.setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            tvFccSizeOfDay.setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            tvFccWind.setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            tvFccHumidity.setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            tvFccChanceOfRain.setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            tvUVIndex.setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            tvDewPoint.setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));
            tvPressure.setTypeface(FontLoader.getTypeface(context, "roboto-regular.ttf"));

            ImageView imgMoon = rootView.findViewById(R.id.imgMoon);
            // The moon image is hidden in this view on every bind.
            imgMoon.setVisibility(View.GONE);

            ImageView imgCurrentCondition = rootView.findViewById(R.id.imgCurrentCondition);
            if (imgCurrentCondition != null) {
                // The flag is true whenever the "weatherIconPackageName" preference is non-empty.
                // In that case the drawable comes from IconResolver.loadIconDrawable; otherwise a
                // bundled resource id is used. Both branches choose the day or night variant from
                // isDayTime for the location, not from the forecast day.
                final boolean transparent = !PreferenceStore.getInstance().getString(getActivity(), "weatherIconPackageName", "").equals("");
                if (!transparent) {
                    imgCurrentCondition.setImageResource(IconResolver.getIconResId(0,
                            getForecastDay(forecastDayIndex).conditionId, isDayTime(locationIndex)));
                } else {
                    imgCurrentCondition.setImageDrawable(IconResolver.loadIconDrawable(getActivity(), 0,
                            getForecastDay(forecastDayIndex).conditionId, isDayTime(locationIndex)));
                }
            }

            // Every field is first reset to the no-data message or an empty string. If a later
            // step throws, the outer catch then leaves blanks rather than values from the previous
            // bind.
            tvFcDayDate.setText(buildDayTitle(getForecastDay(forecastDayIndex)));
            tvFccCondition.setText(R.string.msg_no_weather_data_yet);
            tvFccSunrise.setText("");
            tvFccSunset.setText("");
            tvFccSizeOfDay.setText("");
            tvFccWind.setText("");
            tvFccHumidity.setText("");
            tvFccHi.setText("");
            tvFccLo.setText("");
            tvFccLastUpdate.setText("");
            tvFccChanceOfRain.setText("");
            tvUVIndex.setText("");
            tvDewPoint.setText("");
            tvPressure.setText("");

            if (ApplicationUtilities.getDataProvider(getActivity()) == 4) {
                // For provider 4, the provider's own conditionText is shown only when entry 3 of
                // the condition_texts resource array reads exactly "Sunny". Otherwise, and for all
                // other providers, the text is derived from conditionId through ConditionUtils.
                if (getResources().getStringArray(R.array.condition_texts)[3].equals("Sunny")) {
                    tvFccCondition.setText(getForecastDay(forecastDayIndex).conditionText);
                } else {
                    tvFccCondition.setText(ConditionUtils.getConditionText(getActivity(),
                            getForecastDay(forecastDayIndex).conditionId, false));
                }
            } else {
                tvFccCondition.setText(ConditionUtils.getConditionText(getActivity(),
                        getForecastDay(forecastDayIndex).conditionId, false));
            }
            // Sunrise and sunset come from getWeatherData().getDailyForecast, while the other
            // fields use getForecastDay; both are indexed by forecastDayIndex. Times are formatted
            // with the pattern from getTimeFormat, and the day length is the difference between
            // the two.
            tvFccSunrise.setText(WindUnitConverter.formatCalendar(
                    getWeatherData().getDailyForecast(forecastDayIndex).sunrise, getTimeFormat()));
            tvFccSunset.setText(WindUnitConverter.formatCalendar(
                    getWeatherData().getDailyForecast(forecastDayIndex).sunset, getTimeFormat()));
            tvFccSizeOfDay.setText(WindUnitConverter.formatTimeDifference(getActivity(),
                    getWeatherData().getDailyForecast(forecastDayIndex).sunrise,
                    getWeatherData().getDailyForecast(forecastDayIndex).sunset));
            try {
                // Humidity is stored as text, so "65" is parsed to 65, formatted and suffixed with
                // "%". A non-numeric value is logged, the field stays empty, and binding
                // continues.
                int h = Integer.parseInt(getForecastDay(forecastDayIndex).humidity);
                tvFccHumidity.setText(CacheCleaner.formatHumidity(h) + "%");
            } catch (Exception e) {
                AppLogger2.logAsync(getActivity(), e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
            }

            // The raw speed is tagged as km/h before conversion to the user's unit; for example, a
            // windSpeed of "12" is passed as "12 kmph".
            tvFccWind.setText(CacheCleaner.formatWindSpeed(getActivity(),
                    getForecastDay(forecastDayIndex).windSpeed + " kmph",
                    WindUnitConverter.getWindSpeedUnitCode(ApplicationUtilities.getWindSpeedUnit(getActivity())),
                    true));
            final boolean isMetric = ApplicationUtilities.isCelsius(getActivity());
            tvFccHi.setText(CacheCleaner.formatTemperature(
                    getForecastDay(forecastDayIndex).tempMax, isMetric, false));
            tvFccLo.setText(CacheCleaner.formatTemperature(
                    getForecastDay(forecastDayIndex).tempMin, isMetric, false));

            // Providers 4 and 7 show a chance of rain, so a precipitationProbability of 40 reads
            // "40%". Other providers show the precipitation amount in the user's chosen unit
            // instead.
            if ((ApplicationUtilities.getDataProvider(getActivity()) == 4) ||
                    (ApplicationUtilities.getDataProvider(getActivity()) == 7)) {
                tvFccChanceOfRain.setText(getForecastDay(forecastDayIndex).precipitationProbability + "%");
            } else {
                tvFccChanceOfRain.setText(CacheCleaner.formatPrecipitation(getActivity(),
                        getForecastDay(forecastDayIndex).precipitation,
                        WindUnitConverter.getPrecipitationUnitCode(ApplicationUtilities.getPrecipitationUnit(getActivity()))));
            }

            // The UV row is hidden on every bind, so tvUVIndex keeps its empty text.
            final LinearLayout layoutUV = rootView.findViewById(R.id.fccUVIndexLayout);
            if (layoutUV != null) {
                layoutUV.setVisibility(View.GONE);
            }

            // The dew point row is shown only for a non-empty value. A value that fails to parse
            // as a float still shows the row, with "/" as its text.
            if (getForecastDay(forecastDayIndex).dewPoint == null ||
                    getForecastDay(forecastDayIndex).dewPoint.isEmpty()) {
                rootView.findViewById(R.id.fccDewPointLayout).setVisibility(View.GONE);
            } else {
                try {
                    final float dp = Float.parseFloat(getForecastDay(forecastDayIndex).dewPoint);
                    tvDewPoint.setText(CacheCleaner.formatTemperature(dp, isMetric, true));
                } catch (Exception e) {
                    tvDewPoint.setText("/");
                }
                rootView.findViewById(R.id.fccDewPointLayout).setVisibility(View.VISIBLE);
            }

            if (getForecastDay(forecastDayIndex).pressure == null ||
                    getForecastDay(forecastDayIndex).pressure.isEmpty()) {
                rootView.findViewById(R.id.fccPressureLayout).setVisibility(View.GONE);
            } else {
                // The pressure string is formatted in the unit code taken from the user's pressure
                // preference, and the row is shown. The row is hidden when the value is null or
                // empty.
                int pu = WindUnitConverter.getPressureUnitCode(ApplicationUtilities.getPressurePref(getActivity()));
                final boolean displayBoth = ApplicationUtilities.displayBothPressureUnits(getActivity());
                if (displayBoth && (pu == 4 || pu == 5)) {
                    tvPressure.setText(CacheCleaner.formatPressure(getActivity(),
                            getForecastDay(forecastDayIndex).pressure, pu));
                } else {
                    tvPressure.setText(CacheCleaner.formatPressure(getActivity(),
                            getForecastDay(forecastDayIndex).pressure, pu));
                }
                rootView.findViewById(R.id.fccPressureLayout).setVisibility(View.VISIBLE);
            }

            // last update time
            tvFccLastUpdate.setText(ApplicationUtilities.formatLastUpdate(getActivity(), getWeatherData().getUpdateTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title is the upper-cased day name, followed by the entry's yyMMdd date re-rendered as
     * abbreviated month and day in the default locale. If the date fails to parse, only the day
     * name is returned. With no activity attached, it returns an empty string.
     */
    private String buildDayTitle(final ChartEntry entry) {
        if (getActivity() == null) {
            return "";
        }

        String result = ScaleUtils.getDayName(entry.dayOfWeek, getActivity()).toUpperCase();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMdd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd");
        try {
            result += ", " + sdf2.format(sdf1.parse(entry.date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The "display24HourTime" preference, false by default, selects "HH:mm"; otherwise the 12-hour
     * "h:mm a" pattern with an AM/PM marker is used.
     */
    private String getTimeFormat() {
        if (PreferenceStore.getInstance().getBoolean(getActivity(), "display24HourTime", false)) {
            return "HH:mm";
        } else {
            return "h:mm a";
        }
    }

    /**
     * Reports the layout to the base class. It matches the layout inflated in onCreateView, so
     * both inflation paths build the same views.
     */
    @Override
    protected final int getLayoutResId() {
        return R.layout.forecast_future_day_conditions_v;
    }

}

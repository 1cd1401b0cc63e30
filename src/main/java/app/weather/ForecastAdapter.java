/*
 * RecyclerView adapter that lists hourly wind forecasts from a start point chosen by ScaleUtils
 * onward. The constructor copies those hours into its own list and reads typefaces, display
 * colours and the wind unit once. onBindViewHolder then applies these to each row and fills in the
 * HourlyForecast at that position: day, date, hour, condition text and image, wind text, and
 * wind-direction icon. getItemViewType returns 0 for every position, so onCreateViewHolder
 * inflates the forecast_uc_wind_hourly row for each item.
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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotra.d3flipclockweather.premium.R;
import com.zalrotra.d3flipclockweather.utilities.ApplicationUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class ForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    /**
     * The adapter's own list of the hours shown; its size is the item count, and positions index
     * it directly.
     */
    private final ArrayList<HourlyForecast> forecasts;
    private final ForecastCallback callback;
    private final Typeface robotoMedium;
    private final Typeface robotoRegular;
    private final Typeface robotoLight;
    private final Typeface helveticaRegular;
    private final int primaryTextColor;
    private final int secondaryTextColor;
    private final int tertiaryTextColor;
    private final int accentTextColor;
    private final int windUnit;

    /**
     * Passed on to HourlyViewFactory when a holder of view type 1 is created.
     */
    private LifecycleOwner lifecycleOwner;

    ForecastAdapter(LifecycleOwner lifecycleOwner, FragmentActivity a, ForecastCallbackSource callback, ChartData data, int scaleIndex) {
        // data
        this.lifecycleOwner = lifecycleOwner;
        this.activity = a;
        this.callback = callback;
        this.forecasts = new ArrayList<>();

        int startIndex = ScaleUtils.getStartIndex(a, data, scaleIndex);
        // subList throws IndexOutOfBoundsException if startIndex is negative or past the list's
        // size. Copying into forecasts means later additions to or removals from the forecast's
        // hourly list do not change this adapter's rows.
        forecasts.addAll(data.getForecast().hourly.subList(startIndex, data.getForecast().hourly.size()));

        // typefaces
        robotoMedium = WindUnitConverter.loadRobotoMediumTypeface(a);
        robotoRegular = WindUnitConverter.loadRobotoRegular(a);
        robotoLight = WindUnitConverter.loadRobotoLightTypeface(a);
        helveticaRegular = WindUnitConverter.loadRobotoMediumTypeface(a);

        // colors
        DisplaySettings displaySettings = SettingsLoader.loadDisplaySettings(a);
        // Colours here and the wind unit below are read once, so changing those settings only
        // shows in an adapter created afterwards.
        primaryTextColor = displaySettings.textColorPrimary;
        secondaryTextColor = displaySettings.textColorSecondary;
        tertiaryTextColor = displaySettings.textColorTertiary;
        accentTextColor = displaySettings.textColorAccent;

        // units
        windUnit = WindUnitConverter.getWindSpeedUnitCode(ApplicationUtilities.n(a));
    }


    @Override
    public int getItemCount() {
        return forecasts.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder parent, int position) {
        if (parent instanceof ForecastViewHolder) {
            final ForecastViewHolder holder = ((ForecastViewHolder) parent);

            holder.day.setTypeface(robotoMedium);
            holder.date.setTypeface(robotoMedium);
            holder.high.setTypeface(robotoRegular);
            holder.condition.setTypeface(robotoLight);
            holder.wind.setTypeface(helveticaRegular);

            holder.day.setTextColor(primaryTextColor);
            holder.date.setTextColor(primaryTextColor);
            holder.high.setTextColor(secondaryTextColor);
            holder.condition.setTextColor(tertiaryTextColor);
            holder.wind.setTextColor(accentTextColor);

            HourlyForecast item = forecasts.get(position);

            // Item dates are six digits: a two-digit year, then month, then day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");

            // The calendar starts at the current time, so a null, empty or unparseable date shows
            // today's day name.
            Calendar c = Calendar.getInstance();

            // A null item stops here, after typefaces and colours are set but before any text, so
            // the row keeps whatever text it already had.
            if (item == null) return;

            try {
                if (item.date != null && !item.date.equals("")) {
                    Date d = sdf.parse(item.date);
                    c.setTime(d);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }


            holder.day.setText(ScaleUtils.getDayName(c.get(Calendar.DAY_OF_WEEK), activity).toUpperCase());

            try {
                // Parsing a null date throws and lands in the catch below, as does an invalid
                // pattern returned by ApplicationUtilities.b.
                Date date = new SimpleDateFormat("yyMMdd").parse(item.date);
                String pattern = ApplicationUtilities.b(activity);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                holder.date.setText(simpleDateFormat.format(date));
            } catch (Exception e) {
                // The fallback shows month/day taken straight from the digits: a date ending in
                // 0607 gives 06/07, and one shorter than six characters shows nothing.
                holder.date.setText(item.date != null && item.date.length() >= 6
                        ? item.date.substring(2, 4) + "/" + item.date.substring(4, 6) : "");
            }

            String wind = ScaleUtils.formatWind(activity, item.conditionCode + " kmph " + item.windSpeed, windUnit, true, true);

            holder.high.setText(WeatherHelper.formatHourLabel(item.hour, ApplicationUtilities.a(activity)));

            // Wind scale labels and icons are consecutive resources
            int conditionIndex = ScaleUtils.getConditionIndex(activity, item.conditionCode);
            // Adding conditionIndex steps through that run of strings; an index outside it reaches
            // another resource or throws Resources.NotFoundException.
            String condition = activity.getResources().getString(2131951772 + conditionIndex);

            holder.condition.setText(condition);

            // Uses the same conditionIndex over the consecutive wind-scale images, so the text and
            // the picture stay paired.
            holder.windKgImage.setImageResource(conditionIndex + 2131231361);

            holder.wind.setText(wind);

            int windIcon = ScaleUtils.getWindIconRes(item.windDirection);
            holder.image.setImageResource(windIcon);

        } else if (parent instanceof HourlyBindingHolder) {
            ((HourlyBindingHolder) parent).bind(position);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
        final LayoutInflater vi = LayoutInflater.from(activity);
        // Any view type other than 1 gets the wind row; attachToParent is false because
        // RecyclerView adds the view itself.
        if (vt != 1) {
            final View v = vi.inflate(R.layout.forecast_uc_wind_hourly, parent, false);
            return new ForecastViewHolder(v);
        } else {
            // Holders of type 1 come from HourlyViewFactory and are filled by their own
            // bind(position) in onBindViewHolder.
            RecyclerView.ViewHolder viewHolder = HourlyViewFactory.create(parent, callback, lifecycleOwner);
            return viewHolder;
        }
    }


    @Override
    public int getItemViewType(final int position) {
        return 0;
    }

    /*
     * Nested Classes
     */

    final class ForecastViewHolder extends RecyclerView.ViewHolder {
        final TextView day;
        final TextView date;
        /**
         * Holds the view with id time and shows the hour label, not a high temperature.
         */
        final TextView high;
        final TextView condition;
        final TextView wind;
        final ImageView image;
        /**
         * Shows the wind-scale picture selected by conditionIndex.
         */
        final ImageView windKgImage;

        ForecastViewHolder(View view) {
            super(view);

            // Marks the row as clickable; this adapter attaches no click listener.
            view.setClickable(true);

            day = view.findViewById(R.id.day);
            date = view.findViewById(R.id.date);
            high = view.findViewById(R.id.time);
            condition = view.findViewById(R.id.condition);
            wind = view.findViewById(R.id.wind);
            TextView windGust = view.findViewById(R.id.windGust);
            image = view.findViewById(R.id.icon);
            windKgImage = view.findViewById(R.id.imgWindScale);

        }
    }
}

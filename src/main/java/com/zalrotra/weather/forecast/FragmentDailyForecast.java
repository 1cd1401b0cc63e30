/*
 * Fills a forecast screen for one location: a header with the current condition, temperature and
 * unit letter, and a single-column list of daily forecast rows. When the view is created,
 * updateViews styles and fills the header labels, then binds a ForecastAdapter over the data
 * holder's forecastData to the layout's RecyclerView. Nothing is drawn while getWeatherData()
 * returns null, and failures are caught and printed rather than thrown.
 */
package com.zalrotra.weather.forecast;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrotra.utilities.FontLoader;
import com.zalrotra.weather.Ids;
import com.zalrotra.weather.Layouts;
import com.zalrotra.weather.Strings;
import com.zalrotra.weather.WeatherFormatter;
import com.zalrotra.weather.WeatherResources;
import com.zalrotra.weather.base.AppContext;
import com.zalrotra.weather.base.DividerItemDecoration;

public class FragmentDailyForecast extends BaseForecastFragment {

    private ForecastAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Kept between calls so that a repeated updateViews can remove the decoration it added last
     * time; without this, each refresh would stack another separator on the list.
     */
    private DividerItemDecoration divider;

    public FragmentDailyForecast() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(Layouts.forecast_daily_conditions, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before super.onViewCreated, once the inflated layout is attached, so the labels and
        // list are filled on first display.
        updateViews();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppContext.log(getActivity(), "[wfa] fragment.onDestroyView " + locationId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void updateViews() {

        try {

            // With no weather data, both the header and the list are left untouched, not cleared.
            if (getWeatherData() == null) return;

            // Inner try so that a failure while filling the header does not stop the forecast list
            // below from being built.
            try {
                // isAdded guards the getActivity() and getResources() calls, which need an
                // attached fragment.
                if (isAdded()) {
                    Context ctx = getActivity().getApplicationContext();

                    if (getView() == null) {
                        AppContext.log(getActivity(), "[dff] view is null");
                    } else {
                        TextView tvTitle =  getView().findViewById(Ids.fccTitle);
                        TextView tvCondition =  getView().findViewById(Ids.fccCondition);
                        TextView tvTemperature =  getView().findViewById(Ids.fccTemperature);
                        TextView tvDegreeText =  getView().findViewById(Ids.fccDegreeText);

                        tvTitle.setTypeface(FontLoader.loadTypeface("roboto-regular.ttf", ctx));
                        tvCondition.setTypeface(FontLoader.loadTypeface("roboto-medium.ttf", ctx));
                        tvTemperature.setTypeface(FontLoader.loadTypeface("roboto-thin.ttf", ctx));
                        tvDegreeText.setTypeface(FontLoader.loadTypeface("roboto-thin.ttf", ctx));

                        tvDegreeText.setTextColor(AppContext.ThemeColors.textColor);
                        tvTemperature.setTextColor(AppContext.ThemeColors.textColor);

                        tvTitle.setText(getResources().getString(Strings.forecast_dailyForecast));

                        // update views
                        tvTemperature.setText("");
                        tvCondition.setText(WeatherFormatter.getConditionText(getActivity(),  getWeatherData(),
                                getWeatherData(locationId)));
                        // The same metric flag picks the unit letter and is passed to
                        // formatTemperature, so number and letter agree: metric gives "C",
                        // anything else "F".
                        boolean inMetric = AppContext.getInstance().isMetric(getActivity());
                        String degreeText = "F";
                        if (inMetric) {
                            degreeText = "C";
                        }
                        tvTemperature.setText(WeatherFormatter.formatTemperature( getWeatherData().getCurrentConditions().temperature, inMetric, false));
                        tvDegreeText.setText(degreeText);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The list is set up even when the header step above failed or the fragment was not
            // added, as long as a view exists.
            if (getView() != null) {
                // forecast data
                recyclerView = getView().findViewById(Ids.recycler_view);
                if (recyclerView != null) {
                    recyclerView.setHasFixedSize(true);

                    getDataHolder();
                    getWeatherData(locationId);
                    adapter = new ForecastAdapter(this.getActivity(), getDataHolder().forecastData);

                    // A span count of 1 lays the forecast rows out in one column, one row per
                    // item.
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
                    recyclerView.setLayoutManager(layoutManager);
                    // Drops the divider from an earlier call before adding a new one.
                    if (divider != null) {
                        recyclerView.removeItemDecoration(divider);
                    }
                    divider = new DividerItemDecoration(getActivity(), ContextCompat.getColor(getActivity(), WeatherResources.wfListSeparator));
                    recyclerView.addItemDecoration(divider);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            // Outer catch covers the list setup, such as a missing data holder or color resource.
            e.printStackTrace();
        }
    }
}

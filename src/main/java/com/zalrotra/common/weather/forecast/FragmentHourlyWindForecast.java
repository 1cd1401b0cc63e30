/*
 * Shows one location's wind forecast. The header holds the current wind direction name, the speed
 * in the user's unit and a direction icon, with a single-column list of hourly wind rows from
 * HourlyWindAdapter below it. As in the other forecast fragments, the view is built either
 * synchronously or, with asyncInflate, by the base class, with onRootViewCreated acting
 * afterwards. Either path stores rootView and calls refreshViews, which binds the header and then
 * rebuilds the list once weather data exists.
 */
package com.zalrotra.common.weather.forecast;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

import app.weather.AppLogger2;
import o.CacheCleaner;
import o.DividerItemDecoration;
import o.FontLoader;
import o.HourlyWindAdapter;
import com.bumptech.glide.Glide;
import o.UnitsHelper;
import o.WeatherSettings;

public class FragmentHourlyWindForecast extends BaseForecastFragment implements View.OnClickListener {

    /**
     * Set only by onViewCreated or onRootViewCreated; binding and list setup return early while it
     * is null.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        if (asyncInflate) {
            return super.onCreateView(inflater, rootView, savedInstanceState);
        }

        super.onCreateView(inflater, rootView, savedInstanceState);
        return inflater.inflate(R.layout.forecast_hourly_wind_conditions, rootView, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // In async mode this returns before the superclass call as well, leaving binding to
        // onRootViewCreated.
        if (asyncInflate) {
            return;
        }

        this.rootView = rootView;
        refreshViews();
        // Here the superclass hook runs only after the views have been bound.
        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    protected final void onRootViewCreated(View rootView) {
        if (!asyncInflate) {
            return;
        }

        this.rootView = rootView;
        refreshViews();
    }

    private void setupRecyclerView() {
        if (this.rootView == null) {
            return;
        }

        final RecyclerView recyclerView = this.rootView.findViewById(R.id.recycler_view);
        if (recyclerView == null) {
            return;
        }

        recyclerView.setHasFixedSize(true);

        // The adapter receives this fragment itself along with the activity, the location's
        // weatherData and locationIndex. A new adapter is created on every refresh.
        final HourlyWindAdapter adapter = new HourlyWindAdapter(this, getActivity(),
                getLocation().weatherData, locationIndex);
        final GridLayoutManager mgr = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mgr);
        while (recyclerView.getItemDecorationCount() > 0) recyclerView.removeItemDecorationAt(0);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), ContextCompat.getColor(getActivity(), R.color.wfListSeparator)));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger2.logAsync(getActivity(), "[wfa] fragment.onDestroyView " + locationIndex);
    }

    @Override
    public final void refreshViews() {
        try {
            // Without weather data, neither the header nor the list is built.
            if (getWeatherData() == null) {
                return;
            }

            bindViews();
            setupRecyclerView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindViews() {
        try {
            // getResources and Glide.with(getActivity()) need an attached fragment, so binding
            // stops when it is not added.
            if (!isAdded()) {
                return;
            }

            if (this.rootView == null) {
                return;
            }

            final TextView fccTitle = rootView.findViewById(R.id.fccTitle);
            final TextView fccWind = rootView.findViewById(R.id.fccWind);
            final ImageView fccWindIcon = rootView.findViewById(R.id.fccWindIcon);

            // fonts
            fccTitle.setTypeface(FontLoader.getTypeface("roboto-regular.ttf", getActivity().getApplicationContext()));
            fccTitle.setText(getResources().getString(R.string.forecast_windForecast));

            // The title and the wind text use two different FontLoader.getTypeface overloads; only
            // the title's passes the application context.
            fccWind.setTypeface(FontLoader.getTypeface("roboto-medium.ttf", getActivity()));

            // The direction index is derived from the current conditions' windDirection. The speed
            // is converted from the stored value to the unit chosen in WeatherSettings.
            int dirIndex = CacheCleaner.getWindDirectionIndex(getActivity(), getWeatherData().getCurrentConditions().windDirection);
            String speedInUnits = CacheCleaner.formatWindSpeed(getActivity(),
                    getWeatherData().getCurrentConditions().windSpeed,
                    UnitsHelper.toWindUnit(WeatherSettings.getWindSpeedUnit(getActivity())), true);
            // offset from the string resource of the first wind direction
            String wind = getResources().getString(dirIndex + 2131820668) +
                    ", " + speedInUnits;
            // The text reads as the direction name, a comma and the speed. The name is found by
            // adding dirIndex to a fixed resource id, so it relies on the direction strings
            // keeping consecutive ids in index order.
            fccWind.setText(wind);
            // The arrow icon is chosen from windBearing, separately from the text direction, and
            // is loaded into fccWindIcon with Glide.
            Glide.with(getActivity()).load(CacheCleaner.getWindDirectionIcon(getWeatherData().getCurrentConditions().windBearing)).into(fccWindIcon);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.forecast_hourly_wind_conditions;
    }

    @Override
    public void onClick(View v) {

    }

}

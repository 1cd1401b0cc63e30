/*
 * Shows one location's hourly forecast as a single-column list under a titled header. It follows
 * the same two inflation paths as the other forecast fragments: the synchronous one through
 * onCreateView and onViewCreated, or, with asyncInflate, through onRootViewCreated. Either path
 * stores rootView and calls refreshViews. Once weather data exists, refreshViews sets the header
 * and then rebuilds the RecyclerView with a new HourlyForecastAdapter over the location's weather
 * data.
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
import android.widget.TextView;

import com.zalrotra.d3flipclockweather.premium.R;

import app.weather.AppLogger2;
import o.DividerItemDecoration;
import o.HourlyForecastAdapter;
import o.WeatherSettings;

public class FragmentHourlyForecast extends BaseForecastFragment implements View.OnClickListener {

    /**
     * Set only by onViewCreated or onRootViewCreated. Both bindViews and setupRecyclerView return
     * early while it is null.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        if (asyncInflate) {
            return super.onCreateView(inflater, rootView, savedInstanceState);
        }

        super.onCreateView(inflater, rootView, savedInstanceState);
        return inflater.inflate(R.layout.forecast_hourly_conditions, rootView, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // In async mode binding happens in onRootViewCreated instead, so each path binds once.
        if (asyncInflate) {
            return;
        }

        this.rootView = rootView;
        refreshViews();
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

        // A fresh adapter is built on every refresh from the location's current weatherData. The
        // list therefore reflects the data at the time of the last refreshViews call.
        final HourlyForecastAdapter adapter = new HourlyForecastAdapter(getActivity(), getActivity(),
               recyclerView, getLocation().weatherData, locationIndex);
        // A span count of 1 lays the grid out as a single vertical column.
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

            // The header is bound before the list; both need rootView, and either failure is
            // caught here.
            bindViews();
            setupRecyclerView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindViews() {
        try {
            // Fragment.getResources needs an attached fragment, so binding stops when the fragment
            // is not added.
            if (!isAdded()) {
                return;
            }

            if (this.rootView == null) {
                return;
            }

            getActivity().getApplicationContext();
            TextView tvFccTitle = rootView.findViewById(R.id.fccTitle);
            TextView fccCondition = rootView.findViewById(R.id.fccCondition);
            TextView fccTemperature = rootView.findViewById(R.id.fccTemperature);
            TextView fccDegreeText = rootView.findViewById(R.id.fccDegreeText);

            getActivity();
            WeatherSettings.isTransparentTheme();

            tvFccTitle.setText(getResources().getString(R.string.forecast_hourlyForecast));
            // The header shows only the title; the condition, temperature and degree text are
            // hidden.
            fccCondition.setVisibility(View.GONE);
            fccTemperature.setVisibility(View.GONE);
            fccDegreeText.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.forecast_hourly_conditions;
    }

    @Override
    public void onClick(View v) {

    }

}

package com.zalrotra.common.weather.forecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import app.weather.ChartData;
import app.weather.ChartEntry;
import app.weather.LocationPrefs;
import app.weather.LocationSettings;
import core.WeatherFragment;

/**
 * Base of the pages that show one future day of a stored location's forecast. With asyncInflate,
 * onCreateView returns an empty frame, getLayoutResId() is inflated off the main thread, added to
 * the frame and handed to onRootViewCreated. Otherwise the page inflates its own view.
 */
public abstract class BaseFutureForecastFragment extends WeatherFragment {

    protected boolean asyncInflate = false;
    public int locationIndex = 0;
    protected int forecastDay = 0;
    // paging position and offset of the page's list
    protected int startPosition = 0;
    protected int startOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!asyncInflate) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        final FrameLayout frame = new FrameLayout(inflater.getContext());
        new AsyncLayoutInflater(inflater.getContext()).inflate(getLayoutResId(), frame, (view, resId, parent) -> {
            frame.addView(view);
            onRootViewCreated(view);
        });
        return frame;
    }

    public void setLocationIndex(int locationIndex) {
        this.locationIndex = locationIndex;
    }

    public void setForecastDay(int forecastDay) {
        this.forecastDay = forecastDay;
    }

    /** The weather of the page's location; null before its first update. */
    public ChartData getWeatherData() {
        return LocationSettings.getInstance(getActivity()).getLocation(locationIndex).weatherData;
    }

    /** The daily forecast entry of day (0 = the first day of the forecast). */
    public ChartEntry getForecastDay(int day) {
        return getWeatherData().getDailyForecast(day);
    }

    /** Whether it is day now at the stored location at index, by its sunrise and sunset. */
    public boolean isDayTime(int locationIndex) {
        return !LocationPrefs.isNightTime(locationIndex, getActivity());
    }

    /** Called with the inflated view on the asyncInflate path. */
    protected void onRootViewCreated(View rootView) {
    }

    protected abstract int getLayoutResId();

    /** Fills the page's views from the current weather data. */
    public abstract void refreshViews();
}

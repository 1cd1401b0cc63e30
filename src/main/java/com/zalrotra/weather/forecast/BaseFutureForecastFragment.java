/*
 * Variant of the base forecast fragment for a single forecast day. It reads "forecast_day" from
 * its arguments, looks that day up in the current location's report, and sends the day index
 * rather than the location index to the host activity. Creating one resets the shared saved day
 * and hour indexes to 0.
 */
package com.zalrotra.weather.forecast;

import android.os.Bundle;

import com.zalrotra.weather.DrawableIds;
import com.zalrotra.weather.data.DailyForecast;

public class BaseFutureForecastFragment extends BaseForecastFragment {
	public int forecastDay = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedDayIndex = 0;
		savedHourIndex = 0;
		
		try {
			forecastDay = getArguments().getInt("forecast_day");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final DailyForecast getForecastForDay(int forecastDay) {
		return getWeatherData().getDaily(forecastDay);
	}

	@Override
	public final void notifyUpdateListener() {
		try {
			updateListener.onUpdate(forecastDay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final int getBack10Id() {
		return DrawableIds.back_10;
	}

	@Override
	public final int getBack45Id() {
		return DrawableIds.back_45;
	}

	@Override
	public int getTransparentId() {
		return DrawableIds.trans;
	}
}

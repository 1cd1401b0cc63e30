/*
 * Base fragment for weather forecast screens: it reads a location index from its arguments and
 * resolves it against the shared WeatherStore to get the location and its report. The host
 * activity must implement OnUpdateListener. onAttach enforces this, onResume calls
 * notifyUpdateListener with the current index, and onDetach drops the listener again. Day or night
 * is decided from the location's current sunrise and sunset times. The background drawable is a
 * copy of the condition image that is desaturated and dimmed during daytime. The static saved day
 * and hour indexes are shared by every instance of this class and its subclasses.
 */
package com.zalrotra.weather.forecast;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zalrotra.common.DateTimeUtil;
import com.zalrotra.location.LocationData;
import com.zalrotra.location.WeatherStore;
import com.zalrotra.weather.ConditionInfo;
import com.zalrotra.weather.DrawableIds;
import com.zalrotra.weather.base.TimeZoneUtil;
import com.zalrotra.weather.base.WeatherSettings;
import com.zalrotra.weather.data.WeatherReport;

import java.util.Calendar;
import java.util.TimeZone;

public class BaseForecastFragment extends Fragment {

	/**
	 * Non-null only between onAttach and onDetach, which is why calls through it are wrapped in
	 * try/catch.
	 */
	public OnUpdateListener updateListener;
	
	/**
	 * Position in WeatherStore's location list, taken from the "location_index" argument.
	 * getLocation and getWeatherData lower it to the last valid position when it is too large.
	 */
	public int locationIndex = 0;
	private final int baseOffset = 0;
	protected static int savedDayIndex = 0;
	protected static int savedHourIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// With no arguments bundle this throws, the exception is caught, and the index stays
			// 0.
			locationIndex = getArguments().getInt("location_index");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final LocationData getLocation() {
		// Clamps when the index is at or above the count.
		if (locationIndex >= WeatherStore.getInstance(getActivity()).getLocationCount()) {
			// The clamped value is written back to the field, so later calls use it too. Example:
			// with 3 locations and index 5 the index becomes 2; with no locations it becomes -1.
			locationIndex = WeatherStore.getInstance(getActivity()).getLocationCount() - 1;
		}
		return WeatherStore.getInstance(getActivity()).getLocation(locationIndex);
	}
	
	public final WeatherReport getWeatherData() {
        // Same clamp as getLocation, but returns the location's weather report.
        locationIndex = locationIndex < WeatherStore.getInstance(getActivity()).getLocationCount() ? locationIndex :
                WeatherStore.getInstance(getActivity()).getLocationCount() - 1;
        return WeatherStore.getInstance(getActivity())
				.getLocation(locationIndex).weatherReport;
	}
	
	/**
	 * Unlike getWeatherData, this does not clamp; the caller's index is used as given.
	 */
	private WeatherReport getWeatherDataAt(int locationIndex)
	{
		return WeatherStore.getInstance(getActivity())
				.getLocation(locationIndex).weatherReport;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Fails attachment at once if the activity cannot receive updates, rather than failing
		// later in notifyUpdateListener.
		if (!(activity instanceof OnUpdateListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet OnUpdate");
		}
		
		updateListener = (OnUpdateListener) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		notifyUpdateListener();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		updateListener = null;
	}

    public void updateTitle() {
    }

    public void refreshTitle() {
    }

	/**
	 * If the fragment is detached, updateListener is null; the resulting NullPointerException is
	 * caught and printed, so no update is sent.
	 */
	public void notifyUpdateListener() {
		try {
			updateListener.onUpdate(locationIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false whenever any step throws, for example when there is no report or no current
	 * data for the index.
	 */
	public final boolean isDaytime(int locationIndex) {
		boolean isd = false;
		try {
			Calendar cc = Calendar.getInstance();
			// locations other than the first use their own time zone
			if (locationIndex != 0) {
				TimeZone tz = TimeZoneUtil
						.getTimeZone(WeatherStore.getInstance(getActivity())
								.getLocation(locationIndex).timeZoneId);
				cc = DateTimeUtil.convert(cc.getTime(), tz);
			}

			String sunRise = getWeatherDataAt(locationIndex).getCurrent().sunrise;
			String sunSet = getWeatherDataAt(locationIndex).getCurrent().sunset;

			isd = DateTimeUtil.isDaytime(cc, sunRise, sunSet);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isd;
	}

	/**
	 * Rounds to the nearest hour, with minutes above 30 rounding up: 14:31 gives 15, while 14:30
	 * gives 14. 23:45 would give 24, so it is held at 23 to stay in the 0–23 range.
	 */
	public final int getHourOfDay(Calendar c) {
		int hour = c.get(Calendar.HOUR_OF_DAY);
		if (c.get(Calendar.MINUTE) > 30) {
			hour++;
		}

		if (hour >= 24) {
			hour--;
		}

		return hour;
	}

	/**
	 * Same rounding as getHourOfDay.
	 */
	public final int getRoundedHour(Calendar c) {
		int hour = c.get(Calendar.HOUR_OF_DAY);
		if (c.get(Calendar.MINUTE) > 30) {
			hour++;
		}

		if (hour >= 24) {
			hour--;
		}

		return hour;
	}

	/**
	 * Same rounding as getHourOfDay.
	 */
	public final int getAdjustedHour(Calendar c) {
		int hour = c.get(Calendar.HOUR_OF_DAY);
		if (c.get(Calendar.MINUTE) > 30) {
			hour++;
		}

		if (hour >= 24) {
			hour--;
		}

		return hour;
	}

	public int getBack10Id() {
		return DrawableIds.back_10;
	}

	public int getBack45Id() {
		return DrawableIds.back_45;
	}
	
	public int getTransparentId() {
		return DrawableIds.trans;
	}
	
	/**
	 * Returns null if the report, the condition drawable or its constant state is missing, because
	 * the exception is caught before a drawable is assigned.
	 */
	public final Drawable getBackgroundDrawable(Context context) {

        WeatherSettings.getInstance().log(context, "[wfa] getBackgroundDrawable, isAdded = " + isAdded());

        Drawable bitmap = null;
        try {
            ConditionInfo selectedCondition = getWeatherData().getCurrent().conditionInfo;
            Drawable backgroundImage = WeatherSettings.getInstance().getConditionDrawable(context, selectedCondition);
            Drawable.ConstantState constantState = backgroundImage.getConstantState();
            // mutate() on a fresh copy lets the filter and alpha below change this drawable
            // without affecting other drawables built from the same resource.
            bitmap = constantState.newDrawable().mutate();

            boolean dayTime = isDaytime(locationIndex);
            if (dayTime) {
                // A saturation of 0.15 keeps 15% of the original colour saturation, where 0 would
                // be grey and 1 unchanged.
                float saturation = (float) 0.15;
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(saturation);

                // This 4x5 matrix passes each channel and alpha through unchanged and subtracts 15
                // (out of 255) from red, green and blue, darkening the image slightly.
                float[] array = new float[]{1, 0, 0, 0, -15, 0, 1, 0, 0, -15, 0, 0, 1, 0, -15, 0, 0, 0, 1, 0};
                ColorMatrix cm = new ColorMatrix(array);

                // saturation into the final matrix
                ColorMatrix finalMatrix = new ColorMatrix();
                // With postConcat the saturation matrix is applied to a colour first, then the
                // darkening offset.
                finalMatrix.postConcat(matrix);
                finalMatrix.postConcat(cm);

                bitmap.setColorFilter(new ColorMatrixColorFilter(finalMatrix));
                // An alpha of 170 out of 255 is about two-thirds opacity.
                bitmap.setAlpha(170);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		return bitmap;
	}
}

package app.weather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The weather of one location: current conditions, daily forecasts and hourly forecasts.
 */
public class ChartData implements Serializable {
    private static final long serialVersionUID = 1L;

    private WeatherData currentConditions;
    private final ArrayList<ChartEntry> dailyForecasts = new ArrayList<>();
    private final ArrayList<ForecastDay> hourlyForecasts = new ArrayList<>();
    private Calendar updateTime;

    public WeatherData getCurrentConditions() {
        return currentConditions;
    }

    public void setCurrentConditions(WeatherData currentConditions) {
        this.currentConditions = currentConditions;
    }

    public ArrayList<ChartEntry> getDailyForecasts() {
        return dailyForecasts;
    }

    public ChartEntry getDailyForecast(int i) {
        return dailyForecasts.get(i);
    }

    // the first daily entry, null when there is none
    public ChartEntry getTodayForecast() {
        return dailyForecasts.isEmpty() ? null : dailyForecasts.get(0);
    }

    public ChartEntry getLastChartEntry() {
        return dailyForecasts.isEmpty() ? null : dailyForecasts.get(dailyForecasts.size() - 1);
    }

    public ArrayList<ForecastDay> getHourlyForecasts() {
        return hourlyForecasts;
    }

    // the first hourly day, null when there is none
    public ForecastDay getHourlyForecast() {
        return hourlyForecasts.isEmpty() ? null : hourlyForecasts.get(0);
    }

    // every hourly forecast, day after day, as one run
    public ForecastDay getHourlyData() {
        ForecastDay all = new ForecastDay();
        for (ForecastDay day : hourlyForecasts) {
            all.hours.addAll(day.hours);
        }
        return all;
    }

    public Calendar getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Calendar updateTime) {
        this.updateTime = updateTime;
    }
}
